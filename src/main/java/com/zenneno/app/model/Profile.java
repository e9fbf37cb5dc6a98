/*
 * User profile model built from Gson JSON or from Facebook profile data. Equality and hashCode use
 * only the inherited id, so profiles from different sources match once their ids match. isItMe
 * compares a user id with the signed-in user's uid.
 */
package com.zenneno.app.model;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Represents a profile
 */

public class Profile extends Model {

    public String name;
    public String avatar;
    public String avatarThumb;
    public String email;
    public String aboutYou;
    public String gender;
    public String profession;
    public String location;
    public String birthday;
    public String credit;
    public String height;

    public String referralCode;

    public ArrayList<String> languages;
    public String languagesString;
    public HashMap<String, Integer> languagesMap;

    public boolean isFollowing;
    public int followers;
    public int following;

    public int rating;

    public Profile() {
        // Do not remove default constructor
    }

    /**
     * Needs fbProfile.picture and its data to be non-null. getCreatedAt() is called for its side
     * effect of setting createdAt to the server timestamp placeholder.
     */
    public Profile(FacebookProfileData fbProfile) {
        this.name = fbProfile.name;
        this.email = fbProfile.email;
        this.gender = fbProfile.gender;
        this.birthday = fbProfile.birthday;
        this.avatar = fbProfile.picture.data.url;
        this.getCreatedAt();
    }

    public static Profile newInstance(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Profile.class);
    }

    public static Profile newInstance(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Profile.class);
    }

    /**
     * Equality uses id only. A profile equals itself; otherwise two profiles with null ids are never
     * equal, and neither is a non-Profile.
     */
    @Exclude
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) obj;
        return (profile.id != null && id != null) && profile.id.equals(id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals, since equals never matches
        // two null-id profiles unless they are the same object.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Needs a signed-in user and a non-null argument; returns true only when the argument equals
     * the current uid.
     */
    public static boolean isItMe(String erId) {
        return erId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
