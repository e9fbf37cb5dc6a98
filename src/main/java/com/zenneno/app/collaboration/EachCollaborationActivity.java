/*
 * Shows one collaboration project: its title and description, a horizontal strip of member
 * avatars, and the project's chat channel list in a fragment. onCreate starts two asynchronous
 * fetches, one for project meta that fills project and the title bar, and one for members that
 * fills projectMembers. It also subscribes an event-bus listener that keeps both in step with
 * edits, deletions and removals until onDestroy. The project owner gets a button that picks an
 * artist and then opens the one-to-one channel keyed by project and both users, creating it with
 * project metadata if none exists.
 */
package com.zenneno.app.collaboration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ProjectInfoActivity;
import com.zenneno.app.ProjectInfoEditableActivity;
import com.zenneno.app.R;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.artistProfileFeature.ArtistChooserActivity;
import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.CrafterActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.CrafterInstanceIdService;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.ChatActivity;
import com.zenneno.app.sendbird.groupchannel.GroupChannelListFragment;
import com.zenneno.app.util.TypefaceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBirdException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity for each collaboration
 */
public class EachCollaborationActivity extends CrafterActivity implements View.OnClickListener {

    /**
     * TAG and ACTIVITY_ID both hold the fully qualified class name.
     */
    public static final String TAG = EachCollaborationActivity.class.getName();
    public static final String ACTIVITY_ID = EachCollaborationActivity.class.getName();

    public static final String INTENT_KEY_PROJECT_DATA = "ProjectDetails";
    /**
     * Intent extra holding the project id; the router and the project-info screens use this same
     * key.
     */
    public static final String INTENT_KEY_DATA = "projectId";

    private static final int ACTIVITY_CHOOSE_FILE = 101;
    private static final int PICKFILE_REQUEST_CODE = 100;

    // request code used when choosing an artist to message
    private static final int REQUEST_CODE_CHOOSE_FOR_MESSAGING = 10010;

    Toolbar toolbar;
    /**
     * Null until the meta fetch succeeds; code that reads project.id or projectMeta relies on it
     * having arrived.
     */
    ProjectData project;
    TextView title;
    TextView description;
    View backIcon;
    View moreIcon;

    private FloatingActionButton mCreateChannelFab;
    private TextView newDocUpload;

    RelativeLayout noPrivateConversationsLayout;
    RelativeLayout conversationsLayout;
    /**
     * Starts at 1 and is overwritten with the days left once meta loads, and again in
     * setExpiration when that value is negative.
     */
    int expired = 1;

    EventBus.Listener projectEventListener;
    public static boolean projectDeleted = false;

