package com.zenneno.app.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenneno.app.ViewModels.BaseViewModel;

/**
 * The error listener of the app's requests: it logs the failure and tells the caller's listener,
 * when there is one. It keeps the request it belongs to; the request's own error listener then
 * hands each failure on to it.
 */
public class CustomErrorListener implements Response.ErrorListener {

    private static final String TAG = "CustomErrorListener";

    public interface ErrorActions {
        void reportToDeveloperAction();

        void retryAction();

        void noNetworkErrorAction();
    }

    public interface AuthFailureAction {
        void onAuthFailure(Object data);
    }

    public interface BadRequestErrorAction {
        void onBadRequest(Object data);
    }

    public interface OnTokenRefreshListener {
        void onTokenRefreshed();
    }

    private final Context context;
    private final BaseViewModel.OnResponseReceivedListener listener;
    private Request<?> request;
    private CustomErrorListener caller;

    public CustomErrorListener(Context context) {
        this(context, null);
    }

    public CustomErrorListener(Context context, BaseViewModel.OnResponseReceivedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRequest(Request<?> request) {
        this.request = request;
        if (request.getErrorListener() instanceof CustomErrorListener && request.getErrorListener() != this) {
            ((CustomErrorListener) request.getErrorListener()).caller = this;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (caller != null) {
            caller.onErrorResponse(error);
            return;
        }
        int status = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        Log.e(TAG, (request != null ? request.getUrl() : "") + " failed: " + status + " " + error);
        if (listener != null) {
            listener.onError(error);
        }
    }
}
