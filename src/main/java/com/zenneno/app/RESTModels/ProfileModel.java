/*
 * Sends the app's profile operations to the REST server and returns results through the caller's
 * listener. The operations are creating, updating and fetching profiles, searching by text or by
 * professions, avatar upload, following, project counts, device tokens, referral codes, reviews
 * and follower lists. Most methods follow one pattern: build a URL from BuildConfig.SERVER_URL and
 * an optional JSON body, wrap them in an AuthenticatedJSONRequest with a CustomErrorListener, hand
 * that listener the request through setRequest, and add the request to the shared queue from
 * VolleyUtility. Several success paths also cache the profile in CrafterSharedPreference and push
 * the display name or photo to the signed-in FirebaseAuth user, so a signed-in user is a
 * precondition for them. The two search methods share SEARCH_REQUEST_TAG, so a new search cancels
 * any earlier one still queued.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.R;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.profiledata.CrafterSharedPreference;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyMultipartRequest;
import com.zenneno.app.volley.VolleyUtility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the profile calls declared by the ViewModels ProfileModel. The parent has the same
 * simple name, so it has to be referenced by its fully qualified name.
 */
public class ProfileModel extends com.zenneno.app.ViewModels.ProfileModel {

    private static final String TAG = ProfileModel.class.getCanonicalName();
    /**
     * Each search request gets this tag, and each search starts with cancelAll on it. Volley does
     * not deliver responses for cancelled requests, so only the newest search reaches its
     * listener.
     */
    private static final String SEARCH_REQUEST_TAG = "search_request";

    /**
     * The context is stored through the parent's setter. Every later getContext() call, for the
     * request queue and the error listeners, depends on it.
     */
    public ProfileModel(Context context) {
        this.setContext(context);
    }

