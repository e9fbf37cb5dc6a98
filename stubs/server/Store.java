// Replacement for the app's backend (which can't be had here): the data it keeps, in memory for the
// process. Whenever it stores profiles or projects it also writes them into the Firebase database
// (profiles/{uid}, users/{uid}/projects, users/{uid}/projectCount, projects/{pid},
// projectMeta-meta/{pid}), as the real backend did, and it tells the chat server users' names.
package server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sendbird.android.ChatServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the app's server data in memory: languages and professions are read at construction from
 * the reference-data.json resource next to this class, and profiles, projects, feed items, shares,
 * reports, ratings and passwords live in maps and lists. Follows are stored as "follower>followed"
 * strings and counted by prefix or suffix. Projects, feed items and shares get sequential ids
 * starting at 1. profileView resolves stored profession and language ids to names and adds follow
 * counts. mirrorProfile and mirrorProject then write these views into the Firebase Realtime
 * Database, and mirrorProfile also passes the user's name and avatar to ChatServer.
 */
class Store {
    final Map<Integer, String> languages = new LinkedHashMap<>();
    final Map<Integer, String> professions = new LinkedHashMap<>();
    final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Map<String, Map<String, String>> deviceTokens = new HashMap<>();
    final Map<String, Project> projects = new LinkedHashMap<>();
    final List<JSONObject> feed = new ArrayList<>();
    final Map<Integer, JSONObject> shares = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    final Map<String, List<Integer>> ratings = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    private int nextProject = 1;
    private int nextFeed = 1;
    private int nextShare = 1;

    static class Project {
        final String id;
        final JSONObject meta;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, String> invited = new LinkedHashMap<>();

        Project(String id, JSONObject meta) {
            this.id = id;
            this.meta = meta;
        }

