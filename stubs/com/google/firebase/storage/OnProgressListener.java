// Stand-in for Firebase Storage (not served here).
package com.google.firebase.storage;

public interface OnProgressListener<S> {
    void onProgress(S snapshot);
}
