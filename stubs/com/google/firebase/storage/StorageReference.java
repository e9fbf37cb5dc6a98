// Stand-in for Firebase Storage (not served here): a file path in the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty() && !segment.equals("..") && !segment.equals(".")) {
                out.append(out.length() > 0 ? "/" : "").append(segment);
            }
        }
        return new StorageReference(out.toString());
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                File file = file();
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                UploadTask.TaskSnapshot done = new UploadTask.TaskSnapshot(bytes.length, bytes.length, Uri.fromFile(file));
                task.progress(done);
                task.finish(done, null);
            } catch (IOException e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    public UploadTask putFile(Uri uri) {
        try {
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.finish(null, e);
            return task;
        }
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            File file = file();
            try {
                // Failures here are plain IOExceptions such as FileNotFoundException, where
                // Firebase fails storage tasks with a StorageException that carries an error code.
                if (!file.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + path);
                }
                Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                FileDownloadTask.TaskSnapshot done = new FileDownloadTask.TaskSnapshot(file.length(), file.length());
                task.progress(done);
                task.finish(done, null);
            } catch (IOException e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (file().delete()) {
            source.setResult(null);
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }

    /**
     * This gives a file URI into the local folder, where Firebase gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        if (file().isFile()) {
            source.setResult(Uri.fromFile(file()));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }
}
