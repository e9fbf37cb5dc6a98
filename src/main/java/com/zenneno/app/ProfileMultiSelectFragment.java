/*
 * Lists one project's members, reusing SearchPeopleFragment's screen with a multi-select profiles
 * adapter swapped in. The project arrives as a string argument, which onCreate parses into project
 * and projectId. getDataFromServer asks ProjectsModel for that project's members and adds each one
 * except the signed-in user. Callers switch modes with the two mode methods and read the checked
 * profiles through getSelectedProfiles. These casts hold only because setupAdapter installed that
 * adapter type, so they must run after the view is set up.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;

import java.util.ArrayList;

public class ProfileMultiSelectFragment extends SearchPeopleFragment {

    private static final String TAG = ProfileMultiSelectFragment.class.getCanonicalName();
    String projectId;
    boolean multiSelectMode;

    /**
     * Four arguments are bundled, but only "project" is read back in this class.
     */
    public static ProfileMultiSelectFragment newInstance(int filterType, String searchUrl, String sourceActivityId, String projectStr) {
        ProfileMultiSelectFragment fragment = new ProfileMultiSelectFragment();
        Bundle args = new Bundle();
        args.putInt("filter", filterType);
        args.putString("data", searchUrl);
        args.putString(KEY_SOURCE_ACTIVITY_ID, sourceActivityId);
        args.putString("project", projectStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // project is a field of the parent fragment. Without arguments, both it and projectId
            // stay unset.
            project = ProjectData.newInstance(getArguments().getString("project"));
            Log.i(TAG, project.toString());
            projectId = project.id;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the parent has built the view, so the empty-state text it set up can be
        // overridden here.
        setNoProfilesText("No Members");
        hideNoProfileSubtext();
        return view;
    }

    @Override
    protected void setupAdapter() {
        // Backs the adapter with the parent's userArrayList, so profiles put in that list are what
        // the rows show.
        profileAdapter = new ProfilesAdapterV2withMultiSelect(userArrayList, getActivity());
        profileRecyclerView.setAdapter(profileAdapter);
    }

    public ArrayList<Profile> getSelectedProfiles(){
        return ((ProfilesAdapterV2withMultiSelect)profileAdapter).getSelectedProfiles();
    }

    public void setMultiSelectMode(){
        // The flag and the adapter's mode change together; the adapter rebinds every row.
        multiSelectMode = true;
        ((ProfilesAdapterV2withMultiSelect) profileAdapter).toggleMultiSelect(true);
    }

    public void setSingleSelectMode(){
        multiSelectMode = false;
        ((ProfilesAdapterV2withMultiSelect) profileAdapter).toggleMultiSelect(false);
    }

    @Override
    protected void getDataFromServer() {

        // The parent's fetch runs first. A progress indicator then stays up until this request
        // answers or fails.
        super.getDataFromServer();
        showProgress();

        ProjectsModel projectsModel = ProjectsModel.getInstance(getContext());

        projectsModel.getProjectMembers(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {

                // The list is emptied before the null check, so a null reply leaves it empty,
                // hides progress and returns without touching the adapter.
                userArrayList.clear();

                if (response == null){
                    hideProgress();
                    return;
                }

                // Unchecked cast: the model must deliver an ArrayList<Profile>, or this throws
                // ClassCastException.
                ArrayList<Profile> dataFromServer = (ArrayList<Profile>) response;

                if (dataFromServer.size() > 0) {
                    for (Profile pojo : dataFromServer) {
                        // The signed-in user is skipped, so a project of three members including
                        // you lists two.
                        if (!Profile.isItMe(pojo.id)) {
                            addUserToList(pojo);
                        }
                    }
                } else {
                    // An empty reply clears both adapter lists and redraws, so rows from an
                    // earlier load vanish.
                    profileAdapter.clear();
                    profileAdapter.syncData();
                    profileAdapter.notifyDataSetChanged();
                }

                hideProgress();
            }

            @Override
            public void onError(Object errCode) {
                // On error only the spinner goes; whatever was listed stays.
                hideProgress();
            }
        });
    }

}
