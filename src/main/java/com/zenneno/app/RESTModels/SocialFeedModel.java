/*
 * Fetches a project's social feed over Volley: getFeed sends an authenticated GET and turns the
 * reply's "feeds" entry into a list of Share objects for the listener.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.Share;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class SocialFeedModel extends com.zenneno.app.ViewModels.SocialFeedModel {
	public static final String TAG = SocialFeedModel.class.getCanonicalName();

	public SocialFeedModel(Context context) {
		setContext(context);
	}

	/**
	 * For pid "p7" the URL is SERVER_URL + "app/socialfeed/p7/". Any failure while reading or
	 * parsing the reply, including a missing "feeds" key, makes the listener receive null.
	 */
	@Override
	public void getFeed(String pid, final BaseViewModel.OnResponseReceivedListener listener) {
		CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

		String url = BuildConfig.SERVER_URL + "app/" + "socialfeed/" + pid + "/";
		AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
				Request.Method.GET,
				url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (response != null) {
							try {
								Log.i(TAG, response.toString());
								// getString gives the "feeds" value as JSON text even when it is
								// an array, which is the form handed to Gson here.
								String jsonObject = response.getString("feeds");
								Log.i(TAG, jsonObject);
								ArrayList<Share> socialFeedData = new Gson().fromJson(jsonObject, new TypeToken<ArrayList<Share>>() {
								}.getType());
								Log.i(TAG, socialFeedData.toString());
								listener.onResponseReceived(socialFeedData);
							} catch (Exception e) {
								e.printStackTrace();
								listener.onResponseReceived(null);
							}
						}
					}
				},
				new CustomErrorListener(getContext()));
		errorListener.setRequest(request);
		// The request is queued under the tag "socialFeed" through
		// cancelPreviousAndAddRequestToQueue rather than a plain add.
		VolleyUtility.cancelPreviousAndAddRequestToQueue(getContext(), request, "socialFeed");
	}

}
