/*
 * Fetches the language list from the server's app/languages endpoint with an unauthenticated
 * Volley GET and hands the parsed id-to-name map to the caller's listener.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.CrafterApplication;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * LanguagesModel deals with languages module..
 */

public class LanguagesModel extends com.zenneno.app.ViewModels.LanguagesModel {
    /**
     * The context is stored on the instance, but getLanguages is static and does not read it.
     */
    public LanguagesModel(Context context) {
        super();
        setContext(context);
    }


    /**
     * Because this method is static, it takes CrafterApplication's context for both the toasts and
     * the request queue instead of an instance context. The result arrives asynchronously through
     * the listener.
     */
    public static void getLanguages(com.zenneno.app.ViewModels.LanguagesModel.Listener listener) {
        String url = BuildConfig.SERVER_URL + "app/languages/";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // Gson converts the JSON object's string keys to Integer, so
                            // {"1":"English"} becomes a map of 1 to "English". A non-numeric key
                            // throws and lands in the catch.
                            Type mapType = new TypeToken<Map<Integer, String>>(){}.getType();
                            HashMap<Integer, String> languages = gson.fromJson(response, mapType);
                            listener.onLanguagesReceived(languages);

                        } catch(Throwable e) {
                            // A parse failure is only shown as a toast and printed. The listener
                            // is not called, so a caller waiting on onLanguagesReceived gets
                            // nothing.
                            Toast.makeText(CrafterApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError e)
                    {
                        e.printStackTrace();
                        // Network errors are likewise shown as a toast without notifying the
                        // listener.
                        Toast.makeText(CrafterApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        );

        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(CrafterApplication.getContext());
        queue.add(stringRequest);
    }
}
