/*
 * Abstract trending model that fetches trending data for a param, starting at an offset.
 * getInstance builds a new REST-backed implementation.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

public abstract class TrendingModel extends BaseViewModel {
    public static TrendingModel getInstance(Context context){
        return new com.zenneno.app.RESTModels.TrendingModel(context);
    }

    public abstract void getTrendingData(String param, int offset, OnResponseReceivedListener listener);
}
