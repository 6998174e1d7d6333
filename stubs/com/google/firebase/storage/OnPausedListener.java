package com.google.firebase.storage;

import android.support.annotation.NonNull;

/**
 * Part of the small working replacement of Firebase Storage (see FirebaseStorage): told on the
 * main thread when an upload has stopped for a pause.
 */
public interface OnPausedListener<ProgressT> {
    void onPaused(@NonNull ProgressT snapshot);
}
