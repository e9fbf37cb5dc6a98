/*
 * Fetches the trending public feed over Volley: getTrendingData sends an authenticated GET to
 * app/trending and hands the listener a list of PublicFeed parsed from the reply's "trending"
 * array, or null.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.PublicFeed;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingModel extends com.zenneno.app.ViewModels.TrendingModel {

	private static final String TAG = TrendingModel.class.getCanonicalName();

	public TrendingModel(Context context) {
		setContext(context);
	}

	@Override
	public void getTrendingData(String email, int page, final BaseViewModel.OnResponseReceivedListener listener) {
		CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
		Log.i(TAG, BuildConfig.SERVER_URL + "app/" + "trending");

		AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
				Request.Method.GET,
				BuildConfig.SERVER_URL + "app/" + "trending",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// Unlike the two models above, a null reply is reported to the listener as
						// null instead of being dropped.
						if (response == null) {

							listener.onResponseReceived(null);
							return;
						}
						Log.i(TAG, response.toString());
						try {
							// A missing "trending" key throws JSONException, which is caught and
							// reported as null. The org.json array is serialized back to text for
							// Gson, and the TypeToken keeps PublicFeed as the element type.
							JSONArray jsonArray = response.getJSONArray("trending");
							ArrayList<PublicFeed> publicFeeds = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<PublicFeed>>() {
							}.getType());
							listener.onResponseReceived(publicFeeds);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onResponseReceived(null);
						}
					}
				},
				new CustomErrorListener(getContext()));
		errorListener.setRequest(request);
		// The request is queued with the tag "getTrendingData" through
		// cancelPreviousAndAddRequestToQueue.
		VolleyUtility.cancelPreviousAndAddRequestToQueue(getContext(), request, "getTrendingData");
	}
}
