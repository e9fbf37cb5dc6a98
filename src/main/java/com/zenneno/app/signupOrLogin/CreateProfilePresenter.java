/*
 * Loads language and profession lookups from the server and creates the user's profile, reporting
 * each outcome to a CreateProfileView. getLanguages and getProfessions send GET requests, and Gson
 * turns their JSON object bodies into id-to-name maps for the view. createProfile posts fields
 * supplied by the caller as a multipart request, with a Firebase ID token in a header. Every
 * callback reaches the screen through getContext, so the view must still be usable when Volley
 * delivers a result. Failures appear as long Toasts showing the error text.
 */
package com.zenneno.app.signupOrLogin;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.volley.VolleyMultipartRequest;
import com.zenneno.app.volley.VolleySingleton;
import com.zenneno.app.volley.VolleyUtility;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CreateProfilePresenter {
    /**
     * Receives every result and supplies the Context used for Toasts and request queues.
     */
    CreateProfileView view;
    public String TAG = CreateProfilePresenter.class.getSimpleName();

    public CreateProfilePresenter(CreateProfileView view) {

        this.view = view;
    }

    /**
     * Fetches the language list: the body must be a JSON object keyed by numeric ids, so
     * {"1":"English"} becomes {1 -> "English"} before onLanguagesReceived is called.
     */
    public void getLanguages() {

        StringRequest languagesRequest = new StringRequest(com.android.volley.Request.Method.GET, BuildConfig.SERVER_URL + "app/languages/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<Integer, String>>() {
                    }.getType();
                    // Gson converts each string key to an Integer; a non-numeric key or a
                    // malformed body throws and lands in the catch below instead of reaching the
                    // view.
                    HashMap<Integer, String> map = gson.fromJson(response, type);
                    view.onLanguagesReceived(map);

                } catch (Throwable e) {
                    Toast.makeText(view.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyError.printStackTrace();
                Toast.makeText(getContext(), volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // Returning null attaches no form parameters, which suits a GET.
                return null;
            }
        };


        VolleyUtility.getInstanceRequestQueue(getContext()).add(languagesRequest);
    }

    /**
     * Same flow as getLanguages, but against the professions endpoint and delivering to
     * onProfessionsReceived.
     */
    public void getProfessions() {

        StringRequest professionsRequest = new StringRequest(com.android.volley.Request.Method.GET, BuildConfig.SERVER_URL + "app/professions/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<Integer, String>>() {
                    }.getType();
                    HashMap<Integer, String> map = gson.fromJson(response, type);
                    view.onProfessionsReceived(map);

                } catch (Throwable e) {
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyError.printStackTrace();
                Toast.makeText(getContext(), volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                return null;
            }
        };


        VolleyUtility.getInstanceRequestQueue(getContext()).add(professionsRequest);
    }

    /**
     * Posts the fields in map as multipart text parts; the progress indicator shown here is hidden
     * by whichever listener fires.
     */
    public void createProfile(final Map<String, String> map) {

        view.showProgress();
        VolleyMultipartRequest profileCreationRequest = new VolleyMultipartRequest(com.android.volley.Request.Method.POST, BuildConfig.SERVER_URL + "api/profile/", new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {

                view.hideProgress();
                // 201 means the profile was created and the body is its JSON, stored raw for later
                // reads; 203 only informs the user, and any other success status just ends the
                // progress indicator.
                if (response.statusCode == 201) {
                    try {
                        CrafterSharedPreference.setProfileDetails(new String(response.data));
                        view.onProfileCreatedSuccessfully();
                    } catch (Throwable e) {
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else if (response.statusCode == 203) {
                    Toast.makeText(getContext(), "You are already registered.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
                error.printStackTrace();
                // errors without a server response (e.g. no connection) carry no body
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.i("TAG", new String(error.networkResponse.data));
                }
                view.hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The caller's map becomes the form fields unchanged.
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Expects a signed-in Firebase user; false reuses a cached token unless it has
                // expired.
                Task<GetTokenResult> getTokenResult = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false);
                String idToken = "";
                try {
                    // Tasks.await blocks until the token is ready, which is allowed here because
                    // Volley builds headers on its network thread rather than the main thread; if
                    // it fails, the header is sent with an empty value.
                    idToken = Tasks.await(getTokenResult).getToken();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                headers.put("IDTK", idToken);
                // Only the header names are logged, not the token value.
                Log.i(TAG, headers.keySet().toString());
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                // No file parts, so the request carries text fields only.
                return null;
            }

        };

        // Profile creation goes through VolleySingleton, while the two lookups use VolleyUtility's
        // queue.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(profileCreationRequest);

    }

    /**
     * Delegates to the view, so every Toast and queue lookup depends on the view's current
     * context.
     */
    public Context getContext() {
        return view.getContext();
    }
}
