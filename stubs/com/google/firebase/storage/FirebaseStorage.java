// Stand-in for Firebase Storage (not served here): keeps files in a local folder, set by the system
// property firebase.storage.dir (by default a folder in the temporary directory).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    static File folder() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
