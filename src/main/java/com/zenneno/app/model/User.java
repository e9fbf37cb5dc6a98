/*
 * User record whose projects, tokens, notifications, settings and invites are kept as maps used
 * like id sets. putToken creates the tokens map on first use, and getProjectsAsArrayList copies
 * the project ids into a list for callers.
 */
package com.zenneno.app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class User extends Model {

    public String email;
    public String referralCode;
    public String referredCode;
    public HashMap<String, Boolean> projects;
    public HashMap<String, Boolean> notifications;

    public HashMap<String, Boolean> tokens;
    public HashMap<String, Boolean> notificationSettings;
    public HashMap<String, Boolean> invites;

    public int credit;

    public int projectCount;

    public User() {
    }

    public User(String email) {
        this.email = email;
    }

    /**
     * Putting the same token twice keeps a single entry, since the token is the key.
     */
    public void putToken(String token) {
        if (tokens == null) {
            tokens = new HashMap<>();
        }
        tokens.put(token, true);
    }


    /**
     * Returns null when projects is null. Otherwise it copies the keys of projects and leaves
     * projects as it is, since the database calls it when it writes a User.
     */
    public ArrayList<String> getProjectsAsArrayList() {
        if (projects != null) {
            ArrayList<String> projectsList = new ArrayList<>();

            Iterator iterator = projects.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                System.out.println(entry.getKey() + " = " + entry.getValue());

                // Only the key is used; the Boolean value in projects is not read.
                String projectId = (String) entry.getKey();
                System.out.println("projects dataaa---" + projectId);

                projectsList.add(projectId);
            }
            return projectsList;
        }
        return null;
    }
}
