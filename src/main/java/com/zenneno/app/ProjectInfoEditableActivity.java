/*
 * Extends the read-only project info screen into an editable one, where the toolbar icon switches
 * between entering edit mode and saving, and the inherited exit button deletes the project. The
 * field previousEditModeState records the current mode. startEditMode and stopEditMode flip it,
 * swap the icon, and turn the text fields and the people fragment's member delete buttons on or
 * off. Saving builds a ProjectMeta from the edit fields, and only on success writes it back, fires
 * an EDITED event and leaves edit mode. Deleting the project or removing a member each goes
 * through a confirmation dialog, shows a progress dialog while the request runs, and fires a bus
 * event on success.
 */
package com.zenneno.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenneno.app.EventUtil.Event;
import com.zenneno.app.EventUtil.EventBus;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.collaboration.EachCollaborationActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;

import java.util.HashMap;

public class ProjectInfoEditableActivity extends ProjectInfoActivity {
    /**
     * Built in onCreate and handed to the people fragment on every mode change, so the fragment's
     * delete buttons call back into the confirmation flow defined below.
     */
    private ProfilesAdapterV2.OnDeleteItemClickedListener onDeleteMemberClickedListener;
    /**
     * True while editing. The icon click reads it to choose between saving and entering edit mode,
     * so starting at false means the screen opens read-only.
     */
    boolean previousEditModeState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any mode change, because startEditMode passes this listener to the
        // fragment and would otherwise pass null.
        initOnDeleteMemberClickedListener();

