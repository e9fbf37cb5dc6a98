// Stand-in for Firebase Storage (not served here): an upload into the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;
        private final Uri downloadUrl;

        TaskSnapshot(long transferred, long total, Uri downloadUrl) {
            this.transferred = transferred;
            this.total = total;
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
