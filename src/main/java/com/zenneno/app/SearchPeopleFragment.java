/*
 * Shows a list of user profiles in a RecyclerView, with an empty-state message and a progress bar
 * that take turns being visible. newInstance packs a mode, a JSON payload and a caller id into the
 * arguments, and onCreate reads them back. onCreateView builds the adapter over userArrayList and
 * attaches its observer and click handler. It then loads data: the two project modes fetch the
 * members of the project named in the payload, and any other mode calls getDataFromServer. After
 * every change to userArrayList the loaders call syncData and notifyDataSetChanged, and the search
 * methods touch views, so onCreateView must have run before they are called.
 */
package com.zenneno.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.ViewModels.AnalyticsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.artistProfileFeature.ArtistProfileActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.CustomValueEventListener;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProfileModel;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.profiledata.ProfileDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPeopleFragment extends Fragment {

    /**
     * Mode values for FILTER_TYPE; PROJECT_MEMBERS and PICKER_FOR_CONVERSATION both load project
     * members, while every other value, SEARCH_ALL_USERS included, goes to getDataFromServer.
     */
    public static final int PROJECT_MEMBERS = 0x1;
    public static final int PICKER_FOR_CONVERSATION = 0x2;
    public static final int SEARCH_ALL_USERS = 0x3;

    /**
     * Argument keys written by newInstance and read back in onCreate and onCreateView.
     */
    public static final String FILTER_TYPE = "filter";
    public static final String DATA = "data";
    public static String KEY_SOURCE_ACTIVITY_ID = "SourceActivityId";

    private static final String TAG = SearchPeopleFragment.class.getCanonicalName();
    /**
     * Keeps the class's simple name and is the id passed to the Firebase member and profile
     * listeners in getProjectMembersLive, unlike ACTIVITY_ID, which takes the caller's id.
     */
    public String SOURCE_ACTIVITY_ID = SearchPeopleFragment.class.getSimpleName();
    /**
     * Replaced in onCreate by the caller id from the arguments; onCreateView compares it with
     * HomeActivity's simple name to choose the subtext.
     */
    String ACTIVITY_ID = SearchPeopleFragment.class.getSimpleName();
    TextView noProfileIcon;
    TextView noProfileText;
    TextView noProfileSubtext;
    RelativeLayout noProfileLayout;
    ProjectData project;

    //Profile list views and adapter
    protected RecyclerView profileRecyclerView;
    protected ProfilesAdapterV2 profileAdapter;
    /**
     * Backing list shared with the adapter built in setupAdapter; loaders clear or append to it
     * and then refresh the adapter.
     */
    protected ArrayList<Profile> userArrayList = new ArrayList<>();

    private RecyclerView.LayoutManager profileLayoutManager;
    private ArrayList<ProfileDetails> profileDataset = new ArrayList<>();
    /**
     * Stays -1 only if there are no arguments; getInt returns 0 when the key is absent, which
     * matches no mode constant, so the default load path is taken.
     */
    private int filterType = -1;
    private ProgressBar inBoundProgressbar;
    private ValueEventListener listener;

    /**
     * When null, item clicks open ArtistProfileActivity; when set, clicks go to this listener
     * instead.
     */
    private CommonListAdapter.OnItemClickedListener externalListener = null;


    public SearchPeopleFragment() {
    }

    /**
     * For the two project modes, data must be a Gson-readable ProjectMeta JSON, because
     * onCreateView parses it and reads its id.
     */
    public static SearchPeopleFragment newInstance(int filterType, String data, String sourceActivityId) {
        SearchPeopleFragment searchArtistsFragment = new SearchPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FILTER_TYPE, filterType);
        bundle.putString(DATA, data);
        bundle.putString(KEY_SOURCE_ACTIVITY_ID, sourceActivityId);
        searchArtistsFragment.setArguments(bundle);
        return searchArtistsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.filterType = getArguments().getInt(FILTER_TYPE);
            // getString returns null when no caller id was supplied, and the fallback below keeps
            // ACTIVITY_ID non-null for the equals call in onCreateView.
            ACTIVITY_ID = getArguments().getString(KEY_SOURCE_ACTIVITY_ID);

            if (ACTIVITY_ID == null) {
                ACTIVITY_ID = SearchPeopleFragment.class.getSimpleName();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout reuses notification view ids for the profile list and the empty-state views.
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_list, container, false);
        profileRecyclerView = mainView.findViewById(R.id.notifications_recycler_view);

        profileLayoutManager = new LinearLayoutManager(getActivity());
        profileRecyclerView.setLayoutManager(profileLayoutManager);
        // Must come before setNoProfilesView and updateNotifications, both of which dereference
        // profileAdapter.
        setupAdapter();
        //Setting up the empty list views
        noProfileLayout = (RelativeLayout) mainView.findViewById(R.id.no_notifications_layout);
        noProfileIcon = mainView.findViewById(R.id.no_notifications_icon);
        noProfileText = mainView.findViewById(R.id.no_notifications_text);
        noProfileSubtext = mainView.findViewById(R.id.no_notifications_subtext);

        noProfileIcon.setText(getResources().getString(R.string.ic_search_new));
        noProfileText.setText(R.string.empty_search_artists);

        // The project-member and picker modes leave the subtext at its layout visibility; every
        // other mode shows it.
        if (filterType == PROJECT_MEMBERS || filterType == PICKER_FOR_CONVERSATION) {

        } else {
            noProfileSubtext.setVisibility(View.VISIBLE);
        }

        // Runs after the mode check, so a HomeActivity caller always gets the subtext shown, with
        // its own message, whatever the mode.
        if (ACTIVITY_ID.equals(HomeActivity.class.getSimpleName())) {
            noProfileSubtext.setVisibility(View.VISIBLE);
            noProfileSubtext.setText(R.string.search_crafter_subtext);
        }

        inBoundProgressbar = mainView.findViewById(R.id.inbound_progressbar);

        //Registering the adapter observer and click listener
        getDummyNotifications();
        // The list is still empty here, so the empty state shows until a loader adds profiles.
        setNoProfilesView();

        //Loading of data from the server takes place here
        if (SearchPeopleFragment.this.filterType == PROJECT_MEMBERS || SearchPeopleFragment.this.filterType == PICKER_FOR_CONVERSATION) {
            // Only the parsed id is used; getProjectMembersREST sends no request when that id is
            // null.
            ProjectMeta meta = (new Gson()).fromJson(getArguments().getString(DATA), ProjectMeta.class);

            ProjectData pd = new ProjectData();
            pd.projectMeta = meta;

            getProjectMembersREST(pd.projectMeta.id);
        } else {
            // This protected hook has an empty body here, so in this class nothing loads in the
            // other modes until a search is run.
            getDataFromServer();
        }


        return mainView;
    }

    /**
     * Lets other code replace the empty-state headline set in onCreateView.
     */
    protected void setNoProfilesText(String message) {
        this.noProfileText.setText(message);
    }

    protected void hideNoProfileSubtext() {
        this.noProfileSubtext.setVisibility(View.GONE);
    }

    /**
     * The adapter wraps userArrayList itself, so appending to or clearing that list reaches the
     * rows only after the syncData and notifyDataSetChanged calls that follow each change.
     */
    protected void setupAdapter() {
        profileAdapter = new ProfilesAdapterV2(userArrayList, getActivity());
        profileRecyclerView.setAdapter(profileAdapter);
    }

    /**
     * Method that sets the click listener on profile list items.
     * The external listeners value will be set if the click events on individual list items are
     * required to be handled outside the fragment.
     */
    public void delegateClickListener(CommonListAdapter.OnItemClickedListener externalListener) {
        this.externalListener = externalListener;
    }

    /**
     * Method that checks if the profile list is empty. If it is empty, then a message is
     * displayed, otherwise the recycler view is displayed with the list of profiles
     */
    private void setNoProfilesView() {
        // Decides from the adapter's item count rather than from userArrayList, so whatever the
        // adapter reports drives the toggle.
        if (profileAdapter.getItemCount() == 0) {
            noProfileLayout.setVisibility(View.VISIBLE);
            profileRecyclerView.setVisibility(View.GONE);
        } else {
            noProfileLayout.setVisibility(View.GONE);
            profileRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the list and the empty state while loading; hideProgress then lets
     * setNoProfilesView choose which of them comes back.
     */
    public void showProgress() {
        noProfileLayout.setVisibility(View.GONE);
        profileRecyclerView.setVisibility(View.GONE);
        inBoundProgressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        inBoundProgressbar.setVisibility(View.GONE);
        setNoProfilesView();
    }

    //Refreshes the list and registers the data observer and item click handling
    private void updateNotifications() {

        setNoProfilesView();
        profileAdapter.notifyDataSetChanged();
        // Re-checks the empty state on every notifyDataSetChanged, so list and message stay in
        // step without each caller toggling them.
        profileAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setNoProfilesView();
            }
        });
        profileAdapter.setOnItemClickedListener(new CommonListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Object object) {
                Log.i(TAG, "onItemClicked()");
                // Delegation is decided per click, so a listener set through delegateClickListener
                // after setup still takes effect.
                if (externalListener == null) {
                    showArtistProfileActivity((Profile) object);
                } else {
                    externalListener.onItemClicked(object);
                }
            }
        });
    }

    private void getDummyNotifications() {
        updateNotifications();
    }

