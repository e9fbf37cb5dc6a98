/*
 * Routes a project link to the right collaboration screen. It fetches the project meta for the id
 * in the intent, builds the target intent with redirect, starts it, and finishes itself. The
 * target depends on whether the project is expired and whether the signed-in user owns it, and the
 * project id and notification id are passed along. A null or unreadable meta gives a toast and no
 * navigation.
 */
package com.zenneno.app.collaboration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.R;
import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.ViewModels.ProjectsModel;
import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.model.ProjectMeta;
import com.google.firebase.auth.FirebaseAuth;

public class EachCollaborationActivityRouter extends AuthenticatedActivity {

    /**
     * Tag under which Firebase listeners are tracked and later removed; it is
     * EachCollaborationActivity's simple name.
     */
    public static final String ACTIVITY_ID = EachCollaborationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_each_collaboration_router);
        showProgress();
        // Project id and notification id come from the launching intent; a missing notification id
        // is passed on as null.
        getProjectMetaREST(getIntent().getStringExtra(EachCollaborationActivity.INTENT_KEY_DATA), getIntent().getStringExtra("notificationId"), getContext());
    }

    private void getProjectMetaREST(String data, final String notificationId, Context context) {
        ProjectsModel.getInstance(context).getProjectMeta(data, new BaseViewModel.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(Object data) {
                // The router finishes after the response whether or not redirect produced a
                // target.
                Intent intent = redirect((ProjectMeta) data, notificationId, getContext());
                if (intent != null)
                    startActivity(intent);

                ProgressDialog.hide(getContext());
                finish();
            }

            @Override
            public void onError(Object errorMsg) {
                // On error the router closes without navigating.
                finish();
            }
        });
    }

    /**
     * Firebase-based variant of the REST fetch; once data arrives it routes the same way, then
     * calls FirebaseListenerTracker.killThemAll for ACTIVITY_ID.
     */
    private void getProjectMetaFirebase(String projectId, final String notificationId) {

        com.zenneno.app.firebaseModels.ProjectsModel.getProjectMeta(ACTIVITY_ID, projectId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object dataType) {
                Intent intent = redirect((ProjectMeta) dataType, notificationId, getContext());
                if(intent != null)
                    startActivity(intent);

                ProgressDialog.hide(getContext());
                finish();
                FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
            }
        });
    }

    /**
     * Expired and owned goes to ExpiredCollaborationActivityForAdmin, and expired but not owned to
     * ExpiredCollaborationActivityForMember. Active and owned goes to AdminCollaborationActivity,
     * and anything else to EachCollaborationActivity. Ownership compares owner with the Firebase
     * uid. Returns null after a toast if the meta is null or any check throws.
     */
    public static Intent redirect(ProjectMeta projectMeta, String notificationId, Context context) {
        if (projectMeta != null) {
            try {
                Intent intent;
                // check if project is Expired
                if(projectMeta.isExpired()) {
                    // check if admin
                    if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Log.i(TAG, "To ExpiredCollaborationActivityForAdmin");
                        intent = new Intent(context, ExpiredCollaborationActivityForAdmin.class);
                    } else {
                        // if user is not admin show expired activity
                        intent = new Intent(context, ExpiredCollaborationActivityForMember.class);
                    }
                } else if (projectMeta.owner.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    Log.i(TAG, "To AdminCollaborationActivity");
                    intent = new Intent(context, AdminCollaborationActivity.class);
                } else {
                    intent = new Intent(context, EachCollaborationActivity.class);
                }
                // The target screens read the project id under this key.
                intent.putExtra(EachCollaborationActivity.INTENT_KEY_DATA, projectMeta.id);
                intent.putExtra("notificationId", notificationId);
                return intent;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Project doesn't exist anymore", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
        return null;
    }
}
