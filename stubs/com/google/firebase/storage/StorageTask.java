// Stand-in for Firebase Storage (not served here): a transfer that reports progress and completes once.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class StorageTask<S> extends Task<S> {
    private final TaskCompletionSource<S> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super S>> progressListeners = new ArrayList<>();

    private Task<S> task() {
        return source.getTask();
    }

    void progress(S snapshot) {
        List<OnProgressListener<? super S>> listeners;
        synchronized (progressListeners) {
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super S> listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(snapshot));
        }
    }

    void finish(S snapshot, Exception error) {
        if (error != null) {
            source.setException(error);
        } else {
            source.setResult(snapshot);
        }
    }

    public StorageTask<S> addOnProgressListener(OnProgressListener<? super S> listener) {
        synchronized (progressListeners) {
            progressListeners.add(listener);
        }
        return this;
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // This stub has no cancel method and never cancels its completion source, so this is
        // always false; Firebase's StorageTask can be cancelled and then reports true.
        return task().isCanceled();
    }

    @Override
    public S getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> S getResult(Class<X> type) throws X {
        return task().getResult(type);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public StorageTask<S> addOnSuccessListener(OnSuccessListener<? super S> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnSuccessListener(Executor executor, OnSuccessListener<? super S> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnSuccessListener(Activity activity, OnSuccessListener<? super S> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnCompleteListener(OnCompleteListener<S> listener) {
        task().addOnCompleteListener(done -> listener.onComplete(this));
        return this;
    }
}
