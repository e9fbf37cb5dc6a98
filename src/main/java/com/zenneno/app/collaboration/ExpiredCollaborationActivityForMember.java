/*
 * Member-side collaboration screen that swaps expiry handling and document adding for
 * non-cancelable "Expired" alert dialogs. On an expired project it shows a notice whose Okay
 * button closes the activity only once the days-left count is below -7. Adding a document always
 * shows a refusal dialog instead.
 */
package com.zenneno.app.collaboration;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenneno.app.model.ProjectData;

public class ExpiredCollaborationActivityForMember extends EachCollaborationActivity{


    @Override
    public void setExpiration (final ProjectData projectData) {
        // Projects that are not expired get no dialog, and the screen stays fully usable.
        if(projectData.projectMeta.isExpired()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Expired")
                    .setMessage (projectData.projectMeta.title + " is expired. Project will be deleted in 7 days after expiration.")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Strictly less than -7: a days-left value of -8 closes the activity,
                            // while -7 or -3 only dismisses the dialog.
                            if(projectData.projectMeta.getDaysLeftInt() < -7) {
                                finish();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Shows the refusal without checking expiry, and reads the title from the inherited project
     * field rather than from a passed-in project.
     */
    protected void onAddDocumentButtonClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Expired")
                .setMessage (project.projectMeta.title + " is expired. You cannot add a new document now.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

}
