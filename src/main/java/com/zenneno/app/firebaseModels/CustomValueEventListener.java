/*
 * Base class for Realtime Database value listeners that gives every subclass the same handling
 * when a read is cancelled: hide the shared progress dialog, then print and log the error.
 * Subclasses implement only onDataChange.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;

import com.zenneno.app.common.ui.ProgressDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public abstract class CustomValueEventListener implements ValueEventListener {
    public static final String TAG = "CustomValueEventListener";

    @Override
    public void onCancelled(DatabaseError databaseError) {

        // The dialog is hidden first, so a cancelled read doesn't leave the progress dialog on
        // screen.
        ProgressDialog.hideIt();

        databaseError.toException().printStackTrace();
        Log.i("FirebaseError", "msg: " + databaseError.getCode() + ", " + databaseError.getDetails());

    }

    @Override
    public abstract void onDataChange(DataSnapshot dataSnapshot);


}
