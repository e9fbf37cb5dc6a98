/*
 * Base class for database models: each instance holds a reference to the database root, and
 * generateId gives new unique keys.
 */
package com.zenneno.app.firebaseModels;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseModel {


    protected DatabaseReference mDatabase;

    public FirebaseModel(){
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public static String generateId(){
        // push().getKey() generates a unique, time-ordered key on the client and writes nothing to
        // the database.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();
        return id;
    }
    public void get(){

    }
    public void update(){}
    public void delete(){}


}
