/*
 * Static store for profile JSON, token JSON and a professions map, all kept as strings in one
 * private SharedPreferences file reached through the application context. Every getter and setter
 * goes through getProperty and setProperty, which open that file on each call. removeTokenInfo
 * clears the whole file.
 */
package com.zenneno.app.profiledata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenneno.app.CrafterApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CrafterSharedPreference {
    public static final String CRAFTER_SHARED_PREFERENCE_XML = "crafterSharedPreference.xml";


    public static final String TOKEN_INFO = "TokenInfo";
    public static final String PROFILE_DETAILS = "ProfileDetails";
    public static final String PROFESSIONS_MAP = "professionsMap";
    
    public static final String TAG = CrafterSharedPreference.class.getSimpleName();

    public static String getProfileDetails() {
        return getProperty(PROFILE_DETAILS);
    }
    
    public static void setProfileDetails(String profileInfoJson) {
        setProperty(PROFILE_DETAILS, profileInfoJson);
    }

    public static String getTokenInfo() {
        return getProperty(TOKEN_INFO);
    }

    public static void setTokenInfo(String tokenJson) {
        Log.i("TAG", "Setting token info");
        setProperty(TOKEN_INFO, tokenJson);
    }
    
    /**
     * Stored as Gson JSON, where integer keys become object keys such as "1" and the TypeToken
     * parses them back to Integer. When nothing is stored, getProperty gives "" and Gson returns
     * null.
     */
    public static HashMap<Integer, String> getProfessionsMap() {
        String professionsMap = getProperty(PROFESSIONS_MAP);
        return new Gson().fromJson(professionsMap, new TypeToken<Map<Integer,String>>() {}.getType());
    }
    
    public static void setProfessionsMap(HashMap<Integer,String> professionsMap) {
        setProperty(PROFESSIONS_MAP, new Gson().toJson(professionsMap));
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public static void setProperty(String key, String jsonValue) {
        SharedPreferences preference = CrafterApplication.getContext().getSharedPreferences(CRAFTER_SHARED_PREFERENCE_XML, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, jsonValue);
        editor.commit();
        Log.i(TAG, key + " --- set");
    }

    public static String getProperty(String key) {
        SharedPreferences preference = CrafterApplication.getContext().getSharedPreferences(CRAFTER_SHARED_PREFERENCE_XML, Context.MODE_PRIVATE);
        Log.i(TAG, key + " --- read");
        // Missing keys read as "", not null, so callers must treat "" as absent.
        return preference.getString(key, "");
    }

    /**
     * clear removes every key in the file, profile details and professions included, not only the
     * token; the log then prints the now-empty token value.
     */
    public static void removeTokenInfo() {
        SharedPreferences preference = CrafterApplication.getContext().getSharedPreferences(CRAFTER_SHARED_PREFERENCE_XML, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preference.edit();
        editor.clear().commit();
        Log.i(TAG, getTokenInfo());
    }
}
