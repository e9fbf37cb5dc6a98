/*
 * Calls the server's private-feed endpoints. getFeed loads a user's feed as UserNotification
 * objects, while done and read mark one feed entry with a GET. Each method builds an
 * AuthenticatedJSONRequest, links its CustomErrorListener with setRequest after construction, and
 * queues the request. getFeed queues through VolleyUtility.cancelPreviousAndAddRequestToQueue
 * under the tag getPrivateFeed, while done and read use the plain shared queue. A null result
 * stands for an empty or unparseable response.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.UserNotification;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PrivateFeedModel deals with the apis relating to user's private feed content..
 */

public class PrivateFeedModel extends com.zenneno.app.ViewModels.PrivateFeedModel {
    private static final String TAG = PrivateFeedModel.class.getName();

    /**
     * Stores the context used for the error listeners and the request queue.
     */
    public PrivateFeedModel(Context context) {
        super();
        setContext(context);
    }

    /**
     * Get's received feed, filtered on {user_id}
     * @param userId
     * @param listener
     */
    @Override
    public void getFeed(String userId, BaseViewModel.OnResponseReceivedListener listener) {
        // The path is the user id followed by a fixed 1 segment, so user 42 gives
        // app/privatefeed/42/1/.
        String url = BuildConfig.SERVER_URL + "app/privatefeed/" + userId + "/1/";
        Log.i(TAG, url);

        CustomErrorListener errorListener = null;
        // A null listener is allowed here. The request is still sent, but no error listener is
        // attached and the response handler returns early.
        if (listener != null) {
            errorListener = new CustomErrorListener(getContext(), listener);
        }

        // Request a string response from the provided URL.
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener == null) {
                            return;
                        }
                        if (response != null) {
                            Log.i(TAG, response.toString());
                            try {
                                // getString returns the feeds value as text, including when it is
                                // a JSON array, so Gson can parse it into a list. A missing feeds
                                // key throws JSONException.
                                String feedJson = response.getString("feeds");
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<UserNotification>>(){}.getType();
                                ArrayList<UserNotification> userNotifications = gson.fromJson(feedJson, listType);
                                listener.onResponseReceived(userNotifications);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing feeds field and an empty response are both reported as
                                // a null result rather than through onError.
                                listener.onResponseReceived(null);
                            }
                        } else {
                            listener.onResponseReceived(null);
                        }
                    }
                },
                errorListener
        );

        // This matches the null-listener case above, where no error listener was created.
        if (errorListener != null) {
            errorListener.setRequest(request);
        }

        // Add the request to the RequestQueue.
        VolleyUtility.cancelPreviousAndAddRequestToQueue(getContext(), request, "getPrivateFeed");
    }

    /**
     * Marks given feed as done (completed)
     * @param feedId
     * @param listener
     */
    @Override
    public void done(String feedId, final BaseViewModel.OnResponseReceivedListener listener) {
        // Unlike getFeed, this method needs a listener, because the response handler calls it
        // without a null check.
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        // There is no trailing slash, so feed id 9 gives app/feed/isdone/9.
        String url = BuildConfig.SERVER_URL + "app/feed/isdone/" + feedId;
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // The raw JSON response is passed through unchanged, and the log line
                            // runs after the callback.
                            listener.onResponseReceived(response);

                            Log.i(TAG, response.toString());
                        } else {
                            listener.onResponseReceived(null);
                        }
                    }
                },
                errorListener
        );

        errorListener.setRequest(request);

        // Add the request to the RequestQueue.
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Marks given feed as read
     * @param feedId
     * @param listener
     */
    @Override
    public void read(String feedId, final BaseViewModel.OnResponseReceivedListener listener) {
        // Same flow as done, but against the isread path, so feed 9 gives app/feed/isread/9. The
        // listener must be non-null here as well.
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        String url = BuildConfig.SERVER_URL + "app/feed/isread/" + feedId;
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            listener.onResponseReceived(response);

                            Log.i(TAG, response.toString());
                        } else {
                            listener.onResponseReceived(null);
                        }
                    }
                },
                errorListener
        );

        errorListener.setRequest(request);

        // Add the request to the RequestQueue.
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }
}
