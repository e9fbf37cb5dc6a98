/*
 * Authenticated base activity that takes on the CustomErrorListener callback roles with empty
 * bodies, so subclasses override only the reactions they need. initNetworkErrorHandler fills the
 * stored callback fields with no-op handlers, and getCustomErrorListener returns null for any
 * request.
 */
package com.zenneno.app.common.ui;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.volley.CustomErrorListener;

import java.util.HashMap;
import java.util.Map;

public class CrafterActivity extends AuthenticatedActivity implements CustomErrorListener.ErrorActions, CustomErrorListener.AuthFailureAction, CustomErrorListener.BadRequestErrorAction {

    /**
     * These callback fields stay null until initNetworkErrorHandler runs; errorActions is not
     * assigned by it.
     */
    CustomErrorListener.OnTokenRefreshListener tokenRefreshListener;
    CustomErrorListener.AuthFailureAction authFailureAction;
    CustomErrorListener.BadRequestErrorAction badRequestErrorAction;
    CustomErrorListener.ErrorActions errorActions;

    private Map<Request, Response.ErrorListener> requestErrorListenerMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the auth-failure, bad-request and token-refresh fields with handlers that do
     * nothing, so calling them afterwards has no effect.
     */
    public void initNetworkErrorHandler() {

        //init the callback classes with no-op handlers.
        this.authFailureAction = new CustomErrorListener.AuthFailureAction() {
            @Override
            public void onAuthFailure(Object data) {
            }
        };

        this.badRequestErrorAction = new CustomErrorListener.BadRequestErrorAction() {
            @Override
            public void onBadRequest(Object data) {
            }
        };

        this.tokenRefreshListener = new CustomErrorListener.OnTokenRefreshListener() {
            @Override
            public void onTokenRefreshed() {
            }
        };

    }


    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    @Override
    public Context getContext () {
        // Returns the activity itself as the Context.
        return this;
    }




    /**
     * Returns null for any request, so callers must be ready for no listener.
     */
    public CustomErrorListener getCustomErrorListener (Request request)  {
        return null;}

    //methods from the custom listener interface, activities override them if required.
    @Override
    public void onAuthFailure(Object data) {

    }

    @Override
    public void onBadRequest(Object data) {

    }

    @Override
    public void reportToDeveloperAction() {

    }

    @Override
    public void retryAction() {}

    @Override
    public void noNetworkErrorAction()  {}

}