    GroupChannelListFragment fragment = null;
    RecyclerView projectMembersRecyclerView;
    /**
     * Backing list shared by reference with projectMembersAdapter; it is replaced only together
     * with the adapter in initiateProjectMembersIcons and is otherwise changed in place.
     */
    ArrayList<Profile> projectMembers;
    RecyclerView.Adapter projectMembersAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_each_collabration);
        Intent intent = getIntent();
        String projectId = intent.getStringExtra(INTENT_KEY_DATA);

        // Shows the progress dialog and loads meta; the title bar and the FAB visibility are set
        // only when the response arrives.
        getProjectMeta(projectId);

        getProjectMembersREST(projectId);

        subscribeEvents();

        noPrivateConversationsLayout = (RelativeLayout) findViewById(R.id.no_conversations_layout);
        conversationsLayout = (RelativeLayout) findViewById(R.id.conversation_fragment_container);

        fragment = GroupChannelListFragment.newInstance(projectId);
        FragmentManager fm = getSupportFragmentManager();
        // Clears any back-stack entry before putting the channel list fragment, built for this
        // project id, into its container.
        fm.popBackStack();
        fm.beginTransaction()
                .replace(R.id.conversation_fragment_container, fragment)
                .commit();

        mCreateChannelFab = (FloatingActionButton) findViewById(R.id.fab_group_channel_list);
        // Stays hidden until getProjectMeta confirms that the current user owns the project.
        mCreateChannelFab.setVisibility(View.GONE);
        mCreateChannelFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks that happen before the meta fetch has filled project.
                if(project != null) {
                    // Create a new group channel with current user and the selected user as members.
                    Intent intent = new Intent(getContext(), ArtistChooserActivity.class);
                    // The chooser gets the ProjectData as its toString text; the chosen profile
                    // comes back in onActivityResult under REQUEST_CODE_CHOOSE_FOR_MESSAGING.
                    intent.putExtra("projectMeta", project.toString());
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_FOR_MESSAGING);
                }
            }
        });
    }

    /**
     * On success it rebuilds project from scratch, so a reload replaces the old data rather than
     * merging into it. Null data or an error only hides the dialog.
     */
    public void getProjectMeta(String projectId){
        ProgressDialog.show(getContext());

        ProjectsModel.getInstance(getContext()).getProjectMeta(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                if (data != null) {
                    // Any exception while building project or setting up the screen is reported to
                    // the user as the project no longer existing.
                    try {
                        project = new ProjectData();
                        project.projectMeta = (ProjectMeta) data;
                        project.id = project.projectMeta.id;
                        initTitleBar();

                        /* show create channel FAB only for admin of the project */
                        if (Profile.isItMe(project.projectMeta.owner))
                            mCreateChannelFab.setVisibility(View.VISIBLE);


                        // Days left, e.g. 12 for an active project or -3 for one that expired
                        // three days ago.
                        expired = project.projectMeta.getDaysLeftInt();
                        setExpiration(project);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Project doesn't exist anymore", Toast.LENGTH_SHORT).show();
                    }
                }
                // Hidden on both the success and the null-data paths.
                ProgressDialog.hide(getContext());
            }

            @Override
            public void onError(Object errorMsg) {
                ProgressDialog.hide(getContext());
            }
        });
    }
    /**
     * Only a negative days-left value shows the non-cancelable expiry dialog. Okay closes the
     * screen only past the seven-day window: -3 keeps it open, -9 closes it, and -7 itself keeps
     * it open.
     */
    public void setExpiration(ProjectData project){
        int daysLeft = project.projectMeta.getDaysLeftInt();
        if(daysLeft < 0){
            expired = daysLeft;
            new AlertDialog.Builder(getContext()).setTitle("Expired")
                    .setMessage(project.projectMeta.title + " is expired. ProjectMeta will be deleted in "  + "7 days after expiration.")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(daysLeft < -7)
                                finish();
                        }
                    })
                    .create()
                    .show();
        }
    }
    /**
     * Runs only after meta has loaded, since it reads project.projectMeta; it also wires the back
     * icon and the overflow icon, whose click goes to onClick.
     */
    private void initTitleBar () {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) findViewById(R.id.title);
        title.setText(project.projectMeta.title);
        TypefaceUtil.applyRobotoFont(title, this);

        backIcon = toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreIcon = toolbar.findViewById(R.id.ic_more);
        moreIcon.setOnClickListener(this);

        description = (TextView) findViewById(R.id.project_description);
        description.setText(project.projectMeta.description);
    }

    /**
     * Needs initTitleBar to have run first, otherwise title and description are still null.
     */
    private void updateProjectData() {
        title.setText(project.projectMeta.title);
        description.setText(project.projectMeta.description);
    }

    @Override
    public void onClick(View view) {
        // Only the overflow icon is registered with this listener; other ids fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.ic_more:
                onMoreButtonClicked();
                break;
        }
    }

    /**
     * Shows a bottom sheet with a single project-info option; the owner, compared by Firebase uid,
     * gets the editable info screen and everyone else gets the read-only one.
     */
    private void onMoreButtonClicked() {
        int [] layouts = new int [] {
                R.id.info_project_layout
        };
        BottomSheet bottomSheet = new BottomSheet(EachCollaborationActivity.this, R.layout.each_collaboration_bottomsheet, layouts,
                new BottomSheet.OnMenuOptionSelected() {
                    @Override
                    public void onMenuOptionSelected(View view) {
                        if (view.getId() == R.id.info_project_layout) {
                            Intent intent;
                            if (project.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                intent = new Intent(getContext(), ProjectInfoEditableActivity.class);
                            else
                                intent = new Intent(getContext(), ProjectInfoActivity.class);
                            intent.putExtra(INTENT_KEY_DATA, project.id);
                            // ProjectInfoActivity.REQUEST_CODE is the same value as
                            // PICKFILE_REQUEST_CODE. onActivityResult handles only
                            // REQUEST_CODE_CHOOSE_FOR_MESSAGING, so this result is not acted on here.
                            startActivityForResult(intent, ProjectInfoActivity.REQUEST_CODE);
                        }
                    }
                });
        bottomSheet.show();
    }
    /**
     * Rebuilds the member list and adapter, then fills the list from the response. Each call
     * replaces the adapter, including the one made on the RELOAD event.
     */
    private void getProjectMembersREST(String projectId){
        initiateProjectMembersIcons();

        ProjectsModel.getInstance(getContext()).getProjectMembers(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                if(data != null){
                    ArrayList<Profile> profiles = (ArrayList<Profile>)data;
                    // Cleared in place so the adapter, which holds this same list, sees the
                    // change.
                    projectMembers.clear();
                    for(Profile profile : profiles){
                        // Uses Profile equality to skip profiles already in the list, so a
                        // duplicate in the response appears once; the adapter is refreshed after
                        // each addition.
                        if(!projectMembers.contains(profile)) {
                            projectMembers.add(profile);
                            projectMembersAdapter.notifyDataSetChanged();
                        }
                    }
                }else
                    Toast.makeText(getContext(), "Error fetching Profile List", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object errorMsg) {
                Toast.makeText(getContext(), "Error fetching Profile List", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ignores removals for other projects and reads project.id, so meta must already be loaded.
     * Matches by profile id, since the event carries only an id, and removes only the first match.
     */
    private void onMemberRemoved(Profile removedProfile, String projectId){
        if(project.id.equals(projectId)){
            Iterator<Profile> itrProfile = projectMembers.iterator();
            while (itrProfile.hasNext()) {
                Profile profile = itrProfile.next();
                if(profile.id.equals(removedProfile.id)){
                    itrProfile.remove();
                    projectMembersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    /**
     * Makes a fresh list and adapter on each call, so projectMembers must be filled after this
     * call, not before; the strip scrolls horizontally.
     */
    private void initiateProjectMembersIcons(){
        projectMembersRecyclerView = (RecyclerView)findViewById(R.id.project_member_recycler_view);
        projectMembers = new ArrayList<>();
        projectMembersAdapter = new ProjectMemberAdapter(projectMembers);
        RecyclerView.LayoutManager projectMembersLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        projectMembersRecyclerView.setLayoutManager(projectMembersLayoutManager);
        projectMembersRecyclerView.setAdapter(projectMembersAdapter);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unsubscribing stops bus events from reaching the views of this finished screen.
        unSubscribeEvents();
    }
    public void subscribeEvents(){
        // Ignores events with null data. EDITED expects a ProjectMeta, and MEMBER_REMOVED expects
        // a map with projectId and userId keys.
        projectEventListener = new EventBus.Listener() {
            @Override
            public void onEvent(int event, Object data) {
                Log.i(TAG, "listener.on(" + event + ")");
                if (data == null)
                    return;

                // The DELETED event carries a project id string, which is compared with project.id.
                if (event == Event.Project.EDITED) {
                    // project meta updated
                    ProjectMeta meta = (ProjectMeta) data;
                    // Copies only description, title and location into the current meta; the owner
                    // and the dates stay as they were loaded.
                    project.projectMeta.description = meta.description;
                    project.projectMeta.title = meta.title;
                    project.projectMeta.location = meta.location;
                    title.setText(project.projectMeta.title);
                    description.setText(project.projectMeta.description);
                    Log.i(TAG, "listener.on(" + event + ") : " + project.projectMeta.toString());
                } else if (event == Event.Project.DELETED) {
                    // project deleted
                    if (data != null && data.equals(project.id))
                        finish();
                } else if (event == Event.Project.LEAVE) {
                    // Leaving the project closes this screen for any non-null payload, with no
                    // project-id check.
                    finish();
                }else if(event == Event.Project.MEMBER_REMOVED){
                    // member removed from project
                    HashMap<String, String> removedMemberData = (HashMap<String, String>)data;
                    String projectId = removedMemberData.get("projectId");
                    String userId = removedMemberData.get("userId");
                    // Builds a profile from the user id, which onMemberRemoved compares by id.
                    Profile profile = Profile.newInstance(userId);
                    onMemberRemoved(profile, projectId);
                }else if(event == Event.Project.RELOAD){
                    // Re-runs both fetches; getProjectMeta shows the dialog again and
                    // getProjectMembersREST rebuilds the adapter.
                    ProgressDialog.show(getContext());
                    getProjectMeta(project.id);
                    getProjectMembersREST(project.id);
                }
            }
        };

        // The listener is registered per event type, and unSubscribeEvents must remove it for the
        // same four types.
        EventBus.getInstance().subscribe(Event.Project.EDITED, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.DELETED, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.LEAVE, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.MEMBER_REMOVED, projectEventListener);
    }

    public void unSubscribeEvents(){
        // Skips unsubscribing when subscribeEvents never ran.
        if(projectEventListener != null) {
            EventBus.getInstance().unSubscribe(Event.Project.EDITED, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.DELETED, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.LEAVE, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.MEMBER_REMOVED, projectEventListener);
        }
    }

    /**
     * true means conversations exist, so the empty-state view is hidden and the channel list is
     * shown; false does the reverse. INVISIBLE keeps the space of both views in the layout.
     */
    public void setNoConversationsLayout (boolean set) {
        if (set) {
            noPrivateConversationsLayout.setVisibility(View.INVISIBLE);
            conversationsLayout.setVisibility(View.VISIBLE);
        } else {
            noPrivateConversationsLayout.setVisibility(View.VISIBLE);
            conversationsLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful artist picks are handled. The chooser returns the profile as JSON under
        // profileData, which becomes a one-member id list with distinct off.
        if (requestCode == REQUEST_CODE_CHOOSE_FOR_MESSAGING && resultCode == Activity.RESULT_OK) {
            Profile profile = new Gson().fromJson(data.getStringExtra("profileData"),
                    Profile.class);
            List<String> ids = new ArrayList<>();
            ids.add(profile.id);
            checkChannelsAndCreateGroupChannel(ids, false);
        }
    }

    /**
     * Only the first user id goes into the key project:chosen:current, e.g. p1:u2:u9 for project
     * p1, chosen user u2 and current user u9. It then stores project metadata on the new channel
     * and opens it.
     */
    private void createGroupChannel(List<String> userIds, boolean distinct) {
        String name = new String(project.id + ":" + userIds.get(0) + ":" + FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The same key fills both string arguments, so the channel's custom type matches what
        // checkChannelsAndCreateGroupChannel looks for.
        GroupChannel.createChannelWithUserIds(userIds, distinct, null, null,
                (project.id + ":" + userIds.get(0) + ":" + FirebaseAuth.getInstance().getCurrentUser().getUid()), name,
                new GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                        // A failed creation returns silently, with no chat opened.
                        if (e != null) {
                            // Error.
                            return;
                        }
                        // attach project details as channel metadata.
                        String roomId = groupChannel.getUrl();
                        Map<String, String> data = new HashMap<>();
                        data.put("project_id", project.id);
                        data.put("project_name", project.projectMeta.title);
                        data.put("project_owner", project.projectMeta.owner);
                        // The chat opens only after the metadata is saved; a metadata error leaves
                        // the new channel without it and opens nothing.
                        groupChannel.createMetaData(data, new BaseChannel.MetaDataHandler() {
                            @Override
                            public void onResult(Map<String, String> map, SendBirdException e) {
                                if (e != null) {
                                    e.printStackTrace();
                                    return;
                                }
                                enterGroupChannel(roomId);
                            }
                        });

                    }
                });
    }

    /**
     * Hides any progress dialog and opens the chat for the channel URL, passed as roomId.
     */
    void enterGroupChannel(String roomId) {
        ProgressDialog.hide(getContext());
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    /**
     * Searches this user's channels, empty ones included, for a custom type equal to
     * project:chosen:current. Because the key puts the chosen user before the current user, it
     * matches channels that this user created with that member. Opens the first match, or creates
     * a new channel when none is found.
     */
    private void checkChannelsAndCreateGroupChannel (List<String> userIds, boolean distinct) {
        final String customType = new String(project.id + ":" + userIds.get(0) + ":" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
        query.setIncludeEmpty(true);
        CrafterInstanceIdService.sendRegistrationToServer();
        Log.i(TAG, "CustomType:  " + customType);
        query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> groupChannels, SendBirdException e) {
                // A query error prints the stack trace and stops; no channel is created.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                Log.i(TAG, "fetched channels:  ");
                // check if we already have channel with this user.
                for (GroupChannel channel: groupChannels) {
                    Log.i(TAG, "channel list : " + channel.getName() + ":  " + channel.getCustomType() + " ----- customType = " + customType);
                    if (channel.getCustomType().equals(customType)) {
                        // already exists
                        enterGroupChannel(channel.getUrl());
                        return;
                    }
                }
                // create  a new group channel.
                createGroupChannel(userIds, distinct);
            }
        });
    }

    /**
     * Shows one avatar per profile from the list it was given, so changes to that list appear
     * after notifyDataSetChanged.
     */
    public static class ProjectMemberAdapter extends RecyclerView.Adapter<ProjectMemberAdapter.ViewHolder> {
        ArrayList<Profile> profileList;

        public ProjectMemberAdapter(ArrayList<Profile> profileList) {
            this.profileList = profileList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView icon;

            public ViewHolder(View v) {
                super(v);
                icon = (SimpleDraweeView) v.findViewById(R.id.profile_icon);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_drawee_image_view, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Log.i(TAG, "OnBindViewHolder : " + position);
            // A null avatar leaves the icon as it is.
            String imagePath = profileList.get(position).avatar;
            if (imagePath != null)
                holder.icon.setImageURI(Uri.parse(imagePath));

        }

        @Override
        public int getItemCount() {
            return profileList.size();
        }
    }
}
