// Stand-in for Firebase Crash Reporting (a crash service, not rebuilt): logs what it is given.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
