/*
 * Profile record whose toJsonString writes the public fields to JSON through Gson under their own
 * names; the string constructor hands its argument to parseJson.
 */
package com.zenneno.app.model;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ArtistProfileModel implements JsonParsable {

    public String full_name;
    public String profile_image;
    public ArrayList professions;
    public String phone;
    public String email;
    public String dob;
    public String gender;
    public String location;
    public ArrayList languages;
    public boolean is_artist;
    public String about;

    public ArtistProfileModel() {
    }

    public ArtistProfileModel(String response) {
        this.parseJson(response);
    }

    @Override
    public String toJsonString() {
        // The object is serialised twice, once for the log line and once for the returned string.
        Gson gson = new Gson();
        Log.i("TAG", gson.toJson(this).toString());
        return gson.toJson(this).toString();
    }

    @Override
    public void parseJson(String json) {
        Gson gson = new Gson();
    }
}
