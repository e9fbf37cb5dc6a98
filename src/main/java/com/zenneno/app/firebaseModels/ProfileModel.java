/*
 * Reads and writes user profiles stored under "profiles", with one child per user id. An instance
 * carries a user id and a Profile for insert, which creates the record; the static methods update
 * a record in place or read one profile or all of them. Readers choose between lasting listeners
 * (optionally registered by tag with FirebaseListenerTracker), single reads, and adapters that
 * turn snapshots into Profile objects or lists passed to an OnDataReceivedListener.
 */
package com.zenneno.app.firebaseModels;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.model.Profile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileModel extends FirebaseModel {

    private static final String DB_PROFILE = "profiles";
    public String userId;
    public Profile profile;

    //region Constructors
    public ProfileModel() {
        // Both other constructors call this one first, so mDatabase always points at the profiles
        // node.
        mDatabase = getDbReference();
    }

    public ProfileModel(String id, Profile profile) {
        this();
        this.userId = id;
        this.profile = profile;
    }

    public ProfileModel(String id) {
        this();
        this.userId = id;
    }
    //endregion

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference(DB_PROFILE);
    }

    public void insert() {
        Log.i("TAG", "ProfileModel: insert - " + new Gson().toJson(profile));
        // A new profile always starts with zero followers and following, whatever counts the
        // passed object held.
        profile.followers = 0;
        profile.following= 0;
        // setValue replaces everything stored at profiles/userId with the fields of profile.
        mDatabase.child(userId).setValue(profile)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs after the write finishes, whether it succeeded or failed, because
                        // onComplete fires in both cases.
                        CrafterApplication.syncFirebaseAuth();
                    }
                });

        // Keeps this user's profile cached locally even when no listener is attached.
        getDbReference().child(userId).keepSynced(true);
    }

    public static Task update(Profile profile, String userId) {
        Log.i("TAG", "ProfileModel: insert - " + new Gson().toJson(profile));
        // updateChildren writes only the keys in toMapV2(), so fields missing from that map keep
        // their stored values, unlike the setValue in insert.
        return getDbReference().child(userId).updateChildren(profile.toMapV2());
    }

    public static void update(Profile profile, String userId, OnCompleteListener completeListener) {
        Log.i("TAG", "ProfileModel: insert - " + new Gson().toJson(profile));
        getDbReference().child(userId).updateChildren(profile.toMapV2()).addOnCompleteListener(completeListener);
    }

    //region Static Functions
    public static void get(String key, String uid, ValueEventListener listener) {
        DatabaseReference fbReference = getDbReference().child(uid);
        fbReference.addValueEventListener(listener);
        // Recording the listener under key lets it be removed later through
        // FirebaseListenerTracker; the two-argument overload below skips this, leaving removal to
        // the caller.
        FirebaseListenerTracker.addListenerToMap(key, fbReference, listener);
    }

    public static void get(String uid, ValueEventListener listener) {
        DatabaseReference fbReference = getDbReference().child(uid);
        fbReference.addValueEventListener(listener);
    }

    public static void getOnce(String uid, ValueEventListener listener) {
        DatabaseReference fbReference = getDbReference().child(uid);
        // Fires once with the current value, then detaches itself.
        fbReference.addListenerForSingleValueEvent(listener);
    }

    public static void getOnce(String userId, OnDataReceivedListener listener) {
        DatabaseReference fbReference = getDbReference().child(userId);
        fbReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Null when no node exists at profiles/userId, which takes the else branch.
                Profile profile = snapshot.getValue(Profile.class);
                if(profile != null) {
                    listener.onDataReceived(profile);
                }
                else {
                    listener.onDataReceived(null);
                    FirebaseCrash.log("ProfileModel: getOnce3: " + userId + ": failed to get data");
                    Toast.makeText(CrafterApplication.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
                // Cancellation is handled exactly like missing data: null to the listener, a
                // crash-report log line and a toast.
                FirebaseCrash.log("ProfileModel: getOnce3: " + userId + ": cancelled to get data");
                Toast.makeText(CrafterApplication.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void getAllList(OnDataReceivedListener listener) {
        DatabaseReference fbReference = getDbReference();
        // onChildAdded fires once for each existing profile and then for each one added later; the
        // listener is never returned, so it stays attached to the profiles node.
        fbReference.addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                super.onChildAdded(snapshot, previousChildName);
                Profile profile = snapshot.getValue(Profile.class);
                if(profile != null) {
                    listener.onDataReceived(profile);
                } else {
                    listener.onDataReceived(null);
                }
            }
        });
    }

    /**
     * Stays attached and redelivers the full list on every change to any profile, until the
     * returned listener is removed from getDbReference().
     */
    public static ValueEventListener getAllListV2(OnDataReceivedListener listener) {
        DatabaseReference fbReference = getDbReference();
        return fbReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GenericTypeIndicator<HashMap<String, Profile>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, Profile>>() {};
                // The node is read as a map from user id to Profile, which is null when no
                // profiles exist.
                HashMap<String, Profile> profileHashMap = snapshot.getValue(genericTypeIndicator);
                if(profileHashMap != null) {
                    // Only the values are kept, so user ids are dropped and the list follows the
                    // HashMap's iteration order, not the database order.
                    ArrayList<Profile> profileArrayList = new ArrayList<Profile>(profileHashMap.values());
                    listener.onDataReceived(profileArrayList);
                }
                else {
                    listener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        });
    }
    //endregion

}
