package com.google.firebase.storage;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Part of the small working replacement of Firebase Storage (see FirebaseStorage): a path in the
 * storage, its segments joined with '/'.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * Empty segments are dropped, so "a/", "/b" gives "a/b".
     */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        return putFile(uri, null);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri, @Nullable StorageMetadata metadata) {
        UploadTask uploadTask = new UploadTask(uri, new File(FirebaseStorage.folder(), path), metadata);
        uploadTask.start();
        return uploadTask;
    }
}