        String owner() {
            return meta.optString("owner");
        }
    }

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("reference-data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            read(data.getJSONObject("languages"), languages);
            read(data.getJSONObject("professions"), professions);
        } catch (Exception e) {
            throw new IllegalStateException("reference-data.json is missing", e);
        }
    }

    private static void read(JSONObject from, Map<Integer, String> into) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            ids.add(Integer.parseInt(it.next()));
        }
        ids.sort(null);
        for (int id : ids) {
            into.put(id, from.getString(String.valueOf(id)));
        }
    }

    // ---- profiles ----

    /** Names for a comma-separated list of ids, such as "3,7". */
    JSONArray languageNames(String ids) {
        JSONArray names = new JSONArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            String name = id.trim().isEmpty() ? null : languages.get(Integer.parseInt(id.trim()));
            if (name != null) {
                names.put(name);
            }
        }
        return names;
    }

    String professionName(String id) {
        if (id == null || !id.trim().matches("[0-9]+")) {
            return id;
        }
        return professions.get(Integer.parseInt(id.trim()));
    }

    int followers(String uid) {
        int n = 0;
        for (String f : follows) {
            n += f.endsWith(">" + uid) ? 1 : 0;
        }
        return n;
    }

    int following(String uid) {
        int n = 0;
        for (String f : follows) {
            n += f.startsWith(uid + ">") ? 1 : 0;
        }
        return n;
    }

    static String referralCode(String uid) {
        String code = Integer.toString(Math.abs(uid.hashCode()), 36).toUpperCase(Locale.ROOT);
        return (code + "ZENNENO").substring(0, 7);
    }

    /** A profile as the app reads it: names instead of ids, counts, and isFollowing for the viewer. */
    JSONObject profileView(String uid, String viewer) throws JSONException {
        JSONObject stored = profiles.get(uid);
        if (stored == null) {
            return null;
        }
        JSONObject out = new JSONObject();
        for (String key : new String[]{"name", "email", "avatar", "avatarThumb", "aboutYou", "gender", "location",
                "birthday", "height", "credit", "referralCode"}) {
            if (stored.has(key)) {
                out.put(key, stored.get(key));
            }
        }
        out.put("id", uid);
        out.put("avatar", stored.optString("avatar", ""));
        out.put("profession", professionName(stored.optString("profession", null)));
        out.put("languages", languageNames(stored.optString("languages", "")));
        out.put("followers", followers(uid));
        out.put("following", following(uid));
        out.put("rating", stored.optInt("rating", 0));
        out.put("isFollowing", viewer != null && follows.contains(viewer + ">" + uid));
        return out;
    }

    JSONArray profileViews(Iterable<String> uids, String viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (String uid : uids) {
            JSONObject view = profileView(uid, viewer);
            if (view != null) {
                out.put(view);
            }
        }
        return out;
    }

    void mirrorProfile(String uid) throws JSONException {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("profiles").child(uid);
        JSONObject view = profileView(uid, null);
        if (view == null) {
            ref.removeValue();
            return;
        }
        view.remove("isFollowing");
        ref.setValue(toMap(view));
        ChatServer.upsertUser(uid, view.optString("name", uid), view.optString("avatar", ""));
    }

    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).get(i));
                }
                value = list;
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            out.put(key, value);
        }
        return out;
    }

    // ---- projects ----

    Project newProject(JSONObject meta) {
        Project project = new Project(String.valueOf(nextProject++), meta);
        try {
            meta.put("id", project.id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        project.members.add(project.owner());
        projects.put(project.id, project);
        return project;
    }

    int ownedProjects(String uid) {
        int n = 0;
        for (Project project : projects.values()) {
            n += project.owner().equals(uid) ? 1 : 0;
        }
        return n;
    }

    /** Writes the project, its meta and its members' project lists into Firebase; former members lose it. */
    void mirrorProject(Project project, Iterable<String> formerMembers) throws JSONException {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        Map<String, Object> writes = new LinkedHashMap<>();
        for (String uid : formerMembers) {
            writes.put("users/" + uid + "/projects/" + project.id, null);
        }
        if (projects.containsKey(project.id)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", project.id);
            Map<String, Object> users = new LinkedHashMap<>();
            for (String uid : project.members) {
                users.put(uid, true);
                writes.put("users/" + uid + "/projects/" + project.id, true);
            }
            data.put("users", users);
            data.put("invited", new LinkedHashMap<String, Object>(project.invited));
            writes.put("projects/" + project.id, data);
            writes.put("projectMeta-meta/" + project.id, toMap(project.meta));
        } else {
            writes.put("projects/" + project.id, null);
            writes.put("projectMeta-meta/" + project.id, null);
        }
        writes.put("users/" + project.owner() + "/projectCount", ownedProjects(project.owner()));
        db.getReference().updateChildren(writes);
    }

    JSONObject projectEntry(Project project, String viewer) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("id", project.id);
        entry.put("projectMeta", project.meta);
        entry.put("members", profileViews(project.members, viewer));
        entry.put("invitedUsers", profileViews(project.invited.keySet(), viewer));
        JSONObject users = new JSONObject();
        for (String uid : project.members) {
            users.put(uid, true);
        }
        entry.put("users", users);
        JSONObject invited = new JSONObject();
        for (Map.Entry<String, String> e : project.invited.entrySet()) {
            invited.put(e.getKey(), e.getValue());
        }
        entry.put("invited", invited);
        return entry;
    }

    // ---- the private feed ----

    JSONObject notify(String uid, String type, String message, String projectId, String thumb) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("id", String.valueOf(nextFeed++));
        item.put("recipient", uid);
        item.put("type", type);
        item.put("message", message);
        item.put("projectId", projectId);
        item.put("thumb", thumb == null ? "" : thumb);
        item.put("created_at", System.currentTimeMillis());
        item.put("isRead", false);
        item.put("done", false);
        feed.add(item);
        return item;
    }

    JSONObject feedItem(String id) {
        for (JSONObject item : feed) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    String name(String uid) {
        JSONObject profile = profiles.get(uid);
        return profile == null ? "Someone" : profile.optString("name", "Someone");
    }

    String avatar(String uid) {
        JSONObject profile = profiles.get(uid);
        return profile == null ? "" : profile.optString("avatar", "");
    }

    // ---- portfolio ----

    JSONObject newShare(String uid) throws JSONException {
        JSONObject share = new JSONObject();
        int id = nextShare++;
        share.put("id", id);
        share.put("userId", uid);
        share.put("name", name(uid));
        share.put("avatar", avatar(uid));
        share.put("createdAt", String.valueOf(System.currentTimeMillis()));
        shares.put(id, share);
        return share;
    }
}
