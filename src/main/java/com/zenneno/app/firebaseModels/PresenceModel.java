/*
 * Tracks whether users are online under the "presence" node, with one child per user id. setStatus
 * writes the signed-in user's own entry. getStatus attaches a lasting listener to any user's entry
 * and registers it with FirebaseListenerTracker under a caller-chosen tag, so the caller can
 * detach it later.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class PresenceModel extends FirebaseModel {

    private static final String DB_REFERENCE = "presence";

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference().child(DB_REFERENCE);
    }


    // Online is stored as 1, offline as the server timestamp of going offline
    public static void setStatus(boolean status) {
        FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is written, since there is no uid to key the entry by.
        if (fbUser != null) {
            DatabaseReference fbReference = FirebaseDatabase.getInstance().getReference().child(DB_REFERENCE).child(fbUser.getUid());
            if (status) {
                Log.d("TAG", "Presence - online");
                fbReference.setValue(1);
            } else { //offline
                Log.d("TAG", "Presence - offline");
                // ServerValue.TIMESTAMP is filled in by the database server, so the stored time
                // does not depend on the device clock.
                fbReference.setValue(ServerValue.TIMESTAMP);
            }
        }
    }


    public static void getStatus(String userId, String listenerTag, final OnDataReceivedListener listener) {
        DatabaseReference dbReference = getDbReference().child(userId);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Holds 1, a timestamp, or null when the user has no presence entry yet.
                Object value = snapshot.getValue();
                listener.onDataReceived(value);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read is reported as null, the same as a missing entry.
                listener.onDataReceived(null);
            }
        };
        // The listener stays attached; it is recorded under listenerTag so it can be removed by
        // that tag later.
        dbReference.addValueEventListener(valueEventListener);
        FirebaseListenerTracker.addListenerToMap(listenerTag, dbReference, valueEventListener);
    }
}
