/*
 * Holds a project's membership as database-mapped id maps. Beside them it keeps @Exclude lists of
 * full profiles, plus meta and rooms, that live only in memory. The put and add methods create
 * each map on first use and store ids in the maps while the profile lists hold the objects.
 * usersAsArrayList instead replaces users from a database snapshot. projectSubMsg reads both users
 * and projectMeta, so projectMeta must be set before it is called whenever users is non-null.
 */
package com.zenneno.app.model;

import com.zenneno.app.util.CustomDateUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectData extends Model {

    /**
     * Used as a set of member ids; every value written here by this class is true.
     */
    public HashMap<String, Boolean> users;

    public HashMap<String, Boolean> rooms;
    /**
     * Invited ids are the keys; putInvitedUserProfileList stores an empty string as each value.
     */
    public HashMap<String, String> invited;

    @Exclude
    public ArrayList<Profile> members;
    @Exclude
    public ArrayList<Profile> invitedUsers;
    @Exclude
    public ProjectMeta projectMeta;
    @Exclude
    public ArrayList<Room> roomsList;

    public ProjectData() {
    }

    public static ProjectData newInstance(String json) {
        return new Gson().fromJson(json, ProjectData.class);
    }

    /**
     * Adds every profile id to users without removing ids already there, while members becomes the
     * given list itself.
     */
    public void putUserProfileList(ArrayList<Profile> members) {
        if (users == null) {
            users = new HashMap<>();
        }

        this.members = members;

        for (Profile user : members) {
            users.put(user.id, true);
        }
    }

    public void putInvitedUserProfileList(ArrayList<Profile> invitedUsers) {
        if (invited == null) {
            invited = new HashMap<>();
        }
        this.invitedUsers = invitedUsers;
        for (Profile user : invitedUsers) {
            invited.put(user.id, "");
        }
    }

    public void addMember(Profile profile) {
        if (users == null) {
            users = new HashMap<>();
        }
        users.put(profile.id, true);

        if (members == null) {
            members = new ArrayList<>();
        }
        members.add(profile);
    }

    /**
     * Updates only the id map; members is left unchanged, unlike addMember.
     */
    public void addUser(String userId) {
        if (users == null) {
            users = new HashMap<>();
        }
        users.put(userId, true);
    }

    public void addroom(String roomId) {
        if (rooms == null) {
            rooms = new HashMap<>();
        }
        rooms.put(roomId, true);
    }

    /**
     * Overwrites users wholesale with the snapshot's map, so ids added locally before the call are
     * lost.
     */
    public ArrayList<String> usersAsArrayList(DataSnapshot usersSnapshot) {
        users = usersSnapshot.getValue(new GenericTypeIndicator<HashMap<String, Boolean>>() {
        });
        return mapToArray(users);
    }

    public String projectSubMsg() {
        String projectSubMsg = "";

        if (users != null) {
            String memCount = "" + users.size();
            if (users.size() == 1) {
                projectSubMsg += memCount + " member, ";
            } else {
                projectSubMsg += memCount + " members, ";
            }

            // Example: 3 users and 1 day left give "3 members, 1 day left"; a negative count gives
            // "expired" followed by the relative time of toDate.
            int daysLeft = projectMeta.getDaysLeftInt();
            if (daysLeft < 0) {
                projectSubMsg += "expired " + CustomDateUtil.getRelativeTime(projectMeta.toDate);
            } else if (daysLeft == 0) {
                projectSubMsg += "expires today";
            } else if (daysLeft == 1) {
                projectSubMsg += daysLeft + " day left";
            } else {
                projectSubMsg += daysLeft + " days left";
            }
        }
        return projectSubMsg;
    }

    @Exclude
    public String getGroupChatRoomId() {
        // Example: id "p1" gives "p1:group", the form Room.getCounterPartUserId treats as a group
        // room and answers with "".
        return id + ":" + "group";
    }
}
