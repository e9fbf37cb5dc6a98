/*
 * Abstract model that fetches the list of professions through a listener. getInstance returns a
 * new REST-backed implementation.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

public abstract class ProfessionsModel extends BaseViewModel{
    public static ProfessionsModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.ProfessionsModel(context);
    }

    public abstract void getProfessions(OnResponseReceivedListener listener);
}
