/*
 * Media feed item with its author, counts and content type. It exposes the view type, URL and
 * title through getters, and getMyViewType maps content_type to one of two CrafterAppConstants
 * values.
 */
package com.zenneno.app.profiledata;

import com.zenneno.app.CrafterAppConstants;

public class Feeds {
    public int id;
    public String url;
    public String title;
    public String content_type;
    public String user_name;
    public String body;
    public String profile_img;
    public int user_id;
    public String created_at;
    public int rating;
    public int views_count;
    public int status_id;

    public Feeds() {

    }

    /**
     * Sets only these five fields; body, profile_img, created_at and the counts keep their
     * defaults.
     */
    public Feeds(int id, String url, String title, String content_type, String user_name) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.content_type = content_type;
        this.user_name = user_name;
    }

    /**
     * Case-insensitive match. "Video" gives the video view type. Any other value, including null,
     * gives the audio one.
     */
    public int getMyViewType() {
        return "Video".equalsIgnoreCase(content_type)
                ? CrafterAppConstants.VIEW_TYPE_MEDIA_VIDEO : CrafterAppConstants.VIEW_TYPE_MEDIA_AUDIO;
    }

    /**
     * Returns url as stored, which stays null for an instance built with the no-argument
     * constructor and never filled.
     */
    public String getMediaUrl() {
        return url;
    }

    public String getMediaTitle() {
        return title;
    }
}
