/*
 * Carries out project operations as REST calls over Volley: each request method builds a URL from
 * BuildConfig.SERVER_URL plus "app/" and a route, adds a JSON body where one is needed, wraps both
 * in an AuthenticatedStringRequest or AuthenticatedJSONRequest, and enqueues it. The call returns
 * at once, and the result reaches the BaseViewModel.OnResponseReceivedListener later. By then the
 * reply has been turned by Gson or org.json into a ProjectMeta, a list of ProjectMeta, Profile or
 * ProjectData, a project id string, the raw JSONObject, or a bare Object marker. Eleven methods
 * add their request straight to VolleyUtility's queue; getProjectDataWithMembersV2 instead goes
 * through cancelPreviousAndAddRequestToQueue under a tag.
 */
package com.zenneno.app.RESTModels;

import com.zenneno.app.BuildConfig;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.volley.AuthenticatedJSONRequest;
import com.zenneno.app.volley.AuthenticatedStringRequest;
import com.zenneno.app.volley.CustomErrorListener;
import com.zenneno.app.volley.VolleyUtility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the ViewModels-package class of the same simple name, so the superclass must be written
 * fully qualified; importing it would clash with this class's own name.
 */
public class ProjectsModel extends com.zenneno.app.ViewModels.ProjectsModel
{

    /**
     * The canonical name gives a fully qualified tag, here
     * com.zenneno.app.RESTModels.ProjectsModel, which every Log.i call in this class uses.
     */
    public static final String TAG = ProjectsModel.class.getCanonicalName();

    /**
     * Passes the context to setContext; each request method takes the context for its error
     * listeners and request queue from getContext().
     */
    public ProjectsModel(Context context)
    {
        setContext(context);
    }

