/*
 * Stores and reads projects in the Firebase Realtime Database, with each project split into two
 * records under the same push key: a ProjectMeta under the meta root and a ProjectData holding
 * users and invited children under the projects root. Creation writes both records and links the
 * key to the user through UserModel. Readers join the two halves by listening first on the
 * projects record and then on the matching meta record, attaching the meta to the ProjectData
 * before handing it to an OnDataReceivedListener. Invite answers are written either as separate
 * field writes or as one multi-path updateChildren call at the database root. Listeners registered
 * with an ACTIVITY_ID are also handed to FirebaseListenerTracker together with their reference, so
 * they can be removed later by that id.
 */
package com.zenneno.app.firebaseModels;

import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.model.Profile;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProjectsModel extends FirebaseModel {
    private static final String TAG = "ProjectsModel";
    /**
     * Root child names for the two halves of a project. The same push key is used as the child
     * under each root, so a key read from one node also addresses the matching record in the
     * other.
     */
    private static final String DB_PROJECTS = "projects";
    private static final String DB_PROJECTS_META = "projectMeta-meta";
    public String projectId;
    public ProjectMeta projectMeta;

    public ProjectsModel() {
    }

    /**
     * Checks the signed-in user's project count through UserModel and creates the project only
     * when fewer than five exist. Otherwise it shows a toast. All the work happens inside the
     * callback, so the method returns before the count arrives and its return value carries
     * nothing about the outcome. A signed-in user is required, because getCurrentUser() is
     * dereferenced directly.
     */
    public static Task insertV2(ProjectMeta projectMeta) {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel.getProjectCount(userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                // The callback value must be an Integer. The cast unboxes it, so a null or a value
                // of another type throws here inside the callback.
                int count = Integer.valueOf((int) object);
                // Limit of five: a count of 4 passes and creates the fifth project, while a count
                // of 5 or more shows the toast and writes nothing.
                if (count < 5) {


                    // First we will add metaData in the project-meta-data node
                    final DatabaseReference dbRef = getMetaDbReference().push();
                    // push() generates a unique, time-ordered key locally, before any network
                    // write. That lets the same id be set on the meta, used as the child key in
                    // the projects node, and handed to UserModel.
                    final String projectId = dbRef.getKey();
                    // The id is set before setValue, so the stored meta record contains its own
                    // key.
                    projectMeta.id = projectId;
                    dbRef.setValue(projectMeta);


                    // Second we will add data in project node for project-authorised-users
                    ProjectData projectData = new ProjectData();
                    projectData.id = projectMeta.id;
                    // The creator is added as the first authorised user of the new project.
                    projectData.addUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    getDbReference().child(projectMeta.id).setValue(projectData);


                    // Now we will add above project key to the user node
                    UserModel.ownTheProject(projectId);
                    // keepSynced(true) keeps both new paths cached and synchronised even while no
                    // listener is attached. This lets later reads of this project be served from
                    // the local cache.
                    dbRef.keepSynced(true);
                    getDbReference().child(projectMeta.id).keepSynced(true);


                } else {
                    // User has reached max number of projects
                    Toast.makeText(CrafterApplication.getContext(), "You have already reached max number of Projects", Toast.LENGTH_SHORT).show();
                }


            }
        });
        return null;

    }

    /**
     * Performs the same three writes as insertV2 but without the project-count check, and returns
     * the new key. None of the writes is awaited, so the key comes back before the data reaches
     * the server. Callers can use it at once, because local reads already see the pending writes.
     */
    public static String insert(ProjectMeta projectMeta) {
        // First we will add metaData in the project-meta-data node
        final DatabaseReference dbRef = getMetaDbReference().push();
        final String projectId = dbRef.getKey();
        projectMeta.id = projectId;
        dbRef.setValue(projectMeta);


        // Second we will add data in project node for project-authorised-users
        ProjectData projectData = new ProjectData();
        projectData.id = projectMeta.id;
        projectData.addUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
        getDbReference().child(projectMeta.id).setValue(projectData);
        Log.i(TAG, projectMeta.toString());
        Log.i(TAG, projectData.toString());
        Log.i(TAG, projectMeta.toString());


        // Now we will add above project key to the user node
        UserModel.ownTheProject(projectId);
        return projectId;
    }

    public static Task<ProjectMeta> createProject(ProjectMeta projectMeta) {

        Map localHashMap = new HashMap();

        projectMeta.id = getMetaDbReference().push().getRef().getKey();

        ProjectData projectData = new ProjectData();
        projectData.id = projectMeta.id;
        projectData.addUser(FirebaseAuth.getInstance().getCurrentUser().getUid());

        FirebaseAuth.getInstance().getCurrentUser().getUid();
        String projectKey = projectMeta.id;

        String metaPath = "projects-meta/" + projectKey;
        String projectPath = "projects/" + projectKey;
        String userPath = "users/" + projectKey;
        localHashMap.put(metaPath, projectMeta);
        localHashMap.put(projectPath, projectData);
        localHashMap.put(userPath, projectData);

        return null;

    }

    /**
     * Stores the inviter's uid as the value under projects/<projectId>/invited/<userId>, so the
     * invite records who sent it. It requires a signed-in user, because getCurrentUser() is
     * dereferenced directly.
     */
    public static void insertProjectInvite(String userId, String projectId) {

        // To Insert a user into the project we add the user id the projects invite node
        getDbReference().child(projectId).child("invited").child(userId).setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());

    }

    /**
     * A fresh reference is built on each call. FirebaseDatabase.getInstance() returns the default
     * instance, so every reference points into the same database and its local cache.
     */
    public static DatabaseReference getMetaDbReference() {
        return FirebaseDatabase.getInstance().getReference(DB_PROJECTS_META);
    }

    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference(DB_PROJECTS);
    }

    /**
     * One-shot read. It gets the user's project keys from UserModel, then reads each project
     * record once and, only if that record exists, its meta once. Each joined project reaches the
     * listener through its own call, so the listener can be called several times for one request.
     */
    public static void getProjectList(String userId, OnDataReceivedListener onDataReceivedListener) {
        // Get project-list from user node
        UserModel.getProjectList(userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    // UserModel hands back the keys as an ArrayList<String>. The cast is
                    // unchecked, so a list of another element type would only fail when a key is
                    // read in the loop.
                    ArrayList<String> keys = (ArrayList<String>) object;
                    for (String key : keys) {
                        getDbReference().child(key).addListenerForSingleValueEvent(new CustomValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // First create the project data object from the snapshot
                                final ProjectData projectData = dataSnapshot.getValue(ProjectData.class);

                                // fetch meta information of projects by making a second query
                                if (projectData != null) {
                                    Log.i("ProjectsModel", "projectMeta -" + projectData.toString());
                                    // The meta is queried only after the project record has
                                    // deserialised, so a key that has a meta but no project record
                                    // never produces a joined object.
                                    getMetaDbReference().child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                                            if (projectMeta != null) {
                                                Log.i("ProjectsModel", "ondatarecieved-" + key);
                                                // The meta is attached to the ProjectData, so a
                                                // single delivered object carries both halves of the
                                                // project.
                                                projectData.projectMeta = projectMeta;
                                                onDataReceivedListener.onDataReceived(projectData);
                                            } else {
                                                onDataReceivedListener.onDataReceived(null);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            onDataReceivedListener.onDataReceived(null);
                                        }
                                    });
                                }

                                onDataReceivedListener.onDataReceived(null);
                            }
                        });
                    }
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }
        });
    }

    /**
     * Tracked, live variant. Each key goes through getProject(ACTIVITY_ID, ...), so every project
     * and meta listener is registered under ACTIVITY_ID. The listener receives each project
     * separately, and receives it again on every later change to that project or its meta. A null
     * key list is reported as a single null.
     */
    public static void getProjectList(String ACTIVITY_ID, String userId, OnDataReceivedListener onDataReceivedListener) {
        // Get project-list from user node
        UserModel.getProjectList(ACTIVITY_ID, userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    ArrayList<String> keys = (ArrayList<String>) object;
                    for (String key : keys) {
                        // A plain forwarder: whatever getProject delivers, whether a joined
                        // ProjectData or null, goes unchanged to the caller's listener.
                        getProject(ACTIVITY_ID, key, new OnDataReceivedListener() {
                            @Override
                            public void onDataReceived(Object object) {
                                onDataReceivedListener.onDataReceived(object);
                            }
                        });
                    }
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }
        });
    }

    /**
     * Attaches a live child listener on the user's project list, users/<userId>/projects. The
     * returned listener is what must be passed back for removal.
     */
    public static ChildEventListener getProjectListV2(String userId, ChildEventListenerAdapter onDataReceivedListener) {

        // addChildEventListener returns the same listener object it was given, which is why the
        // result can be handed straight back to the caller for later removal.
        return UserModel.getDbReference().child(userId).child("projects").addChildEventListener(onDataReceivedListener);

    }

    /**
     * For each invite key, attaches a live value listener on that project's meta and reports every
     * meta change as an onChildAdded. Removals are forwarded unchanged, and the removed invite's
     * meta listener goes with it.
     */
    public static ChildEventListener getProjectInvitesV2(String userId, ChildEventListenerAdapter onDataReceivedListener) {
        // The caller's adapter is not registered directly. It only receives what this wrapper
        // forwards: meta values reported as additions, and removals.
        return UserModel.getProjectInvitesV2(userId, new ChildEventListenerAdapter() {
            // Maps each invite key to the meta listener attached for it, so that onChildRemoved
            // can detach exactly that listener. The map is owned by this single wrapper instance.
            private final HashMap<String, ValueEventListener> metaListeners = new HashMap<>();

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                super.onChildAdded(dataSnapshot, previousChildKey);
                String key = dataSnapshot.getKey();
                // addValueEventListener returns the listener it was given, so the map stores the
                // very object that removeEventListener will later need.
                metaListeners.put(key, getMetaDbReference().child(key).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each meta change, including the first value, reaches the caller as
                        // onChildAdded, so the same project can arrive several times. The second
                        // argument is the project's own key.
                        onDataReceivedListener.onChildAdded(dataSnapshot, dataSnapshot.getKey());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }


                }));
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                super.onChildRemoved(dataSnapshot);
                // remove returns null when no meta listener was stored for that key, and in that
                // case the detach step is skipped.
                ValueEventListener meta = metaListeners.remove(dataSnapshot.getKey());
                if (meta != null) {
                    getMetaDbReference().child(dataSnapshot.getKey()).removeEventListener(meta);
                }
                // Forwarded only after the detach, so no meta change for this key reaches the
                // caller once the removal has been reported.
                onDataReceivedListener.onChildRemoved(dataSnapshot);
            }
        });


    }

    /**
     * Reads the invite keys once, then attaches a live listener on each invited project record
     * and, through that record, on its meta. Later changes keep being delivered. Invites that
     * arrive after the key list was read are not picked up, because the key list is not listened
     * to.
     */
    public static void getProjectInvites(String userId, OnDataReceivedListener onDataReceivedListener) {
        UserModel.getProjectInvites(userId, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                if (object != null) {
                    ArrayList<String> keys = (ArrayList<String>) object;
                    Log.i("ProjectsModel", "projectMeta Invites-" + keys.toString());
                    for (String key : keys) {
                        Log.i("ProjectsModel", "projectMeta Invites-" + key);
                        // No reference to this listener is kept outside it, so this method gives
                        // no way to remove it afterwards.
                        getDbReference().child(key).addValueEventListener(new CustomValueEventListener() {
                            // The meta listener of the last project data, which the next replaces.
                            private ValueEventListener metaListener;

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // First create the project data object from the snapshot
                                final ProjectData projectData = dataSnapshot.getValue(ProjectData.class);
                                // The previous meta listener is detached before a new one is
                                // attached. That keeps at most one meta listener per project
                                // listener, so each meta change is delivered once rather than once
                                // for every past project change.
                                if (metaListener != null) {
                                    getMetaDbReference().child(key).removeEventListener(metaListener);
                                }

                                // fetch meta information of projects by making a second query
                                if (projectData != null) {
                                    Log.i("ProjectsModel", "projectMeta Invites-" + projectData.toString());
                                    // The value of addValueEventListener is the listener itself.
                                    // It is kept so the next project change can detach it.
                                    metaListener = getMetaDbReference().child(key).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                                            if (projectMeta != null) {
                                                Log.i("ProjectsModel", "Invites-" + projectMeta.toString());
                                                projectData.projectMeta = projectMeta;
                                                onDataReceivedListener.onDataReceived(projectData);
                                            } else {
                                                onDataReceivedListener.onDataReceived(null);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            onDataReceivedListener.onDataReceived(null);
                                        }
                                    });
                                }

                                onDataReceivedListener.onDataReceived(null);
                            }
                        });
                    }
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }
        });
    }

    /**
     * Works like getProjectInvites, but it is driven by the live invite child listener instead of
     * a one-time key list. Projects invited after the call are therefore joined too, each with its
     * own project and meta listener.
     */
    public static void getProjectInvitesLive(String userId, OnDataReceivedListener onDataReceivedListener) {

        UserModel.getProjectInvitesV2(userId, new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                super.onChildAdded(dataSnapshot, previousChildKey);
                // Declared final because the anonymous listeners below capture it to address both
                // the project node and the meta node.
                final String key = dataSnapshot.getKey();

                getDbReference().child(key).addValueEventListener(new CustomValueEventListener() {
                    // The meta listener of the last project data, which the next replaces.
                    private ValueEventListener metaListener;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // First create the project data object from the snapshot
                        final ProjectData projectData = dataSnapshot.getValue(ProjectData.class);
                        if (metaListener != null) {
                            getMetaDbReference().child(key).removeEventListener(metaListener);
                        }

                        // fetch meta information of projects by making a second query
                        if (projectData != null) {
                            Log.i("ProjectsModel", "projectMeta Invites-" + projectData.toString());
                            metaListener = getMetaDbReference().child(key).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                                    if (projectMeta != null) {
                                        Log.i("ProjectsModel", "Invites-" + projectMeta.toString());
                                        projectData.projectMeta = projectMeta;
                                        onDataReceivedListener.onDataReceived(projectData);
                                    } else {
                                        onDataReceivedListener.onDataReceived(null);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    onDataReceivedListener.onDataReceived(null);
                                }
                            });
                        }

                        onDataReceivedListener.onDataReceived(null);
                    }
                });
            }


        });
    }

    public static void getOwnedProjectList(String userId, final OnDataReceivedListener onDataReceivedListener) {

        // Queries the meta node for records whose owner child equals userId and reads the result
        // once. On a match the snapshot is a map from project key to meta record.
        getMetaDbReference().orderByChild("owner").equalTo(userId).addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Logs the raw value. A result with no matches gives a null value here, and then
                // nothing is delivered.
                Log.i(TAG, String.valueOf(dataSnapshot.getValue()));


                // The anonymous subclass captures the full generic type HashMap<String,
                // ProjectMeta>. Without it, getValue could not deserialise the key-to-meta map
                // into ProjectMeta values.
                GenericTypeIndicator<HashMap<String, ProjectMeta>> t = new GenericTypeIndicator<HashMap<String, ProjectMeta>>() {
                };


                ArrayList<ProjectMeta> projectMetas = new ArrayList<ProjectMeta>();

                HashMap<String, ProjectMeta> map = dataSnapshot.getValue(t);
                if (map == null) {
                    return;
                }
                Log.i(TAG, dataSnapshot.getValue().toString());
                Log.i(TAG + " dataa---", new Gson().toJson(map));
                // A raw Iterator over a HashMap, so the list follows the HashMap's iteration order
                // and not the query's ordering.
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry keyVal = (Map.Entry) iterator.next();
                    System.out.println(keyVal.getKey() + " = " + keyVal.getValue());
                    // This removes the entry from the local map only. The database is unaffected,
                    // and the value is still reachable through keyVal below.
                    iterator.remove();
                    ProjectMeta projectMeta = (ProjectMeta) keyVal.getValue();
                    System.out.println("projects dataaa---" + projectMeta);
                    projectMetas.add(projectMeta);
                    // Called inside the loop with the same list object, so each call sees it one
                    // entry longer. For example, three owned projects give three calls, with sizes
                    // 1, 2 and 3.
                    onDataReceivedListener.onDataReceived(projectMetas);

                }
            }
        });
    }

    /**
     * Issues separate, independent writes, so some can apply while others fail. On accept it sets
     * users/<userId> to true under the project and keeps the project synced. In every case it then
     * deletes the invited entry and lets UserModel update the user's side.
     */
    public static void respondToInvite(String userId, String projectKey, boolean response) {

        // If user has ACCEPTED the invite we do the following
        if (response == true) {
            // First we add him as to the authorised users node in projects node
            getDbReference().child(projectKey).child("users").child(userId).setValue(true);

            // Keeps the newly joined project cached and synchronised even without an active
            // listener.
            getDbReference().child(projectKey).keepSynced(true);

        }
        // In any case we remove him from the invitation node
        getDbReference().child(projectKey).child("invited").child(userId).removeValue();

        // Then update the user node
        UserModel.respondToProjectInvite(userId, projectKey, response);

    }

    /**
     * Sends every change in one updateChildren call at the root, which the database applies
     * atomically: either all paths are written or none are. For example, accepting project p for
     * user u sets projects/p/users/u and users/u/projects/p to true and deletes
     * projects/p/invited/u and users/u/invites/p. Declining performs only the two deletes.
     */
    public static Task<Void> respondToInviteV2(String userId, String projectKey, boolean response) {
        Log.i(TAG, "respondToInviteV2 : " + userId + ", " + projectKey);

        Map localHashMap = new HashMap();
        if (response) {
            localHashMap.put("projects/" + projectKey + "/users/" + userId, true);
            localHashMap.put("users/" + userId + "/projects/" + projectKey, true);
        }
        // The raw Map accepts null values, and updateChildren treats a null value as a delete of
        // that path.
        localHashMap.put("projects/" + projectKey + "/invited/" + userId, null);
        localHashMap.put("users/" + userId + "/invites/" + projectKey, null);
        Log.i(TAG, localHashMap.toString());
        return FirebaseDatabase.getInstance().getReference().updateChildren(localHashMap);


    }

    /**
     * Deletes the single path users/<userId>/projects/<projectKey> through updateChildren. The
     * returned Task completes when the server has applied the change.
     */
    public static Task<Void> leaveProject(String userId, String projectKey) {
        Map localHashMap = new HashMap();
        localHashMap.put("users/" + userId + "/projects/" + projectKey, null);
        Log.i(TAG, localHashMap.toString());

        return FirebaseDatabase.getInstance().getReference().updateChildren(localHashMap);
    }

    /**
     * Requires project.projectMeta to be set, because its id selects the node. ProjectData objects
     * produced by the join methods above have it set. Each member added, changed or removed
     * reaches the adapter as its own child event.
     */
    public static void getProjectMembersLive(String ACTIVITY_ID, ProjectData project, ChildEventListenerAdapter listener) {
        DatabaseReference dbRef = getDbReference().child(project.projectMeta.id).child("users");
        dbRef.addChildEventListener(listener);
        // The reference and listener pair is tracked after being attached, so the tracker holds
        // exactly what removeEventListener needs for this ACTIVITY_ID.
        FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, dbRef, listener);
    }

    /**
     * The membership listener is live and tracked. Each change starts a fresh profile lookup for
     * every member into a new local list, which is delivered as it grows, and a cancelled profile
     * read delivers null.
     */
    public static void getProjectMembers(String ACTIVITY_ID, final ProjectData project, final OnDataReceivedListener onDataReceivedListener) {
        DatabaseReference dbRef = getDbReference().child(project.projectMeta.id).child("users");
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Converts the users snapshot into the member ids that the loop below looks up
                    // one by one.
                    ArrayList<String> list = project.usersAsArrayList(dataSnapshot);
                    // A new list is created for each membership change, so a delivered list only
                    // holds profiles fetched for the snapshot that triggered it.
                    final ArrayList<Profile> profiles = new ArrayList<Profile>();
                    Log.i("SearchPeopleFragment", "list of users : " + list.toString());
                    for (String userId : list) {
                        Log.i("SearchPeopleFragment", "user id " + userId);
                        ProfileModel.getOnce(userId, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Profile profile = dataSnapshot.getValue(Profile.class);
                                if (profile != null) {
                                    // The profile id is taken from the snapshot key, so callers
                                    // can tell members apart by id.
                                    profile.id = dataSnapshot.getKey();
                                    Log.i("SearchPeopleFragment", profile.toString());
                                    profiles.add(profile);
                                    // Delivered after every add, in the order the lookups return.
                                    // With three members the listener sees the same list holding
                                    // 1, then 2, then 3 profiles. A member with no profile adds
                                    // nothing and triggers no call.
                                    onDataReceivedListener.onDataReceived(profiles);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                onDataReceivedListener.onDataReceived(null);
                            }
                        });


                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        dbRef.addValueEventListener(valueEventListener);
        FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, dbRef, valueEventListener);
    }

    /**
     * One-shot variant. It reads the member ids once and delivers each Profile as its own call
     * instead of a growing list. A cancelled profile read delivers null.
     */
    public static void getProjectMembers(final ProjectData projectData, final OnDataReceivedListener onDataReceivedListener) {
        Log.i("SearchPeopleFragment", "getMembers() " + projectData.toString());

        // Requires projectData.projectMeta to be set, because its id selects the users node.
        getDbReference().child(projectData.projectMeta.id).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    ArrayList<String> list = projectData.usersAsArrayList(dataSnapshot);
                    Log.i("SearchPeopleFragment", "list of users : " + list.toString());
                    for (String userId : list) {
                        Log.i("SearchPeopleFragment", "user id " + userId);
                        ProfileModel.get(userId, new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Profile profile = dataSnapshot.getValue(Profile.class);
                                if (profile != null) {
                                    profile.id = dataSnapshot.getKey();
                                    Log.i("SearchPeopleFragment", profile.toString());
                                    onDataReceivedListener.onDataReceived(profile);
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                onDataReceivedListener.onDataReceived(null);
                            }
                        });


                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Live and untracked: the listener receives the joined ProjectData on every change, and null
     * if the project or its meta is missing or a read is cancelled. Each project change replaces
     * the meta listener of the one before.
     */
    public static void getProject(String projectId, final OnDataReceivedListener onDataReceivedListener) {
        getDbReference().child(projectId).addValueEventListener(new ValueEventListener() {
            // The meta listener of the last project data, which the next replaces.
            private ValueEventListener metaListener;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // First create the project data object from the snapshot
                final ProjectData projectData = dataSnapshot.getValue(ProjectData.class);
                // The detach runs on every project change, including one where the record is now
                // missing. That way a deleted project stops forwarding meta updates, and no
                // replacement meta listener is attached.
                if (metaListener != null) {
                    getMetaDbReference().child(projectId).removeEventListener(metaListener);
                }

                // fetch meta information of projects by making a second query

                if (projectData != null) {
                    metaListener = getMetaDbReference().child(projectId).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                            if (projectMeta != null) {
                                // The same projectData object is mutated and delivered again on
                                // each meta change until the next project change replaces it.
                                projectData.projectMeta = projectMeta;
                                onDataReceivedListener.onDataReceived(projectData);
                            } else {
                                onDataReceivedListener.onDataReceived(null);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            onDataReceivedListener.onDataReceived(null);
                        }
                    });
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onDataReceivedListener.onDataReceived(null);
            }
        });

    }

    /**
     * Same join as the untracked getProject, but both the project listener and each meta listener
     * are registered under ACTIVITY_ID so they can be removed later. Each project change replaces
     * the meta listener of the one before.
     */
    public static void getProject(String ACTIVITY_ID, final String projectId, final OnDataReceivedListener onDataReceivedListener) {
        // Holds the project reference in a variable so the same reference can be used both to
        // attach the listener and to register it with the tracker.
        DatabaseReference projectRef = ProjectsModel.getDbReference().child(projectId);
        ValueEventListener valueEventListener;
        valueEventListener = new ValueEventListener() {
            // The meta listener of the last project data, which the next replaces.
            private ValueEventListener metaListener;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // First create the project data object from the snapshot
                final ProjectData projectData = dataSnapshot.getValue(ProjectData.class);
                if (metaListener != null) {
                    // The earlier meta listener is detached before a new one is attached, so only
                    // one meta listener per project listener delivers changes.
                    ProjectsModel.getMetaDbReference().child(projectId).removeEventListener(metaListener);
                }

                // fetch meta information of projects by making a second query

                if (projectData != null) {
                    // The meta reference is kept in a variable so the same reference is used to
                    // attach the listener and to register it with the tracker.
                    DatabaseReference meta = ProjectsModel.getMetaDbReference().child(projectId);
                    metaListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                            if (projectMeta != null) {
                                projectData.projectMeta = projectMeta;
                                onDataReceivedListener.onDataReceived(projectData);
                            } else {
                                onDataReceivedListener.onDataReceived(null);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            onDataReceivedListener.onDataReceived(null);
                        }
                    };
                    meta.addValueEventListener(metaListener);
                    FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, meta, metaListener);
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onDataReceivedListener.onDataReceived(null);
            }
        };
        // Attach first, then track, so the tracker holds the exact reference and listener pair
        // that was registered.
        projectRef.addValueEventListener(valueEventListener);
        FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, projectRef, valueEventListener);

    }

    /**
     * Live, tracked read of the meta record alone. The listener receives the ProjectMeta on every
     * change, and null when the record is missing or the read is cancelled.
     */
    public static void getProjectMeta(String ACTIVITY_ID, String projectId, final OnDataReceivedListener onDataReceivedListener) {
        DatabaseReference projectRef = ProjectsModel.getMetaDbReference().child(projectId);
        ValueEventListener valueEventListener;
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Create the project meta object from the snapshot
                ProjectMeta projectMeta = dataSnapshot.getValue(ProjectMeta.class);

                if (projectMeta != null) {
                    onDataReceivedListener.onDataReceived(projectMeta);
                } else {
                    onDataReceivedListener.onDataReceived(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onDataReceivedListener.onDataReceived(null);
            }
        };
        projectRef.addValueEventListener(valueEventListener);
        FirebaseListenerTracker.addListenerToMap(ACTIVITY_ID, projectRef, valueEventListener);
    }

    /**
     * Writing null deletes the node. This call removes only the meta record under the meta root,
     * and the projects record and the user links are not touched here.
     */
    public static Task deleteProject(String projectId) {
        return ProjectsModel.getMetaDbReference().child(projectId).setValue(null);
    }

    public static Task<Void> updateProjectMeta(ProjectMeta projectMeta) {

        return null;
    }

    /**
     * removeValue deletes projects/<projectId>/users/<userId> only. The user's own project list
     * under the users node is not changed by this call.
     */
    public static Task removeUserFromProject(String projectId, String userId) {
        return getDbReference().child(projectId).child("users").child(userId).removeValue();
    }


}
