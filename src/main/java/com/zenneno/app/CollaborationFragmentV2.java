/*
 * Shows the signed-in user's collaboration projects in a RecyclerView, either as a plain project
 * list or as a picker for inviting one profile, depending on the source argument. The full list is
 * loaded through the REST view model whenever the view is created or the user swipes to refresh. A
 * Firebase child listener and an event-bus listener, both started in onCreate, add, replace and
 * remove single entries as projects change. All three paths edit the same projects list, then
 * notify projectsAdapter and mostly call setNoProjectsLayout. Clicks either go to a delegated
 * listener or open a project activity chosen by ownership and expiry, and onDestroy removes both
 * kinds of listener.
 */
package com.zenneno.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProfileModel;
import com.zenneno.app.collaboration.AdminCollaborationActivity;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.collaboration.ExpiredCollaborationActivityForAdmin;
import com.zenneno.app.collaboration.ExpiredCollaborationActivityForMember;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.common.ui.TooltipUtil;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.firebaseModels.UserModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class CollaborationFragmentV2 extends Fragment {
    private RecyclerView projectsRecyclerView;
    private RecyclerView.LayoutManager projectsLayoutManager;
    private CollaborationsAdapter projectsAdapter;

    private ArrayList<ProjectMeta> projectsDataset = new ArrayList<>();

    /**
     * These are the two source modes given to newInstance. With no arguments sourceType stays 0,
     * which matches neither mode, so the add methods build an item but insert nothing.
     */
    public static final int SOURCE_INVITE_PICKER = 1;
    public static final int SOURCE_PROJECT_LIST = 2;
    public static final String SOURCE = "source";
    public static final String DATA = "data";
    public int sourceType;
    /**
     * This is the profile being invited. It is parsed from the DATA argument only in invite-picker
     * mode, and the add methods use its id to test membership and invitations.
     */
    public Profile inviteProfile;
    public static final String TAG = CollaborationFragmentV2.class.getSimpleName();
    RelativeLayout noProjectsLayout;
    TextView noProjectsIcon;
    TextView noProjectsText;
    TextView limitationTextView;
    FloatingActionButton tabFeedIcon;
    /**
     * Holds what UserModel.getProjectListV2 returns. Nothing in this class reads it again;
     * teardown goes by the SOURCE_ACTIVITY_ID tag in onDestroy.
     */
    ChildEventListener projectsListener;
    /**
     * Each instance's own tag, the same for its whole life, so onDestroy's killThemAll removes
     * just the listeners this fragment registered.
     */
    private final String SOURCE_ACTIVITY_ID = "CollaborationFragmentV2:" + System.identityHashCode(this);
    /**
     * This is the backing list handed to CollaborationsAdapter, and the adapter, Firebase and
     * event paths all mutate it. New entries go in at index 0, so the newest additions show first.
     */
    private ArrayList<CollaborationsAdapter.CollaborationItem> projects;
    /**
     * When this is set, item clicks are passed to it unchanged and no project activity is started.
     */
    private CommonListAdapter.OnItemClickedListener externalListener = null;
    private boolean enableProjectCreation = false;
    /**
     * Points to the last NewProjectFragment this fragment showed, so onActivityResult can forward
     * place-picker results to it.
     */
    Fragment newProjectFragment;
    private SwipeRefreshLayout mSwipeRefresh;
    private CoordinatorLayout coordinatorLayout;

    public CollaborationFragmentV2() {
    }

    /**
     * DATA is read back only in invite-picker mode, where it must be a JSON form of Profile that
     * Gson can parse. In list mode the string is never read.
     */
    public static CollaborationFragmentV2 newInstance(int source, String data) {
        CollaborationFragmentV2 fragment = new CollaborationFragmentV2();
        Bundle args = new Bundle();
        args.putInt(SOURCE, source);
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, sourceType and inviteProfile keep their defaults, 0 and null.
        if (getArguments() != null){
            sourceType = getArguments().getInt(SOURCE);
            if(sourceType == SOURCE_INVITE_PICKER)
                inviteProfile = new Gson().fromJson(getArguments().getString(DATA), Profile.class);
        }
        // The Firebase child listener is registered under this fragment's tag. It runs for the
        // fragment's whole lifetime, not just while the view exists.
        fetchProjectDetailsV2();
        subscribeEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("CollabFragment", "onStart()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_collaboration, container, false);

        projectsRecyclerView = (RecyclerView) rootView.findViewById(R.id.projects_recycler_view);
        projectsRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), R.drawable.list_item_read_background));
        noProjectsLayout = (RelativeLayout) rootView.findViewById(R.id.no_projects_layout);
        noProjectsIcon = (TextView) rootView.findViewById(R.id.no_projects_icon);
        noProjectsText = (TextView) rootView.findViewById(R.id.no_projects_text);
        // This visibility is only provisional; setNoProjectsLayout at the end of this method sets
        // the final state of both the empty layout and the list.
        noProjectsLayout.setVisibility(View.VISIBLE);
        limitationTextView = (TextView) rootView.findViewById(R.id.project_limit_note);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        projectsLayoutManager = new LinearLayoutManager(getActivity());
        projectsRecyclerView.setLayoutManager(projectsLayoutManager);

        // Both modes load the same list; they differ only in the empty-state text. The
        // response handler uses projects and projectsAdapter, which are assigned just below. It
        // must not run before this method returns.
        if (sourceType == SOURCE_INVITE_PICKER) {
            noProjectsText.setText(R.string.no_collaborations_text_in_project_invite_picker);
            fetchProjectDetailsREST();

        } else {
            noProjectsText.setText(R.string.no_collaborations_text_in_project_list);
            limitationTextView.setVisibility(View.INVISIBLE);
            fetchProjectDetailsREST();
        }
        projects = new ArrayList<>();

        projectsAdapter = new CollaborationsAdapter(projects, getActivity());
        projectsRecyclerView.setAdapter(projectsAdapter);
        // Removes the item animator, so the many whole-list notifyDataSetChanged calls redraw rows
        // without change animations.
        projectsRecyclerView.setItemAnimator(null);

        projectsAdapter.setOnItemClickedListener(new CollaborationsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object data) {
                System.out.println("item clicked");
                // The target activity comes from two tests. An expired project opens the expired
                // admin screen if the current user is the owner, else the expired member screen. A
                // live project opens the admin screen for its owner and the plain project screen
                // for anyone else.
                CollaborationsAdapter.CollaborationItem collaborationItem = (CollaborationsAdapter.CollaborationItem)data;
                if(externalListener==null) {
                    System.out.println("non delegated");
                    Intent collabIntent=null;
                    if(collaborationItem.projectData.projectMeta.isExpired()){
                        if(collaborationItem.projectData.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            Log.i(TAG, "To ExpiredCollaborationActivityForAdmin");
                            collabIntent = new Intent(getContext(), ExpiredCollaborationActivityForAdmin.class);
                        }else{
                            collabIntent = new Intent(getContext(), ExpiredCollaborationActivityForMember.class);
                        }
                    }else if(collaborationItem.projectData.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Log.i(TAG, "To AdminCollaborationActivity");
                        collabIntent = new Intent(getContext(), AdminCollaborationActivity.class);
                    }else {
                        collabIntent = new Intent(getContext(), EachCollaborationActivity.class);
                    }
                    ProjectData pData = collaborationItem.projectData;
                    // The receiving activity gets only the project id under the "projectId" key,
                    // not the project data.
                    collabIntent.putExtra("projectId", pData.id);
                    getContext().startActivity(collabIntent);
                }else{
                    externalListener.onItemClicked(data);
                }
            }
        });
        setupFloatingButton(rootView);
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout_collaborations_view);
        // Both the success and error callbacks of fetchProjectDetailsREST turn the spinner off, so
        // each pull ends whatever the outcome.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefresh.setRefreshing(true);
                fetchProjectDetailsREST();
            }
        });
        getProjectCountAndShowToolTip();
        setNoProjectsLayout();

        // Renders the html string resource directly in the web view with no base URL and UTF-8
        // encoding.
        WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
        String summary = getString(R.string.html);
        Html.fromHtml(summary);
        myWebView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
        return rootView;
    }

    /**
     * The listener is read on each click, so setting it before or after the view exists takes
     * effect from the next click. Passing null goes back to opening activities.
     */
    public void delegateClickListener(CommonListAdapter.OnItemClickedListener externalListener){
        this.externalListener = externalListener;
    }

    private void fetchProjectDetails() {

        ProgressDialog.show(getContext());
        ProjectsModel.getProjectList(SOURCE_ACTIVITY_ID, FirebaseAuth.getInstance().getCurrentUser().getUid(),
                new OnDataReceivedListener() {
                    @Override
                    public void onDataReceived(Object data) {
                        if (data != null) {
                            ProjectData projectData = (ProjectData) data;

                            Log.i("CollabFragmentV2", "fetchProjects: " + projectData.id);
                            if (projects.size() != 0) {
                                Log.i("CollabFragmentV2", "fetchProjects: size > 0");
                                boolean matched = false;
                                int i;
                                for (i = 0; i < projects.size(); i++) {
                                    Log.i("CollabFragmentV2", "fetchProjects: Looping " + projectData.id + " : index :" + i);

                                    CollaborationsAdapter.CollaborationItem collaborationItem = projects.get(i);
                                    if (collaborationItem.projectData.id.equals(projectData.id)) {
                                        matched = true;
                                        Log.i("CollabFragmentV2", "fetchProjects: " + projectData.id + " : matched true");
                                        break;
                                    }

                                }
                                Log.i("CollabFragmentV2", "fetchProjects: matched " + projectData.id + matched);

                                if (matched) {
                                    Log.i("CollaborationActivity", "adding projectMeta: " + projectData.toString());
                                } else {
                                    addProjectToAdapter(projectData, -1);
                                }
                            } else {
                                addProjectToAdapter(projectData, -1);
                            }
                            projectsRecyclerView.setAdapter(projectsAdapter);
                            projectsAdapter.notifyDataSetChanged();

                            ProgressDialog.hide(getContext());
                            setNoProjectsLayout();
                            System.out.println("projects arraylist length---" + projects.size());
                        }else{
                            setNoProjectsLayout();
                        }
                        ProgressDialog.hide(getContext());
                    }
                });

    }

    /**
     * Replaces the whole list with the server's current project list for the signed-in user. A
     * null response leaves the existing list as it is but still updates the empty state and the
     * spinner.
     */
    private void fetchProjectDetailsREST() {
        com.zenneno.app.ViewModels.ProjectsModel.getInstance(getContext()).getProjectDataWithMembersV2(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {

                        if (response != null) {

                            ArrayList<ProjectData> projectDataList = (ArrayList<ProjectData>)response;
                            // The list is cleared and the adapter notified before rebuilding, so
                            // projects the server no longer returns disappear rather than
                            // lingering.
                            projects.clear();
                            projectsAdapter.notifyDataSetChanged();

                            // Each project is inserted at index 0, so the list ends up reversed.
                            // For example, a response of P1, P2, P3 gives rows P3, P2, P1.
                            for(ProjectData pData : projectDataList){
                                addProjectToAdapterForREST(pData, -1);
                            }
                            projectsAdapter.notifyDataSetChanged();
                        }
                        setNoProjectsLayout();
                        if(mSwipeRefresh.isRefreshing())
                            mSwipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Object data) {
                        Toast.makeText(getContext(),"Error Fetching projects",Toast.LENGTH_SHORT).show();
                        if(mSwipeRefresh.isRefreshing())
                            mSwipeRefresh.setRefreshing(false);

                    }
                } );
    }
    /**
     * Each child under the user's project node is keyed by a project id. An added key triggers a
     * fetch of the full project, which replaces a row with the same id or else goes in at the top.
     * A removed key deletes every row with that id.
     */
    private void fetchProjectDetailsV2() {
        projectsListener = UserModel.getProjectListV2(SOURCE_ACTIVITY_ID, FirebaseAuth.getInstance().getCurrentUser().getUid(), new ChildEventListenerAdapter() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                super.onChildAdded(dataSnapshot, s);
                final String projectId = dataSnapshot.getKey();
                Log.i(TAG, "onChildAdded" + dataSnapshot.getValue());
                if (projectId != null) {

                    ProjectsModel.getProject(projectId, new OnDataReceivedListener() {
                        @Override
                        public void onDataReceived(Object data) {
                            ProjectData projectData = (ProjectData) data;
                            try {
                                if (projectData != null) {
                                    Log.i(TAG, "onResponseReceived " + projectData.toString());
                                    boolean matched = false;
                                    int i;
                                    // A match breaks out with i at the matching row, which becomes
                                    // the replace index. With no match the loop leaves i equal to
                                    // the list size, and -1 is passed instead to insert at the
                                    // top.
                                    for (i = 0; i < projects.size(); i++) {
                                        Log.i(TAG, "fetchProjects: Looping " + projects.get(i) + " : index :" + i);
                                        CollaborationsAdapter.CollaborationItem collaborationItem = projects.get(i);
                                        if (collaborationItem.projectData.id.equals(projectData.id)) {
                                            matched = true;
                                            Log.i(TAG, "fetchProjects: " + projectData.id + " : matched true");
                                            break;
                                        }

                                    }
                                    Log.i(TAG, "fetchProjects: matched " + projectData.id + matched);

                                    if (matched) {
                                        addProjectToAdapter(projectData, i);
                                    } else {
                                        addProjectToAdapter(projectData, -1);
                                    }
                                } else {
                                    Log.i(TAG, "onResponseReceived null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                String projectId = dataSnapshot.getKey();
                Log.i("CollaborationActivityV2", "onChildRemoved" + dataSnapshot.getValue());
                if (projectId != null) {
                    removeProject(projectId);
                }
            }

        });
    }

    private void refreshProjectDetailsREST(){

    }

    /**
     * Every item starts as "Expired" if its project has expired. In picker mode, for projects the
     * user owns, that label is then replaced through one else-if chain: "Member" wins over
     * "Expired", which wins over "Invited". For example, a profile that is both a member and
     * invited is shown as "Member".
     */
    private void addProjectToAdapterForREST(ProjectData project, int index) {
        Log.i(TAG, project.toString());
        CollaborationsAdapter.CollaborationItem collaborationItem = null ;
        // The picker view type is used in the invite picker and the list type everywhere else.
        if(sourceType == SOURCE_INVITE_PICKER) {

            collaborationItem = new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_PICKER, project);
        }else{
            collaborationItem = new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_LIST, project);
        }
        if (collaborationItem.projectData.projectMeta.isExpired())
            collaborationItem.additionalInfo = "Expired";

        // In picker mode only projects owned by the signed-in user are added; all others are
        // dropped. In list mode every project is added.
        if (sourceType == SOURCE_INVITE_PICKER) {

            if (project.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                if (collaborationItem.projectData.users != null && collaborationItem.projectData.users.containsKey(inviteProfile.id)) {
                    collaborationItem.additionalInfo = "Member";
                } else if (collaborationItem.projectData.projectMeta.isExpired()) {
                    collaborationItem.additionalInfo = "Expired";
                }
                else if (collaborationItem.projectData.invited != null && collaborationItem.projectData.invited.containsKey(inviteProfile.id)) {
                    collaborationItem.additionalInfo = "Invited";

                }
                if (collaborationItem != null) {
                    // An index of -1 inserts at the top and any other index overwrites that row.
                    // For example, rows A, B plus C at -1 give C, A, B, while B at index 1
                    // replaces B in place.
                    if (index == -1) {
                        projects.add(0, collaborationItem);
                    } else {
                        projects.set(index, collaborationItem);
                    }
                }
            }
        }else if (sourceType == SOURCE_PROJECT_LIST) {
            if (collaborationItem != null) {
                if (index == -1) {
                    projects.add(0, collaborationItem);
                } else {
                    projects.set(index, collaborationItem);
                }
            }
        }
        projectsAdapter.notifyDataSetChanged();
        setNoProjectsLayout();
    }

    /**
     * This works like addProjectToAdapterForREST except for the labels. Here the "Invited" test is
     * a separate if, so it overrides "Member" or "Expired". A profile that is both a member and
     * invited is shown as "Invited".
     */
    private void addProjectToAdapter(ProjectData project, int index) {
        CollaborationsAdapter.CollaborationItem collaborationItem = null ;
        if(sourceType == SOURCE_INVITE_PICKER) {

            collaborationItem = new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_PICKER, project);
        }else{
             collaborationItem = new CollaborationsAdapter.CollaborationItem(CollaborationsAdapter.CollaborationItem.TYPE_LIST, project);
        }
        if (collaborationItem.projectData.projectMeta.isExpired())
            collaborationItem.additionalInfo = "Expired";

        if (sourceType == SOURCE_INVITE_PICKER) {

            if (project.projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                if (collaborationItem.projectData.users != null && collaborationItem.projectData.users.containsKey(inviteProfile.id)) {
                    collaborationItem.additionalInfo = "Member";
                } else if (collaborationItem.projectData.projectMeta.isExpired()) {
                    collaborationItem.additionalInfo = "Expired";
                }
                if (collaborationItem.projectData.invited != null && collaborationItem.projectData.invited.containsKey(inviteProfile.id)) {
                    collaborationItem.additionalInfo = "Invited";
                }
                Log.i(TAG, "addProjectToAdapter: " + collaborationItem.projectData.projectMeta.title + " index = " + index + " " + collaborationItem.additionalInfo);
                if (collaborationItem != null) {
                    if (index == -1) {
                        projects.add(0, collaborationItem);
                    } else {
                        projects.set(index, collaborationItem);
                    }
                }
            }
        }else if (sourceType == SOURCE_PROJECT_LIST) {
            if (collaborationItem != null) {
                if (index == -1) {
                    projects.add(0, collaborationItem);
                } else {
                    projects.set(index, collaborationItem);
                }
            }
        }
        projectsAdapter.notifyDataSetChanged();
        setNoProjectsLayout();
    }

    /**
     * Walks the whole list with the iterator and removes every row whose id matches, so duplicate
     * rows for one project all go. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    private void removeProject(String projectId) {
        try {
            Iterator<CollaborationsAdapter.CollaborationItem> projectMetaIterator = projects.iterator();
            while (projectMetaIterator.hasNext()) {
                CollaborationsAdapter.CollaborationItem collaborationItem = projectMetaIterator.next();
                if (collaborationItem.projectData.id.equals(projectId)) {
                    projectMetaIterator.remove();
                }
            }

            // The list is changed on the calling thread, but the adapter notification and
            // empty-state update are posted to the UI thread. Any exception here, including one
            // from a missing activity, is printed and swallowed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    projectsAdapter.notifyDataSetChanged();
                    setNoProjectsLayout();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The list and the empty-state layout are both hidden unless enableProjectCreation is true.
     * That field starts false and nothing in this class sets it. The plus button's tooltip is the
     * same one created in setUserVisibleHint.
     */
    private void setNoProjectsLayout() {
        if (enableProjectCreation) {
            if (projectsAdapter.getItemCount() > 0) {
                noProjectsLayout.setVisibility(View.GONE);
                projectsRecyclerView.setVisibility(View.VISIBLE);
                TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_COLLABORATION_PLUS_BUTTON);
            } else {
                noProjectsLayout.setVisibility(View.VISIBLE);
                projectsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            noProjectsLayout.setVisibility(View.GONE);
            projectsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks Firebase for the user's project count. Only a count below one leads on to
     * showPlusButtonTooltip, and a null result does nothing.
     */
    private void getProjectCountAndShowToolTip() {
        UserModel.getProjectCount(FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (data != null) {
                    Long projectCount = (Long) data;
                    if (Long.valueOf(projectCount) < 1)
                        showPlusButtonTooltip();
                }
            }
        });
    }

    private void showPlusButtonTooltip() {
        if (sourceType == SOURCE_PROJECT_LIST) {
            getUserVisibleHint();
        }
    }

    /**
     * The plus-button tooltip is anchored to tabFeedIcon. It is created only in project-list mode,
     * while the fragment is attached to an activity and is being made visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (sourceType == SOURCE_PROJECT_LIST && getActivity() != null) {
            if (isVisibleToUser && getUserVisibleHint()) {
                TooltipUtil.createToolTip(getActivity(), TooltipUtil.TOOLTIP_FOR_COLLABORATION_PLUS_BUTTON, R.string.tooltip_plus_button_text, tabFeedIcon);
            }

        }
    }

    /**
     * The button's action depends on enableProjectCreation. When it is false, the button opens
     * ProjectIntroductionActivity. When it is true, the button checks the project count before
     * offering the new-project screen.
     */
    private void setupFloatingButton(View rootView) {
        tabFeedIcon = (FloatingActionButton) rootView.findViewById(R.id.floating_button);
        if (enableProjectCreation) {
            tabFeedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressDialog.show(getContext());
                    ProfileModel.getInstance(getContext()).getProjectCount(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                new BaseViewModel.OnResponseReceivedListener() {
                                    @Override
                                    public void onResponseReceived(Object data) {
                                        if (data != null) {
                                            Long projectCount = (Long) data;
                                            Log.i(TAG, "projectCount = " + projectCount);
                                            // The new-project screen opens only when the count is
                                            // below 5, or when no count comes back. For example, a
                                            // count of 4 opens it, and a count of 5 shows the
                                            // limit toast instead.
                                            if (Long.valueOf(projectCount) < 5) {
                                                showNewProjectFragment();
                                            } else {
                                                Toast.makeText(CrafterApplication.getContext(), "You have already reached max number of Projects", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Log.i(TAG, "projectCount = " + null);
                                            showNewProjectFragment();
                                        }
                                        ProgressDialog.hide(getContext());
                                        TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_COLLABORATION_PLUS_BUTTON);
                                    }

                                    @Override
                                    public void onError(Object data) {

                                    }
                                }
                            );
                }
            });
        } else {
            tabFeedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent projectIntroIntent = new Intent(getContext(), ProjectIntroductionActivity.class);
                    startActivity(projectIntroIntent);
                }
            });
        }
        // In picker mode the button stays in the layout but cannot be seen.
        if (sourceType == SOURCE_INVITE_PICKER)
            tabFeedIcon.setVisibility(View.INVISIBLE);
    }

    private void setupFloatingButtonFirebase() {
        UserModel.getProjectCount(FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (data != null) {
                    Long projectCount = (Long) data;
                    Log.i(TAG, "projectCount = " + projectCount);
                    if (Long.valueOf(projectCount) < 5) {
                        showNewProjectFragment();
                    } else {
                        Toast.makeText(CrafterApplication.getContext(), "You have already reached max number of Projects", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i(TAG, "projectCount = " + null);
                    showNewProjectFragment();
                }
                ProgressDialog.hide(getContext());
            }
        });
        TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_COLLABORATION_PLUS_BUTTON);
    }

    /**
     * Swaps the activity's home_main_layout container for a new NewProjectFragment. Adding it to
     * the back stack lets Back return to this list, and the stored reference lets onActivityResult
     * forward place results to it.
     */
    private void showNewProjectFragment() {
        newProjectFragment = new NewProjectFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(getActivity().findViewById(R.id.home_main_layout).getId(), newProjectFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Only the place picker's request code is forwarded, and only if a new-project fragment was shown from here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GooglePlacesAutoCompleteHandler.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (newProjectFragment != null)
                newProjectFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // This mirrors onCreate. killThemAll drops the Firebase listeners registered under this
        // instance's tag, and unSubscribeEvents drops the six event-bus subscriptions.
        super.onDestroy();
        FirebaseListenerTracker.killThemAll(SOURCE_ACTIVITY_ID);
        unSubscribeEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    EventBus.Listener projectEventListener;
    /**
     * A single listener handles every project event, and any event with null data is ignored.
     * CREATED adds a ProjectData at the top. DELETED and LEAVE remove by id, taken from a String
     * and a ProjectData respectively. ADDED_TO_PROJECT and RELOAD refetch the whole list over
     * REST.
     */
    public void subscribeEvents() {

        projectEventListener = new EventBus.Listener() {
            @Override
            public void onEvent(int event, Object data) {
                if (data != null) {
                    if (event == Event.Project.CREATED) {
                        Log.i(TAG, data.toString());
                        addProjectToAdapterForREST((ProjectData ) data, -1);

                    }  else if (event == Event.Project.EDITED) {
                        // An EDITED event carries a ProjectMeta. Only the first row whose project
                        // id matches gets its meta swapped in place, and if no row matches nothing
                        // changes.
                        ProjectMeta updatedProjectMeta = (ProjectMeta) data;
                        int i;
                        for (i = 0; i < projects.size(); i++) {
                            Log.i(TAG, "fetchProjects: Looping " + projects.get(i) + " : index :" + i);
                            CollaborationsAdapter.CollaborationItem collaborationItem = projects.get(i);
                            if (collaborationItem.projectData.id.equals(updatedProjectMeta.id)) {

                                collaborationItem.projectData.projectMeta = updatedProjectMeta;
                                projectsAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }else if (event == Event.Project.DELETED) {
                        String project = (String) data;
                        removeProject(project);
                    }  else if (event == Event.Project.LEAVE) {
                          removeProject(((ProjectData) data).id);
                    }else if(event == Event.Project.ADDED_TO_PROJECT)
                    {
                            fetchProjectDetailsREST();
                    }else if(event == Event.Project.RELOAD){
                        fetchProjectDetailsREST();
                    }
                }
            }
        };
        // The same listener object is registered for six event ids, so unSubscribeEvents must
        // remove it from each of those six.
        EventBus.getInstance().subscribe(Event.Project.CREATED, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.EDITED, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.DELETED, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.LEAVE, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.ADDED_TO_PROJECT, projectEventListener);
        EventBus.getInstance().subscribe(Event.Project.RELOAD, projectEventListener);

    }

    /**
     * The null check makes this do nothing if subscribeEvents has never run.
     */
    public void unSubscribeEvents() {
        if (projectEventListener != null) {
            EventBus.getInstance().unSubscribe(Event.Project.CREATED, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.EDITED, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.DELETED, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.LEAVE, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.ADDED_TO_PROJECT, projectEventListener);
            EventBus.getInstance().unSubscribe(Event.Project.RELOAD, projectEventListener);
        }
    }

}