    /**
     * Fetches one project's metadata with a GET whose reply is read as plain text. For projectId
     * "p7" the URL is SERVER_URL + "app/profile/p7/meta", and the listener receives the
     * ProjectMeta that ProjectMeta.newInstance builds from that text.
     */
    @Override
    public void getProjectMeta(String projectId, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "profile" + "/" + projectId + "/" + "meta";
        Log.i(TAG, url);

        AuthenticatedStringRequest request = new AuthenticatedStringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // A null body produces no callback, so the listener hears nothing from the
                        // success path in that case.
                        if (response!=null)
                        {
                            Log.i(TAG, response);
                            ProjectMeta projectMeta = ProjectMeta.newInstance(response);
                            listener.onResponseReceived(projectMeta);
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        // Adding to the queue starts the network call asynchronously; this method returns before
        // any reply, and the listener fires later from the response callback.
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Update an existing project. Project ID is acquired from the passed {@link ProjectMeta}
     **/
    @Override
    public void updateProjectData(ProjectMeta projectMeta, final BaseViewModel.OnResponseReceivedListener listener)
    {
        // The project id travels only in the URL path, between "project/" and "/update", while the
        // POST body carries title, description and location; the server's JSON reply is passed to
        // the listener unchanged.
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "project" + "/" + projectMeta.id + "/" + "update/ ";
        JSONObject jsonObject = new JSONObject();
        // If any of these fields holds null it is left out of the body, because org.json's put
        // with a null value removes the key instead of storing JSON null.
        try
        {
            jsonObject.put("title", projectMeta.title);
            jsonObject.put("description", projectMeta.description);
            jsonObject.put("location", projectMeta.location);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, url);
        Log.i(TAG, jsonObject.toString());
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null) {

                            Log.i(TAG, response.toString());
                            listener.onResponseReceived(response);
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    @Override
    public void createProject(final ProjectMeta projectMeta, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);

        JSONObject jsonObject = null;
        try
        {
            // Gson serializes the whole ProjectMeta, by default leaving out null fields, and the
            // text is re-parsed into a JSONObject because AuthenticatedJSONRequest is handed a
            // JSONObject body.
            jsonObject = new JSONObject(new Gson().toJson(projectMeta));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, jsonObject.toString());
        // The POST goes to the fixed route app/createnewproject/ with no id in the path, unlike
        // updateProjectData; the id of the new project is read back from the reply instead.
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.POST,
                BuildConfig.SERVER_URL + "app/" + "createnewproject/",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null) {

                            Log.i(TAG, response.toString());
                            try
                            {
                                // The reply must hold a "project_id" entry, which the listener
                                // receives as a String; getString coerces numbers, so both
                                // {"project_id":"42"} and {"project_id":42} yield "42". If the key
                                // is absent, getString throws and onError gets the JSONException
                                // instead.
                                String pid = response.getString("project_id");
                                listener.onResponseReceived(pid);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(e);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Lists projects with a GET to app/getproject/ and parses the text body into a list of
     * ProjectMeta; any parse failure is printed and reported to the listener as null.
     */
    @Override
    public void getProjects(String userId, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext());

        AuthenticatedStringRequest request = new AuthenticatedStringRequest(
                Request.Method.GET,
                BuildConfig.SERVER_URL + "app/" + "getproject/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response!=null) {

                            Log.i(TAG, response);
                            try
                            {
                                // The anonymous TypeToken subclass keeps the
                                // ArrayList<ProjectMeta> element type that erasure would otherwise
                                // lose, so Gson builds ProjectMeta objects. A body of "[]" yields
                                // an empty list, and an empty body makes Gson return null, which
                                // is passed on as is.
                                ArrayList<ProjectMeta> projectMetaList = new Gson().fromJson(response, new TypeToken<ArrayList<ProjectMeta>>(){}.getType());
                                listener.onResponseReceived(projectMetaList);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    @Override
    public void getOwnedProjects(String userId, BaseViewModel.OnResponseReceivedListener listener)
    {

    }

    /**
     * Sends an invitation as a POST to app/project/invite/ whose body names the invitee, the
     * inviting user and the project; the server's JSON reply is handed to the listener unchanged.
     */
    @Override
    public void inviteUserToProject(String userId, String projectId, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("invitee", userId);
            // The inviter is always the signed-in Firebase user. getCurrentUser() returns null
            // when nobody is signed in, and the resulting exception is not a JSONException, so it
            // escapes here before any request is queued.
            jsonObject.put("invitedBy", FirebaseAuth.getInstance().getCurrentUser().getUid());
            jsonObject.put("projectId",projectId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.POST,
                BuildConfig.SERVER_URL + "app/" + "project/invite/",
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response!=null)
                        {

                            Log.i(TAG, response.toString());
                            listener.onResponseReceived(response);
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Posts the user's answer to an invitation to app/project/respond/; the answer string, the
     * project id and the private feed id go in the body, and the JSON reply reaches the listener
     * unchanged.
     */
    @Override
    public void respondToInvite(String response, String userId, final String projectId,String privateFeedId, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("response", response);
            // The "userId" value comes from the signed-in Firebase user, so this call also needs
            // someone signed in.
            jsonObject.put("userId", FirebaseAuth.getInstance().getCurrentUser().getUid());
            jsonObject.put("privateFeedId", privateFeedId);
            jsonObject.put("projectId", projectId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();}
        Log.i(TAG,jsonObject.toString());
        Log.i(TAG,BuildConfig.SERVER_URL + "app/" + "project/respond/");
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.POST,
                BuildConfig.SERVER_URL + "app/" + "project/respond/",
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response!=null)
                        {

                            Log.i(TAG, response.toString());
                            listener.onResponseReceived(response);
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Get the Profiles of all the members of a project
     */
    @Override
    public void getProjectMembers(String projectId, final BaseViewModel.OnResponseReceivedListener listener) {
        // Loads the members of one project with a body-less GET to
        // app/project/members/<projectId>/; the reply's "members" array becomes a list of Profile.
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "project" + "/" + "members" + "/" + projectId + "/";
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response!=null)
                        {
                            Log.i(TAG, response.toString());
                            try {
                                JSONArray jsonObject = response.getJSONArray("members");
                                // The org.json array is turned back into text for Gson, and the
                                // TypeToken keeps Profile as the element type.
                                ArrayList<Profile> userProfileList = new Gson().fromJson(jsonObject.toString(), new TypeToken<ArrayList<Profile>>(){}.getType());
                                listener.onResponseReceived(userProfileList);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }


    /**
     * Sends a body-less GET that drops a member from a project; for projectId "p7" and memberId
     * "u3" the URL is SERVER_URL + "app/p7/leave/u3/", with the project id directly after "app/".
     */
    @Override
    public void leaveProject(String projectId, String memberId, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + projectId + "/leave/" + memberId + "/";
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response!=null)
                        {
                            Log.i(TAG, response.toString());
                            try {
                                // The reply's content is only logged, and success is signalled by
                                // a fresh Object, a non-null marker. If the listener itself
                                // throws, the exception is caught here and the listener is called
                                // a second time, with null.
                                listener.onResponseReceived(new Object());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Removes a member through a POST to app/<projectId>/removeUser/<memberId>/. The body is an
     * empty JSONObject, so {} is sent, and success is reported with the same Object marker as
     * leaveProject.
     */
    @Override
    public void removeMemberFromProject(String projectId, String memberId, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + projectId + "/removeUser/" + memberId + "/";
        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.POST,
                url ,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            Log.i(TAG, response.toString());
                            try {
                                listener.onResponseReceived(new Object());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Fetches one project together with its members from app/project/<projectId>/fulldata/. The
     * reply is expected as {"project": {...}, "members": [...]} and is assembled into a single
     * ProjectData.
     */
    @Override
    public void getProjectDataWithMembers(String projectId, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "project/" + projectId + "/fulldata/";
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            Log.i(TAG, response.toString());
                            try {
                                // A missing "project" object or "members" array throws inside the
                                // try, so the listener receives null instead of a half-filled
                                // ProjectData.
                                ProjectMeta projectMeta = ProjectMeta.newInstance(response.getJSONObject("project").toString());
                                JSONArray jsonObject = response.getJSONArray("members");
                                ArrayList<Profile> userProfileList = new Gson().fromJson(jsonObject.toString(), new TypeToken<ArrayList<Profile>>(){}.getType());
                                ProjectData projectData = new ProjectData();
                                // ProjectData's own id is copied from the parsed metadata, so it
                                // carries the id in the server's reply, not the projectId
                                // argument.
                                projectData.id = projectMeta.id;
                                projectData.projectMeta = projectMeta;
                                projectData.putUserProfileList(userProfileList);
                                listener.onResponseReceived(projectData);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }

    /**
     * Loads every project of a user, with members and invited users, from
     * app/project/allmetadata/<userId>/; the reply's "projects" array becomes a list of
     * ProjectData.
     */
    @Override
    public void getProjectDataWithMembersV2(String userId, final BaseViewModel.OnResponseReceivedListener listener) {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "project/allmetadata/" + userId + "/";
        Log.i(TAG, url);
        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response!=null)
                        {
                            try {
                                JSONArray jsonArray = response.getJSONArray("projects");
                                // Gson first builds one ProjectData per array entry. The loop
                                // below then fills in the profile lists, relying on the list and
                                // the JSON array sharing the same order and length.
                                ArrayList<ProjectData> projectDataArrayList = new Gson().fromJson(jsonArray.toString(),new TypeToken<ArrayList<ProjectData>>(){}.getType());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getString returns the "members" array as its JSON text,
                                    // which Gson parses into Profile objects, and "invitedUsers"
                                    // is handled the same way. A project missing either key
                                    // throws, and the listener then gets null instead of any list.
                                    String memberJson = jsonArray.getJSONObject(i).getString("members");
                                    Log.i(TAG, memberJson);
                                    ArrayList<Profile> userProfileList = new Gson().fromJson(memberJson,new TypeToken<ArrayList<Profile>>(){}.getType());
                                    projectDataArrayList.get(i).putUserProfileList(userProfileList);
                                    String invitedMemberJson = jsonArray.getJSONObject(i).getString("invitedUsers");
                                    Log.i(TAG, invitedMemberJson);
                                    ArrayList<Profile> invitedUserProfileList = new Gson().fromJson(invitedMemberJson,new TypeToken<ArrayList<Profile>>(){}.getType());
                                    projectDataArrayList.get(i).putInvitedUserProfileList(invitedUserProfileList);
                                }
                                // Example: two projects, the first with three members and one
                                // invitee, give a list of two ProjectData whose first entry holds
                                // three member Profiles and one invited Profile.
                                listener.onResponseReceived(projectDataArrayList);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));

        errorListener.setRequest(request);
        // This request goes through cancelPreviousAndAddRequestToQueue with the tag "getProjects",
        // which no other method in this file uses.
        VolleyUtility.cancelPreviousAndAddRequestToQueue(getContext(), request, "getProjects");
    }

    /**
     * Deletes a project with a GET to app/project/delete/<uid>/<projectId>/, where uid is the
     * signed-in Firebase user's id. With nobody signed in, getCurrentUser() is null and the call
     * throws before queuing. Success arrives as the bare Object marker.
     */
    @Override
    public void delete(String projectId, final BaseViewModel.OnResponseReceivedListener listener)
    {
        CustomErrorListener errorListener = new CustomErrorListener(getContext(), listener);
        String url = BuildConfig.SERVER_URL + "app/" + "project/" + "delete" + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + projectId + "/";
        Log.i(TAG, url);

        AuthenticatedJSONRequest request = new AuthenticatedJSONRequest(
                Request.Method.GET,
                url ,
                new JSONObject(),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response!=null)
                        {
                            Log.i(TAG, response.toString());
                            try {
                                listener.onResponseReceived(new Object());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                listener.onResponseReceived(null);
                            }
                        }
                    }
                },
                new CustomErrorListener(getContext()));
        errorListener.setRequest(request);
        VolleyUtility.getInstanceRequestQueue(getContext()).add(request);
    }
}
