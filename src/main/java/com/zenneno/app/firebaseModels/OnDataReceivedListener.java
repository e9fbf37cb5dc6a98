/*
 * Callback base for the model classes: subclasses receive the loaded value, and setError stores a
 * database error alongside it.
 */
package com.zenneno.app.firebaseModels;

import com.google.firebase.database.DatabaseError;

public abstract class OnDataReceivedListener {
    DatabaseError error;

    public abstract void onDataReceived(Object object);

    public void setError(DatabaseError error) {
        this.error = error;
    }
}
