// Stand-in for the Firebase Realtime Database client (not served here): the one in-memory database of
// the process. It keeps the tree, applies writes at once, and tells every listener whose data changed,
// later, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Nothing in this stub calls onCancelled, which Firebase calls when a listener is refused, for
 * example by security rules; every read here succeeds.
 */
final class Repo {
    private static Repo instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> info = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Object> disconnectWrites = new LinkedHashMap<>();

    private Repo() {
        // Only .info/connected exists here and it starts as true; in Firebase it starts false
        // until the client reaches the server, and .info holds other entries such as
        // serverTimeOffset.
        info.put("connected", true);
    }

    static synchronized Repo get() {
        if (instance == null) {
            instance = new Repo();
        }
        return instance;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;
        Object lastValue;
        LinkedHashMap<String, Object> lastChildren;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    // ---- writes ----

    /** Each entry is an absolute path and its new value, already serialized; null deletes. */
    synchronized void write(Map<String, Object> writes) {
        // Server timestamp placeholders become this process's clock at the moment of the write,
        // where Firebase fills in the server's time.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> entry : writes.entrySet()) {
            Object value = resolve(entry.getValue(), now);
            validateKeys(value);
            put(entry.getKey(), value);
        }
        dispatch();
    }

    synchronized void onDisconnect(String path, Object value) {
        disconnectWrites.put(path, value);
    }

    synchronized void setOnline(boolean online) {
        if (!online && Boolean.TRUE.equals(info.get("connected"))) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> entry : disconnectWrites.entrySet()) {
                put(entry.getKey(), resolve(entry.getValue(), now));
            }
            disconnectWrites.clear();
        }
        info.put("connected", online);
        dispatch();
    }

    private static Object resolve(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.put((String) entry.getKey(), resolve(entry.getValue(), now));
            }
            return out;
        }
        return value;
    }

    private static void validateKeys(Object value) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Keys.validate((String) entry.getKey());
                validateKeys(entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        if (path.startsWith(".info")) {
            throw new DatabaseException("Invalid write location: " + path);
        }
        // A write to the root that is not a map leaves an empty tree here, while Firebase stores a
        // plain value at the root.
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        String[] segments = path.split("/");
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            parents.add(node);
            Object child = node.get(segments[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(segments[i], child);
            }
            node = (Map<String, Object>) child;
        }
        String last = segments[segments.length - 1];
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            node = parents.get(i);
            node.remove(segments[i]);
        }
    }

    // ---- reads ----

    private Object node(String path) {
        Object node = root;
        String[] segments = path.isEmpty() ? new String[0] : path.split("/");
        int start = 0;
        if (segments.length > 0 && segments[0].equals(".info")) {
            node = info;
            start = 1;
        }
        for (int i = start; i < segments.length; i++) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segments[i]);
        }
        if (node instanceof Map && ((Map<?, ?>) node).isEmpty()) {
            return null;
        }
        return node;
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return out;
        }
        return value;
    }

    private Object evaluate(Query query) {
        if (!query.isFiltered()) {
            return copy(node(query.path));
        }
        LinkedHashMap<String, Object> children = children(query);
        return children.isEmpty() ? null : children;
    }

    private LinkedHashMap<String, Object> children(Query query) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        Object node = node(query.path);
        if (!(node instanceof Map)) {
            return out;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            entries.add(new java.util.AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
        }
        entries.sort(query::compare);
        entries.removeIf(entry -> !query.matches(entry.getKey(), entry.getValue()));
        int from = 0;
        int to = entries.size();
        if (query.limitToFirst > 0) {
            to = Math.min(to, query.limitToFirst);
        }
        if (query.limitToLast > 0) {
            from = Math.max(0, to - query.limitToLast);
        }
        for (Map.Entry<String, Object> entry : entries.subList(from, to)) {
            out.put(entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    // ---- listeners ----

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        final Registration registration = new Registration(query, listener, null, once);
        final Object value = evaluate(query);
        registration.lastValue = value;
        if (!once) {
            registrations.add(registration);
        }
        post(() -> {
            if (registration.active) {
                registration.active = !once;
                listener.onDataChange(new DataSnapshot(query.getKey(), value));
            }
        });
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        final Registration registration = new Registration(query, null, listener, false);
        final LinkedHashMap<String, Object> children = children(query);
        registration.lastChildren = children;
        registrations.add(registration);
        post(() -> {
            String previous = null;
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                if (!registration.active) {
                    return;
                }
                listener.onChildAdded(new DataSnapshot(entry.getKey(), entry.getValue()), previous);
                previous = entry.getKey();
            }
        });
    }

    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            Object own = registration.valueListener != null ? registration.valueListener : registration.childListener;
            if (own == listener && registration.query.spec().equals(query.spec())) {
                registration.active = false;
                it.remove();
            }
        }
    }

    private void dispatch() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener != null) {
                Object value = evaluate(registration.query);
                if (!Objects.equals(value, registration.lastValue)) {
                    registration.lastValue = value;
                    post(() -> {
                        if (registration.active) {
                            registration.valueListener.onDataChange(new DataSnapshot(registration.query.getKey(), value));
                        }
                    });
                }
            } else {
                dispatchChildren(registration);
            }
        }
    }

    private void dispatchChildren(Registration registration) {
        LinkedHashMap<String, Object> before = registration.lastChildren;
        LinkedHashMap<String, Object> after = children(registration.query);
        // Events here come as all removals first, then child by child in the new order, either an
        // add or a change followed by a move. Firebase raises all removals, then all adds, then
        // all moves, then all changes.
        if (after.equals(before) && new ArrayList<>(after.keySet()).equals(new ArrayList<>(before.keySet()))) {
            return;
        }
        registration.lastChildren = after;
        List<Runnable> events = new ArrayList<>();
        ChildEventListener listener = registration.childListener;
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                events.add(() -> listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue())));
            }
        }
        Map<String, String> previousBefore = previousKeys(before);
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            final String key = entry.getKey();
            final String prev = previous;
            final DataSnapshot snapshot = new DataSnapshot(key, entry.getValue());
            if (!before.containsKey(key)) {
                events.add(() -> listener.onChildAdded(snapshot, prev));
            } else {
                if (!Objects.equals(before.get(key), entry.getValue())) {
                    events.add(() -> listener.onChildChanged(snapshot, prev));
                }
                if (!Objects.equals(previousBefore.get(key), prev) && registration.query.ordersByValue()) {
                    events.add(() -> listener.onChildMoved(snapshot, prev));
                }
            }
            previous = key;
        }
        post(() -> {
            for (Runnable event : events) {
                if (!registration.active) {
                    return;
                }
                event.run();
            }
        });
    }

    private static Map<String, String> previousKeys(LinkedHashMap<String, Object> children) {
        Map<String, String> out = new LinkedHashMap<>();
        String previous = null;
        for (String key : children.keySet()) {
            out.put(key, previous);
            previous = key;
        }
        return out;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
