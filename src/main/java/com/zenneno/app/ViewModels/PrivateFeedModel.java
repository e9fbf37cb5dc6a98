/*
 * Abstract private-feed model. getFeed loads a user's feed, read and done act on one item by its
 * feed id, and getInstance builds a REST-backed implementation.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

public abstract class PrivateFeedModel extends BaseViewModel {
    public static PrivateFeedModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.PrivateFeedModel(context);
    }

    public abstract void getFeed(String userId, OnResponseReceivedListener listener);
    public abstract void read(String feedId, OnResponseReceivedListener listener);
    public abstract void done(String feedId, OnResponseReceivedListener listener);
}
