/*
 * Reads and writes one user's subtree under the users node of the Firebase Realtime Database. An
 * instance holds a userId and a User for insert, while most work is done by static helpers that
 * build paths such as users/<userId>/projects/<projectId>. Sets such as shares, rooms, invites,
 * projects and tokens are stored as maps from key to boolean, and the project listings filter on
 * children whose value is true. Reads are either one-shot or persistent. Persistent listeners
 * passed with a key are recorded in FirebaseListenerTracker; others are returned to the caller or
 * stay attached.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.model.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;

public class UserModel extends FirebaseModel {

    /**
     * Root key of the user tree; getDbReference and setDbReference both resolve it.
     */
    public static final String DB_USER = "users";

    public String userId;
    /**
     * Written as the whole node value by insert, so it must be set, along with userId, before
     * insert is called.
     */
    public User user;

    /**
     * Binds the inherited mDatabase to the users node, so every constructor leaves the instance
     * ready for insert and the get methods.
     */
    public UserModel() {
        setDbReference();
    }

    public UserModel(String userId, User user) {
        this();
        this.userId = userId;
        this.user = user;
    }

    public UserModel(String userId) {
        this();
        this.userId = userId;
    }

    /**
     * Replaces createdAt with the server timestamp placeholder, so the database stores the
     * server's write time rather than the device clock. keepSynced(true) keeps this user's node
     * cached and refreshed on the device. setValue overwrites the whole node, dropping children
     * that user lacks. The returned Task completes when the write is committed.
     */
    public Task<Void> insert() {
        user.createdAt = ServerValue.TIMESTAMP;
        Log.i("TAG", "UserModel: insert - " + new Gson().toJson(user));
        mDatabase.child(userId).keepSynced(true);
        return mDatabase.child(userId).setValue(user);
    }

    /**
     * updateChildren merges: only the keys present in user.toMap() are written, and other children
     * of users/<uid> keep their values.
     */
    public static void update(String uid, User user) {
        getDbReference().child(uid).updateChildren(user.toMap());
    }

    private void setDbReference() {
        mDatabase = FirebaseDatabase.getInstance().getReference(DB_USER);
    }

    /**
     * Writes shares/<projectId> = true for the user; repeating the call rewrites the same value.
     */
    public static void addShare(String userId, String projectId) {
        getDbReference().child(userId).child("shares").child(projectId).setValue(true);
    }

    /**
     * The first argument is used as the user key, giving the path
     * users/<roomId>/rooms/<projectId>; the Task lets callers wait for the write.
     */
    public static Task<Void> addRoom(String roomId, String projectId) {
        return getDbReference().child(roomId).child("rooms").child(projectId).setValue(true);
    }

    public void get(String userId) {

        setDbReference();

        mDatabase.child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user=dataSnapshot.getValue(User.class);
                Log.d("TAG", "UserModel:get:" + dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Re-resolves the users reference, then attaches the caller's listener to users/<userId>; it
     * fires on every change until the caller removes it.
     */
    public void get(String userId, ValueEventListener valueEventListener) {

        setDbReference();

        mDatabase.child(userId).addValueEventListener(valueEventListener);
    }

    /**
     * Builds a fresh reference on each call, so static helpers need no instance.
     */
    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference(DB_USER);
    }

    /**
     * Records a pending invite as invites/<projectId> = true; respondToProjectInvite later deletes
     * that entry.
     */
    public static void insertProjectInvite(String userId, String projectId) {
        UserModel.getDbReference().child(userId).child("invites").child(projectId).setValue(true);
    }

    /**
     * One-shot read of projectCount. The listener gets the raw value, a Long for whole numbers or
     * null if the node is absent. On cancellation it gets null and the error message goes to crash
     * logging.
     */
    public static void getProjectCount(String userId, OnDataReceivedListener listener) {
        getDbReference().child(userId).child("projectCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                listener.onDataReceived(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
                FirebaseCrash.log(databaseError.getMessage());
            }
        });
    }

    /**
     * Read-then-write increment capped at MAX. Example: a stored 3 arrives as Long 3, becomes 4
     * and is written back; a stored 5 is left as is and a toast is shown instead. If the node is
     * missing or the read fails, nothing is written, so this method never creates projectCount.
     */
    public static void incrementProjectCount(String userId) {
        getProjectCount(userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object == null) {
                    return;
                }

                // The database delivers whole numbers as Long
                int projectCount = ((Number) object).intValue();

                final int MAX = 5;

                if (projectCount < MAX) {
                    projectCount ++;
                    getDbReference().child(userId).child("projectCount").setValue(projectCount);
                }else {
                    Toast.makeText(CrafterApplication.getContext(), "You have already reached max number of Projects", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes projects/<projectId> = true, the value getProjectList filters on. Needs a signed-in
     * user, because getCurrentUser() is dereferenced directly.
     */
    public static void ownTheProject(String projectId) {
        getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("projects").child(projectId).setValue(true);
    }

    /**
     * Queries the user's projects whose value is false, the opposite filter from getProjectList,
     * and logs child changes.
     */
    public static void getProjectListV1(String userId, final OnDataReceivedListener listener) {
        Log.i("UserModel:", "getProjectList - " + userId);
        getDbReference().child(userId).child("projects").orderByValue().equalTo(false).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.i("UserModel:", "getProjectList - onChildChanged " + previousChildName);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.i("UserModel:", "getProjectList - onChildRemoved " );
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                Log.i("UserModel:", "getProjectList - onChildMoved " );
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.i("UserModel:", "getProjectList - onCancelled " );
            }
        });
    }

    /**
     * Same query and mapping as getProjectList(userId, listener). Here the persistent listener is
     * recorded in FirebaseListenerTracker under key, together with the query it is attached to.
     */
    public static void getProjectList(String key, String userId, final OnDataReceivedListener listener) {

        Log.i("UserModel:", "getProjectList - " + userId);

        Query query = getDbReference().child(userId).child("projects").orderByValue().equalTo(true);

        ValueEventListener valueEventListener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i("UserModel:", "getProjectList - on value event listener " + dataSnapshot.getValue());
                // GenericTypeIndicator is needed because getValue cannot read a generic HashMap
                // from a Class alone; with no matching children the value is null.
                GenericTypeIndicator<HashMap<String, Boolean>> t = new GenericTypeIndicator<HashMap<String, Boolean>>(){};
                // A throwaway User is used only to turn the key map into a list through
                // getProjectsAsArrayList.
                User user=new User();
                user.projects = dataSnapshot.getValue(t);
                listener.onDataReceived(user.getProjectsAsArrayList());
            }
        };

        FirebaseListenerTracker.addListenerToMap(key, query, query.addValueEventListener(valueEventListener));

    }

    /**
     * Persistent query on projects equal to true. Each change re-delivers the whole filtered set,
     * not a delta: for example, {p1:true, p2:false, p3:true} delivers p1 and p3 again every time.
     */
    public static void getProjectList(String userId, final OnDataReceivedListener listener) {
        Log.i("UserModel:", "getProjectList - " + userId);
        getDbReference().child(userId).child("projects").orderByValue().equalTo(true).addValueEventListener(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i("UserModel:", "getProjectList - on value event listener " + dataSnapshot.getValue());
                GenericTypeIndicator<HashMap<String, Boolean>> t = new GenericTypeIndicator<HashMap<String, Boolean>>(){};
                User user=new User();
                user.projects = dataSnapshot.getValue(t);
                listener.onDataReceived(user.getProjectsAsArrayList());
            }
        });
    }

    /**
     * Listens to every child of projects, unfiltered, so callers also see entries set to false;
     * the adapter is returned so it can be detached later.
     */
    public static ChildEventListener getProjectListV2(String key, String userId, ChildEventListenerAdapter listenerAdapter) {
        return getDbReference().child(userId).child("projects").addChildEventListener(listenerAdapter);
    }

    /**
     * Reads invites whose value is true. The map is put into User.projects only to reuse
     * getProjectsAsArrayList, so the list holds the project ids of pending invites.
     */
    public static void getProjectInvites(String userId, final OnDataReceivedListener listener) {
        Log.i("UserModel:", "getProjectInvitesList - " + userId);
        getDbReference().child(userId).child("invites").orderByValue().equalTo(true).addValueEventListener(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i("UserModel:", "getProjectInvitesList - on value event listener " + dataSnapshot.getValue());
                GenericTypeIndicator<HashMap<String, Boolean>> t = new GenericTypeIndicator<HashMap<String, Boolean>>(){};
                User user=new User();
                user.projects = dataSnapshot.getValue(t);
                listener.onDataReceived(user.getProjectsAsArrayList());
            }
        });
    }

    /**
     * Unfiltered child listener on invites; returns the adapter so the caller can detach it.
     */
    public static ChildEventListener getProjectInvitesV2(String userId, ChildEventListenerAdapter listenerAdapter) {
        return getDbReference().child(userId).child("invites").addChildEventListener(listenerAdapter);
    }

    /**
     * The invite is removed whether or not it was accepted. Acceptance also writes
     * projects/<projectId> = true, which makes the project appear in getProjectList. These are two
     * separate writes, not one atomic update.
     */
    public static void respondToProjectInvite(String userId, String projectId, boolean accepted) {

        getDbReference().child(userId).child("invites").child(projectId).removeValue();

        if (accepted) {
            getDbReference().child(userId).child("projects").child(projectId).setValue(true);
        }
    }

    /**
     * Tokens are kept as keys under tokens with the value true, and setValue(null) deletes the old
     * key. Writes from one client are applied in order, so if oldToken equals newToken the entry
     * still ends up true. A null oldToken skips the delete.
     */
    public static void updateFcmToken(String userId, String oldToken, String newToken) {

        // delete old token
        if (oldToken != null) {
            getDbReference().child(userId).child("tokens").child(oldToken).setValue(null);
        }

        getDbReference().child(userId).child("tokens").child(newToken).setValue(true);
    }

    /**
     * Attaches the caller's child listener to users/<userId>/notifications and returns it for
     * later removal.
     */
    public static ChildEventListener getNotifications(String userId, ChildEventListener childEventListener) {
        return getDbReference().child(userId).child("notifications").addChildEventListener(childEventListener);
    }

    /**
     * Persistent read of the whole user node. On each change the listener gets a User, or null
     * when the node is absent or the read is cancelled. The listener is recorded under key in
     * FirebaseListenerTracker.
     */
    public static void get(String key, String userId, OnDataReceivedListener listener) {

        DatabaseReference ref = getDbReference().child(userId);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    listener.onDataReceived(user);
                }else {
                    listener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        };

        ref.addValueEventListener(valueEventListener);

        FirebaseListenerTracker.addListenerToMap(key, ref, valueEventListener);
    }

    /**
     * One-shot form of get(key, userId, listener): it fires once and leaves no listener attached,
     * with null for an absent node or a cancelled read.
     */
    public static void getOnce(String userId, OnDataReceivedListener listener) {

        getDbReference().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    listener.onDataReceived(user);
                }else {
                    listener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        });
    }

    /**
     * Persistent read of referralCode as a String, which is null when absent or on cancellation;
     * the listener is recorded under key.
     */
    public static void getReferralCode(String key, String userId, OnDataReceivedListener listener) {
        DatabaseReference ref = getDbReference().child(userId).child("referralCode");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                listener.onDataReceived(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        };

        FirebaseListenerTracker.addListenerToMap(key, ref, ref.addValueEventListener(valueEventListener));

    }

    /**
     * Persistent form of getProjectCount: it delivers the same values on each change and is
     * recorded under key, but it does not log cancellation errors.
     */
    public static void getProjectCount(String key, String userId, OnDataReceivedListener listener) {
        DatabaseReference ref = getDbReference().child(userId).child("projectCount");

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                listener.onDataReceived(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
            }
        };

        FirebaseListenerTracker.addListenerToMap(key, ref, ref.addValueEventListener(valueEventListener));

    }
}
