package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.zenneno.app.common.ui.ProgressDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * A ChildEventListener whose methods do nothing, so that subclasses override only the events they
 * need. Like CustomValueEventListener, a cancelled listener hides the shared progress dialog.
 */
public class ChildEventListenerAdapter implements ChildEventListener {

    private static final String TAG = ChildEventListenerAdapter.class.getSimpleName();

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        ProgressDialog.hideIt();
        Log.e(TAG, databaseError.getCode() + " " + databaseError.getDetails());
    }
}
