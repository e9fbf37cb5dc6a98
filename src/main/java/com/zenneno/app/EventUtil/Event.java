/*
 * Integer event ids for EventBus.subscribe and fireEvent. The outer constants cover profile and
 * shared-item changes, and the nested classes group the chat, room, private-feed and project ids
 * in blocks of hundreds.
 */
package com.zenneno.app.EventUtil;

public class Event {
    public static final int PROFILE_UPDATED = 100;
    public static final int PROFILE_AVATAR_UPDATED = 101;


    public static final int SHARE_ITEM_CREATED = 200;
    public static final int SHARE_ITEM_EDITED = 201;
    public static final int SHARE_ITEM_DELETED = 202;

    /**
     * The nested classes only group constants under a name; they hold no state and nothing here
     * creates them.
     */
    public class Chat {
        public static final int MESSAGE_RECEIVED = 500;
        /**
         * Takes its value from Room.ROOM_DELETED, so it is 502.
         */
        public static final int MESSAGE_DELETED = Room.ROOM_DELETED;
    }

    public class Room {
        public static final int ROOM_ADDED = 500;
        public static final int ROOM_UPDATED = 501;
        public static final int ROOM_DELETED = 502;
    }

    public class PrivateFeed {
        public static final int UPDATED = 400;
        public static final int READ = 401;
        public static final int DONE = 402;
    }

    public class Project {
        public static final int CREATED = 300;
        public static final int EDITED = 301;
        public static final int DELETED = 302;
        public static final int LEAVE = 303;
        public static final int MEMBER_REMOVED = 304;
        public static final int ADDED_TO_PROJECT = 305;
        public static final int RELOAD = 306;
    }

}
