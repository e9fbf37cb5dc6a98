// Replacement for the app's backend (which can't be had here): a small HTTP server on 127.0.0.1, in
// the app's own process, that serves every endpoint the app calls from the data it was sent (Store).
// start() listens on the port of the system property zenneno.server.port (0, the default, takes a
// free one) and points the app's setting, zenneno.server.url, at it. A caller is told by its IDTK
// header, which holds "idtk." and its uid.
package server;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.sendbird.android.ChatServer;
import com.sendbird.android.UserMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String URL_SETTING = "zenneno.server.url";
    private static BackendServer running;

    private final HttpServer http;
    private final String base;
    private final File media;
    private final Store store = new Store();

    /** Starts the one server of this process, once, and returns its address. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new BackendServer(Integer.getInteger("zenneno.server.port", 0));
            System.setProperty(URL_SETTING, running.base);
        }
        return running.base;
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        media = Files.createTempDirectory("zenneno-media").toFile();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
    }

    private static final class Call {
        final String method;
        final String path;
        final String caller;
        final String contentType;
        final byte[] body;
        String[] groups;

        Call(String method, String path, String caller, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.caller = caller;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        JSONObject json() throws JSONException {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        String group(int i) {
            return groups[i];
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").trim().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String token = exchange.getRequestHeaders().getFirst("IDTK");
            String caller = token != null && token.startsWith("idtk.") ? token.substring(5) : null;
            Call call = new Call(exchange.getRequestMethod(), path, caller,
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            synchronized (store) {
                reply = route(call);
            }
        } catch (Exception e) {
            reply = Reply.json(400, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean is(Call call, String method, String regex) {
        if (!call.method.equals(method)) {
            return false;
        }
        Matcher m = Pattern.compile(regex).matcher(call.path);
        if (!m.matches()) {
            return false;
        }
        call.groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            call.groups[i] = m.group(i);
        }
        return true;
    }

    private static final Reply OK = Reply.json(200, "{}");
    private static final String ID = "([^/]+)";

    private Reply route(Call call) throws Exception {
        Store s = store;
        // reference data
        if (is(call, "GET", "/app/languages")) {
            return Reply.json(200, byId(s.languages));
        }
        if (is(call, "GET", "/app/professions")) {
            return Reply.json(200, byId(s.professions));
        }
        // profiles and accounts
        if (is(call, "POST", "/api/profile")) {
            return call.contentType.startsWith("multipart/") ? createProfileFromForm(call) : createProfile(call.json());
        }
        if (is(call, "GET", "/api/profile/" + ID)) {
            JSONObject view = s.profileView(call.group(1), call.caller);
            return view == null ? Reply.json(404, "{\"detail\":\"Not found.\"}") : Reply.json(200, view);
        }
        if (is(call, "POST", "/app/profile/" + ID + "/updateProfile")) {
            JSONObject stored = s.profiles.get(call.group(1));
            if (stored == null) {
                return Reply.json(404, "{\"detail\":\"Not found.\"}");
            }
            JSONObject body = call.json();
            for (String key : new String[]{"name", "location", "birthday", "aboutYou", "languages"}) {
                if (body.has(key)) {
                    stored.put(key, body.get(key));
                }
            }
            s.mirrorProfile(call.group(1));
            return Reply.json(200, s.profileView(call.group(1), call.caller));
        }
        if (is(call, "POST", "/app/profile/updateAvatar/" + ID)) {
            Map<String, Part> parts = Part.parse(call);
            Part avatar = parts.get("avatar");
            JSONObject stored = s.profiles.get(call.group(1));
            if (avatar == null || stored == null) {
                return Reply.json(200, "{}");
            }
            String url = save("avatar-" + call.group(1), avatar.data);
            stored.put("avatar", url);
            stored.put("avatarThumb", url);
            s.mirrorProfile(call.group(1));
            return Reply.json(200, new JSONObject().put("avatar", url));
        }
        if (is(call, "GET", "/app/profile/projectsCount/" + ID)) {
            return Reply.json(200, new JSONObject().put("projectCount", s.ownedProjects(call.group(1))));
        }
        if (is(call, "POST", "/app/followorunfollow")) {
            JSONObject body = call.json();
            String by = body.getString("follow_by");
            String on = body.getString("follow_on");
            if ("0".equals(body.optString("action"))) {
                s.follows.add(by + ">" + on);
            } else {
                s.follows.remove(by + ">" + on);
            }
            s.mirrorProfile(on);
            s.mirrorProfile(by);
            return Reply.json(200, new JSONObject().put("followers_count", s.followers(on)));
        }
        if (is(call, "GET", "/api/(followers|followings)/" + ID)) {
            boolean followers = call.group(1).equals("followers");
            List<String> uids = new ArrayList<>();
            for (String f : s.follows) {
                String[] pair = f.split(">");
                if (followers && pair[1].equals(call.group(2))) {
                    uids.add(pair[0]);
                } else if (!followers && pair[0].equals(call.group(2))) {
                    uids.add(pair[1]);
                }
            }
            return Reply.json(200, new JSONObject().put("datas",
                    new JSONObject().put(followers ? "followers" : "following", s.profileViews(uids, call.caller))));
        }
        if (is(call, "GET", "/app/search/(.+)")) {
            String text = call.group(1).toLowerCase(Locale.ROOT);
            JSONObject found = new JSONObject();
            for (String uid : s.profiles.keySet()) {
                if (s.profiles.get(uid).optString("name").toLowerCase(Locale.ROOT).contains(text)) {
                    found.put(uid, s.profileView(uid, call.caller));
                }
            }
            return Reply.json(200, new JSONObject().put("profiles", found));
        }
        if (is(call, "POST", "/app/searchprofessions")) {
            JSONArray wanted = call.json().getJSONObject("professions").getJSONArray("professions");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < wanted.length(); i++) {
                names.add(wanted.getString(i));
            }
            List<String> uids = new ArrayList<>();
            for (String uid : s.profiles.keySet()) {
                if (names.contains(s.professionName(s.profiles.get(uid).optString("profession", null)))) {
                    uids.add(uid);
                }
            }
            return Reply.json(200, new JSONObject().put("profiles", s.profileViews(uids, call.caller)));
        }
        if (is(call, "POST", "/api/devicetoken/" + ID)) {
            JSONObject body = call.json();
            s.deviceTokens.computeIfAbsent(call.group(1), k -> new HashMap<>())
                    .put(body.optString("device_id"), body.optString("token"));
            return OK;
        }
        if (is(call, "GET", "/api/getreferalcode/" + ID)) {
            JSONObject stored = s.profiles.get(call.group(1));
            return stored == null ? Reply.json(404, "{\"detail\":\"Not found.\"}")
                    : Reply.json(200, new JSONObject().put("referralCode", stored.optString("referralCode")));
        }
        if (is(call, "POST", "/api/rateandreview/" + ID)) {
            JSONObject body = call.json();
            List<Integer> all = s.ratings.computeIfAbsent(call.group(1), k -> new ArrayList<>());
            all.add(body.getInt("rating"));
            JSONObject stored = s.profiles.get(call.group(1));
            if (stored != null) {
                int sum = 0;
                for (int r : all) {
                    sum += r;
                }
                stored.put("rating", sum / all.size());
            }
            return OK;
        }
        if (is(call, "GET", "/accounts/delete")) {
            String uid = call.caller;
            if (uid == null || s.profiles.remove(uid) == null) {
                return Reply.json(404, "{\"detail\":\"Not found.\"}");
            }
            s.follows.removeIf(f -> f.startsWith(uid + ">") || f.endsWith(">" + uid));
            s.shares.values().removeIf(share -> uid.equals(share.optString("userId")));
            s.mirrorProfile(uid);
            // the sign-in account goes too: the sign-in stand-in no longer holds it
            FirebaseUser signedIn = FirebaseAuth.getInstance().getCurrentUser();
            if (signedIn != null && uid.equals(signedIn.getUid())) {
                FirebaseAuth.getInstance().signOut();
            }
            return OK;
        }
        // Only the username and password fields are checked; any grant_type and client credentials
        // are ignored, unlike an OAuth 2.0 token endpoint, which requires grant_type and answers a
        // failed password grant with invalid_grant and status 400, where this stub sends 401.
        if (is(call, "POST", "/o/token")) {
            Map<String, String> form = form(call);
            for (Map.Entry<String, String> entry : s.passwords.entrySet()) {
                JSONObject profile = s.profiles.get(entry.getKey());
                if (profile != null && profile.optString("email").equals(form.get("username"))
                        && entry.getValue().equals(form.get("password"))) {
                    return Reply.json(200, new JSONObject().put("access_token", UUID.randomUUID().toString())
                            .put("token_type", "Bearer").put("expires_in", 36000).put("scope", "read write")
                            .put("refresh_token", UUID.randomUUID().toString()));
                }
            }
            return Reply.json(401, "{\"error\":\"invalid_grant\"}");
        }
        // projects
        if (is(call, "GET", "/app/profile/" + ID + "/meta")) {
            Store.Project project = s.projects.get(call.group(1));
            return project == null ? Reply.json(404, "") : Reply.json(200, project.meta);
        }
        if (is(call, "POST", "/app/project/" + ID + "/update")) {
            Store.Project project = s.projects.get(call.group(1));
            JSONObject body = call.json();
            for (String key : new String[]{"title", "description", "location"}) {
                if (body.has(key)) {
                    project.meta.put(key, body.get(key));
                }
            }
            s.mirrorProject(project, new ArrayList<>());
            return OK;
        }
        if (is(call, "POST", "/app/createnewproject")) {
            JSONObject meta = call.json();
            if (!meta.has("owner")) {
                meta.put("owner", call.caller);
            }
            Store.Project project = s.newProject(meta);
            s.mirrorProject(project, new ArrayList<>());
            return Reply.json(200, new JSONObject().put("project_id", project.id));
        }
        if (is(call, "GET", "/app/getproject")) {
            JSONArray out = new JSONArray();
            for (Store.Project project : s.projects.values()) {
                if (project.members.contains(call.caller)) {
                    out.put(project.meta);
                }
            }
            return Reply.json(200, out);
        }
        if (is(call, "POST", "/app/project/invite")) {
            JSONObject body = call.json();
            Store.Project project = s.projects.get(body.getString("projectId"));
            String invitee = body.getString("invitee");
            String by = body.getString("invitedBy");
            if (!project.members.contains(invitee) && !project.invited.containsKey(invitee)) {
                project.invited.put(invitee, by);
                s.notify(invitee, "project_invite", s.name(by) + " invited you to " + project.meta.optString("title"),
                        project.id, s.avatar(by));
                s.mirrorProject(project, new ArrayList<>());
            }
            return OK;
        }
        if (is(call, "POST", "/app/project/respond")) {
            JSONObject body = call.json();
            String uid = body.getString("userId");
            JSONObject item = s.feedItem(body.optString("privateFeedId"));
            String projectId = body.optString("projectId", item == null ? null : item.optString("projectId"));
            Store.Project project = projectId == null ? null : s.projects.get(projectId);
            if (item != null) {
                item.put("isRead", true).put("done", true);
            }
            if (project == null || !project.invited.containsKey(uid)) {
                return OK;
            }
            String inviter = project.invited.remove(uid);
            boolean accepted = "accept".equals(body.optString("response"));
            if (accepted) {
                project.members.add(uid);
            }
            s.notify(inviter, "project_invite_response", s.name(uid) + (accepted ? " joined " : " declined to join ")
                    + project.meta.optString("title"), project.id, s.avatar(uid));
            s.mirrorProject(project, new ArrayList<>());
            return OK;
        }
        if (is(call, "GET", "/app/project/members/" + ID)) {
            Store.Project project = s.projects.get(call.group(1));
            return Reply.json(200, new JSONObject().put("members",
                    project == null ? new JSONArray() : s.profileViews(project.members, call.caller)));
        }
        if (is(call, "GET", "/app/" + ID + "/leave/" + ID)) {
            Store.Project project = s.projects.get(call.group(1));
            String uid = call.group(2);
            if (project != null && !uid.equals(project.owner()) && project.members.remove(uid)) {
                for (String member : project.members) {
                    s.notify(member, "user_left_from_project", s.name(uid) + " left " + project.meta.optString("title"),
                            project.id, s.avatar(uid));
                }
                s.mirrorProject(project, java.util.Collections.singletonList(uid));
            }
            return OK;
        }
        if (is(call, "POST", "/app/" + ID + "/removeUser/" + ID)) {
            Store.Project project = s.projects.get(call.group(1));
            String uid = call.group(2);
            if (project != null && !uid.equals(project.owner()) && project.members.remove(uid)) {
                s.notify(uid, "user_remove_from_project", "You were removed from " + project.meta.optString("title"),
                        project.id, s.avatar(project.owner()));
                s.mirrorProject(project, java.util.Collections.singletonList(uid));
            }
            return OK;
        }
        if (is(call, "GET", "/app/project/" + ID + "/fulldata")) {
            Store.Project project = s.projects.get(call.group(1));
            return Reply.json(200, new JSONObject().put("project", project.meta)
                    .put("members", s.profileViews(project.members, call.caller)));
        }
        if (is(call, "GET", "/app/project/allmetadata/" + ID)) {
            JSONArray out = new JSONArray();
            for (Store.Project project : s.projects.values()) {
                if (project.members.contains(call.group(1))) {
                    out.put(s.projectEntry(project, call.caller));
                }
            }
            return Reply.json(200, new JSONObject().put("projects", out));
        }
        if (is(call, "GET", "/app/project/delete/" + ID + "/" + ID)) {
            Store.Project project = s.projects.get(call.group(2));
            if (project != null && project.owner().equals(call.group(1))) {
                s.projects.remove(project.id);
                for (String member : project.members) {
                    if (!member.equals(project.owner())) {
                        s.notify(member, "project_deleted", project.meta.optString("title") + " was deleted",
                                project.id, s.avatar(project.owner()));
                    }
                }
                s.mirrorProject(project, project.members);
            }
            return OK;
        }
        // feeds
        if (is(call, "GET", "/app/socialfeed/" + ID)) {
            return Reply.json(200, new JSONObject().put("feeds", newestShares(null)));
        }
        if (is(call, "GET", "/app/trending")) {
            JSONArray out = new JSONArray();
            JSONArray shares = newestShares(null);
            for (int i = 0; i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                out.put(new JSONObject().put("id", String.valueOf(share.getInt("id"))).put("type", "share")
                        .put("userId", share.optString("userId")).put("userName", share.optString("name"))
                        .put("title", share.optString("title")).put("thumb", share.optString("link"))
                        .put("createdAt", Long.parseLong(share.optString("createdAt"))));
            }
            return Reply.json(200, new JSONObject().put("trending", out));
        }
        if (is(call, "GET", "/app/privatefeed/" + ID + "/1")) {
            JSONArray out = new JSONArray();
            for (int i = s.feed.size() - 1; i >= 0; i--) {
                if (s.feed.get(i).optString("recipient").equals(call.group(1))) {
                    out.put(s.feed.get(i));
                }
            }
            return Reply.json(200, new JSONObject().put("feeds", out));
        }
        if (is(call, "GET", "/app/feed/(isread|isdone)/" + ID)) {
            JSONObject item = s.feedItem(call.group(2));
            if (item != null) {
                item.put("isRead", true);
                if (call.group(1).equals("isdone")) {
                    item.put("done", true);
                }
            }
            return OK;
        }
        // portfolio
        if (is(call, "GET", "/app/profile/portfolio/" + ID)) {
            return Reply.json(200, newestShares(call.group(1)));
        }
        if (is(call, "POST", "/app/profile/portfolio/add/" + ID)) {
            Map<String, Part> parts = Part.parse(call);
            JSONObject share = s.newShare(call.group(1));
            for (String key : new String[]{"type", "title", "description", "link"}) {
                if (parts.containsKey(key)) {
                    share.put(key, parts.get(key).text());
                }
            }
            if (parts.containsKey("image")) {
                share.put("link", save("share-" + share.getInt("id"), parts.get("image").data));
            }
            return Reply.json(200, share);
        }
        if (is(call, "POST", "/app/profile/portfolio/(update|delete|report)/" + ID + "/([0-9]+)")) {
            JSONObject share = s.shares.get(Integer.parseInt(call.group(3)));
            JSONObject body = call.json();
            if (share == null) {
                return Reply.json(404, "{\"detail\":\"Not found.\"}");
            }
            if (call.group(1).equals("update")) {
                for (String key : new String[]{"title", "description", "link", "type"}) {
                    if (!body.optString(key).isEmpty()) {
                        share.put(key, body.getString(key));
                    }
                }
            } else if (call.group(1).equals("delete")) {
                s.shares.remove(share.getInt("id"));
            } else {
                s.reports.add(new JSONObject().put("reporter", call.group(2)).put("shareId", share.getInt("id"))
                        .put("owner", share.optString("userId")).put("comment", body.optString("comment")));
            }
            return OK;
        }
        // chat
        if (is(call, "POST", "/api/channeldocs")) {
            return Reply.json(200, new JSONObject().put("files", channelDocs(call.json().getString("channel_url"))));
        }
        // Each channel here carries only its channel_url, and there is no next-page cursor, unlike
        // the SendBird platform API's list of a user's group channels, which returns full channel
        // objects one page at a time.
        if (is(call, "GET", "/sendbird/v3/users/" + ID + "/my_group_channels")) {
            JSONArray channels = new JSONArray();
            for (String url : ChatServer.channelsOf(call.group(1))) {
                channels.put(new JSONObject().put("channel_url", url));
            }
            return Reply.json(200, new JSONObject().put("channels", channels));
        }
        // files
        if (is(call, "GET", "/media/([A-Za-z0-9._-]+)")) {
            File file = new File(media, call.group(1));
            return file.isFile() ? new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()))
                    : Reply.json(404, "{}");
        }
        // the first version of the API
        if (is(call, "GET", "/api/v0/user/(feeds|notifications|playlists)")) {
            JSONArray feeds = new JSONArray();
            if (call.group(1).equals("feeds")) {
                JSONArray shares = newestShares(null);
                for (int i = 0; i < shares.length(); i++) {
                    JSONObject share = shares.getJSONObject(i);
                    feeds.put(new JSONObject().put("id", share.getInt("id")).put("url", share.optString("link"))
                            .put("title", share.optString("title")).put("content_type", share.optString("type"))
                            .put("user_name", share.optString("name")).put("body", share.optString("description")));
                }
            }
            return Reply.json(200, new JSONObject().put("data", new JSONObject().put(call.group(1), feeds)));
        }
        return Reply.json(404, "{\"detail\":\"Not found.\"}");
    }

    // ---- profile creation ----

    private Reply createProfile(JSONObject body) throws JSONException {
        String uid = body.getString("userId");
        JSONObject stored = store.profiles.get(uid);
        if (stored == null) {
            stored = new JSONObject();
            store.profiles.put(uid, stored);
        }
        for (String key : new String[]{"name", "birthday", "location", "profession", "languages", "height", "email",
                "aboutYou", "avatar"}) {
            if (body.has(key)) {
                stored.put(key, body.get(key));
            }
        }
        stored.put("referralCode", Store.referralCode(uid));
        if (!body.optString("referalCode").isEmpty()) {
            stored.put("referredCode", body.getString("referalCode"));
        }
        store.mirrorProfile(uid);
        return Reply.json(200, store.profileView(uid, uid));
    }

    /** The multipart forms of the first sign-up screens: by ID token, or by email and password. */
    private Reply createProfileFromForm(Call call) throws JSONException {
        Map<String, Part> parts = Part.parse(call);
        JSONObject body = new JSONObject();
        for (Map.Entry<String, Part> entry : parts.entrySet()) {
            body.put(entry.getKey(), entry.getValue().text());
        }
        if (call.caller != null) {
            if (store.profiles.containsKey(call.caller)) {
                return Reply.json(203, store.profileView(call.caller, call.caller));
            }
            body.put("userId", call.caller);
            Reply created = createProfile(body);
            return new Reply(201, created.type, created.body);
        }
        String uid = String.valueOf(store.profiles.size() + 1000);
        body.put("userId", uid);
        if (body.has("about")) {
            body.put("aboutYou", body.get("about"));
        }
        createProfile(body);
        store.passwords.put(uid, body.optString("password"));
        return Reply.json(200, new JSONObject().put("id", Long.parseLong(uid)).put("email", body.optString("email"))
                .put("phone", body.optString("phone")).put("location", body.optString("location"))
                .put("gender", body.optString("gender")).put("birthday", body.optString("birthday"))
                .put("about", body.optString("about")).put("full_name", body.optString("name")));
    }

    // ---- helpers ----

    private static JSONObject byId(Map<Integer, String> names) throws JSONException {
        JSONObject out = new JSONObject();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            out.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return out;
    }

    private JSONArray newestShares(String uid) {
        JSONArray out = new JSONArray();
        List<JSONObject> all = new ArrayList<>(store.shares.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (uid == null || uid.equals(all.get(i).optString("userId"))) {
                out.put(all.get(i));
            }
        }
        return out;
    }

    private String save(String prefix, byte[] data) throws IOException {
        String name = prefix + "-" + System.nanoTime();
        Files.write(new File(media, name).toPath(), data);
        return base + "media/" + name;
    }

    private static Map<String, String> form(Call call) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(call.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static final Pattern URL = Pattern.compile("https?://[^\\s]+");

    /** Files, images and links the channel's messages carry, with the previews the app sent along. */
    private static JSONObject channelDocs(String channelUrl) throws JSONException {
        JSONArray files = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray links = new JSONArray();
        for (UserMessage message : ChatServer.messages(channelUrl)) {
            JSONObject preview = "url_preview".equals(message.getCustomType()) ? new JSONObject(message.getData()) : new JSONObject();
            Matcher m = URL.matcher(message.getMessage());
            LinkedHashSet<String> urls = new LinkedHashSet<>();
            while (m.find()) {
                urls.add(m.group());
            }
            for (String url : urls) {
                String lower = url.toLowerCase(Locale.ROOT);
                if (lower.matches(".*\\.(png|jpe?g|gif|webp)(\\?.*)?")) {
                    images.put(new JSONObject().put("url", url));
                } else if (lower.matches(".*\\.(pdf|docx?|xlsx?|pptx?|txt)(\\?.*)?")) {
                    files.put(new JSONObject().put("filename", url.substring(url.lastIndexOf('/') + 1)).put("size", 0)
                            .put("createdAt", message.getCreatedAt()).put("link", url));
                } else {
                    links.put(new JSONObject().put("url", url).put("title", preview.optString("title", url))
                            .put("description", preview.optString("description", ""))
                            .put("imageUrl", preview.optString("imageUrl", "")));
                }
            }
        }
        return new JSONObject().put("files", files).put("images", images).put("links", links);
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        final byte[] data;

        Part(byte[] data) {
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(Call call) {
            Map<String, Part> parts = new HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(call.contentType);
            if (!b.find()) {
                return parts;
            }
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            String marker = new String(delimiter, StandardCharsets.ISO_8859_1);
            for (String chunk : body.split(Pattern.quote(marker))) {
                int headerEnd = chunk.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(chunk.substring(0, headerEnd));
                if (!name.find()) {
                    continue;
                }
                String content = chunk.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), new Part(content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }
}
