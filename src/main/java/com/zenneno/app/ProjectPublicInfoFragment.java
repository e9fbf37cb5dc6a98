/*
 * Reuses NewProjectFragment's form as a read-only view of an existing project's public details.
 * onCreate builds a ProjectData that holds only the id from the arguments. onCreateView inflates
 * the parent layout, starts the REST meta request, clears the title, hides the start control and
 * the terms view, and disables the fields. When the meta arrives, setProjectMeta fills the fields
 * and setNoDataFound(false) shows the project layout. An error shows the no-projects layout
 * instead.
 */
package com.zenneno.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenneno.app.RESTModels.ProjectsModel;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;

public class ProjectPublicInfoFragment extends NewProjectFragment {

    public static final String INTENT_KEY_PROJECT_ID = "projectId";
    public static final String ACTIVITY_ID = ProjectPublicInfoFragment.class.getName();
    ProjectData project;

    /**
     * Keeps the id in the arguments bundle, which Android restores when the fragment is recreated.
     */
    public static ProjectPublicInfoFragment newInstance(String projectId){
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_PROJECT_ID, projectId);
        ProjectPublicInfoFragment fragment = new ProjectPublicInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        project = new ProjectData();
        // Assumes the fragment was built through newInstance. Otherwise getArguments() is null.
        project.id = getArguments().getString(INTENT_KEY_PROJECT_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // setNoDataFound reads the two layouts assigned at the end of this method, so the response
        // must arrive after onCreateView returns.
        getProjectMeta(project.id);
        // Blank until setProjectMeta puts in the project title.
        title.setText("");
        start.setVisibility(View.GONE);
        projectTitleEditText.setEnabled(false);
        locationEditText.setEnabled(false);
        fromDateEditText.setEnabled(false);
        toDateEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);
        noProjectsLayout = (RelativeLayout) v.findViewById(R.id.no_projects_layout);
        projectLayout = (RelativeLayout) v.findViewById(R.id.new_project_layout);
        v.findViewById(R.id.new_project_terms_view).setVisibility(View.GONE);
        return v;
    }

    /**
     * Copies the fetched meta into the title and the disabled fields. Unlike the activity version,
     * it does not replace project.
     */
    private void setProjectMeta(ProjectMeta meta) {
        if (meta == null) {
            ProjectMeta projectMeta = new ProjectMeta();
            projectMeta.title = "title";
            projectMeta.location = "Hyderabad";
            projectMeta.fromDate = "2017-01-01";
            projectMeta.toDate = "2017-05-01";
            projectMeta.description = "description";
            project.projectMeta = projectMeta;
        }
        meta.id = meta.id;
        title.setText(meta.title);
        projectTitleEditText.setText(meta.title);
        locationEditText.setText(meta.location);
        fromDateEditText.setText(meta.fromDate);
        toDateEditText.setText(meta.toDate);
        descriptionEditText.setText(meta.description);
    }

    private void getProjectMeta(String projectId) {
        ProgressDialog.show(getContext());
        ProjectsModel.getInstance(getContext()).getProjectMeta(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                ProjectMeta projectMeta = (ProjectMeta) response;
                // The dialog is hidden before the result is checked. A null response calls neither
                // setNoDataFound branch, so both layouts keep their inflated visibility.
                ProgressDialog.hide(getContext());
                if (projectMeta != null) {
                    setProjectMeta(projectMeta);
                    Log.i("InviteResponse", projectMeta.toString());
                    setNoDataFound(false);
                }
            }

            @Override
            public void onError(Object error) {
                ProgressDialog.hide(getContext());
                // Any error, whatever its cause, shows the no-projects layout.
                setNoDataFound(true);
            }
        });
    }

    RelativeLayout noProjectsLayout;
    RelativeLayout projectLayout;

    /**
     * true shows the no-projects layout and hides the project layout; false does the reverse. No
     * buttons or notifications are touched here.
     */
    private void setNoDataFound(boolean found) {
        if (found) {
            noProjectsLayout.setVisibility(View.VISIBLE);
            projectLayout.setVisibility(View.GONE);
        } else {
            noProjectsLayout.setVisibility(View.GONE);
            projectLayout.setVisibility(View.VISIBLE);
        }
    }

}
