/*
 * Fetches the profession list from the server's app/professions endpoint with a plain,
 * unauthenticated Volley StringRequest and passes the parsed id-to-name map to the caller's
 * listener. Unlike the languages fetch, this is an instance method that uses its own context and
 * reports every failure back to the listener.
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
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * ProfessionsModel deals with professions module..
 */

public class ProfessionsModel extends com.zenneno.app.ViewModels.ProfessionsModel {
    /**
     * The stored context feeds the toasts and the request queue.
     */
    public ProfessionsModel(Context context) {
        super();
        setContext(context);
    }

    @Override
    public void getProfessions(final BaseViewModel.OnResponseReceivedListener listener) {
        String url = BuildConfig.SERVER_URL + "app/professions/";

        // Request a string response from the provided URL
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // JSON object keys become Integer keys, so {"3":"Carpenter"} yields a
                            // map of 3 to "Carpenter". A non-numeric key throws into the catch.
                            Type mapType = new TypeToken<Map<Integer, String>>(){}.getType();
                            HashMap<Integer, String> professions = gson.fromJson(response, mapType);
                            listener.onResponseReceived(professions);

                        } catch(Throwable e) {
                            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            // A parse failure shows a toast and then calls onError with no error
                            // object.
                            listener.onError(null);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                        // A network failure passes the VolleyError itself, so callers can tell the
                        // two failure paths apart by whether the argument is null.
                        listener.onError(e);
                    }
                }
        );

        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(getContext());

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
