/*
 * Holds app-wide constants: the upload bucket name, the integer ids that tell apart item view
 * types, the strings that name the media kind of a share, and credential strings for Digits and
 * YouTube.
 */
package com.zenneno.app;

public class CrafterAppConstants {
    public static final String CRAFTER_S3_BUCKET_NAME = "crafter-uploads";


    // view types
    public static final int VIEW_TYPE_MEDIA_AUDIO = 1;

    public static final int VIEW_TYPE_MEDIA_VIDEO = 0;

    public static final int VIEW_TYPE_MEDIA_PICTURE = 2;

    public static final int VIEW_TYPE_SEARCH_ARTIST = 3;

    public static final int VIEW_TYPE_SEARCH_CONTENT = 4;
    public static final int VIEW_TYPE_SEARCH_HEADING = 5;
    public static final int VIEW_TYPE_TRENDING_IMAGE = 6;
    public static final int VIEW_TYPE_TRENDING_MEDIA = 7;

    /**
     * Lower-case media kind names, one for each of the three media view types above.
     */
    public static final String SHARE_TYPE_MEDIA_IMAGE = "image";
    public static final String SHARE_TYPE_MEDIA_AUDIO = "audio";
    public static final String SHARE_TYPE_MEDIA_VIDEO = "video";

    public static final String DIGITS_API_KEY = "YOUR_DIGITS_API_KEY";
    public static final String DIGITS_API_SECRET = "YOUR_DIGITS_API_SECRET";
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}
