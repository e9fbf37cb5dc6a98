/*
 * Keeps a per-user record of pending push notifications in the Firebase Realtime Database under
 * push-notifications/<uid>. The record has a chats branch keyed by room id and an others branch
 * keyed by the incoming data's id. Incoming data maps are filtered by their type field and written
 * as PushNotificationChat or OtherNotification entries, and results reach callers through
 * OnDataReceivedListener callbacks once the asynchronous read or write finishes. The clear methods
 * read an entry, dismiss its notification through CrafterMessagingService by the stored
 * notificationId and delete the entry, then call clearSummaryNotification. A separate
 * SharedPreferences file maps room ids to numbers from 11 up, and the database paths expect a
 * signed-in FirebaseAuth user.
 */
package com.zenneno.app.firebaseModels;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenneno.app.ChatActivity;
import com.zenneno.app.CrafterApplication;
import com.zenneno.app.NotificationsFragmentV2;
import com.zenneno.app.model.Model;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only constants, static methods and static nested data classes, so it is used without
 * creating an instance even though it extends FirebaseModel.
 */
public class PushNotificationsHelper extends FirebaseModel {

    /**
     * Root node name; the children below it are the user's uid, then CHILD_CHATS or CHILD_OTHERS.
     */
    public static final String DB_PUSH_NOTIFICATIONS = "push-notifications";
    public static final String CHILD_CHATS = "chats";
    public static final String CHILD_OTHERS = "others";
    public final static String KEY_PROJECT_ID = "projectId";
    public final static String KEY_ROOM_ID = "roomId";
    public static final String TYPE_PROJECT_INVITE = "project_invite";
    public static final String TYPE_PROJECT_INVITE_RESPONSE = "project_invite_response";
    public static final String TYPE_CHAT = "chat";
    /**
     * Name of the private preferences file read and written by getnextNumberFromPool and
     * isRoomExistsInPool.
     */
    public static final String CRAFTER_NUMBER_POOL = "CRAFTER_NUMBER_POOL.xml";
    public static final int GENERAL_NOTIFICATIONS = 0;
    public static final int CHAT_NOTIFICATIONS = 1;

    public static final String INTENT_KEY_NOTIFICATION_ID = "notificationId";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_MSG = "message";
    public static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_KEY_ID = "id";
    public static final String TRACKER_TAG = PushNotificationsHelper.class.getCanonicalName();


    /**
     * Every path in this class starts here, and each call builds a fresh reference from the
     * default FirebaseDatabase instance.
     */
    public static DatabaseReference getDbReference() {
        return FirebaseDatabase.getInstance().getReference().child(DB_PUSH_NOTIFICATIONS);
    }

