// Stand-in for the Firebase Realtime Database client (not served here): a location in the database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(Keys.normalize(path, pathString));
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Keys.push());
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference("");
    }

    /**
     * Writes to the in-memory tree at once and returns an already completed task, whereas the real
     * client completes the task only after the server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        Repo.get().write(Collections.singletonMap(path, Mapper.serialize(value)));
        return Tasks.forResult(null);
    }

    /** Each key is a path below this location; a null value deletes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Keys.normalize(path, entry.getKey()), Mapper.serialize(entry.getValue()));
        }
        Repo.get().write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(Repo.get(), path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The real client returns the database URL with this path here.
        return "memory://database/" + path;
    }
}
