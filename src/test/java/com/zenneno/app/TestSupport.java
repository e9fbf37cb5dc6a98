package com.zenneno.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.model.Profile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertArrayEquals;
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

    /** The next screen the app starts of this kind, once it has (started screens form one queue). */
    public static Intent started(Application app, Class<?> screen) {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(screen.getName()));
        return intent[0];
    }

    /** Checks that the screen asked for this permission alone, then grants it as the user does. */
    public static void grantAsked(Activity screen, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        shadowOf(screen.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Lays a list out so that its rows exist as views. */
    public static void laidOut(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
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
