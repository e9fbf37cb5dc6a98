/*
 * Holds a project's title, members, start date and length in days, and derives a status text from
 * them. getProjectSubMsg joins the member count with daysLeft, so both the members and the start
 * date must be set before it is called. toString serializes the whole object to JSON with Gson.
 */
package com.zenneno.app;

import com.zenneno.app.profiledata.ProfileDetails;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Model class for a project's basic details: title, members and schedule.
 */
public class ProjectDetails {
    private String projectTitle;
    private List<ProfileDetails> projectMembers;
    private int totalNoOfDays;
    private Calendar startDate;
    private int id;

    public ProjectDetails(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public String getProjectSubMsg() {
        return projectMembers.size() + " members, " + daysLeft();
    }

    public void setProjectMembers(List<ProfileDetails> projectMembers) {
        this.projectMembers = projectMembers;
    }

    public List<ProfileDetails> getProjectMembers() {
        return projectMembers;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setTotalNoOfDays(int totalNoOfDays) {
        this.totalNoOfDays = totalNoOfDays;
    }

    public int getTotalNoOfDays() {
        return totalNoOfDays;
    }

    /**
     * Subtracts the whole days elapsed since startDate from totalNoOfDays. For example, a project
     * started 10 days ago with 30 days in total gives "20 days left", and 30 or more elapsed days
     * give "Delayed". The gap is taken as an absolute value and truncated, so a future start also
     * counts as elapsed days.
     */
    public String daysLeft() {
        long differenceMillis = Math.abs(Calendar.getInstance().getTimeInMillis() -
                this.startDate.getTimeInMillis());
        long differenceDays = TimeUnit.MILLISECONDS.toDays(differenceMillis);
        long daysLeft = this.getTotalNoOfDays() - differenceDays;
        if (daysLeft <= 0) return "Delayed";
        return String.valueOf(daysLeft) + " days left";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
