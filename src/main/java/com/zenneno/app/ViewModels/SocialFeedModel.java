/*
 * Abstract social-feed model with a single call, getFeed, keyed by user id. getInstance returns a
 * new REST-backed implementation.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

public abstract class SocialFeedModel extends BaseViewModel {
    public static SocialFeedModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.SocialFeedModel(context);
    }

    public abstract void getFeed(String userId, OnResponseReceivedListener listener);
}
