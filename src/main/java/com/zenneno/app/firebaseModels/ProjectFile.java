/*
 * Metadata of one project file as stored in the database, with ordering by creation time and a
 * byte-size formatter.
 */
package com.zenneno.app.firebaseModels;

import android.support.annotation.NonNull;

import com.zenneno.app.model.Model;
import com.google.firebase.database.Exclude;
import com.google.gson.Gson;

public class ProjectFile extends Model implements Comparable<ProjectFile>{

    @Exclude
    public boolean isChecked;
    public String name;
    public long size; //in bytes
    public String url; //full url
    public String userId;

    @Exclude
    @Override
    public int compareTo(@NonNull ProjectFile o) {

        // Orders oldest first by creation time.
        if(getCreatedAtLong() > o.getCreatedAtLong())
            return 1;
        else if (getCreatedAtLong() < o.getCreatedAtLong())
            return -1;
        else
            return 0;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes: for 1536 with si false, log 1536 / log
        // 1024 is about 1.06, so exp is 1, the prefix is Ki and the result is 1.5 KiB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
