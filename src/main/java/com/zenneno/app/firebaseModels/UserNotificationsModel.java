/*
 * Reads and updates the signed-in user's notifications at user-notifications/<userId>/<key>.
 * getUserNotifications keeps that subtree synced, streams child events to an adapter and returns
 * the reference the listener sits on. The setter helpers each write flags on one notification.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.zenneno.app.model.UserNotification;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class UserNotificationsModel extends FirebaseModel {

    private static final String DB_REFERENCE = "user-notifications";

    /**
     * Returns the reference, not the adapter, so the caller removes the listener from this exact
     * location.
     */
    public static DatabaseReference getUserNotifications(String userId, ChildEventListenerAdapter listenerAdapter) {
        Log.i("NotificationsFragmentV2", "Adding listener");
        DatabaseReference ref = getDbReference().child(userId); ref.keepSynced(true);
        ref.addChildEventListener(listenerAdapter);
        return ref;
    }

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference().child(DB_REFERENCE);
    }

    /**
     * Clears the matching push notification through PushNotificationsHelper before writing.
     * Returns null rather than a Task when key is null, so callers must check before chaining.
     * Otherwise it needs a signed-in user.
     */
    public static Task setNotificationAsRead(String key) {

        if (key != null) {

            PushNotificationsHelper.clearOtherNotification(key);

            return getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(key).child("isRead").setValue(true);

        }

        return null;

    }

    /**
     * updateChildren only touches the keys in the toMapV2 map and leaves the notification's other
     * fields alone; a null key returns null.
     */
    public static Task setNotificationAsDone(String key) {

        if (key != null) {

            PushNotificationsHelper.clearOtherNotification(key);

            UserNotification notification = new UserNotification();

            notification.isRead = true;
            notification.done = true;

            return getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(key).updateChildren(notification.toMapV2());

        }

        return null;

    }

    public static Task setProjectInviteResponded(String key, boolean responded) {
        // The signed-in user's own notification under key.
        return UserNotificationsModel.getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(key)
                .child("updated").setValue(responded);
    }

}
