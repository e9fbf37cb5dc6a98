/*
 * Reads the "languages" node of the Realtime Database. Each call to get refreshes the root
 * reference, marks it kept in sync for offline use, and attaches the caller's listener to the
 * languages child.
 */
package com.zenneno.app.firebaseModels;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class LanguagesModel extends FirebaseModel {

    private static final String DB_LANGUAGES = "languages";

    public ArrayList profiles;

    public ValueEventListener get(ValueEventListener listener) {
        setDbReference();
        return mDatabase.child(DB_LANGUAGES).addValueEventListener(listener);
    }

    public LanguagesModel() {
        setDbReference();
    }

    private void setDbReference() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.keepSynced(true);
    }
}