    /**
     * Acts only on the five project-related type values; any other type returns without writing
     * and without calling callback. On a write, callback gets the stored notification if the write
     * succeeds, or null if it fails.
     */
    public static void addNotificationOther(Map<String, String> data, String title, String message, OnDataReceivedListener callback){

        final String type = data.get("type");
        if(type.equals(TYPE_PROJECT_INVITE) ||
                type.equals(TYPE_PROJECT_INVITE_RESPONSE) ||
                type.equals("user_left_from_project") ||
                type.equals("user_remove_from_project") ||
                type.equals("project_deleted")){

            final String projectID = data.get("projectId");
            final OtherNotification newNotification = new OtherNotification();

            final String id = String.valueOf(new Date().getTime());
            String notificationId = id.substring(id.length()-5);

            // data's id must parse as an int because it becomes the Android notification id; a
            // missing or non-numeric id throws here, before anything is written.
            newNotification.notificationId = Integer.parseInt(data.get("id"));
            newNotification.title = title;
            newNotification.message = message;
            newNotification.type = type;
            newNotification.otherId = projectID;
            newNotification.privateFeedId = data.get("id");
            newNotification.id = data.get("id");
            // The notifications screen is told about the project event before the write starts, so
            // it hears of it even if the write later fails.
            NotificationsFragmentV2.generateEvents(type,projectID);
            Log.i(TRACKER_TAG,newNotification.toString());

            // Keying by data's id means a repeated id overwrites the earlier entry instead of
            // adding a second one.
            DatabaseReference push =  getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(CHILD_OTHERS).child(newNotification.id);
            push.setValue(newNotification).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    callback.onDataReceived(newNotification);
                } else {
                    callback.onDataReceived(null);
                }
                }
            });
        }
    }

    /**
     * Records a chat message unless its room is ChatActivity.ACTIVE_ROOM; for that room, and for
     * non-chat types, nothing is written and callback is never called. Otherwise it reads the room
     * entry once, creates or completes it, appends msg as a new line, refreshes createdAt, and
     * hands callback the entry with the new line included.
     */
    public static void addNotificationChat(final Map data, final String name, final String msg, final OnDataReceivedListener callback){

        final String type = (String)data.get("type");
        if(type.equals(TYPE_CHAT)){
            final String roomId = (String) data.get("roomId");
            if (!data.get("roomId").equals(ChatActivity.ACTIVE_ROOM)) {
                getDbReference()
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(CHILD_CHATS)
                        .child(roomId).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A room with no node in the database deserialises to null, which
                                // selects the branch that builds a new entry.
                                PushNotificationChat chat = dataSnapshot.getValue(PushNotificationChat.class);
                                Log.i("PushNotifications","chat - "+dataSnapshot.getValue());
                                if (chat == null) {
                                    Log.i("PushNotifications","chat is null");
                                    chat = new PushNotificationChat();

                                    // notification id taken from the last five digits of the current time
                                    final String id = String.valueOf(new Date().getTime());
                                    String notificationId = id.substring(id.length()-5);
                                    // For a current time ending in ...00427 the substring is
                                    // "00427" and valueOf gives 427, so the id lies between 0 and
                                    // 99999.
                                    chat.notificationId = Integer.valueOf(notificationId);
                                    chat.roomid = roomId;
                                    chat.name = name;
                                    chat.projectId = (String)data.get("projectId");
                                    // setValue replaces the whole room node and is issued before
                                    // the line push below, so the new line lands under an entry
                                    // that already has its id, room and name.
                                    getDbReference()
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(CHILD_CHATS)
                                            .child(roomId).setValue(chat);
                                } else if(chat.name == null){
                                    // An entry without a name keeps its lines and gets the room's
                                    // id and name, so the next message finds it whole.
                                    chat.roomid = roomId;
                                    chat.name = name;
                                    chat.projectId = (String)data.get("projectId");
                                    final String id = String.valueOf(new Date().getTime());
                                    String notificationId = id.substring(id.length()-5);
                                    chat.notificationId = Integer.valueOf(notificationId);
                                    getDbReference()
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(CHILD_CHATS)
                                            .child(roomId).setValue(chat);

                                }
                                // push() makes a time-ordered unique key on the client, so
                                // key.getKey() can be used at once for the local copy below.
                                DatabaseReference key = getDbReference()
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child(CHILD_CHATS)
                                        .child(roomId).child("lines").push();
                                key.setValue(msg);
                                // ServerValue.TIMESTAMP is replaced by the server's clock when the
                                // write is applied.
                                getDbReference()
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child(CHILD_CHATS)
                                        .child(roomId).child("createdAt").setValue(ServerValue.TIMESTAMP);

                                // chat came from the snapshot taken before the push, so it lacks
                                // the new line; a freshly built entry has no lines map at all. The
                                // line is added here to match what was written.
                                if(chat.lines == null) {
                                    Log.i("PushNotifications","new line - null");
                                    chat.lines = new HashMap<>();
                                }
                                chat.lines.put(key.getKey(), msg);
                                callback.onDataReceived(chat);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read writes nothing and reports null to callback.
                                callback.onDataReceived(null);
                            }
                        }
                );
            }
        }
    }

    public static void getChatNotifications(String userID, OnDataReceivedListener callback){

    }

    /**
     * callBack gets the user's notifications, or null for an empty node; a cancelled read produces
     * no call at all.
     */
    public static void getAllNotifications(String userID, final OnDataReceivedListener callBack){
        getDbReference()
                .child(userID).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The chats and others children fill AllNotifications' two maps, and a
                        // branch absent from the database leaves its field null.
                        AllNotifications allNotifications = dataSnapshot.getValue(AllNotifications.class);
                        callBack.onDataReceived(allNotifications);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );


    }
    /**
     * For chat-type data, merges chat.toMap() into the room node and appends msg under lines.
     * updateChildren replaces only the keys in that map, so other children of the room, such as
     * earlier lines, are kept.
     */
    public static void getChatNotification(Map data, String msg){

        final String type = (String)data.get("type");
        if(type.equals(TYPE_CHAT)) {
            final String roomId = (String) data.get("roomId");
            getDbReference()
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(CHILD_CHATS)
                    .child(roomId)
                    .addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    PushNotificationChat chat = dataSnapshot.getValue(PushNotificationChat.class);

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            }
                    );

            PushNotificationChat chat = new PushNotificationChat();
            // The room's stored notificationId becomes 0 through the merge below.
            chat.notificationId = 0;
            chat.roomid = roomId;
            getDbReference()
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(CHILD_CHATS)
                    .child(roomId)
                    .updateChildren(chat.toMap());
            getDbReference()
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(CHILD_CHATS)
                    .child(roomId).child("lines").push().setValue(msg);
        }
    }
    /**
     * keepSynced(true) keeps the user's whole notification subtree cached and synchronised on the
     * device, so later reads under it can be served locally.
     */
    public static void addChatNotification(Map data, String msg, OnCompleteListener listener){
        getDbReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid()).keepSynced(true);
        final String type = (String)data.get("type");
        if(type.equals(TYPE_CHAT)) {
            final String roomId = (String) data.get("roomId");
            // The read covers only the notificationId child. Only a room without one gets the new
            // id, the merge and the pushed line; if it already has an id, nothing is written and
            // listener is never called.
            getDbReference()
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(CHILD_CHATS)
                    .child(roomId)
                    .child("notificationId")
                    .addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    PushNotificationChat chat = new PushNotificationChat();
                                    chat.roomid = roomId;
                                    // getValue(Integer.class) yields null when the child is
                                    // absent, which is the only case that writes.
                                    Integer notificationId = dataSnapshot.getValue(Integer.class);
                                    if (notificationId == null) {
                                        final String id = String.valueOf(new Date().getTime());
                                        String notification = id.substring(id.length()-5);
                                        chat.notificationId = Integer.valueOf(notification);
                                        getDbReference()
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .child(CHILD_CHATS)
                                                .child(roomId).updateChildren(chat.toMap());
                                        getDbReference()
                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .child(CHILD_CHATS)
                                                .child(roomId).child("lines").push()
                                                .setValue(msg)
                                                .addOnCompleteListener(listener);

                                    }


                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            }
                    );


        }
    }

    /**
     * Dismisses the room's Android notification by its stored id, deletes the room entry, and once
     * the delete completes checks whether the summary can go too. A room with no entry, or a
     * cancelled read, changes nothing.
     */
    public static void clearChatNotifications(final String roomId){
        Log.i("PushNotificationHelper","clearChat "+roomId);
        getDbReference()
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(CHILD_CHATS)
                .child(roomId)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                PushNotificationChat chat = dataSnapshot.getValue(PushNotificationChat.class);
                                Log.i("PushNotificationHelper","onResponseReceived");
                                if (chat != null) {
                                    Log.i("PushNotificationHelper","chat not null");
                                    CrafterMessagingService.clearNotification(chat.notificationId);
                                    getDbReference()
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(CHILD_CHATS)
                                            .child(roomId).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Runs whether or not the delete succeeded, since
                                                    // task is not inspected.
                                                    PushNotificationsHelper.clearSummaryNotification();

                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }
                );


    }

    /**
     * Follows the same steps as clearChatNotifications for an entry under others, keyed by the id
     * string that addNotificationOther stored it under.
     */
    public static void clearOtherNotification(final String notificationId){
        Log.i("PushNotificationHelper","clear notifications" +notificationId);
        getDbReference()
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child(CHILD_OTHERS)
                .child(notificationId)
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                OtherNotification notification = dataSnapshot.getValue(OtherNotification.class);
                                Log.i("PushNotificationHelper","onResponseReceived");
                                if (notification != null) {
                                    Log.i("PushNotificationHelper","notification not null");
                                    CrafterMessagingService.clearNotification(notification.notificationId);
                                    getDbReference()
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(CHILD_OTHERS)
                                            .child(notificationId).setValue(null)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Log.i("PushNotificationHelper","notification cleared");
                                                    PushNotificationsHelper.clearSummaryNotification();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }
                );
    }

    /**
     * The summary notification is cleared only when chats and others together hold zero entries,
     * as they do when the user's node is empty.
     */
    public static void clearSummaryNotification(){
        // One read of the whole user node returns both branches together.
        getAllNotifications(FirebaseAuth.getInstance().getCurrentUser().getUid(),new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object object) {
                AllNotifications allNotifications = (AllNotifications)object;
                if(allNotifications != null) {
                    Log.i("CrafterMessaging","getAllNotifications -- data received ++ clear notifications");

                    // For example, 2 chats and no others branch give 2 + 0 = 2 and the summary
                    // stays; 0 chats and 0 others give 0 and it is cleared.
                    int validNotifications = allNotifications.chats != null ? allNotifications.chats.size() : 0;
                    validNotifications += ( allNotifications.others != null ? allNotifications.others.size() : 0);

                    if(validNotifications == 0) {
                        CrafterMessagingService.clearSummaryNotification();
                    }
                } else {
                    // An empty node: nothing is left.
                    CrafterMessagingService.clearSummaryNotification();
                }
            }
        });
    }

    // Returns the number stored for the room, or picks the first free number starting at 11.
    public static int getnextNumberFromPool(String roomId) {
        SharedPreferences sharedPreferences = CrafterApplication.getContext().getSharedPreferences(CRAFTER_NUMBER_POOL, Context.MODE_PRIVATE);
        // -1 marks a room with no number; assigned numbers start at 11, so they never equal it.
        int result = sharedPreferences.getInt(roomId,-1);
        if(result == -1){
            result = 11;
            // The smallest number from 11 up that no room holds is saved for roomId. For example,
            // stored values 12, 11 and 20 give 13.
            Map<String,?> allNumbers = sharedPreferences.getAll();
            // containsValue compares against the boxed Integer, which matches ints stored by
            // putInt. Each step rescans all stored values.
            while (allNumbers.containsValue(result)) {
                result += 1;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(roomId,result);
            // commit writes synchronously, so the number is saved before it is returned and a
            // later call for another room skips it.
            editor.commit();

        }
        return result;
    }

    /**
     * Returns the room's stored number, or -1 if none, without assigning one as
     * getnextNumberFromPool does.
     */
    public static int isRoomExistsInPool(String roomId) {
        SharedPreferences sharedPreferences = CrafterApplication.getContext().getSharedPreferences(CRAFTER_NUMBER_POOL, Context.MODE_PRIVATE);
        return  sharedPreferences.getInt(roomId,-1);
    }

    public static void addGeneralNotification(Map data){


    }


    /**
     * Shape of one room's entry under chats. Firebase maps public fields to child keys by name, so
     * these names must match the stored keys. lines maps push keys to message texts.
     */
    public static class PushNotificationChat extends Model {
        public String projectId;
        public String roomid;
        public String name;
        public HashMap<String,String> lines;
        public int notificationId;
    }

    /**
     * Shape of the whole user node as read by getAllNotifications.
     */
    public static class AllNotifications extends Model{
        public HashMap<String,PushNotificationChat> chats;
        public HashMap<String,OtherNotification> others;

    }

    /**
     * Shape of one entry under others; otherId holds the project id taken from the incoming data.
     */
    public static class OtherNotification extends Model {
        public String message;
        public String type;
        public String title;
        public int notificationId;
        public String otherId;
        public String privateFeedId;
    }

}
