/*
 * Starts app-wide services when the process starts, in this order: crash reporting, the Fresco
 * image pipeline with downsampling, the upload namespace, Firebase offline persistence and
 * SendBird. It then registers the Firebase auth listener that keeps presence up to date and
 * connects the signed-in user to SendBird. Static getters read token and profile JSON from
 * CrafterSharedPreference, and some keep the parsed result in static fields. Presence writes 1
 * under presence/<uid> while the app is connected, and the server replaces it with a timestamp on
 * disconnect; onTrimMemory clears isAppVisible and calls PresenceModel.setStatus(false).
 */
package com.zenneno.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.firebaseModels.PresenceModel;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.firebaseModels.UserModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.TokenInfo;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.profiledata.ProfileDetails;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import net.gotev.uploadservice.UploadService;

public class CrafterApplication extends MultiDexApplication {

    private static final String TAG = "CrafterApplication";
    /**
     * Set true each time the database reports a connection for a signed-in user, and false on any
     * onTrimMemory call.
     */
    public static boolean isAppVisible;
    private static TokenInfo tokenInfo;
    private static ProfileDetails profileDetails;
    /**
     * Assigned in onCreate, so getContext returns null before the application has been created.
     */
    private static Context context;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    public ValueEventListener presenceListener;
    /**
     * Parses the stored JSON once and keeps the result. If the stored string is empty, the field
     * stays null, null is returned, and the next call tries again. Once parsed, the cached value
     * is returned even if the preference changes later.
     */
    public static ProfileDetails getProfileDetails() {
        if (CrafterApplication.profileDetails == null) {
            String profileString = CrafterSharedPreference.getProfileDetails();
            Log.i("TAG", profileString);
            if (!"".equalsIgnoreCase(profileString)) {
                Gson gson = new Gson();
                CrafterApplication.profileDetails = gson.fromJson(profileString, ProfileDetails.class);
            }
        }
        return CrafterApplication.profileDetails;
    }

    /**
     * Builds a new Profile from the stored string on every call, with no caching; the log line
     * parses it a second time.
     */
    public static Profile getProfile() {
        Log.i(TAG, Profile.newInstance(CrafterSharedPreference.getProfileDetails()).toString());
        return Profile.newInstance(CrafterSharedPreference.getProfileDetails());
    }


    /**
     * Unlike getTokenInfo, this always re-parses the preference and replaces the cached value.
     * When the stored string is empty, the previous cached value is kept and returned, and it may
     * be null.
     */
    public static TokenInfo refreshToken() {
        String tokenInfoString = CrafterSharedPreference.getTokenInfo();
        if (!"".equalsIgnoreCase(tokenInfoString)) {
            Gson gson = new Gson();
            CrafterApplication.tokenInfo = gson.fromJson(tokenInfoString, TokenInfo.class);
            getTokenInfo();
        }
        return CrafterApplication.tokenInfo;
    }

    /**
     * Reads and parses the preference only while nothing is cached; after that it returns the same
     * object without reading preferences again.
     */
    public static TokenInfo getTokenInfo() {
        if (CrafterApplication.tokenInfo == null) {
            String tokenInfoString = CrafterSharedPreference.getTokenInfo();
            if (!"".equalsIgnoreCase(tokenInfoString)) {
                Gson gson = new Gson();
                CrafterApplication.tokenInfo = gson.fromJson(tokenInfoString, TokenInfo.class);
                getTokenInfo();
            }
        }
        return CrafterApplication.tokenInfo;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Does nothing when signed out. Otherwise it reads the user's profile record through
     * ProfileModel and copies its name into the Firebase auth display name; the outcome is only
     * printed.
     */
    public static void syncFirebaseAuth() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            ProfileModel.get(FirebaseAuth.getInstance().getCurrentUser().getUid(), new CustomValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Profile profile = dataSnapshot.getValue(Profile.class);
                    if (profile != null) {
                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(profile.name)
                                .build();
                        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        System.out.println(" updated profile " + profile.toString());
                                    }
                                });
                        Log.i("multi user prop", new Gson().toJson(profileUpdates));
                    }
                }
            });
        }
    }

    /**
     * Asks Firebase to set the signed-in user's display name to an empty string and the photo uri
     * to null; nothing happens when signed out.
     */
    public static void clearFirebaseAuthdata() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName("")
                    .setPhotoUri(null)
                    .build();
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            System.out.println("Firebase auth data cleared ");
                        }
                    });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first, so failures in the setup steps below can be reported.
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        // Must be assigned before SendBird.init, which receives it through getContext().
        CrafterApplication.context = getApplicationContext();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .build();
        UploadService.NAMESPACE = "com.zenneno.app";
        Fresco.initialize(this, config);
        // Firebase requires this to be set before the database instance is used in any other way,
        // so it comes before setPresence and the rest of the app touch the database.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        SendBird.init(getString(R.string.sendbird_API), getContext());
        //setup presence
        setPresence();
        sendBirdConnect();
    }

    /**
     * Only when signed in, this keeps the whole database root and this user's user and profile
     * nodes synced locally.
     */
    public void keepFirebaseModelsInSync() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().keepSynced(true);
            UserModel.getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).keepSynced(true);
            ProfileModel.getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).keepSynced(true);
        }
    }

    /**
     * Every auth change removes the .info/connected listener of the account signed in before and,
     * with a signed-in user, adds one for that user.
     */
    public void setPresence() {
        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (presenceListener != null) {
                    FirebaseDatabase.getInstance().getReference().child(".info/connected").removeEventListener(presenceListener);
                    presenceListener = null;
                }
                if (user != null) {
                    // User is signed in
                    final DatabaseReference refConnected = FirebaseDatabase.getInstance().getReference().child(".info/connected");
                    ValueEventListener listener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Called on every change of .info/connected, with true on connect and
                            // false on disconnect.
                            boolean connected = snapshot.getValue(Boolean.class);
                            // Nothing is written on false, because the onDisconnect write
                            // registered earlier runs on the server.
                            if (connected) {
                                Log.d(TAG, "online");
                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("presence").child(user.getUid());
                                isAppVisible = true;
                                ref.setValue(Integer.valueOf(1));
                                // The server runs an onDisconnect write once and then drops it, so
                                // it is registered again on every reconnect. For example: connect
                                // sets 1, a network drop stores the server timestamp, and
                                // reconnect sets 1 again and re-arms the timestamp.
                                ref.onDisconnect().setValue(ServerValue.TIMESTAMP);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // No-op
                        }
                    };
                    presenceListener = listener;
                    refConnected.addValueEventListener(listener);
                    Log.d("TAG", "onAuthStateChanged:signed_in:" + user.getUid());
                }

            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("TAG", "onTrimmed" + level);
        isAppVisible = false;
        PresenceModel.setStatus(false);
    }

    /**
     * Returns true only if the process list has an entry in the foreground importance whose name
     * equals appPackageName. For "com.zenneno.app", a matching process in the background gives
     * false, and a null list also gives false.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the Firebase uid as the SendBird user id. It runs only if a user is signed in when it
     * is called, and a failure is only logged.
     */
    public void sendBirdConnect() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            SendBird.connect(FirebaseAuth.getInstance().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
                @Override
                public void onConnected(com.sendbird.android.User user, SendBirdException e) {
                    if (e != null) {
                        Log.i(TAG, "SendBird user connection failed");
                        e.printStackTrace();
                        return;
                    }
                    Log.i(TAG, "SendBird user successfully conencted");
                }
            });
        }
    }
}
