package com.zenneno.app;

import android.app.Application;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.model.Profile;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts what the app needs as its host would: the backend replacement, then the application,
 * with SoLoader in test mode so that Fresco needs no native library folder.
 */
public class TestSupport {

    public static Application startApp() {
        try {
            BackendServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SoLoader.setInTestMode();
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in a new account; its uid. */
    public static String signIn(String name) {
        return FirebaseAuth.getInstance().signIn(name.replace(' ', '.') + System.nanoTime() + "@example.com", name).getUid();
    }

    /**
     * Signs in a new account and gives it a profile on the backend, which is then stored for the
     * app as sign-in stores it; its uid.
     */
    public static String newArtist(Application app, String name, String professionId) {
        String uid = signIn(name);
        Profile profile = new Profile();
        profile.id = uid;
        profile.name = name;
        profile.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        profile.avatar = "";
        profile.profession = professionId;
        profile.languagesString = "1";
        boolean[] done = {false, false};
        ProfileModel.getInstance(app).createNewProfile(profile, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(Object error) {
                throw new AssertionError("profile not created: " + error);
            }
        });
        await(() -> done[0]);
        ProfileModel.getInstance(app).getProfile(uid, stored -> done[1] = stored != null);
        await(() -> done[1]);
        return uid;
    }

    /** Runs the main looper until the condition holds, while other threads answer. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }
}
