/*
 * Keeps the device's Firebase Cloud Messaging token registered with SendBird and with the app's
 * REST backend. On each refresh, onTokenRefresh moves the previous token into oldToken, stores the
 * new one, and calls sendRegistrationToServer, which does nothing unless a Firebase user is signed
 * in. The static methods can also be called directly, for example right after sign-in, since they
 * read the current token from FirebaseInstanceId themselves.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

public class CrafterInstanceIdService extends FirebaseInstanceIdService {

    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";
    private static final String TAG = "FirebaseIIDService";
    /**
     * These are static and held only in memory, so oldToken stays null until a second refresh
     * happens in the same process; getRegistrationToServer passes it on alongside the current
     * token.
     */
    private static String oldToken;
    private static String newToken;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "FCM Token refreshed");

        //for updating tokens in db
        oldToken = newToken;
        newToken = refreshedToken;

        // For Updating FCM token on app server
        sendRegistrationToServer();
    }

    /**
     * Reads the token again from FirebaseInstanceId rather than using newToken. It registers the
     * token with SendBird, then sends the user id, instance id and token to the REST profile
     * endpoint; both outcomes are only logged or ignored.
     */
    public static void sendRegistrationToServer(){

        Log.d(TAG, "Sending registration token: ");

        //only send token if user is logged in
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            SendBird.registerPushTokenForCurrentUser(FirebaseInstanceId.getInstance().getToken(),
                    new SendBird.RegisterPushTokenWithStatusHandler() {
                @Override
                public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException e) {
                    if (e != null) {
                        // Error.
                        Log.i(TAG,e.getCode() + ":" + e.getMessage());
                        return;
                    }

                    // PENDING means SendBird has no live connection yet, so the token is not
                    // registered at this point.
                    if (status == SendBird.PushTokenRegistrationStatus.PENDING) {
                        Log.i(TAG,"Connection required to register push token.");
                    }

                    if (status == SendBird.PushTokenRegistrationStatus.SUCCESS) {
                        Log.i(TAG,"Connection Established");
                    }
                }
            });
            Log.i(TAG,"deviceId " + FirebaseInstanceId.getInstance().getId());
            com.zenneno.app.RESTModels.ProfileModel.getInstance(CrafterApplication.getContext()).sendFCMRegistrationToken(FirebaseAuth.getInstance().getCurrentUser().getUid(), FirebaseInstanceId.getInstance().getId(), FirebaseInstanceId.getInstance().getToken(), new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object result) {

                }

                @Override
                public void onError(Object error) {

                }
            });
        }
    }


    /**
     * Unlike sendRegistrationToServer, this goes through UserModel and passes the remembered
     * oldToken together with the current token for the signed-in user.
     */
    public static void getRegistrationToServer(){

        Log.d(TAG, "Sending registration token: ");

        //only send token if user is logged in
        if(FirebaseAuth.getInstance().getCurrentUser() != null){

            //Updating fcm-token on App server
            UserModel.updateFcmToken(FirebaseAuth.getInstance().getCurrentUser().getUid(), oldToken, FirebaseInstanceId.getInstance().getToken());

        }
    }


}
