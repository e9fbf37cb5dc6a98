/*
 * Describes one project's title, date range, location and owner, and derives from toDate how many
 * days remain. daysLeft compares today's formatted date with toDate through CustomDateUtil, and
 * getDaysLeftInt, isExpired and projectSubMsg all build on that count. Gson round-trips the object
 * through newInstance and toString.
 */
package com.zenneno.app.model;

import com.zenneno.app.util.CustomDateUtil;
import com.google.gson.Gson;

import java.util.Date;

public class ProjectMeta {


    public String id;
    public String title;
    public String fromDate;
    public String toDate;
    public String location;
    public String description;
    public String owner;

    public ProjectMeta() {
    }

    public static ProjectMeta newInstance(String json) {
        return new Gson().fromJson(json, ProjectMeta.class);
    }

    /**
     * Leaves id and owner null; id is set later through setProjectId.
     */
    public ProjectMeta(String title, String fromDate, String toDate, String location, String description) {
        this.title = title;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.location = location;
        this.description = description;
    }

    public void setProjectId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return id;
    }

    /**
     * Returns the count as text; getDaysLeftInt parses it, so a non-numeric result throws
     * NumberFormatException there.
     */
    public String daysLeft() {
        String ct = CustomDateUtil.getDateFormat(new Date());
        String daysLeft = CustomDateUtil.getCountOfDays(ct, toDate);
        return daysLeft;
    }

    public int getDaysLeftInt() {
        return Integer.parseInt(daysLeft());
    }

    public String projectSubMsg() {
        String projectSubMsg = "6 members, ";

        int daysLeft = getDaysLeftInt();
        if (daysLeft < 0) {
            projectSubMsg += "expired " + CustomDateUtil.getRelativeTime(toDate);
        } else {
            projectSubMsg += daysLeft + " Days left";
        }
        return projectSubMsg;
    }

    /**
     * Zero days left, meaning the project ends today, still counts as not expired; only a negative
     * count does.
     */
    public boolean isExpired() {
        int daysLeft = getDaysLeftInt();
        if (daysLeft < 0) {
            return true;
        }
        return false;
    }

    /**
     * Gson JSON form, read back by newInstance.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
