package com.zenneno.app.volley;

import com.android.volley.AuthFailureError;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The header that tells the backend who calls: the signed-in user's Firebase ID token as IDTK, as
 * CreateProfilePresenter sends it. Volley asks for headers off the main thread, so waiting is
 * allowed.
 */
class AuthHeaders {

    static Map<String, String> get() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            try {
                headers.put("IDTK", Tasks.await(user.getIdToken(false)).getToken());
            } catch (Exception e) {
                throw new AuthFailureError("No ID token", e);
            }
        }
        return headers;
    }
}
