/*
 * Shared media item carrying who shared it, its link, type and text. Gson converts it to and from
 * JSON through toString and newInstance. getSharesAsArrayList turns a map of shares into a list
 * and empties the map as it goes.
 */
package com.zenneno.app.model;

import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Share {


    public String name;
    public String link;
    public String type;
    public String fileName;
    public String message;
    public String userId;
    public int id;

    public String image;
    public String createdAt;
    public String avatar;
    public String description;
    public String title;

    public static final
    @Exclude
    String TYPE_IMAGE = "image";

    public static final
    @Exclude
    String TYPE_VIDEO = "video";

    public static final
    @Exclude
    String TYPE_AUDIO = "audio";

    public static Share newInstance(String json) {
        return new Gson().fromJson(json, Share.class);
    }

    public Share() {
    }

    public String toString() {
        return new Gson().toJson(this);
    }

    public Share(String userId, String link, String name, String message, int id, Map<String, String> creationDetails) {
        this.userId = userId;
        this.link = link;
        this.name = name;
        this.message = message;
    }

    /**
     * Each entry is removed from sharesMap after it is read, so the caller's map is empty on
     * return; the list follows the map's iteration order.
     */
    public static ArrayList<Share> getSharesAsArrayList(HashMap<String, Share> sharesMap) {
        ArrayList<Share> sharesList = new ArrayList<>();

        Iterator iterator = sharesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            System.out.println(entry.getKey() + " = " + entry.getValue());
            iterator.remove();

            sharesList.add((Share) entry.getValue());
        }

        return sharesList;
    }

    public void setCreatedAt(long createdAt) {
    }
}
