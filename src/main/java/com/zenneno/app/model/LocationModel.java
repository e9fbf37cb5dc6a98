/*
 * Attaches a caller-supplied listener to the top-level locations node. addValueEventListener
 * returns that same listener, which get hands back for later removal.
 */
package com.zenneno.app.model;

import com.zenneno.app.firebaseModels.FirebaseModel;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class LocationModel extends FirebaseModel {

    private static final String DB_LOCATIONS = "locations";

    public ArrayList locations;

    public static ValueEventListener get(ValueEventListener listener) {
        return FirebaseDatabase.getInstance().getReference().child(DB_LOCATIONS).addValueEventListener(listener);
    }

}
