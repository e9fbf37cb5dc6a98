package com.zenneno.app.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenneno.app.BuildConfig;
import com.zenneno.app.CrafterApplication;
import com.zenneno.app.profiledata.CrafterSharedPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * The one request queue of the app, and the requests that have no model of their own.
 */
public class VolleyUtility {

    private static final String TAG = "VolleyUtility";
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getInstanceRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Cancels the requests still pending under the tag, so that only the newest one answers.
     */
    public static void cancelPreviousAndAddRequestToQueue(Context context, Request<?> request, String tag) {
        RequestQueue queue = getInstanceRequestQueue(context);
        queue.cancelAll(tag);
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Exchanges email and password for the backend's OAuth token, which is stored for the app.
     */
    public static void sendLoginRequest(Context context, final String email, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, BuildConfig.SERVER_URL + "o/token/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CrafterSharedPreference.setTokenInfo(response);
                CrafterApplication.refreshToken();
            }
        }, new CustomErrorListener(context)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", email);
                params.put("password", password);
                return params;
            }
        };
        Log.i(TAG, "login " + email);
        getInstanceRequestQueue(context).add(request);
    }

    /**
     * The chat server's list of the user's group channels.
     */
    public static String prepareUrlSendbirdConversations(String userId) {
        return BuildConfig.SERVER_URL + "sendbird/v3/users/" + userId + "/my_group_channels";
    }
}
