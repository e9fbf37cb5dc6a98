package com.zenneno.app.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenneno.app.signupOrLogin.OnBoardingActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Base of the screens that need a signed-in user. With nobody signed in it opens the sign-in
 * screen and finishes.
 */
public class AuthenticatedActivity extends AppCompatActivity {

    public static final String TAG = AuthenticatedActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
        }
    }

    public Context getContext() {
        return this;
    }

    public void showProgress() {
        ProgressDialog.show(getContext());
    }

    public void hideProgress() {
        ProgressDialog.hide(getContext());
    }
}
