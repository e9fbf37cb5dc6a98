/*
 * Notification record for a user, holding a type, message, project, thumbnail and read state. The
 * TYPE_ and DATA_KEY_ constants are @Exclude, so the database mapping skips them.
 * getRelativeCreatedAt formats created_at.
 */
package com.zenneno.app.model;

import com.zenneno.app.util.CustomDateUtil;
import com.google.firebase.database.Exclude;

public class UserNotification extends Model {

    public static final
    @Exclude
    String TYPE_FEED_LIKE = "feed_like";
    public static final
    @Exclude
    String TYPE_PROJECT_INVITE = "project_invite";
    public static final
    @Exclude
    String TYPE_PROJECT_INVITE_RESPONSE = "project_invite_response";
    public static final
    @Exclude
    String TYPE_PROFILE_FOLLOW= "profile_follow";
    public static final
    @Exclude
    String TYPE_USER_REMOVED = "user_remove_from_project";
    public static final
    @Exclude
    String TYPE_USER_LEFT = "user_left_from_project";
    public static final
    @Exclude
    String TYPE_PROJECT_DELETED = "project_deleted";

    public static final
    @Exclude
    String TYPE_PROJECT_DOC_CREATED = "project_doc_created";
    public long created_at;
    public String message;
    public String type;
    public String projectId;
    public String thumb;
    public boolean isRead;
    /**
     * Starts false on every new instance; a stored value replaces it when the database fills the
     * object.
     */
    public boolean done = false;

    public static final
    @Exclude
    String DATA_KEY_NAME = "name";

    public static final
    @Exclude
    String DATA_KEY_INVITEE = "invitee";

    @Override
    @Exclude
    public String getRelativeCreatedAt() {
        return CustomDateUtil.getRelativeTime(created_at);
    }
}
