/*
 * Abstract portfolio model for a user's shared content as Share items: upload, edit, delete, fetch
 * by user, and report with a comment. getInstance builds a new REST-backed implementation on each
 * call, and every operation reports back through an OnResponseReceivedListener. The two-argument
 * upload only forwards to the abstract three-argument one.
 */
package com.zenneno.app.ViewModels;

import android.content.Context;

import com.zenneno.app.model.Share;

public abstract class PortfolioModel extends BaseViewModel {
    public static PortfolioModel getInstance(Context  context){
        return new com.zenneno.app.RESTModels.PortfolioModel(context);
    }

    /**
     * Passes a null user id to the three-argument upload, so implementations must accept a null
     * user id.
     */
    public void uploadContentToPortfolio(Share content, PortfolioModel.OnResponseReceivedListener listener){
        uploadContentToPortfolio(content, null, listener);
    }
    public abstract void uploadContentToPortfolio(Share content, String userId, OnResponseReceivedListener listener);
    public abstract void edit(Share share, OnResponseReceivedListener listener);
    public abstract void delete(Share share, OnResponseReceivedListener listener);
    public abstract void fetchPortfolioContent(String userId, OnResponseReceivedListener listener);
    public abstract void report(Share share, String userId, String comment, OnResponseReceivedListener listener);
}
