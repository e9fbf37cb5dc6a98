package com.zenneno.app.RESTModels;

import android.content.Context;

/**
 * Overall Application model, base to get ViewModels
 */

public class AppModel {
    public com.zenneno.app.ViewModels.ProfileModel getProfileModel(Context context) {
        return com.zenneno.app.ViewModels.ProfileModel.getInstance(context);
    }

}
