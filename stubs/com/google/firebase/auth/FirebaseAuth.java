// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): holds the signed-in account for
// the process. It asks no service and checks no password; the same account always gets the same uid.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is called once now, and on every sign-in and sign-out. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    /** Signs in the account with this email; the display name is the one the account shows. */
    public synchronized FirebaseUser signIn(String email, String displayName) {
        currentUser = new FirebaseUser(email, displayName);
        notifyAllListeners();
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
        notifyAllListeners();
    }

    private void notifyAllListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notify(listener);
        }
    }

    private void notify(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
