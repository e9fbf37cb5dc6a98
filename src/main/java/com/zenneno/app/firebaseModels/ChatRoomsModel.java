/*
 * Reads and writes chat-room records in the Firebase Realtime Database under the "rooms-meta"
 * node, and links each room to its project by setting a true flag under that project's "rooms"
 * child. Group rooms get one fixed id per project and are written without checking for an existing
 * record. Private rooms get an id built from the project and both user ids, and a one-time lookup
 * in the project's rooms decides whether to create the room or fetch it. Results come back
 * asynchronously through OnDataReceivedListener, with null standing for a failed write, a
 * cancelled read or a missing record.
 */
package com.zenneno.app.firebaseModels;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.zenneno.app.CrafterApplication;
import com.zenneno.app.model.Model;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.Room;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class ChatRoomsModel extends Model {
    /**
     * Display name given to every group room built by createGroupRoom.
     */
    private static final String TAG_GROUP_CONVERSATION_TITLE = "Team Conversation";
    private static final String TAG = ChatRoomsModel.class.getSimpleName();





    /**
     * Root of all room records: each room lives at rooms-meta/<room id>, so insert, the add-user
     * methods and the fetches all address the same child key.
     */
    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference().child("rooms-meta");
    }

    /**
     * Replaces the whole record at the room's id with setValue, so any fields already stored there
     * are overwritten; room.id must be set before the call because it is the key.
     */
    public static void insert(Room chatroom) {
        getDbReference().child(chatroom.id).setValue(chatroom);
    }

    /**
     * Returns the room id at once, before either write finishes. The listener, which may be null,
     * later gets the Room once the project link is written, or null if that write fails.
     */
    public static String createGroupRoom(final ProjectData projectData, final OnDataReceivedListener listener) {
        final Room  finalRoom;

        // creating the chat-room
        finalRoom = new Room();
        finalRoom.name = TAG_GROUP_CONVERSATION_TITLE;
        finalRoom.type = "group";
        finalRoom.users = projectData.users;
        finalRoom.createdBy = projectData.projectMeta.owner;
        finalRoom.projectId = projectData.id;
        // the group room id is derived from the project id, so each project has a single group room
        finalRoom.id = projectData.id + ":group";

        //saving the group room
        Log.i(TAG, finalRoom.toMapV2().toString());

        // This write is not awaited; only the project-link write below reports to the listener.
        // For project "p7" it overwrites rooms-meta/p7:group on every call.
        getDbReference().child(finalRoom.id).setValue(finalRoom);


        //saving the reference under the project
        ProjectsModel.getDbReference().child(projectData.id).child("rooms").child(finalRoom.id).setValue(true)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (listener != null) {
                                listener.onDataReceived(finalRoom);
                            }
                        } else {
                            FirebaseCrash.log("Failed to create Group room " + finalRoom.id);
                            if (listener != null) {
                                listener.onDataReceived(null);
                            }
                        }

                    }
                });
        return finalRoom.id;
    }

    public static void checkIfTheRoomExistsAlready(String userId1,String userId2){

    }

    /**
     * Sets a single true flag at rooms-meta/<roomId>/users/<userId> and leaves the user's own room
     * list untouched, unlike addUserToRoomV2.
     */
    public static Task addUserToRoom(String roomId, String userId) {

        return getDbReference().child(roomId).child("users").child(userId).setValue(true);
    }


    /**
     * Writes both sides of the membership in one multi-path updateChildren call from the database
     * root, so both flags are applied together or not at all. For room "p7:group" and user "u1" it
     * sets rooms-meta/p7:group/users/u1 and users/u1/rooms/p7:group to true.
     */
    public static Task addUserToRoomV2(String roomId, String userId) {
        Map<String,Object> map = new HashMap<>();

        map.put("rooms-meta/"+roomId + "/users/"+userId, true);
        map.put("users/"+userId + "/rooms/"+roomId, true);

        Log.i(TAG, map.toString());

        return FirebaseDatabase.getInstance().getReference().updateChildren(map);
    }


    /**
     * Sets room.id on the caller's Room object. The listener then gets that same object if the
     * room is new, the stored copy if it already exists, or null on cancellation or a failed link
     * write. room.projectId must be set beforehand, because it is part of both the id and the
     * lookup path.
     */
    public static void createPrivateRoom(final Room room, String userId1, String userId2, final OnDataReceivedListener listener) {
        Log.i("ChatRoomsModel", "createPrivateRoom()");

        // Putting the greater id first makes the key independent of argument order: for project
        // "p1" and users "bob" and "amy", either order yields "p1:bob:amy", so the same pair
        // always maps to one room.
        if (userId1.compareTo(userId2) > 0) {
            //userId1 > userId2
            room.id = room.projectId + ":" + userId1 + ":" + userId2;
        } else {
            room.id = room.projectId + ":" + userId2 + ":" + userId1;
        }

        // Existence is judged from the project's rooms list, not from rooms-meta.
        // orderByKey().equalTo() limits the one-time read to that single key.
        ProjectsModel.getDbReference().child(room.projectId).child("rooms").orderByKey().equalTo(room.id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no key matched. The room record is then written with insert
                // before the project link, and the listener fires only when the link write
                // completes.
                if (dataSnapshot.getValue() == null) {
                    Log.i("ChatRoomsModel", "createPrivateRoom() == null"
                    );
                    //room does not exist.. create a new room

                    insert(room);

                    //adding the room id to the project's rooms
                    ProjectsModel.getDbReference().child(room.projectId).child("rooms").child(room.id).setValue(true)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        listener.onDataReceived(room);
                                    } else {
                                        task.getException().printStackTrace();
                                        listener.onDataReceived(null);
                                    }
                                }
                            });
                } else {
                    Log.i("ChatRoomsModel", "createPrivateRoom() not null");
                    //room Already exists. Fetch from db and return
                    getDbReference().child(room.id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.i("ChatRoomsModel", "createPrivateRoom() ");
                            // This local shadows the outer room, so the listener receives the
                            // stored version rather than the caller's object; it is null if
                            // rooms-meta has no record for an id the project lists.
                            Room room = dataSnapshot.getValue(Room.class);
                            listener.onDataReceived(room);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            listener.onDataReceived(null);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //failed to load data
                listener.onDataReceived(null);
            }
        });
    }

    /**
     * Reads rooms-meta/<roomId> once. A missing or unconvertible record and a cancelled read are
     * both reported to the listener as null, logged to Firebase Crash and shown as a short toast.
     */
    public static void getRoomDataOnce(final String roomId, final OnDataReceivedListener listener) {
        getDbReference().child(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {
                Room room = dataSnapShot.getValue(Room.class);
                if(room != null) {
                    listener.onDataReceived(room);
                }else{
                    listener.onDataReceived(null);
                    FirebaseCrash.log("ChatRoomsModel: getRoomDataOnce: "+roomId +": failed to get data");
                    Toast.makeText(CrafterApplication.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onDataReceived(null);
                FirebaseCrash.log("ChatRoomsModel: getRoomDataOnce: "+roomId +": cancelled to get data");
                Toast.makeText(CrafterApplication.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void getChatRooms(String projectId) {

    }





}
