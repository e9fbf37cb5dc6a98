// Stand-in for the Firebase Realtime Database client (not served here): a write kept until the database goes offline.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final Repo repo;
    private final String path;

    OnDisconnect(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        repo.onDisconnect(path, Mapper.serialize(value));
        return Tasks.forResult(null);
    }
}
