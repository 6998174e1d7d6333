/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

import android.net.Uri;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * A download as Fetch knows it. Listeners and callbacks get a copy taken when the event happened.
 */
public class Download {
    final int id;
    final String url;
    final String file;
    volatile Status status = Status.QUEUED;
    long downloaded;
    long total = -1;
    Error error;
    /** Set while onWaitingNetwork has been sent and the download has not started since. */
    boolean waitingNetwork;
    /** Set while a transfer thread works on this download. */
    boolean running;

    Download(int id, String url, String file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    Download copy() {
        Download copy = new Download(id, url, file);
        copy.status = status;
        copy.downloaded = downloaded;
        copy.total = total;
        copy.error = error;
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(file));
    }

    public Status getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /**
     * Size of the whole file in bytes, -1 while unknown.
     */
    public long getTotal() {
        return total;
    }

    /**
     * Percent downloaded, -1 while the size is unknown.
     */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    /**
     * Why the download failed; null unless its status is FAILED.
     */
    @Nullable
    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Download{id=" + id + ", status=" + status + ", downloaded=" + downloaded + ", total=" + total + ", file='" + file + "'}";
    }
}
