package com.google.firebase.storage;

import android.support.annotation.NonNull;

/**
 * Part of the small working replacement of Firebase Storage (see FirebaseStorage): told on the
 * main thread after each chunk an upload stores.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(@NonNull ProgressT snapshot);
}
