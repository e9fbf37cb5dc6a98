/*
 * Collaboration screen for the owner of an expired project. It keeps the full parent setup but
 * turns the conversation and add-document hooks into dialogs that refuse the action. It also
 * replaces the expiry check with one based on isExpired.
 */
package com.zenneno.app.collaboration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenneno.app.model.ProjectData;

public class ExpiredCollaborationActivityForAdmin extends AdminCollaborationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the new-conversation hook with a non-cancelable notice, and Okay only dismisses it.
     */
    @Override
    protected void onPrivateConversationPlusButtonClicked () {
        new AlertDialog.Builder(getContext()).setTitle("Expired")
                .setMessage(project.projectMeta.title + " is expired. You cannot start a new conversation now.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    // Admin should not be allowed to add new documents to an expired project
    protected void onAddDocumentButtonClicked () {
        // Same non-cancelable notice pattern; the user stays on the screen after Okay.
        new AlertDialog.Builder(getContext()).setTitle("Expired")
                .setMessage(project.projectMeta.title + " is expired. You cannot add a new document now.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }


    /**
     * Shown whenever isExpired is true rather than on a negative days-left value, and unlike the
     * parent it leaves expired unchanged. Okay closes the screen only when more than seven days
     * have passed, e.g. at -9 days left but not at -7.
     */
    @Override
    public void setExpiration(ProjectData project){
        if(project.projectMeta.isExpired()){
            new AlertDialog.Builder(getContext()).setTitle("Expired")
                    .setMessage(project.projectMeta.title + " is expired. Project will be deleted in "  + "7 days after expiration.")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(project.projectMeta.getDaysLeftInt() < -7)
                                finish();
                        }
                    })
                    .create()
                    .show();
        }
    }


}
