/*
 * Holds one row of search results in one of three shapes, chosen by the constructor that builds
 * it: a heading, an artist entry with image URL and name, or a content entry with image URL, name
 * and description. The view type number is stored with the row so a list adapter can tell the
 * shapes apart. Getters for fields the chosen constructor did not set return null.
 */
package com.zenneno.app;

public class SearchDetails {

    private int myViewType;
    private String headingName;
    private String artistImageUrl;
    private String artistName;
    private String contentImageUrl;
    private String contentName;
    private String contentDescription;

    public SearchDetails(int myViewType, String headingName){
        this.myViewType = myViewType;
        this.headingName = headingName;
    }

    public SearchDetails(int myViewType, String artistImageUrl, String artistName){
        this.myViewType = myViewType;
        this.artistImageUrl = artistImageUrl;
        this.artistName = artistName;
    }

    public SearchDetails(int myViewType, String contentImageUrl, String contentName, String contentDescription){
        this.myViewType = myViewType;
        this.contentImageUrl = contentImageUrl;
        this.contentName = contentName;
        this.contentDescription = contentDescription;
    }

    public int getMyViewType() { return myViewType; }

    public String getHeadingName() {
        return headingName;
    }

    public String getArtistImageUrl() { return artistImageUrl; }

    public String getArtistName() {
        return artistName;
    }

    public String getContentImageUrl() { return contentImageUrl; }

    public String getContentName() { return contentName; }

    public String getContentDescription() { return contentDescription; }

}
