/*
 * Chat room record holding member ids in users, last-message data and timestamps. The room id
 * encodes its kind: a group id has "group" after the first colon, while a private id carries two
 * user ids after it, which getCounterPartUserId splits apart. lastUpdated serves both as a request
 * for server time on write and as a holder for a "date" value read back, so the order of get and
 * set calls matters.
 */
package com.zenneno.app.model;

import android.util.Log;

import com.zenneno.app.util.CustomDateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Room extends Model {
    public String createdBy;
    public String name;
    public String projectId;
    public int unreadCount;
    /**
     * Used as a set of member ids; the add methods write true as each value.
     */
    public HashMap<String, Boolean> users;
    public String type;

    public static final
    @Exclude
    String ROOM_TYPE_GROUP = "group";
    public String lastMsg;

    public static final
    @Exclude
    String ROOM_TYPE_PRIVATE = "private";
    public String roomAvatarThumb;
    public Map<String, String> lastUpdated;
    public Map<String, String> lastUpdatedAt;

    public long lastUpdatedAtLong;

    public Room() {
    }

    public void addUserToRoom(String userId) {
        if (users == null) {
            users = new HashMap<>();
        }
        users.put(userId, true);
    }

    /**
     * Adds ids on top of any already present; a duplicate id just rewrites the same key.
     */
    public void addUserListToRoom(List<String> userIdList) {
        if (users == null) {
            users = new HashMap<>();
        }
        for (String userId : userIdList) {
            users.put(userId, true);
        }
    }


    /**
     * Each call replaces lastUpdated with ServerValue.TIMESTAMP, which the database turns into
     * server time on write, discarding any "date" stored by setLastUpdated.
     */
    public Map<String, String> getLastUpdated() {
        lastUpdated = ServerValue.TIMESTAMP;
        return lastUpdated;
    }

    /**
     * Stores the millis as a string under "date"; for example 1500 becomes {"date":"1500"}, which
     * getLastUpdatedLong parses back to 1500.
     */
    public void setLastUpdated(long createdAt) {
        if (lastUpdated == null) {
            lastUpdated = new HashMap<>();
        }
        lastUpdated.put("date", createdAt + "");
    }

    @Exclude
    public long getLastUpdatedLong() {
        return Long.parseLong(lastUpdated.get("date"));
    }

    /**
     * Needs a signed-in user and, for private rooms, at least three colon-separated parts.
     * Example: id "r:a:b" returns b when the current user is a, and a for any other user;
     * "p1:group" returns "".
     */
    @Exclude
    public String getCounterPartUserId() {
        String chatRoomIdSplit[] = id.split(":");
        if (!chatRoomIdSplit[1].equals("group")) {
            if (chatRoomIdSplit[1].equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                return chatRoomIdSplit[2];
            } else {
                return chatRoomIdSplit[1];
            }
        }
        return "";
    }

    /**
     * Returns the first id in users other than the current user, or null if there is none; HashMap
     * order decides which one when several qualify.
     */
    @Exclude
    public String getCounterPartUserIdOld() {
        Iterator iterator = users.entrySet().iterator();
        Log.i("Room", "userIds -- " + users.toString());
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String roomUserId = (String) entry.getKey();
            Log.i("Room", "room user -- " + roomUserId);
            if (!roomUserId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                return roomUserId;
            }
        }
        return null;
    }

    @Exclude
    public String getLastUpdatedRelativeTime() {
        return CustomDateUtil.getRelativeTime(lastUpdatedAtLong);
    }
}
