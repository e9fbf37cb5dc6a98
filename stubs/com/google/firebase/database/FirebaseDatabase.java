// Stand-in for the Firebase Realtime Database client (not served here): the entry point to the one
// in-memory database of the process.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The data lives in memory for the whole process; there is nothing more to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Applies the writes kept by onDisconnect() and makes ".info/connected" false. */
    public void goOffline() {
        Repo.get().setOnline(false);
    }

    public void goOnline() {
        Repo.get().setOnline(true);
    }
}
