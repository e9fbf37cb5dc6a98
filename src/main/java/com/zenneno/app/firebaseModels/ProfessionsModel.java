/*
 * Gives access to the "professions" node. get attaches a lasting listener through the kept-synced
 * root reference and returns it, while getDbReference hands out the node directly for callers that
 * attach their own listeners.
 */
package com.zenneno.app.firebaseModels;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ProfessionsModel extends FirebaseModel {

    private static final String DB_PROFESSIONS = "professions";
    public ArrayList profiles;

    public ProfessionsModel() {
        setDbReference();
    }

    public ValueEventListener get(ValueEventListener listener) {
        setDbReference();
        return mDatabase.child(DB_PROFESSIONS).addValueEventListener(listener);
    }

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference().child("professions");
    }

    //region Private Functions
    private void setDbReference() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the root keeps the local cache updated even while no listener is attached.
        mDatabase.keepSynced(true);
    }

    //endregion
}
