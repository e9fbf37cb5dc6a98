/*
 * Shows the signed-in user's pending project invites, each with accept and reject actions, above a
 * notifications list, and swaps in an empty-state layout when there are no invites. onCreateView
 * builds both lists and calls initInvitesLayout. That method subscribes to the user's invite
 * entries in the database: each added key is loaded as a project and appended to projectInvites,
 * and each removed key deletes the matching item. Every change, including a local accept or
 * reject, refreshes the invites adapter and then calls setNoNotificationsView. The listener is
 * kept in fields so that onDestroyView can detach it.
 */
package com.zenneno.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.firebaseModels.UserModel;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.UserNotification;
import com.zenneno.app.volley.VolleyUtility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationsFragment extends Fragment {

    private RecyclerView notificationsRecyclerView;
    private RecyclerView.Adapter notificationsAdapter;
    private RecyclerView.LayoutManager notificationsLayoutManager;
    /**
     * Created with the fragment and handed to NotificationAdapter as its backing list, so the
     * adapter must be notified after any change to it.
     */
    private ArrayList<UserNotification> notificationsDataset = new ArrayList<UserNotification>();

    private RecyclerView invitesRecycleView;
    private CollaborationsAdapter invitesAdapter;
    /**
     * Shared by invitesAdapter and the listener callbacks. It is created in initInvitesLayout, so
     * setNoNotificationsView must not run before that method.
     */
    private ArrayList<CollaborationsAdapter.CollaborationItem> projectInvites;

    /**
     * Visible only while projectInvites is empty. The notifications list has no effect on it.
     */
    RelativeLayout noNotificationsLayout;
    /** The invites listener of this view and the user it listens for, removed with the view. */
    private ChildEventListener invitesListener;
    private String invitesUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_notifications,
                container, false);

        notificationsRecyclerView = (RecyclerView) root.findViewById(R.id.notifications_recycler_view);
        notificationsLayoutManager = new LinearLayoutManager(getActivity());
        notificationsRecyclerView.setLayoutManager(notificationsLayoutManager);
        notificationsRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        notificationsAdapter = new NotificationAdapter(notificationsDataset, getActivity());
        notificationsRecyclerView.setAdapter(notificationsAdapter);

        noNotificationsLayout = (RelativeLayout) root.findViewById(R.id.no_notifications_layout);

        initInvitesLayout(root);
        // Safe only after initInvitesLayout, which sets projectInvites and invitesRecycleView,
        // both read here.
        setNoNotificationsView();

        return root;
    }

    /**
     * Toggles the empty-state layout and the invites list so that exactly one is visible. For
     * example, with 0 invites the empty layout is VISIBLE and the list is GONE; with 1 or more,
     * the reverse.
     */
    private void setNoNotificationsView(){
        Log.i("NotificationActivity", "setNoNotificationsView() -- "+projectInvites.size());
        if (projectInvites.size() < 1){
            noNotificationsLayout.setVisibility(View.VISIBLE);
            invitesRecycleView.setVisibility(View.GONE);
        }
        else {
            noNotificationsLayout.setVisibility(View.GONE);
            invitesRecycleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the empty state, then tells the notifications adapter to redraw from
     * notificationsDataset.
     */
    private void updateNotifications(){
        setNoNotificationsView();
        notificationsAdapter.notifyDataSetChanged();
    }

    private void getNotifications(){
        // The %1$s placeholder receives the profile id as a decimal string, so an id of 42 gives
        // user_id=42.
        String url = String.format(BuildConfig.SERVER_URL + "/api/v0/user/notifications?key=YOUR_API_KEY&user_id=%1$s", Long.toString(CrafterApplication.getProfileDetails().id));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response.toString();
                        // The response body is not parsed here; a success only triggers a refresh
                        // of the views from the current dataset.
                        updateNotifications();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is shown or retried; the lists keep their current contents.
                error.toString();
            }
        });
        VolleyUtility.getInstanceRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Refreshes the views without any request, using whatever notificationsDataset already holds.
     */
    private void getDummyNotifications(){
        updateNotifications();
    }


    private void initInvitesLayout(View root){
        invitesRecycleView = (RecyclerView) root.findViewById(R.id.project_invites_recycler_view);
        // A fresh list on each view creation, so invites from an earlier view are not carried
        // over. It must exist before getProjectInvitesV2 subscribes, because its callbacks append
        // to it.
        projectInvites = new ArrayList<CollaborationsAdapter.CollaborationItem>();
        getProjectInvitesV2();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        invitesRecycleView.setLayoutManager(layoutManager);
        invitesAdapter = new CollaborationsAdapter(projectInvites, getContext());
        invitesRecycleView.setAdapter(invitesAdapter);
        invitesRecycleView.addItemDecoration(
                new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        // Each callback receives the item as an Object and casts it to CollaborationItem before
        // using its projectData.
        invitesAdapter.setOnItemClickedListener(new CollaborationsAdapter.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(Object o) {
                        Log.i("TAG", "onInviteItemClicked");
                        CollaborationsAdapter.CollaborationItem item = (CollaborationsAdapter.CollaborationItem) o;
                        Intent i = new Intent(getActivity(), ProjectInviteResponseActivity.class);
                        // The type 2 extra and the Gson JSON of the project are what the response
                        // screen receives in place of a project object.
                        i.putExtra("type", 2);
                        i.putExtra("data", (new Gson()).toJson(item.projectData));
                        startActivity(i);
                    }

                    @Override
                    public void onAcceptButtonClicked(Object o) {
                        Log.i("TAG", "onInviteAcceptButtonClicked");
                        CollaborationsAdapter.CollaborationItem item = (CollaborationsAdapter.CollaborationItem) o;
                        // Sends the acceptance for the current user and this project id. The item
                        // is then dropped locally at once, without waiting for the invite entry to
                        // be removed in the database.
                        ProjectsModel.respondToInvite(
                                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                item.projectData.id,
                                true);
                        // Removes by equality with the clicked object. The adapter refresh and the
                        // empty-state check must follow, or the list and the empty layout would
                        // show stale rows.
                        projectInvites.remove(o);
                        invitesAdapter.notifyDataSetChanged();
                        setNoNotificationsView();
                    }

                    @Override
                    public void onRejectButtonClicked(Object o) {
                        Log.i("TAG", "onInviteRejectButtonClicked");
                        CollaborationsAdapter.CollaborationItem item = (CollaborationsAdapter.CollaborationItem) o;
                        // Same flow as accept, with false as the answer.
                        ProjectsModel.respondToInvite(
                                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                item.projectData.id,
                                false);
                        projectInvites.remove(o);
                        invitesAdapter.notifyDataSetChanged();
                        setNoNotificationsView();
                    }
                });
    }


    /**
     * Loads invites one project at a time through ProjectsModel.getProjectInvites and skips any
     * project whose id is already listed.
     */
    private void getInvitedProjects(){
        Log.i("NotificationActivity", "getInvitedProjects()");
        ProjectsModel.getProjectInvites(FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                ProjectData project = (ProjectData) data;
                if (data != null) {
                    boolean found = false;
                    // Linear scan by project id. For example, with items A and B listed, an
                    // incoming B sets found and nothing is added, yet the views are still
                    // refreshed.
                    if (projectInvites.size() != 0) {
                        for (CollaborationsAdapter.CollaborationItem item : projectInvites){
                            if (item.projectData.id.equals(project.id)){
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        CollaborationsAdapter.CollaborationItem item = new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_INVITE, project);
                        Log.i("NotificationActivity", "adding projectMeta: "+project.projectMeta.toString());
                        projectInvites.add(item);
                    }
                    invitesAdapter.notifyDataSetChanged();
                    setNoNotificationsView();
                    System.out.println("projects arraylist length---" + invitesAdapter.getItemCount());
                }
            }
        });
    }

    /**
     * Records the user id and the returned listener in fields, because onDestroyView needs both to
     * detach the same listener.
     */
    public void getProjectInvitesV2(){
        invitesUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        invitesListener = UserModel.getProjectInvitesV2(invitesUserId, new ChildEventListenerAdapter(){

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                super.onChildAdded(dataSnapshot, s);
                Log.i("NotificationFragment", "onChildAdded" + dataSnapshot.getKey().toString());
                // The child key is the project id; the project is then fetched separately, so
                // items are appended as fetches complete, not in key order.
                if (dataSnapshot.getKey() != null) {
                    ProjectsModel.getProject(dataSnapshot.getKey(), new OnDataReceivedListener() {
                        @Override
                        public void onDataReceived(Object data) {
                            ProjectData project = (ProjectData) data;
                            // An invite to a project that can't be read is not listed.
                            if (project == null) {
                                return;
                            }
                            CollaborationsAdapter.CollaborationItem item =
                                    new CollaborationsAdapter.CollaborationItem(
                                            CollaborationsAdapter.CollaborationItem.TYPE_INVITE,
                                            project);
                            // Appends without checking for an existing id, unlike
                            // getInvitedProjects.
                            projectInvites.add(item);
                            invitesAdapter.notifyDataSetChanged();
                            setNoNotificationsView();
                            System.out.println("projects arraylist length---" + invitesAdapter.getItemCount());
                        }
                    });
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                // The removed child's key is matched against projectData.id.
                String projectId = dataSnapshot.getKey();
                // On an empty list nothing is searched and no refresh is made.
                if (projectInvites.size() != 0) {
                    Iterator<CollaborationsAdapter.CollaborationItem> itr = projectInvites.iterator();
                    while (itr.hasNext()) {
                        // Removes only the first item whose id matches, then stops. Removing
                        // through the iterator avoids a ConcurrentModificationException during the
                        // loop.
                        if (itr.next().projectData.id.equals(projectId)){
                            itr.remove();
                            break;
                        }
                    }
                    invitesAdapter.notifyDataSetChanged();
                    setNoNotificationsView();
                    System.out.println("projects arraylist length---" + invitesAdapter.getItemCount());
                }

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the stored listener from the same user's invites child, so later invite events
        // no longer update this fragment's lists after its view is gone.
        UserModel.getDbReference().child(invitesUserId).child("invites").removeEventListener(invitesListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
