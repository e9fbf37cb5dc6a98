/*
 * Callbacks a screen offers to its caller: show and hide progress, report a CustomException, set
 * up its presenter, and supply a Context.
 */
package com.zenneno.app;

import android.content.Context;

import com.zenneno.app.volley.CustomException;

public interface BaseView {
    void showProgress();
    void hideProgress();
    void onError(CustomException e);
    void initPresenter();
    Context getContext();


}
