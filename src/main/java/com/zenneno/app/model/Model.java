/*
 * Base model with an id and a createdAt map, plus helpers that turn the object into maps for
 * database writes. Each conversion first serialises the fields with Gson, so null fields are
 * dropped. createdAt holds either the server timestamp placeholder, set by getCreatedAt, or a map
 * whose date entry holds epoch text, written by setCreatedAt and read back by getCreatedAtLong.
 */
package com.zenneno.app.model;

import android.util.Log;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Model {

    public String id;
    public Map<String, String> createdAt;

    /**
     * Collects the keys as Strings in HashMap iteration order and empties the passed map as it
     * goes; a non-String key throws ClassCastException. Each entry is also printed to standard
     * output.
     */
    public static ArrayList<String> mapToArray(HashMap map) {
        //Get an iterator
        Iterator i = map.entrySet().iterator();
        ArrayList<String> list = new ArrayList<String>();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry)i.next();
            System.out.println(me.getKey() + " = " + me.getValue());
            //Remove map entry
            i.remove();
            list.add((String) me.getKey());
        }

        return list;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Gson turns every JSON number into a Double, so an int field holding 5 comes back as 5.0, and
     * nested objects become maps.
     */
    public Map<String, Object> toMapV2() {

        String json = new Gson().toJson(this);
        return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());

    }

    public Map<String, String> toStringMapV2() {

        String json = new Gson().toJson(this);
        // Each value as text: numbers, booleans and strings as written, nested objects and arrays
        // as their JSON text.
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
            // Example: id "a" and createdAt {date: "12"} give id → a and createdAt →
            // {"date":"12"}.
            map.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
        }
        return map;

    }

    /**
     * Uses org.json rather than Gson's map parsing, so nested objects stay as JSONObject or
     * JSONArray values. If parsing fails, the stack trace is printed and an empty map is returned.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        //reflection on this
        Log.i("Model:", "toMap");

        Gson gson = new Gson();
        try {
            JSONObject obj = new JSONObject(gson.toJson(this));
            Iterator<?> keys = obj.keys();
            while ( keys.hasNext() ){
                String key = (String)keys.next();
                map.put(key, obj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Map:", map.toString());
        return map;

    }

    /**
     * Same as toMap, but each value is stored through toString(), so nested objects become JSON
     * text and numbers their decimal form.
     */
    public Map<String, String> toStringMap() {
        Map<String, String> map = new HashMap<String, String>();

        //reflection on this
        Log.i("Model:", "toMap");

        Gson gson = new Gson();
        try {
            JSONObject obj = new JSONObject(gson.toJson(this));
            Iterator<?> keys = obj.keys();
            while ( keys.hasNext() ){
                String key = (String)keys.next();
                map.put(key, obj.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("Map:", map.toString());
        return map;

    }

    public Map<String, String> getCreatedAt() {
        // A model without a creation time gets the server timestamp placeholder; a stored one is
        // kept.
        if (createdAt == null) {
            createdAt = ServerValue.TIMESTAMP;
        }
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        // The server placeholder can't take entries, so it gives way to a map of its own.
        if (this.createdAt == null || this.createdAt == ServerValue.TIMESTAMP) {
            this.createdAt = new HashMap<>();
        }
        // Example: setCreatedAt(1500) leaves createdAt as {date: "1500"}, which getCreatedAtLong
        // parses back to 1500.
        this.createdAt.put("date", ""+createdAt);
    }

    @Exclude
    public String getRelativeCreatedAt() {
        return "";
    }

    /**
     * Needs a date entry in createdAt, such as setCreatedAt writes; the server placeholder has no
     * such entry.
     */
    @Exclude
    public long getCreatedAtLong() {
        return Long.parseLong(createdAt.get("date"));
    }

}