        // The edit drawable set here is swapped for the done drawable while editing and restored
        // by stopEditMode.
        moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white));
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousEditModeState) { //means we have to save the current edit data.
                    updateProjectMeta();
                } else {
                    startEditMode();
                }
            }
        });

        // The inherited exit button gets delete wording here, and onExitProjectButtonClicked is
        // overridden below so the same button deletes the project.
        exitProjectButton.setText(R.string.delete_project);
    }

    public void startEditMode() {
        Log.i(TAG, "startEditMode");
        // The flag is set first so that the next icon tap saves instead of re-entering edit mode.
        previousEditModeState = true;
        moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
        setFieldsEnabled(true);
        searchPeopleFragment.enableEditMode(true, onDeleteMemberClickedListener);
    }

    /**
     * Here it is only reached after a successful save, so a failed save leaves the fields unlocked
     * for another try.
     */
    public void stopEditMode() {
        Log.i(TAG, "stopEditMode");
        previousEditModeState = false;
        setFieldsEnabled(false);
        moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_white));
        searchPeopleFragment.enableEditMode(false, onDeleteMemberClickedListener);
    }

    /**
     * The empty override switches off the base screen's member click handling.
     */
    @Override
    protected void addOnMemberClickedListener() {
        // member clicks are not handled on this screen
    }

    /**
     * Opens the review screen for one user on this project, passing both ids as the "projectId"
     * and "userId" extras.
     */
    protected void showRateAndReview(String userId) {
        Intent intent = new Intent(getContext(), RateAndReviewActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * The text fields are copied exactly as typed, with no checks, so an empty field is sent as an
     * empty string. The owner is copied from the loaded project because it has no edit field.
     */
    protected void updateProjectMeta() {
        ProgressDialog.show(getContext());
        final ProjectMeta projectMeta = new ProjectMeta();
        projectMeta.id = project.id;
        projectMeta.title = projectTitleEditText.getText().toString();
        projectMeta.description = descriptionEditText.getText().toString();
        projectMeta.fromDate = fromDateEditText.getText().toString();
        projectMeta.toDate = toDateEditText.getText().toString();
        projectMeta.location = locationEditText.getText().toString();
        projectMeta.owner = project.projectMeta.owner;
        // This static flag on the collaboration screen is set before the request is sent, so it is
        // set whether or not the update succeeds.
        EachCollaborationActivity.projectDeleted = true;

        ProjectsModel.getInstance(getContext()).updateProjectData(projectMeta, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object response) {
                // Writing the saved values back and updating the toolbar title only happens on
                // success. The error path keeps the typed text and stays in edit mode.
                projectTitleEditText.setText(projectMeta.title);
                locationEditText.setText(projectMeta.location);
                fromDateEditText.setText(projectMeta.fromDate);
                toDateEditText.setText(projectMeta.toDate);
                descriptionEditText.setText(projectMeta.description);
                title.setText(projectMeta.title);
                Toast.makeText(getContext(), "updated successfully", Toast.LENGTH_SHORT).show();
                // Screens listening on the bus receive the new ProjectMeta as the event payload.
                EventBus.getInstance().fireEvent(Event.Project.EDITED, projectMeta);
                stopEditMode();
                ProgressDialog.hide(getContext());
            }

            @Override
            public void onError(Object errorResponse) {
                Toast.makeText(getContext(), "Something went wrong while updating", Toast.LENGTH_SHORT).show();
                ProgressDialog.hide(getContext());
            }
        });
    }

    @Override
    protected void onExitProjectButtonClicked() {
        deleteProject();
    }

    /**
     * setCancelable(false) means the dialog cannot be dismissed by tapping outside it or pressing
     * back, so only its two buttons close it.
     */
    protected void deleteProject() {
        new AlertDialog.Builder(getContext())
                .setTitle("Are you sure?")
                .setMessage(project.projectMeta.title + " will be deleted permanently. This cannot be undone.")
                .setCancelable(false)
                .setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Disabling the button blocks a second delete while the first request
                        // runs. It is re-enabled only on error, because success finishes the
                        // screen.
                        exitProjectButton.setEnabled(false);
                        ProgressDialog.show(getContext());
                        // Listeners tracked under both screen ids are removed before the request
                        // is sent, so they stay removed even if the delete fails.
                        FirebaseListenerTracker.killThemAll(EachCollaborationActivity.ACTIVITY_ID);
                        FirebaseListenerTracker.killThemAll(ProjectInfoActivity.ACTIVITY_ID);
                        com.zenneno.app.RESTModels.ProjectsModel.getInstance(getContext()).delete(project.id, new BaseViewModel.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(Object response) {
                                Toast.makeText(getContext(), getString(R.string.projectInfoActivity_project_deleted), Toast.LENGTH_SHORT).show();
                                // The DELETED event carries only the project id, and the screen is
                                // closed afterwards.
                                EventBus.getInstance().fireEvent(Event.Project.DELETED, project.id);
                                dialog.cancel();
                                ProjectInfoEditableActivity.this.finish();
                            }

                            @Override
                            public void onError(Object errorResponse) {
                                Toast.makeText(getContext(), getString(R.string.projectInfoActivity_project_deleted_error), Toast.LENGTH_SHORT).show();
                                exitProjectButton.setEnabled(true);
                                ProgressDialog.hide(getContext());
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Each delete tap from the fragment asks for confirmation first, then removes the member
     * through the view model and updates the list only if the server reports success.
     */
    private void initOnDeleteMemberClickedListener() {
        onDeleteMemberClickedListener = new ProfilesAdapterV2.OnDeleteItemClickedListener() {
            @Override
            public void onDeleteItemClicked(Object item) {
                // A null item shows no dialog at all.
                final Profile profile = (Profile) item;
                if (profile != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Are you sure?")
                            .setMessage(profile.name + " will be deleted permanently from this project. This cannot be undone.")
                            .setCancelable(false)
                            .setPositiveButton("Yes, remove", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    ProgressDialog.show(getContext());
                                    // If any of these ids is missing, the code shows the same
                                    // message as a server error without sending a request.
                                    if (project != null
                                            && project.id != null
                                            && profile.id != null) {
                                        ProjectsModel.getInstance(getContext()).removeMemberFromProject(project.id, profile.id, new BaseViewModel.OnResponseReceivedListener() {
                                            @Override
                                            public void onResponseReceived(Object response) {
                                                String message = profile.name + " is removed from project " + project.projectMeta.title + ", notification will be sent to " + profile.name;
                                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                                // On success the member is removed from the
                                                // fragment's list and a MEMBER_REMOVED event goes
                                                // out. A failed request leaves the list unchanged.
                                                searchPeopleFragment.removeMember(profile);
                                                notifyMemberRemovedEvent(project, profile);
                                                dialog.cancel();
                                                ProgressDialog.hide(getContext());
                                            }

                                            @Override
                                            public void onError(Object errorResponse) {
                                                Toast.makeText(getContext(), "Unable to remove " + profile.name + ", please try again later", Toast.LENGTH_SHORT).show();
                                                ProgressDialog.hide(getContext());
                                            }
                                        });
                                    } else {
                                        Toast.makeText(getContext(), "Unable to remove " + profile.name + ", please try again later", Toast.LENGTH_SHORT).show();
                                        ProgressDialog.hide(getContext());
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            }

        };
    }

    /**
     * The event payload is a string map with the keys "projectId" and "userId".
     */
    private void notifyMemberRemovedEvent(ProjectData project, Profile profile) {
        HashMap<String, String> projectRequest = new HashMap<>();
        projectRequest.put("projectId", project.id);
        projectRequest.put("userId", profile.toString());
        EventBus.getInstance().fireEvent(Event.Project.MEMBER_REMOVED, projectRequest);
    }


}
