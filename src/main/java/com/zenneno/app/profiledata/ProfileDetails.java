/*
 * Plain profile record whose list fields are string arrays. toString gives its Gson JSON form, a
 * string that CrafterSharedPreference.setProfileDetails can store.
 */
package com.zenneno.app.profiledata;

import com.google.gson.Gson;

public class ProfileDetails {
    public long id;

    public String full_name;

    public String profile_img;

    public String about;

    public String phone;

    public String[] languages;

    public String gender;

    public String dob;

    public long followers;

    public String[] professions;

    public String[] active_projects;

    public String[] invitations;

    public String email;

    public String birthday;

    public String location;

    public boolean is_artist;
    
    public String[] projects;

    public ProfileDetails() {
    }

    /**
     * Fills only id, name, about and image; the arrays and strings stay null and the numbers zero.
     */
    public ProfileDetails(long id, String full_name, String about, String profile_img) {
        this.id = id;
        this.full_name = full_name;
        this.about = about;
        this.profile_img = profile_img;
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
