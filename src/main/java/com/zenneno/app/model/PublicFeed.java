/*
 * One public activity entry with its author, project, title, count and thumbnail. The static
 * constants are marked @Exclude so the database mapping skips them, and getRelativeCreatedAt turns
 * createdAt into relative text.
 */
package com.zenneno.app.model;

import com.zenneno.app.util.CustomDateUtil;
import com.google.firebase.database.Exclude;

public class PublicFeed {

    public static final
    @Exclude
    String SIGNUP = "accountCreated";
    public static final
    @Exclude
    String NEW_PROJECT = "projectCreated";
    public static final
    @Exclude
    String SHARE = "share";
    public String id;
    public String projectId;
    public String userName;
    public String userId;
    public String type;
    public long createdAt;
    public String title;
    public int count;
    /**
     * Excluded from the database mapping, unlike thumb, so it is only set in memory.
     */
    @Exclude
    public String avatarThumbUrl;
    public String thumb;

    public String getRelativeCreatedAt() {
        return CustomDateUtil.getRelativeTime(createdAt);
    }
}
