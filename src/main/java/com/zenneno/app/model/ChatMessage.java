package com.zenneno.app.model;

import com.zenneno.app.util.CustomDateUtil;
import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

/**
 * One chat message. createdAt is in milliseconds; a message just sent locally has 0 until the
 * server's time is known.
 */
public class ChatMessage {

    public String id;
    public String text;
    public String name;
    public String userId;
    public String url;
    public long createdAt;

    public ChatMessage() {
    }

    /**
     * "HH:mm" today, "dd/MM at HH:mm" before; a message without a time yet counts as sent now.
     */
    @Exclude
    public String getRelativeTime() {
        return CustomDateUtil.getRelativeTimeChat(createdAt == 0 ? System.currentTimeMillis() : createdAt);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
