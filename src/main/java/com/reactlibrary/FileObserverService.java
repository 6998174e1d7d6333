package com.reactlibrary;

import android.net.Uri;
import android.os.FileObserver;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

/**
 * Watches a single directory without recursing, and reports files by name relative to basePath.
 */
public class FileObserverService extends FileObserver {
    private static final String TAG = "FileObserverService";
    private String basePath;
    private OnFileDetectedListener fileDetectedListener;

    public FileObserverService(String path, OnFileDetectedListener fileDetectedListener) {
        super(path);
        this.basePath = path;
        this.fileDetectedListener = fileDetectedListener;
        Log.d(TAG, "FileObserverService:  Initialized at " + path);
    }

    @Override
    public void onEvent(int event, @NonNull String path) {
        if (path != null && path.equals(".probe")) {
            Log.d(TAG, "onEvent: New Probe File Detected");
        }
        // only temporary camera files carry the ".tmp" suffix that is stripped below
        if (event == FileObserver.CREATE && path != null && path.contains(".tmp")) {
            // Example: "IMG_1.jpg.tmp" becomes basePath + "/IMG_1.jpg". Everything from the first
            // ".tmp" onward is dropped.
            File newFile = new File(basePath + "/" + path.substring(0, path.indexOf(".tmp"))).getAbsoluteFile();
            Log.d(TAG, "onEvent: new File Detected " + Uri.fromFile(newFile));
            fileDetectedListener.onFileDetected(newFile.getName(), Uri.fromFile(newFile));
        }
    }
}