    /**
     * Posts the whole profile to api/profile/. On a non-null reply it caches profile.toString(),
     * asks Firebase to update the name and photo, and hands the caller's own Profile object back
     * to the listener. The reply body is only logged and is never parsed into the result.
     */
    @Override
    public void createNewProfile(final Profile profile, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        // The JSON keys are the wire names the request sends. Languages go out as the flat
        // languagesString, and "Type" is always the integer 1 for profiles created here.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", profile.id);
            data.put("name", profile.name);
            data.put("birthday", profile.birthday);
            data.put("location", profile.location);
            data.put("profession", profile.profession);
            data.put("languages", profile.languagesString);
            data.put("height", profile.height);
            data.put("Type", 1);
            data.put("email", profile.email);
            data.put("aboutYou", profile.aboutYou);
            data.put("followers", profile.followers);
            data.put("following", profile.following);
            data.put("avatar", profile.avatar);
            data.put("referalCode", profile.referralCode);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        Log.i(TAG, data.toString());

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, BuildConfig.SERVER_URL + "api/profile/", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // On a null body nothing is cached and the listener is not called at all.
                if (jsonObject != null) {

                    Log.i("TAG", jsonObject.toString());

                    // save profile details to shared preferences
                    CrafterSharedPreference.setProfileDetails(profile.toString());

                    // When avatar is null, the photo URI is set to null instead of being parsed
                    // from a null string.
                    UserProfileChangeRequest profileRequest =
                            new UserProfileChangeRequest.Builder().setDisplayName(profile.name)
                                    .setPhotoUri(profile.avatar == null ? null : Uri.parse(profile.avatar)).build();

                    // The Firebase update is asynchronous and its completion is only printed.
                    // getCurrentUser() must be non-null here, which means a user has to be signed
                    // in.
                    FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            System.out.println(" updated profile " + profile.toString());
                        }
                    });
                    // The listener is called right after the Firebase update starts, so it does
                    // not wait for that update or depend on whether it succeeds.
                    listener.onResponseReceived(profile);
                }
            }
        }, errorListener);
        // The error listener is created before the request exists, so it only receives the request
        // here, after construction.
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Updates only the editable fields, at app/profile/<uid>/updateProfile. The overridden error
     * handler first runs the base handling and then calls listener.onError only for an HTTP 404.
     * Errors with no network response, or with any other status, never reach onError from this
     * override.
     */
    @Override
    public void updateProfile(final Profile profile, final OnProfileUpdated listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                error.printStackTrace();
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 404)
                        listener.onError();
                }
            }
        };

        // This overwrites the caller's Profile id with the current Firebase uid before anything is
        // sent. The change stays on the object even if the request later fails.
        profile.id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String updateUrl = BuildConfig.SERVER_URL + "app/profile/" + profile.id + "/updateProfile";
        // Only name, location, birthday, aboutYou and languages are sent. Avatar, height,
        // profession and the other fields are left out of this body.
        JSONObject data = new JSONObject();
        try {
            data.put("name", profile.name);
            data.put("location", profile.location);
            data.put("birthday", profile.birthday);
            data.put("aboutYou", profile.aboutYou);
            data.put("languages", profile.languagesString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, data.toString());
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, updateUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {

                    Log.i("TAG", jsonObject.toString());

                    // save profile details to shared preferences
                    CrafterSharedPreference.setProfileDetails(profile.toString());

                    // Only the display name is pushed to Firebase, because the avatar is not part
                    // of this update.
                    UserProfileChangeRequest profileRequest =
                            new UserProfileChangeRequest.Builder().setDisplayName(profile.name)
                                    .build();

                    FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            System.out.println(" updated profile " + profile.toString());
                        }
                    });
                    listener.onProfileUpdated();
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }


    /**
     * Fetches a profile by id. The listener receives null in three cases: an HTTP 404, a null
     * body, or a parsed profile with no id. Any other error is left to the base
     * CustomErrorListener handling.
     */
    @Override
    public void getProfile(String userId, final OnProfileDataReceived listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                error.printStackTrace();
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 404)
                        listener.onProfileDataReceived(null);
                }
            }
        };

        // The URL keeps its trailing slash. For example, userId "u1" gives SERVER_URL +
        // "api/profile/u1/".
        String url = BuildConfig.SERVER_URL + "api/profile/" + userId + "/";
        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    // Profile.newInstance builds the object from the raw JSON. A null id on the
                    // result is treated the same as "profile not found".
                    Profile fetchedProfile = Profile.newInstance(jsonObject);
                    if (fetchedProfile.id == null) {
                        listener.onProfileDataReceived(null);
                        return;
                    }
                    // The listener runs before the caching and event steps below. Code inside it
                    // will not yet see this profile in shared preferences or the avatar event.
                    listener.onProfileDataReceived(fetchedProfile);
                    // Only the signed-in user's own profile is cached, broadcast as
                    // PROFILE_AVATAR_UPDATED, and mirrored into Firebase. Profiles of other users
                    // just go to the listener.
                    if (fetchedProfile.id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        CrafterSharedPreference.setProfileDetails(fetchedProfile.toString());
                        EventBus.getInstance().fireEvent(Event.PROFILE_AVATAR_UPDATED, fetchedProfile.avatar);

                        UserProfileChangeRequest profileRequest =
                                new UserProfileChangeRequest.Builder().setDisplayName(fetchedProfile.name)
                                        .setPhotoUri(Uri.parse(fetchedProfile.avatar)).build();

                        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                System.out.println(" updated profile " + fetchedProfile.toString());
                            }
                        });
                        // Logs the Firebase change request serialized with Gson.
                        Log.i("multi user prop", new Gson().toJson(profileRequest));
                    }
                } else {
                    listener.onProfileDataReceived(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Free-text search. Any earlier tagged search is cancelled first.
     */
    @Override
    public void search(String searchText, final BaseViewModel.OnResponseReceivedListener listener) {

        //cancel existing search request
        VolleyUtility.getInstanceRequestQueue(getContext()).cancelAll(SEARCH_REQUEST_TAG);

        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        // Uri.encode escapes the text so it fits into one path segment. For example, "john doe"
        // becomes "john%20doe".
        String searchUrl = BuildConfig.SERVER_URL + "app/search/" + Uri.encode(searchText);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, searchUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    try {
                        ArrayList<Profile> profiles = new ArrayList<>();
                        // Here "profiles" is a JSON object keyed by profile id, so it is read into
                        // a HashMap. Iteration order is the HashMap's order, not the order the
                        // server sent.
                        JSONObject profilesJSON = jsonObject.getJSONObject("profiles");
                        Gson gson = new Gson();
                        Map<String, Profile> map = gson.fromJson(profilesJSON.toString(), new TypeToken<HashMap<String, Profile>>() {
                        }.getType());

                        Log.i(TAG, map.toString());

                        // the profile id is the key of each entry
                        for (Map.Entry<String, Profile> entry : map.entrySet()) {
                            entry.getValue().id = entry.getKey();
                            profiles.add(entry.getValue());
                        }
                        listener.onResponseReceived(profiles);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onResponseReceived(null);
                    }
                } else {
                    listener.onResponseReceived(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        // The tag is set before the request is added, so the next search's cancelAll can find it.
        request.setTag(SEARCH_REQUEST_TAG);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);

    }

    /**
     * Professions search over POST. The list is nested twice: ["Actor","Singer"] is sent as
     * {"professions":{"professions":["Actor","Singer"]}}.
     */
    @Override
    public void search(ArrayList professionString, final BaseViewModel.OnResponseReceivedListener listener) {
        //cancel existing search request
        VolleyUtility.getInstanceRequestQueue(getContext()).cancelAll(SEARCH_REQUEST_TAG);

        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        JSONObject data = new JSONObject();
        try {
            JSONObject professions = new JSONObject();
            // The raw ArrayList is turned into a JSONArray element by element. Non-String elements
            // are sent as whatever JSON value they convert to.
            professions.put("professions", new JSONArray(professionString));
            data.put("professions", professions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, BuildConfig.SERVER_URL + "app/searchprofessions/");
        Log.i(TAG, data.toString());

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, BuildConfig.SERVER_URL + "app/searchprofessions/", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    try {
                        // Unlike the text search, "profiles" is a JSON array here. Gson maps it
                        // straight to ArrayList<Profile> with no step that copies ids from keys.
                        JSONArray profilesJSON = jsonObject.getJSONArray("profiles");
                        Gson gson = new Gson();
                        ArrayList<Profile> profiles = gson.fromJson(profilesJSON.toString(), new TypeToken<ArrayList<Profile>>() {
                        }.getType());
                        Log.i(TAG, profiles.toString());
                        listener.onResponseReceived(profiles);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        listener.onResponseReceived(null);
                    }
                } else {
                    listener.onResponseReceived(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        request.setTag(SEARCH_REQUEST_TAG);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Uploads avatar bytes as multipart to app/profile/updateAvatar/<userId>/. The reply must be
     * JSON with an "avatar" URL. That URL becomes the Firebase photo and is passed to the
     * listener. This path does not fire PROFILE_AVATAR_UPDATED.
     */
    @Override
    public void uploadAvatar(final byte[] bytesData, String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        String uploadAvatarUrl = BuildConfig.SERVER_URL + "app/profile/updateAvatar/" + userId + "/";
        Log.i(TAG, uploadAvatarUrl);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, uploadAvatarUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.i(TAG, response.toString());
                        // The body bytes are decoded with the platform default charset, which is
                        // UTF-8 on Android.
                        String respData = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(respData);
                            // getString throws when "avatar" is absent, and the catch below then
                            // gives the listener null.
                            String avatarUrl = jsonObject.getString("avatar");

                            UserProfileChangeRequest profileRequest =
                                    new UserProfileChangeRequest.Builder()
                                            .setPhotoUri(Uri.parse(avatarUrl)).build();

                            FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    System.out.println(" updated avatar " + avatarUrl);
                                }
                            });

                            listener.onResponseReceived(avatarUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResponseReceived(null);
                        }

                        // The raw body is logged after the listener has already been called, on
                        // both the success and the failure branch.
                        Log.i("TAG", respData);
                    }
                }, errorListener) {

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("avatar", new DataPart("avatar", bytesData, "image/*"));
                Log.i(TAG, params.toString());
                return params;
            }

            // Returns null, so no plain-text form fields are added alongside the image part.
            @Override
            protected Map<String, String> getParams() {
                return null;
            }
        };

        errorListener.setRequest(multipartRequest);
        // Sets an initial timeout of 10000 ms and one retry. With a backoff multiplier of 1.0,
        // Volley grows the timeout by 10000 × 1.0, so the retry waits 20000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyUtility.getInstanceRequestQueue(getContext()).add(multipartRequest);
    }

    /**
     * Uploads the avatar from a file path through the android-upload-service library instead of
     * the Volley queue. The upload runs in the background with a status notification and up to 2
     * retries. On success it fires PROFILE_AVATAR_UPDATED and returns the new URL, but it does not
     * update the Firebase photo.
     */
    @Override
    public void uploadAvatarV2(String filePath, String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        String uploadAvatarUrl = BuildConfig.SERVER_URL + "app/profile/updateAvatar/" + userId + "/";
        Log.i(TAG, userId);
        Log.i(TAG, uploadAvatarUrl);
        Log.i(TAG, filePath);
        UploadNotificationConfig config = new UploadNotificationConfig();
        // The same notification icon is used for progress, completion, error and cancellation.
        config.setIconForAllStatuses(R.mipmap.notification_icon);

        try {
            // This uses the inherited context field directly instead of getContext().
            new MultipartUploadRequest(context, uploadAvatarUrl)
                    .addFileToUpload(filePath, "avatar")
                    .setNotificationConfig(config)
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            Log.i(TAG, "onProgress()");
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            Log.i(TAG, "onError()");
                            // Failures report onError(null) before the exception is printed. The
                            // server response is not passed on.
                            listener.onError(null);
                            if (exception != null) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            Log.i(TAG, "onComplete()");
                            Log.i(TAG, serverResponse.getBodyAsString());
                            // The body must be JSON with an "avatar" key. Otherwise the listener
                            // gets null and no event is fired. On success the event fires before
                            // the listener runs.
                            try {
                                JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                                String avatarUrl = jsonObject.getString("avatar");
                                EventBus.getInstance().fireEvent(Event.PROFILE_AVATAR_UPDATED, avatarUrl);
                                listener.onResponseReceived(avatarUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            // Cancellation only shows a toast, and the listener is never called.
                            Toast.makeText(getContext(), "onCancelled", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .startUpload(); //Starting the upload
        } catch (Exception exc) {
            Log.e("AndroidUploadService", exc.getMessage(), exc);
        }
    }

    /**
     * GETs app/profile/projectsCount/<userId> and passes "projectCount" to the listener as a boxed
     * Long. If that key is missing or the body is null, the listener is not called.
     */
    @Override
    public void getProjectCount(String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        String url = BuildConfig.SERVER_URL + "app/profile/projectsCount/" + userId;

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {

                    Log.i(TAG, jsonObject.toString());

                    try {
                        long projectCount = jsonObject.getLong("projectCount");
                        listener.onResponseReceived(projectCount);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }, new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Toggles a follow over POST. action is "0" when isFollowing is true and "1" when it is false.
     * follow_by is the current Firebase uid and follow_on is the target user. The reply's
     * followers_count reaches the listener as a boxed Integer. A missing count gives null, and a
     * null body gives onError(null).
     */
    @Override
    public void follow(String userId, boolean isFollowing, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        JSONObject data = new JSONObject();
        try {
            data.put("action", isFollowing ? "0" : "1");
            data.put("follow_by", FirebaseAuth.getInstance().getCurrentUser().getUid());
            data.put("follow_on", userId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        Log.i(TAG, BuildConfig.SERVER_URL + "app/followorunfollow/");
        Log.i(TAG, data.toString());

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, BuildConfig.SERVER_URL + "app/followorunfollow/", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    try {
                        int count = jsonObject.getInt("followers_count");
                        listener.onResponseReceived(count);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        listener.onResponseReceived(null);
                    }
                } else {
                    listener.onError(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        request.setTag("follow_request");
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Registers this device's push token under api/devicetoken/<userId>/.
     */
    @Override
    public void sendFCMRegistrationToken(String userId, String deviceId, String token, final BaseViewModel.OnResponseReceivedListener listener) {
        // This override does not call super. Every Volley error is reduced to
        // listener.onError(null), and the base error handling is skipped.
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener) {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(null);
            }
        };

        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            data.put("device_id", deviceId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        String url = BuildConfig.SERVER_URL + "api/devicetoken/" + userId + "/";
        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("TAG", jsonObject.toString());
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    // The whole reply object is passed on without being parsed.
                    listener.onResponseReceived(jsonObject);
                } else {
                    listener.onError(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * GETs api/getreferalcode/<userId> (spelled that way in the URL). The reply goes to the
     * listener as the raw JSONObject with no checks, so the caller reads the code fields itself.
     */
    @Override
    public void getReferralCode(String userId, final BaseViewModel.OnResponseReceivedListener listener) {

        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        String url = BuildConfig.SERVER_URL + "api/getreferalcode/" + userId;

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                listener.onResponseReceived(jsonObject);
            }
        }, new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Posts projectId, rating and review for the given user to api/rateandreview/<userId>/. rating
     * is sent as a JSON number, not a string.
     */
    @Override
    public void rateAndReview(String projectId, String userId, int rating, String review, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        JSONObject data = new JSONObject();
        try {
            data.put("projectId", projectId);
            data.put("rating", rating);
            data.put("review", review);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        String url = BuildConfig.SERVER_URL + "api/rateandreview/" + userId + "/";
        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("TAG", jsonObject.toString());
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    // Non-null replies are returned whole for the caller to read.
                    listener.onResponseReceived(jsonObject);
                } else {
                    listener.onError(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * true selects the followers list and false selects the followings list. For example, false
     * with userId "u1" GETs SERVER_URL + "api/followings/u1/".
     */
    @Override
    public void getFollowersOrFollowing(String userId, boolean followersOrFollowing, final BaseViewModel.OnResponseReceivedListener listener) {
        final CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = followersOrFollowing ? BuildConfig.SERVER_URL + "api/followers/" + userId + "/" : BuildConfig.SERVER_URL + "api/followings/" + userId + "/";

        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("TAG", jsonObject.toString());
                if (jsonObject != null) {
                    Log.i("TAG", jsonObject.toString());
                    try {
                        // The array sits under "datas". Its key is "followers" or the singular
                        // "following", even though the URL uses "followings".
                        JSONArray dataArray = jsonObject.getJSONObject("datas").getJSONArray(followersOrFollowing?"followers":"following");
                        ArrayList<Profile> profiles = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<Profile>>() {
                        }.getType());

                        Log.i(TAG, profiles.toString());
                        listener.onResponseReceived(profiles);
                    } catch (JSONException e) {
                        // A missing "datas" object or list key is reported as a null result rather
                        // than as an error.
                        e.printStackTrace();
                        listener.onResponseReceived(null);
                    }
                } else {
                    listener.onError(null);
                }
            }
        }, errorListener);
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }
}
