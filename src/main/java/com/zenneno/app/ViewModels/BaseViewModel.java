package com.zenneno.app.ViewModels;

import android.content.Context;

/**
 * Base of every model: holds the context its requests run in and the callback type they answer
 * through.
 */
public abstract class BaseViewModel {

    protected Context context;

    public interface OnResponseReceivedListener {
        void onResponseReceived(Object data);

        void onError(Object error);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A listener for callers that do not need the answer.
     */
    public static OnResponseReceivedListener getDummyResponseReceivedListener() {
        return new OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
            }

            @Override
            public void onError(Object error) {
            }
        };
    }
}
