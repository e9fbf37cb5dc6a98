/*
 * An immutable link preview, handed to Listener callbacks and turned into JSON by toJsonString.
 */
package com.zenneno.app.sendbird.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a web page says of itself: its title, description and image, for a link preview.
 */
public class UrlPreviewInfo {

    private final String url;
    private final String title;
    private final String description;
    private final String imageUrl;

    public interface Listener {
        void onSuccess(UrlPreviewInfo info);

        void onError();
    }

    /**
     * title, description and imageUrl become "" when null, so the getters never return null; url
     * is kept as given.
     */
    public UrlPreviewInfo(String url, String title, String description, String imageUrl) {
        this.url = url;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * org.json drops a key whose value is null, so a null url leaves "url" out of the string; the
     * other three are always present.
     */
    public String toJsonString() throws JSONException {
        return new JSONObject().put("url", url).put("title", title).put("description", description)
                .put("imageUrl", imageUrl).toString();
    }
}
