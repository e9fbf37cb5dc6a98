/*
 * Talks to the server's portfolio endpoints for shared items. Uploads go through
 * ContentUploadRequest, and fetches go through an authenticated string GET that Gson parses into
 * Share objects. Edit, delete and report are authenticated JSON POSTs built from a Share's fields.
 * Each network call creates a CustomErrorListener, builds the request with it, links the two with
 * setRequest, and adds the request to VolleyUtility's shared queue. Results reach the caller
 * through BaseViewModel.OnResponseReceivedListener.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.Share;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.AuthenticatedStringRequest;
import com.zenneno.app.volley.ContentUploadRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class PortfolioModel extends com.zenneno.app.ViewModels.PortfolioModel {
    public static final String TAG = PortfolioModel.class.getName();

    /**
     * Stores the context used for the request queue, the error listeners and the upload.
     */
    public PortfolioModel(Context context) {
        super();
        setContext(context);
    }

    @Override
    public void uploadContentToPortfolio(Share share, String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        // Only the share's type, title, link and description are copied into the upload request.
        ContentUploadRequest uploadRequest = new ContentUploadRequest();
        uploadRequest.setContent(share.type, share.title, share.link, share.description);
        uploadRequest.send(getContext(), new ContentUploadRequest.OnContentUploadedListener() {
            @Override
            public void onContentUploaded(Share share) {
                // ContentUploadRequest reports failure with a null share, which becomes
                // onError(null); on success the returned Share is passed on.
                if (share != null) {
                    listener.onResponseReceived(share);
                } else {
                    listener.onError(null);
                }
            }
        });
    }

    @Override
    public void fetchPortfolioContent(String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext()){
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                // super runs CustomErrorListener's own handling first, and then the caller is told
                // through onError with no error object.
                super.onErrorResponse(errorResponse);
                listener.onError(null);

            }
        };
        // For user 42 this gives SERVER_URL + app/profile/portfolio/42/.
        String url = BuildConfig.SERVER_URL + "app/profile/portfolio/" + userId + "/";

        // Request a string response from the provided URL.
        AuthenticatedStringRequest stringRequest = new AuthenticatedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A null body calls neither callback.
                        if (response != null) {
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Share>>() {}.getType();
                                ArrayList<Share> sharedItems = gson.fromJson(response, listType);

                                Log.i(TAG, sharedItems.toString());

                                Log.i("TAG", response);
                                listener.onResponseReceived(sharedItems);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure is reported as a null result through
                                // onResponseReceived, not through onError, so callers must check
                                // for null.
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                errorListener
        );

        // This is set after construction because the request needs the error listener in its
        // constructor. The link back can only be made once both objects exist.
        errorListener.setRequest(stringRequest);

        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(getContext());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void edit(final Share share, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext()){
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                super.onErrorResponse(errorResponse);
                listener.onError(null);
            }
        };
        // The body is built before the URL; a JSONException from put is only printed.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("title", share.title);
            params.put("description", share.description);
            // The link field is sent empty on every edit; the title, description and type come
            // from the share.
            params.put("link", "");
            params.put("type", share.type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The path carries the owner id and then the item id, so userId 7 and id 15 give
        // app/profile/portfolio/update/7/15/.
        String url = BuildConfig.SERVER_URL + "app/profile/portfolio/update/" + share.userId + "/" + share.id + "/";
        Log.i(TAG, url);
        Log.i(TAG, params.toString());
        AuthenticatedJSONRequest uploadRequest = new AuthenticatedJSONRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                Log.i("TAG", response.toString());
                                // The raw JSON response is passed on unparsed, and a null response
                                // notifies nobody.
                                listener.onResponseReceived(response);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                errorListener
        );

        errorListener.setRequest(uploadRequest);
        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(getContext());

        queue.add(uploadRequest);
    }


    @Override
    public void delete(Share share, BaseViewModel.OnResponseReceivedListener listener) {
        // A final copy, so the anonymous response listener can capture it, since the parameter
        // itself is not declared final.
        final BaseViewModel.OnResponseReceivedListener listener2 = listener;

        // Uses the two-argument CustomErrorListener constructor with the caller's listener,
        // instead of overriding onErrorResponse as the other methods do.
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener2);

        JSONObject params = new JSONObject();
        try {
            // The body holds only the item type; which item is deleted comes from the owner and
            // item ids in the URL.
            params.put("type", share.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = BuildConfig.SERVER_URL + "app/profile/portfolio/delete/" + share.userId + "/" + share.id + "/";
        AuthenticatedJSONRequest uploadRequest = new AuthenticatedJSONRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                Log.i("TAG", response.toString());
                                listener2.onResponseReceived(response);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                errorListener
        );

        errorListener.setRequest(uploadRequest);
        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(getContext());

        queue.add(uploadRequest);
    }

    @Override
    public void report(final Share share, final String userId, final String comment, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext()){
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                super.onErrorResponse(errorResponse);
                listener.onError(null);
            }
        };
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("comment", comment);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike edit and delete, the path uses the userId argument rather than share.userId,
        // followed by the item id. The body carries only the comment.
        String url = BuildConfig.SERVER_URL + "app/profile/portfolio/report/" + userId + "/" + share.id + "/";
        AuthenticatedJSONRequest uploadRequest = new AuthenticatedJSONRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                Log.i("TAG", response.toString());
                                listener.onResponseReceived(response);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                errorListener
        );

        errorListener.setRequest(uploadRequest);
        RequestQueue queue = VolleyUtility.getInstanceRequestQueue(getContext());

        queue.add(uploadRequest);
    }

}
