package com.ralvetix;

import android.os.Binder;

/**
 * What DownloadService hands to clients that bind to it: the running service itself.
 */
public class DownloadServiceBinder extends Binder {
    private final DownloadService downloadService;

    public DownloadServiceBinder(DownloadService downloadService) {
        this.downloadService = downloadService;
    }

    public DownloadService getService() {
        return downloadService;
    }
}
