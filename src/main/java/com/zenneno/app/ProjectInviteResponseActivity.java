/*
 * Shows a read-only view of a project the user was invited to, and lets the user accept or reject
 * the invite. onCreate builds the toolbar and the disabled fields, then reads the intent. It marks
 * the notification read, and either fetches the project meta by id over the REST model or parses
 * the project passed in the intent; setProjectMeta then fills the fields. Accept and reject call
 * respondToInvite with the shared projectId and notificationId fields and fire EventBus events.
 * The Firebase-based variants register listeners under ACTIVITY_ID, and onDestroy calls
 * FirebaseListenerTracker.killThemAll with that same key.
 */
package com.zenneno.app;

import android.content.Intent;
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
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.collaboration.EachCollaborationActivityRouter;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ChatRoomsModel;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.UserModel;
import com.zenneno.app.firebaseModels.UserNotificationsModel;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.model.User;
import com.zenneno.app.util.TypefaceUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;

public class ProjectInviteResponseActivity extends AuthenticatedActivity implements View.OnClickListener {

    /**
     * Key for the Firebase listeners this screen registers through getProject, getProjectMeta and
     * UserModel.get, and for the killThemAll calls that drop them.
     */
    public static final String ACTIVITY_ID = ProjectInviteResponseActivity.class.getName();
    public static final String INTENT_KEY_PROJECT = "projectMeta";
    /**
     * The int under this key decides how INTENT_KEY_DATA is read. INTENT_KEY_PROJECT_ID_ONLY means
     * it holds a project id string. INTENT_KEY_PROJECT_DATA means it holds a string for
     * ProjectData.newInstance.
     */
    public static final String INTENT_KEY_DATA_TYPE = "type";
    public static final String INTENT_KEY_DATA = "data";
    public static final int INTENT_KEY_PROJECT_ID_ONLY = 1;
    public static final int INTENT_KEY_PROJECT_DATA = 2;
    public static final int REQUEST_CODE = 1001;
    private EditText locationEditText;
    private EditText projectTitleEditText;
    private EditText descriptionEditText;
    private EditText fromDateEditText;
    private EditText toDateEditText;
    private TextView title;
    private Toolbar toolbar;
    private ImageButton backIcon;
    private Button acceptButton;
    private Button rejectButton;
    /**
     * The intent's project id, or with INTENT_KEY_PROJECT_DATA the given project's, which the
     * accept and reject calls pass to respondToInvite.
     */
    String projectId = null;
    /**
     * Read by goToEachCollaboration and the Firebase accept and reject paths for project.id.
     * setProjectMeta replaces it, so its id comes from the meta that was shown.
     */
    ProjectData project;
    /**
     * Read from the "notificationId" extra. It is marked read on open, sent with each invite
     * response, and marked done on accept, on reject or when no project data is found.
     */
    String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the init methods look up views. Both init methods must
        // run before getDataFromItent, because setProjectMeta writes into title and the EditTexts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_invite_response);
        initToolbar();
        initFields();
        getDataFromItent();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.project_invite_response_toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        // Fixed heading until setProjectMeta replaces it with the project title.
        title.setText("Respond to Invite");
        TypefaceUtil.applyRobotoFont(title, this);
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
    }

    private void initFields() {
        locationEditText = (EditText) findViewById(R.id.location_edit_text);
        projectTitleEditText = (EditText) findViewById(R.id.video_project_title_edit_text);
        descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
        fromDateEditText = (EditText) findViewById(R.id.starttime_edit_text);
        toDateEditText = (EditText) findViewById(R.id.endtime_edit_text);
        // The fields only display the invite, so none of them can be edited.
        projectTitleEditText.setEnabled(false);
        locationEditText.setEnabled(false);
        fromDateEditText.setEnabled(false);
        toDateEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);
        acceptButton = (Button) findViewById(R.id.invite_accept_button);
        rejectButton = (Button) findViewById(R.id.invite_reject_button);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    private void getDataFromItent() {
        // A missing extra gives -1, which matches neither branch below: nothing is loaded,
        // projectId stays null and the fields stay empty.
        int type = getIntent().getIntExtra(INTENT_KEY_DATA_TYPE, -1);
        notificationId = getIntent().getStringExtra("notificationId");
        // This runs before the type is checked, so the notification is marked read and the READ
        // event fires even when no project can be loaded.
        UserNotificationsModel.setNotificationAsRead(notificationId);
        EventBus.getInstance().fireEvent(Event.PrivateFeed.READ, notificationId);
        if (type == INTENT_KEY_PROJECT_ID_ONLY) {
            projectId = getIntent().getStringExtra(INTENT_KEY_DATA);
            // The request is asynchronous. projectId is already set, so a tap before the response
            // arrives still sends the right id.
            getProjectMetaREST(projectId);
        } else if (type == INTENT_KEY_PROJECT_DATA) {
            project = ProjectData.newInstance(getIntent().getStringExtra(INTENT_KEY_DATA));
            // The id is copied before setProjectMeta replaces project. respondToInvite therefore
            // gets the parsed id, while project.id afterwards comes from projectMeta.id.
            projectId = project.id;
            setProjectMeta(project.projectMeta);
        }
    }

    /**
     * Keeps the full project and copies its meta into the title and the fields. getProjectData
     * calls it with a fetched, non-null project.
     */
    private void setProjectData(ProjectData project) {
        this.project = project;
        if (project == null) {
            ProjectMeta projectMeta = new ProjectMeta();
            projectMeta.title = "title";
            projectMeta.location = "Hyderabad";
            projectMeta.fromDate = "2017-01-01";
            projectMeta.toDate = "2017-05-01";
            projectMeta.description = "description";
            project.projectMeta = projectMeta;
        }
        ProjectMeta meta = project.projectMeta;
        title.setText(meta.title);
        projectTitleEditText.setText(meta.title);
        locationEditText.setText(meta.location);
        fromDateEditText.setText(meta.fromDate);
        toDateEditText.setText(meta.toDate);
        descriptionEditText.setText(meta.description);
    }

    /**
     * Always replaces project with a new ProjectData that carries only the id taken from meta.
     * Whatever newInstance parsed from the intent is dropped here.
     */
    private void setProjectMeta(ProjectMeta meta) {
        project = new ProjectData();
        if (meta == null) {
            // Placeholder values when no meta is available
            ProjectMeta projectMeta = new ProjectMeta();
            projectMeta.title = "title";
            projectMeta.location = "Hyderabad";
            projectMeta.fromDate = "2017-01-01";
            projectMeta.toDate = "2017-05-01";
            projectMeta.description = "description";
            project.projectMeta = projectMeta;
            meta = projectMeta;
        }
        // goToEachCollaboration and the Firebase paths read project.id, so it must match the meta
        // being shown.
        project.id = meta.id;
        title.setText(meta.title);
        projectTitleEditText.setText(meta.title);
        locationEditText.setText(meta.location);
        fromDateEditText.setText(meta.fromDate);
        toDateEditText.setText(meta.toDate);
        descriptionEditText.setText(meta.description);
        Log.i(TAG, "ProjectData: " + project.toString());
    }

    @Override
    public void onClick(View view) {
        // Accept and reject route to the REST versions. The back icon just finishes.
        switch (view.getId()) {
            case R.id.invite_accept_button:
                onAcceptButtonClickedREST();
                break;
            case R.id.invite_reject_button:
                onRejectButtonClickedREST();
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    /**
     * Shows progress and disables both buttons so a second tap cannot send another response, then
     * sends "accept" for projectId. On success it opens the collaboration router, fires DONE and
     * ADDED_TO_PROJECT, and finishes.
     */
    public void onAcceptButtonClickedREST() {
        ProgressDialog.show(getContext());
        Log.i(TAG, "onInviteAcceptButtonClicked");
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);

        // Needs a signed-in Firebase user. getCurrentUser returns null otherwise, and getUid would
        // then throw.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        ProjectsModel.getInstance(getContext()).respondToInvite(
                "accept",
                userId,
                projectId,
                notificationId,
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        // Marks the notification done and starts the router with project.id before
                        // this activity finishes.
                        goToEachCollaboration();
                        EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notificationId);
                        EventBus.getInstance().fireEvent(Event.Project.ADDED_TO_PROJECT, "");
                        finish();
                    }

                    @Override
                    public void onError(Object error) {
                        // Only the dialog is hidden here. Both buttons stay disabled.
                        Toast.makeText(getContext(), "Something went wrong.2", Toast.LENGTH_SHORT).show();
                        ProgressDialog.hide(getContext());
                    }
                });

    }

    /**
     * The notification is marked done and DONE is fired before the request is sent. finish() is
     * called as soon as respondToInvite returns, so the callbacks run after the activity has
     * finished.
     */
    public void onRejectButtonClickedREST() {
        UserNotificationsModel.setNotificationAsDone(notificationId);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notificationId);

        ProjectsModel.getInstance(getContext()).respondToInvite(
                "reject",
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                projectId,
                notificationId,
                new BaseViewModel.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(Object response) {
                        // DONE fires a second time on success, since it already fired before the
                        // request.
                        EventBus.getInstance().fireEvent(Event.PrivateFeed.DONE, notificationId);
                        finish();
                    }

                    @Override
                    public void onError(Object error) {
                        Toast.makeText(getContext(), "Something went wrong.2", Toast.LENGTH_SHORT).show();
                        ProgressDialog.hide(getContext());
                    }
                });
        finish();
    }

    /**
     * Firebase variant of accept. It drops this screen's listeners, then calls respondToInviteV2
     * with true. Only if that succeeds does it add the user to the project's group chat room. The
     * screen moves on only when both steps succeed. A failure in the first step shows "Something
     * went wrong.1", and a failure in the second shows "...2".
     */
    public void onAcceptButtonClicked() {

        ProgressDialog.show(getContext());
        Log.i(TAG, "onInviteAcceptButtonClicked");
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);

        com.zenneno.app.firebaseModels.ProjectsModel
                .respondToInviteV2(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                        project.id,
                        true)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Chained so the user joins the chat room only after the invite
                            // response is stored. The room id comes from
                            // project.getGroupChatRoomId().
                            ChatRoomsModel.addUserToRoomV2(
                                    project.getGroupChatRoomId(),
                                    FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            if (task.isSuccessful()) {
                                                goToEachCollaboration();
                                                finish();
                                            } else {
                                                task.getException().printStackTrace();
                                                Toast.makeText(getContext(), "Something went wrong.2", Toast.LENGTH_SHORT).show();
                                            }
                                            ProgressDialog.hide(getContext());
                                        }
                                    });
                        } else {
                            task.getException().printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong.1", Toast.LENGTH_SHORT).show();
                            ProgressDialog.hide(getContext());
                        }
                    }
                });


    }

    /**
     * Firebase variant of reject. It sends false through respondToInviteV2 and finishes without
     * attaching a completion listener, so the result is never checked.
     */
    public void onRejectButtonClicked() {
        UserNotificationsModel.setNotificationAsDone(notificationId);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
        Log.i("TAG", "onInviteRejectButtonClicked");
        com.zenneno.app.firebaseModels.ProjectsModel.respondToInviteV2(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                project.id,
                false);
        finish();
    }

    /**
     * Marks the notification done and opens EachCollaborationActivityRouter with the "projectId"
     * extra set from project.id.
     */
    private void goToEachCollaboration() {
        UserNotificationsModel.setNotificationAsDone(notificationId);
        Intent intent = new Intent(getContext(), EachCollaborationActivityRouter.class);
        intent.putExtra("projectId", project.id);
        startActivity(intent);
    }

    /**
     * Fetches the full project through Firebase under ACTIVITY_ID. A non-null result fills the
     * screen through setProjectData; a null result is only logged to FirebaseCrash. The dialog is
     * hidden either way.
     */
    private void getProjectData(final String projectId) {
        ProgressDialog.show(getContext());
        com.zenneno.app.firebaseModels.ProjectsModel.getProject(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                ProjectData project = (ProjectData) data;
                if (project != null) {
                    setProjectData(project);
                    Log.i("InviteResponse", project.toString());
                } else {
                    FirebaseCrash.log("ProjectInviteResponseActivity: getProjectMeta: " + projectId + " - failed");
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * REST lookup used when the intent carries only an id. A null response or an error both switch
     * to the no-data layout. The success path hides the progress with hideProgress, and the error
     * path uses ProgressDialog.hide.
     */
    private void getProjectMetaREST(final String projectId) {
        showProgress();
        ProjectsModel.getInstance(getContext()).getProjectMeta(projectId, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                ProjectMeta projectMeta = (ProjectMeta) response;
                if (projectMeta != null) {
                    setProjectMeta(projectMeta);
                    Log.i("InviteResponse", projectMeta.toString());
                } else {
                    Log.i(TAG, "ProjectInviteResponseActivity: getProjectMeta: " + projectId + " - failed");
                    FirebaseCrash.log("ProjectInviteResponseActivity: getProjectMeta: " + projectId + " - failed");
                    // Hides the project and the buttons and marks the notification done, so an
                    // invite whose project cannot be loaded is closed out.
                    setNoDataFound(true);
                }
                hideProgress();
            }

            @Override
            public void onError(Object error) {
                setNoDataFound(true);
                Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * Firebase counterpart of getProjectMetaREST, keyed by ACTIVITY_ID, with the same null
     * handling.
     */
    private void getProjectMeta(final String projectId) {
        ProgressDialog.show(getContext());
        com.zenneno.app.firebaseModels.ProjectsModel.getProjectMeta(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                ProjectMeta projectMeta = (ProjectMeta) data;
                if (projectMeta != null) {
                    setProjectMeta(projectMeta);
                    Log.i("InviteResponse", projectMeta.toString());
                } else {
                    Log.i(TAG, "ProjectInviteResponseActivity: getProjectMeta: " + projectId + " - failed");
                    FirebaseCrash.log("ProjectInviteResponseActivity: getProjectMeta: " + projectId + " - failed");
                    setNoDataFound(true);
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    /**
     * Checks the user's record for a response already given. If projects contains the id, the user
     * is already a member: the collaboration screen opens and this one finishes. If an invites map
     * exists without the id, the invite is gone and the screen just finishes. A null user or a
     * null invites map leaves the screen open.
     */
    private void isAlreadyMember(final String projectId) {
        ProgressDialog.show(getContext());
        UserModel.get(ACTIVITY_ID, FirebaseAuth.getInstance().getCurrentUser().getUid(), new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                User user = (User) data;
                if (user != null) {
                    Log.i("InviteResponse", user.toString());
                    if (user.projects != null && user.projects.containsKey(projectId)) {
                        Toast.makeText(getContext(), "You have already responded to the request", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(), EachCollaborationActivity.class);
                        intent.putExtra("projectId", projectId);
                        getContext().startActivity(intent);
                        UserNotificationsModel.setNotificationAsDone(notificationId);
                        finish();
                        ProgressDialog.hide(getContext());
                        // Returns early because the dialog was already hidden just above, which
                        // skips the hide at the end.
                        return;
                    } else if (user.invites != null && !user.invites.containsKey(projectId)) {
                        Toast.makeText(getContext(), "You have already responded to the request", Toast.LENGTH_SHORT).show();
                        UserNotificationsModel.setNotificationAsDone(notificationId);
                        finish();
                    }
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every Firebase listener registered under ACTIVITY_ID, so late callbacks do not
        // touch this finished screen.
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
    }

    /**
     * Looked up again on each setNoDataFound call instead of in initFields.
     */
    RelativeLayout noProjectsLayout;
    RelativeLayout projectLayout;

    /**
     * true means no data: it shows the empty layout, hides the project layout and both buttons,
     * and marks the notification done. false restores the project view and leaves the notification
     * as it is.
     */
    private void setNoDataFound(boolean found) {
        noProjectsLayout = (RelativeLayout) findViewById(R.id.no_projects_layout);
        projectLayout = (RelativeLayout) findViewById(R.id.new_project_layout);
        if (found) {
            noProjectsLayout.setVisibility(View.VISIBLE);
            projectLayout.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            UserNotificationsModel.setNotificationAsDone(notificationId);
        } else {
            noProjectsLayout.setVisibility(View.GONE);
            projectLayout.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }
    }
}
