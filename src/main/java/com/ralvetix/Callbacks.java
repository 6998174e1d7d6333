package com.ralvetix;

import com.ralvetix.database.FileUploads;

/**
 * What FirebaseUploader reports of the active upload; the upload service and the module each hand
 * in one.
 */
public interface Callbacks {
    void onQueued(FileUploads... fileUploads);

    void onProgress(int progress, FileUploads fileUploads);

    void onPaused(boolean paused, String notificationTitle, FileUploads fileUploads);

    void onResumed(boolean resumed, FileUploads fileUploads);

    void onFailure(Exception e, FileUploads fileUploads);

    void onSuccess(FileUploads fileUploads);

    void onStart(FileUploads fileUploads);

    void onAdded();
}
