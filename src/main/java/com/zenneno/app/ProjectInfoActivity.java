/*
 * Screen that shows one project's details read-only and lets the current user leave the project.
 * onCreate reads the project id from the intent, builds the toolbar and disabled fields, and
 * subscribes to the project DELETED event. It then requests the project metadata through the REST
 * view model. When that answer arrives, it fills the fields and adds a SearchPeopleFragment into
 * the members container. The project field stays null until then, and both leaving and the DELETED
 * check depend on it. Leaving asks for confirmation, then calls the REST leave. On success it sets
 * RESULT_CODE_USER_EXITED, fires the LEAVE event and finishes.
 */
package com.zenneno.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.util.TypefaceUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ProjectInfoActivity extends AuthenticatedActivity {

    /**
     * Intent extra key whose value is the project id string.
     */
    public static final String INTENT_KEY_DATA = "projectId";
    /**
     * Tag under which Firebase listeners are tracked; it is also passed to the members fragment.
     */
    public static final String ACTIVITY_ID = "ProjectInfoActivity";

    public static final int REQUEST_CODE = 100;
    /**
     * Set as the result just before finishing after a successful leave, so the starting screen can
     * tell a leave from a plain back press.
     */
    public static final int RESULT_CODE_USER_EXITED = 101;

    protected Toolbar toolbar;
    protected ImageButton backIcon, moreIcon;
    protected TextView title;
    protected Button exitProjectButton;

    protected EditText locationEditText, projectTitleEditText, descriptionEditText;
    protected EditText fromDateEditText, toDateEditText;
    RelativeLayout noProjectsLayout, projectLayout;
    EventBus.Listener projectEventListener;




    /**
     * True from onCreate until onDestroy; getProjectData's callback checks it and skips all UI
     * work once the screen is destroyed.
     */
    private boolean isShowing = false;

    ProjectData project;
    private Button acceptButton;
    private Button rejectButton;
    SearchPeopleFragment searchPeopleFragment;
    /**
     * In getProjectData, decides what a null project means: before any load it shows a toast, and
     * after a successful load it finishes the screen.
     */
    private boolean projectLoadedAlready = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_info);
        isShowing = true;

        // initFields must run before getProjectREST, because the response handler writes into
        // those views through setFields.
        String projectId = getIntent().getStringExtra(INTENT_KEY_DATA);
        initToolbar();
        initFields();
        subscribeEvents();
        getProjectREST(projectId);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.project_info_toolbar);
        setSupportActionBar(toolbar);

        title = (TextView) toolbar.findViewById(R.id.title);
        // Placeholder text, replaced by the project title once the metadata arrives.
        title.setText("Filter");
        TypefaceUtil.applyRobotoFont(title, this);

        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moreIcon = (ImageButton) toolbar.findViewById(R.id.ic_more);
        moreIcon.setVisibility(View.GONE);
    }

    private void initFields() {

        locationEditText = (EditText) findViewById(R.id.location_edit_text);
        projectTitleEditText = (EditText) findViewById(R.id.video_project_title_edit_text);
        descriptionEditText = (EditText) findViewById(R.id.description_edit_text);

        fromDateEditText = (EditText) findViewById(R.id.starttime_edit_text);
        toDateEditText = (EditText) findViewById(R.id.endtime_edit_text);

        exitProjectButton = (Button) findViewById(R.id.exit_project_button);
        exitProjectButton.setEnabled(true);
        exitProjectButton.setVisibility(View.VISIBLE);
        exitProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitProjectButtonClicked();
            }
        });
        noProjectsLayout = (RelativeLayout) findViewById(R.id.no_projects_layout);
        projectLayout = (RelativeLayout) findViewById(R.id.new_project_layout);

        // Fields start disabled, which makes the details read-only here.
        setFieldsEnabled(false);
    }
    /**
     * Empty hook for subclasses, called right after the members fragment is added.
     */
    protected void addOnMemberClickedListener() {

    }

    /**
     * Overridable; the default path confirms and then leaves through REST.
     */
    protected void onExitProjectButtonClicked() {
        leaveProject();
    }

    /**
     * The leave request, with its progress dialog, is sent only once project has been loaded.
     */
    protected void leaveProject() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage("Are you sure?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // If the project has not loaded yet or its request failed, pressing Yes
                        // only closes the dialog.
                        if (project != null) {
                            ProgressDialog.show(getContext());
                            leaveREST();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Kills the listeners tagged with both this screen's id and the collaboration screen's id
     * before the Firebase leave. On failure it resubscribes all of them so both screens keep
     * receiving data. The progress dialog is hidden in both outcomes.
     */
    private void leaveFirebase() {
        FirebaseListenerTracker.killThemAll(EachCollaborationActivity.ACTIVITY_ID);
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
        ProjectsModel.leaveProject(FirebaseAuth.getInstance().getCurrentUser().getUid(), project.id)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "removing user is successful");
                            setResult(RESULT_CODE_USER_EXITED);
                            finish();
                        } else {
                            Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                            task.getException().printStackTrace();
                            FirebaseListenerTracker.subscribeToAllKilledListeners(EachCollaborationActivity.ACTIVITY_ID);
                            FirebaseListenerTracker.subscribeToAllKilledListeners(ACTIVITY_ID);
                        }
                        ProgressDialog.hide(getContext());
                    }
                });
    }

    /**
     * Only a non-null response counts as success. In that case the result is set, the LEAVE event
     * is fired with the project, and the activity finishes.
     */
    private void leaveREST() {
        // Sends the project id together with the signed-in user's uid; getCurrentUser() is
        // dereferenced with no null check.
        com.zenneno.app.ViewModels.ProjectsModel.getInstance(getContext()).leaveProject(project.id,
                FirebaseAuth.getInstance().getCurrentUser().getUid(), new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        if (response != null) {
                            Log.i(TAG, "removing user is successful");
                            setResult(RESULT_CODE_USER_EXITED);
                            EventBus.getInstance().fireEvent(Event.Project.LEAVE, project);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        ProgressDialog.hide(getContext());
                        Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Date fields are only ever disabled here; passing true leaves them in their current state, so
     * after initFields setFieldsEnabled(true) still leaves both dates disabled.
     */
    protected void setFieldsEnabled(boolean b) {

        projectTitleEditText.setEnabled(b);
        locationEditText.setEnabled(b);
        if (!b) {
            fromDateEditText.setEnabled(b);
            toDateEditText.setEnabled(b);
        }
        descriptionEditText.setEnabled(b);
    }

    /**
     * When no project is loaded, builds a ProjectMeta with fixed sample values, then writes
     * whichever metadata is present into the title and fields.
     */
    private void getDataFromItent() {

        if (project == null) {
            ProjectMeta meta = new ProjectMeta();
            meta.title = "title";
            meta.location = "Hyderabad";
            meta.fromDate = "2017-01-01";
            meta.toDate = "2017-05-01";
            meta.description = "description";
            project = new ProjectData();
            project.projectMeta = meta;
        }

        ProjectMeta projectMeta = project.projectMeta;
        title.setText(projectMeta.title);
        projectTitleEditText.setText(projectMeta.title);
        locationEditText.setText(projectMeta.location);
        fromDateEditText.setText(projectMeta.fromDate);
        toDateEditText.setText(projectMeta.toDate);
        descriptionEditText.setText(projectMeta.description);
    }

    /**
     * A null id does nothing: no progress dialog is shown and no request is sent.
     */
    private void getProjectREST(String projectId) {
        if (projectId != null) {
            ProgressDialog.show(getContext());
            com.zenneno.app.ViewModels.ProjectsModel.getInstance(getContext()).getProjectMeta(projectId, new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object response) {
                    // Each response builds a fresh ProjectData whose id is copied from the
                    // metadata, so the leave request and the DELETED check use the id the server
                    // returned.
                    project = new ProjectData();
                    project.projectMeta = (ProjectMeta) response;
                    project.id = project.projectMeta.id;
                    setFields(project.projectMeta);
                    ProgressDialog.hide(getContext());
                    // A screen closed before the answer came takes no members list.
                    if (isFinishing()) {
                        return;
                    }
                    searchPeopleFragment = getProfilesFragment();
                    // commitAllowingStateLoss lets the fragment be added even when the response
                    // arrives after onSaveInstanceState, where commit() would throw
                    // IllegalStateException.
                    getSupportFragmentManager().beginTransaction().add(R.id.project_members_container, searchPeopleFragment).commitAllowingStateLoss();
                    addOnMemberClickedListener();
                }

                @Override
                public void onError(Object error) {
                    ProgressDialog.hide(getContext());
                }
            });
        }
    }

    /**
     * Overridable factory for the members fragment; it passes the project's string form and this
     * screen's id.
     */
    protected SearchPeopleFragment getProfilesFragment() {
        return SearchPeopleFragment.newInstance(1,
                project.toString(), ACTIVITY_ID);
    }

    private void setFields(ProjectMeta projectMeta) {
        title.setText(projectMeta.title);
        projectTitleEditText.setText(projectMeta.title);
        locationEditText.setText(projectMeta.location);
        fromDateEditText.setText(projectMeta.fromDate);
        toDateEditText.setText(projectMeta.toDate);
        descriptionEditText.setText(projectMeta.description);
    }

    /**
     * Firebase-based load keyed by ACTIVITY_ID, so FirebaseListenerTracker can kill and
     * resubscribe its listener. A non-null project fills the fields, marks the load as done and
     * adds the members fragment with a plain commit().
     */
    private void getProjectData() {
        String projectId = getIntent().getStringExtra(INTENT_KEY_DATA);
        if (projectId != null) {
            ProjectsModel.getProject(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
                @Override
                public void onDataReceived(Object data) {
                    project = (ProjectData) data;
                    if (isShowing) {
                        if (project != null) {
                            ProjectMeta projectMeta = project.projectMeta;
                            title.setText(projectMeta.title);
                            projectTitleEditText.setText(projectMeta.title);
                            locationEditText.setText(projectMeta.location);
                            fromDateEditText.setText(projectMeta.fromDate);
                            toDateEditText.setText(projectMeta.toDate);
                            descriptionEditText.setText(projectMeta.description);
                            ProgressDialog.hide(getContext());
                            projectLoadedAlready = true;
                            searchPeopleFragment = SearchPeopleFragment.newInstance(1,
                                    project.toString(), ACTIVITY_ID);
                            getSupportFragmentManager().beginTransaction().add(R.id.project_members_container, searchPeopleFragment).commit();
                        } else {
                            ProgressDialog.hide(getContext());
                            if (!projectLoadedAlready) {
                                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            });
        } else {
            // A missing id only shows a toast and leaves the screen open.
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows exactly one of the two layouts: the empty-state layout when show is true, the project
     * layout otherwise.
     */
    private void setNoDataFound(boolean show) {
        if (show) {
            noProjectsLayout.setVisibility(View.VISIBLE);
            projectLayout.setVisibility(View.GONE);
        } else {
            noProjectsLayout.setVisibility(View.GONE);
            projectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the EventBus from calling finish on a destroyed activity, and
        // clearing isShowing makes late Firebase callbacks skip the UI.
        super.onDestroy();
        unSubscribeEvents();
        isShowing = false;
    }

    // subscribe events
    public void subscribeEvents() {

        // The DELETED event finishes the screen only when its data equals the loaded project's id.
        projectEventListener = new EventBus.Listener() {
            @Override
            public void onEvent(int eventId, Object data) {
                Log.i(TAG, "listener.on(" + eventId + ")");
                if (data != null) {
                    if (eventId == Event.Project.DELETED) {
                        // Compares with data.equals, so the event payload must be of the id's own
                        // type; a String equal to project.id finishes the screen, while a
                        // different type never matches.
                        if (data != null && project != null && data.equals(project.id)) {
                            finish();
                        }
                    }
                }
            }
        };

        EventBus.getInstance().subscribe(Event.Project.DELETED,
                projectEventListener);
    }


    public void unSubscribeEvents() {
        // Guards against onDestroy running when subscribeEvents never created the listener.
        if (projectEventListener != null) {
            EventBus.getInstance().unSubscribe(Event.Project.DELETED, projectEventListener);
        }
    }


}
