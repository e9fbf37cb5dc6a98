package com.zenneno.app.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Hands on to the queue of VolleyUtility, so that the app keeps one queue.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context context;

    private VolleySingleton(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return VolleyUtility.getInstanceRequestQueue(context);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
