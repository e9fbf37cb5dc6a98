package com.zenneno.app;

import android.app.Application;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.google.firebase.auth.FirebaseAuth;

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
