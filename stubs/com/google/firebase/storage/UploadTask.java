/*
 * Imitates a Firebase Storage upload by copying the source into a local file on its own thread,
 * rather than sending it to the storage server, and builds pause, resume, cancel and main-thread
 * listeners on a Task completed through a TaskCompletionSource.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Part of the small working replacement of Firebase Storage (see FirebaseStorage): one upload. A
 * background thread copies the file of a file:// uri (or a bare path), or what the running
 * application's ContentResolver opens for a content:// uri, in chunks of 256 KiB into
 * {target}.part, then writes the custom metadata to {target}.metadata.json and renames the copy to
 * {target}. pause() holds the copy before its next chunk and resume() lets it go on; cancel()
 * stops it, deletes the partial copy and cancels the task. A missing source fails the task with
 * ERROR_OBJECT_NOT_FOUND (HTTP 404), another I/O error with ERROR_UNKNOWN (HTTP 500). The task
 * itself is a real Task completed through a TaskCompletionSource, whose listeners run on the main
 * thread; progress and paused listeners are told there too.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK_SIZE = 256 * 1024;

    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>(cancellation.getToken());
    private final Task<TaskSnapshot> task = completion.getTask();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnPausedListener<? super TaskSnapshot>> pausedListeners = new CopyOnWriteArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new CopyOnWriteArrayList<>();
    private final List<OnFailureListener> failureListeners = new CopyOnWriteArrayList<>();
    private final List<OnCanceledListener> canceledListeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private final Uri uri;
    private final File target;
    private final StorageMetadata metadata;
    private volatile long bytesTransferred;
    private volatile long totalByteCount;
    // guarded by lock
    private boolean paused;
    private boolean canceled;

    UploadTask(Uri uri, File target, StorageMetadata metadata) {
        this.uri = uri;
        this.target = target;
        this.metadata = metadata;
    }

    void start() {
        new Thread(this::copy, "UploadTask " + target.getName()).start();
    }

    /**
     * The source and its size: a file, or a content:// uri opened through the running
     * application's ContentResolver, whose size is OpenableColumns.SIZE when the provider gives it
     * (else -1, and what was read counts).
     */
    private InputStream open() throws FileNotFoundException {
        if ("content".equals(uri.getScheme())) {
            ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
            totalByteCount = -1;
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    totalByteCount = cursor.getLong(0);
                }
            }
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException();
            }
            return in;
        }
        File source = uri.getScheme() == null || uri.getScheme().equals("file") ? new File(uri.getPath()) : null;
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException();
        }
        totalByteCount = source.length();
        return new FileInputStream(source);
    }

    private void copy() {
        InputStream source;
        try {
            source = open();
        } catch (FileNotFoundException | SecurityException e) {
            // The 404 is fixed in this stub because no server answers; the real upload reports the
            // status the storage service sends back.
            completion.trySetException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, 404,
                    "No file at " + uri, null));
            return;
        }
        boolean sized = totalByteCount >= 0;
        File part = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = source; OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    if (!waitWhilePaused()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    bytesTransferred += read;
                    if (!sized) {
                        totalByteCount = bytesTransferred;
                    }
                    TaskSnapshot snapshot = snapshot();
                    mainHandler.post(() -> {
                        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                            listener.onProgress(snapshot);
                        }
                    });
                }
            }
            synchronized (lock) {
                if (canceled) {
                    part.delete();
                    return;
                }
                try (OutputStream out = new FileOutputStream(target.getPath() + ".metadata.json")) {
                    out.write(new JSONObject(metadata == null ? Collections.emptyMap() : metadata.customMetadata)
                            .toString().getBytes(StandardCharsets.UTF_8));
                }
                if (!part.renameTo(target)) {
                    throw new IOException("Could not store " + target);
                }
                completion.setResult(snapshot());
            }
        } catch (IOException | InterruptedException e) {
            part.delete();
            // The 500 here is likewise fixed for any local I/O error or interruption, not a status
            // from a server.
            completion.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, 500, e.getMessage(), e));
        }
    }

    /**
     * Holds the copy while paused, after telling the paused listeners. False once canceled.
     */
    private boolean waitWhilePaused() throws InterruptedException {
        synchronized (lock) {
            if (paused && !canceled) {
                TaskSnapshot snapshot = snapshot();
                mainHandler.post(() -> {
                    for (OnPausedListener<? super TaskSnapshot> listener : pausedListeners) {
                        listener.onPaused(snapshot);
                    }
                });
                while (paused && !canceled) {
                    lock.wait();
                }
            }
            return !canceled;
        }
    }

    private TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    /**
     * False when the upload is already paused, canceled or complete.
     */
    public boolean pause() {
        synchronized (lock) {
            if (paused || canceled || task.isComplete()) {
                return false;
            }
            paused = true;
            return true;
        }
    }

    /**
     * False when the upload is not paused.
     */
    public boolean resume() {
        synchronized (lock) {
            if (!paused) {
                return false;
            }
            paused = false;
            lock.notifyAll();
            return true;
        }
    }

    /**
     * False when the upload is already complete.
     */
    public boolean cancel() {
        synchronized (lock) {
            if (task.isComplete()) {
                return false;
            }
            canceled = true;
            lock.notifyAll();
        }
        cancellation.cancel();
        return true;
    }

    public boolean isPaused() {
        synchronized (lock) {
            return paused && !task.isComplete();
        }
    }

    @NonNull
    public UploadTask addOnProgressListener(@NonNull OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @NonNull
    public UploadTask removeOnProgressListener(@NonNull OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.remove(listener);
        return this;
    }

    @NonNull
    public UploadTask addOnPausedListener(@NonNull OnPausedListener<? super TaskSnapshot> listener) {
        pausedListeners.add(listener);
        return this;
    }

    @NonNull
    public UploadTask removeOnPausedListener(@NonNull OnPausedListener<? super TaskSnapshot> listener) {
        pausedListeners.remove(listener);
        return this;
    }

    /**
     * Until removed: the listener is called only while it is still registered.
     */
    @NonNull
    @Override
    public UploadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        task.addOnSuccessListener(result -> {
            if (successListeners.contains(listener)) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    @NonNull
    public UploadTask removeOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.remove(listener);
        return this;
    }

    /**
     * Until removed, as addOnSuccessListener.
     */
    @NonNull
    @Override
    public UploadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        failureListeners.add(listener);
        task.addOnFailureListener(e -> {
            if (failureListeners.contains(listener)) {
                listener.onFailure(e);
            }
        });
        return this;
    }

    @NonNull
    public UploadTask removeOnFailureListener(@NonNull OnFailureListener listener) {
        failureListeners.remove(listener);
        return this;
    }

    /**
     * Until removed, as addOnSuccessListener.
     */
    @NonNull
    @Override
    public UploadTask addOnCanceledListener(@NonNull OnCanceledListener listener) {
        canceledListeners.add(listener);
        task.addOnCanceledListener(() -> {
            if (canceledListeners.contains(listener)) {
                listener.onCanceled();
            }
        });
        return this;
    }

    @NonNull
    public UploadTask removeOnCanceledListener(@NonNull OnCanceledListener listener) {
        canceledListeners.remove(listener);
        return this;
    }

    @NonNull
    @Override
    public UploadTask addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public UploadTask addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public UploadTask addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public UploadTask addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    /**
     * A canceled upload answers ERROR_CANCELED.
     */
    @Nullable
    @Override
    public Exception getException() {
        if (task.isCanceled()) {
            return new StorageException(StorageException.ERROR_CANCELED, 0, "The upload was canceled", null);
        }
        return task.getException();
    }

    /**
     * The state of an upload when a listener is told of it.
     */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        private TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
