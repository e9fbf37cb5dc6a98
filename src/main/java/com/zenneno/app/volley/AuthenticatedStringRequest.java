package com.zenneno.app.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that carries the signed-in user's ID token.
 */
public class AuthenticatedStringRequest extends StringRequest {

    public AuthenticatedStringRequest(int method, String url, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return AuthHeaders.get();
    }
}