//    Start artist profile page for particular user
    private void showArtistProfileActivity(Profile profile) {
        Intent intent = new Intent(getContext(), ArtistProfileActivity.class);
        // Logs under the literal tag "TAG", not the TAG field.
        Log.i("TAG",profile.toString());
        // Only the profile id is passed, under the extra key "artist".
        intent.putExtra("artist", profile.id);
        startActivity(intent);

    }

    protected void getDataFromServer() {

    }


    /**
     * Filters the loaded list in the adapter without a network call; before onCreateView has
     * created the adapter, the call does nothing.
     */
    public void setSearchString(String searchString) {
        if (profileAdapter != null) {
            profileAdapter.filter(searchString);
        }
    }

    private void getIntentData() {

    }


    /**
     * Listens for live changes to a project's members: each child key is treated as a user id, and
     * every added key triggers a profile fetch whose snapshot key becomes profile.id. A removed
     * key is turned into a Profile carrying only that id and passed to removeMember.
     */
    private void getProjectMembersLive(ProjectData projectData) {
        ProjectsModel.getProjectMembersLive(SOURCE_ACTIVITY_ID, projectData, new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

                String userId = dataSnapshot.getKey();
                if (userId != null) {
                    ProfileModel.get(SOURCE_ACTIVITY_ID, userId, new CustomValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Profile profile = dataSnapshot.getValue(Profile.class);
                            if (profile != null) {
                                profile.id = dataSnapshot.getKey();
                                Log.i("SearchPeopleFragment", profile.toString());
                                addUserToList(profile);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                String userId = dataSnapshot.getKey();
                if (userId != null) {
                    Profile profile = new Profile();
                    profile.id = userId;
                    removeMember(profile);
                }
            }
        });
    }

    protected void addUserToList(Profile profile) {

        // In picker mode the signed-in user is left out, so this needs a signed-in user; for
        // example, ids a, me and b give the list a, b. Other modes add every profile.
        if (filterType != PICKER_FOR_CONVERSATION || !profile.id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            userArrayList.add(profile);
        }
        setNoProfilesView();
        if (profileAdapter != null) {
            profileAdapter.syncData();
            profileAdapter.notifyDataSetChanged();
            setNoProfilesView();
        }
    }


    /**
     * Clears the adapter first, then receives profiles one at a time, hiding the progress bar and
     * refreshing the adapter on each arrival with the same picker rule as addUserToList.
     */
    private void getProjectMembers(ProjectData projectData) {

        project = projectData;
        //clearing the list before adding members
        if (profileAdapter != null) {
            profileAdapter.clear();
        }

        ProjectsModel.getProjectMembers(projectData, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {

                Profile profile = (Profile) object;
                Log.i("SearchProfileFragment", "received Profile: " + profile.toString());
                hideProgress();
                if (filterType != PICKER_FOR_CONVERSATION || !profile.id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    userArrayList.add(profile);
                }
                setNoProfilesView();
                if (profileAdapter != null) {
                    profileAdapter.syncData();
                    profileAdapter.notifyDataSetChanged();
                    setNoProfilesView();
                }
            }
        });
    }

    /**
     * Delegates removal to the adapter; getProjectMembersLive calls it with a Profile that carries
     * only an id.
     */
    public void removeMember(Profile user) {
        profileAdapter.removeUser(user);
    }

    public void searchUsersREST(final String query) {
        // Runs only while the fragment is visible; otherwise the query is dropped and nothing is
        // shown.
        if (isVisible()) {
            showProgress();
            com.zenneno.app.ViewModels.ProfileModel.getInstance(getContext()).search(query, new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object object) {
                    // Old results are cleared before the new ones are added, and the query is
                    // logged for every response, including a null one.
                    userArrayList.clear();
                    sendSearchQueryEventToAnalytics(query);
                    if (object != null) {
                        ArrayList<Profile> profileArrayList = (ArrayList<Profile>) object;
                        if (profileArrayList.size() > 0) {
                            for (Profile p : profileArrayList) {
                                addUserToList(p);
                            }
                        } else {
                            // With zero results addUserToList never runs, so the adapter is
                            // cleared and refreshed here so that the old rows and the empty state
                            // are updated.
                            profileAdapter.clear();
                            profileAdapter.syncData();
                            profileAdapter.notifyDataSetChanged();
                        }
                        hideProgress();
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(Object object) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Unlike searchUsersREST, this is not gated on visibility. The professions are logged to
     * analytics only when a non-null response arrives.
     */
    public void searchUsersWithProfessionsREST(final ArrayList<String> professions) {
        showProgress();
        Log.i(TAG,"searchUsersWithProfessionsREST - "+ professions.toString());

        com.zenneno.app.ViewModels.ProfileModel.getInstance(getContext()).search(professions, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object object) {
                if (object != null) {
                    sendSearchProfessionsEventToAnalytics(professions.toString());
                    userArrayList.clear();
                    // Replaces the whole list in one step, bypassing addUserToList, so the
                    // picker-mode exclusion of the signed-in user is not applied here.
                    userArrayList.addAll((ArrayList<Profile>) object);
                    if (profileAdapter != null) {
                        profileAdapter.syncData();
                        profileAdapter.notifyDataSetChanged();
                    }
                    hideProgress();
                }
            }

            @Override
            public void onError(Object object) {
                hideProgress();
            }
        });
    }

    /**
     * Shows progress, then fetches the project's members by id and routes each one through
     * addUserToList so that the picker rule applies.
     */
    private void getProjectMembersREST(String  projectId) {
        showProgress();

        if(projectId != null) {
            com.zenneno.app.ViewModels.ProjectsModel.getInstance(getContext()).getProjectMembers(projectId, new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object object) {
                    Log.i(TAG, "getProjectMembersREST: onResponseReceived");
                    userArrayList.clear();
                    if (object != null) {
                        ArrayList<Profile> profileArrayList = (ArrayList<Profile>) object;
                        if (profileArrayList.size() > 0) {
                            for (Profile p : profileArrayList) {
                                addUserToList(p);
                            }
                        } else {
                            profileAdapter.clear();
                            profileAdapter.syncData();
                            profileAdapter.notifyDataSetChanged();
                        }
                        // Re-attaches the same adapter after the refresh, which makes the
                        // RecyclerView rebind all visible rows.
                        profileRecyclerView.invalidate();
                        profileRecyclerView.setAdapter(profileAdapter);
                        profileRecyclerView.getAdapter();
                        hideProgress();
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(Object object) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Uses the app's blocking ProgressDialog rather than the in-layout bar, replaces the whole
     * list on success, and shows a toast when the result is null; the dialog is hidden in both
     * cases.
     */
    private void getAllListOfUsersV2() {
        ProgressDialog.show(getContext());

        ProfileModel.getAllListV2(new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                ArrayList<Profile> profileArrayList = (ArrayList<Profile>) object;
                if(profileArrayList != null) {
                    userArrayList.clear();
                    userArrayList.addAll(profileArrayList);
                    if (profileAdapter != null) {
                        profileAdapter.syncData();
                        profileAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getContext(), "Error fetching Profile List", Toast.LENGTH_SHORT).show();
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter screen returns the checked professions as a HashMap<Integer, String> under
        // "checkedProfessions", which must be present when the result is OK.
        if (requestCode == FilterActivity.ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                HashMap<Integer, String> options = (HashMap<Integer, String>) data.getSerializableExtra("checkedProfessions");
                // Only the map's values, the profession names, are searched; the Integer keys are
                // dropped and the order follows HashMap iteration.
                final ArrayList<String> filteredProfessionList = new ArrayList<>(options.values());

                searchUsersWithProfessionsREST(filteredProfessionList);
            }
        }
    }

    /**
     * Passes the edit-mode toggle and the delete callback to the adapter; the adapter must already
     * exist, so this must run after onCreateView.
     */
    public void enableEditMode(boolean show, ProfilesAdapterV2.OnDeleteItemClickedListener listener) {
        profileAdapter.enableEditMode(show, listener);
    }

    /**
     * Both analytics helpers forward a single string to AnalyticsModel; the professions list
     * arrives already joined through its toString.
     */
    public void sendSearchQueryEventToAnalytics (String query) {
        AnalyticsModel.getInstance(getContext()).logSearchQueryEvent(query);
    }

    public void sendSearchProfessionsEventToAnalytics (String professions) {
        AnalyticsModel.getInstance(getContext()).logSearchProfessionsEvent(professions);
    }

}
