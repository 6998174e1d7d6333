/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads over HTTP(S) into files, each on its own thread, at most the configured number at a
 * time and the rest in the order they were enqueued. The downloads are kept in shared preferences,
 * since the app resumes a job by its id after a restart. Listener and Func callbacks are posted
 * to the main thread in the order the events happen, each with a copy of the download as it was
 * then.
 */
public class Fetch {
    private static final String TAG = "Fetch";
    private static final int TIMEOUT = 20000;
    private static final String PREFERENCES = "fetch2";
    private static final String KEY_DOWNLOADS = "downloads";

    public static class Impl {
        public static Fetch getInstance(@NotNull FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final FetchConfiguration configuration;
    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Insertion order is the queue order. Guarded by this. */
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private NetworkType globalNetworkType;
    private int running;

    private interface Event {
        void send(FetchListener listener);
    }

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        globalNetworkType = configuration.globalNetworkType;
        preferences = configuration.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        load();
        configuration.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(@NotNull FetchListener listener) {
        addListener(listener, false);
    }

    /**
     * The project passes false only: the listener hears of events from now on.
     */
    public void addListener(@NotNull FetchListener listener, boolean notify) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull FetchListener listener) {
        listeners.remove(listener);
    }

    @NotNull
    public Set<FetchListener> getListenerSet() {
        return Collections.unmodifiableSet(listeners);
    }

    /**
     * Adds the request and queues it. A request with the same id that is still queued, running
     * or paused is left as it is; a finished, failed or cancelled one is started again from the
     * beginning.
     */
    public synchronized void enqueue(@NotNull Request request, @Nullable Func<Request> func, @Nullable Func<Error> func2) {
        if (request.getUrl() == null || request.getFile() == null) {
            Error error = new Error("INVALID_REQUEST", new IllegalArgumentException("url and file are needed: " + request));
            if (func2 != null) {
                mainHandler.post(() -> func2.call(error));
            }
            return;
        }
        Download download = downloads.get(request.getId());
        if (download == null || download.status == Status.COMPLETED || download.status == Status.FAILED || download.status == Status.CANCELLED) {
            if (download == null) {
                download = new Download(request.getId(), request.getUrl(), request.getFile());
            } else {
                // The same object, so a transfer thread still winding down keeps its slot.
                downloads.remove(download.id);
                download.status = Status.QUEUED;
                download.downloaded = 0;
                download.total = -1;
                download.error = null;
            }
            downloads.put(download.id, download);
            Download copy = download.copy();
            boolean waitingOnNetwork = !networkAllowed();
            dispatch(listener -> listener.onAdded(copy));
            dispatch(listener -> listener.onQueued(copy, waitingOnNetwork));
        }
        if (func != null) {
            mainHandler.post(() -> func.call(request));
        }
        startQueued();
    }

    public synchronized void pause(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            download.status = Status.PAUSED;
            download.waitingNetwork = false;
            Download copy = download.copy();
            dispatch(listener -> listener.onPaused(copy));
        }
    }

    public synchronized void pauseAll() {
        for (Download download : new ArrayList<>(downloads.values())) {
            pause(download.id);
        }
    }

    /**
     * Queues a paused download again. It continues from the bytes already in its file where the
     * server takes a Range request, else from the start.
     */
    public synchronized void resume(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.PAUSED) {
            download.status = Status.QUEUED;
            Download copy = download.copy();
            dispatch(listener -> listener.onResumed(copy));
            startQueued();
        }
    }

    public synchronized void resumeAll() {
        for (Download download : new ArrayList<>(downloads.values())) {
            resume(download.id);
        }
    }

    /**
     * Queues a failed download again; it continues from the bytes already in its file.
     */
    public synchronized void retry(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.FAILED) {
            download.status = Status.QUEUED;
            download.error = null;
            Download copy = download.copy();
            boolean waitingOnNetwork = !networkAllowed();
            dispatch(listener -> listener.onQueued(copy, waitingOnNetwork));
            startQueued();
        }
    }

    /**
     * Stops a queued, running or paused download. It stays known as CANCELLED; its file is kept.
     */
    public synchronized void cancel(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING || download.status == Status.PAUSED)) {
            download.status = Status.CANCELLED;
            Download copy = download.copy();
            dispatch(listener -> listener.onCancelled(copy));
        }
    }

    /**
     * Stops the download and forgets it. Its file is kept.
     */
    public synchronized void remove(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            download.status = Status.REMOVED;
            Download copy = download.copy();
            dispatch(listener -> listener.onRemoved(copy));
        }
    }

    public synchronized void removeAll() {
        for (Download download : new ArrayList<>(downloads.values())) {
            remove(download.id);
        }
    }

    /**
     * Hands the download with this id, or null when there is none, to func on the main thread.
     */
    public synchronized void getDownload(int id, @NotNull Func2<Download> func) {
        Download download = downloads.get(id);
        Download copy = download == null ? null : download.copy();
        mainHandler.post(() -> func.call(copy));
    }

    public synchronized void getDownloads(@NotNull Func<List<? extends Download>> func) {
        List<Download> copies = new ArrayList<>();
        for (Download download : downloads.values()) {
            copies.add(download.copy());
        }
        mainHandler.post(() -> func.call(copies));
    }

    /**
     * GLOBAL_OFF holds every download back, WIFI_ONLY lets them run on Wi-Fi only, ALL on any
     * connection. A running download that may no longer run goes back to the queue and waits.
     */
    public synchronized void setGlobalNetworkType(@NotNull NetworkType networkType) {
        globalNetworkType = networkType;
        networkChanged();
    }

    /**
     * Under the lock: stores the new state and tells the listeners.
     */
    private void dispatch(Event event) {
        save();
        post(event);
    }

    private void post(Event event) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    /**
     * A download that was queued or running when the process ended comes back paused, with the
     * bytes already in its file.
     */
    private void load() {
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_DOWNLOADS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Download download = new Download(item.getInt("id"), item.getString("url"), item.getString("file"));
                download.status = Status.valueOf(item.getString("status"));
                download.downloaded = item.getLong("downloaded");
                download.total = item.getLong("total");
                if (download.status == Status.QUEUED || download.status == Status.DOWNLOADING) {
                    download.status = Status.PAUSED;
                }
                File file = new File(download.file);
                if (download.status != Status.COMPLETED) {
                    download.downloaded = file.exists() ? file.length() : 0;
                }
                downloads.put(download.id, download);
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored downloads could not be read", e);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Download download : downloads.values()) {
                array.put(new JSONObject()
                        .put("id", download.id)
                        .put("url", download.url)
                        .put("file", download.file)
                        .put("status", download.status.name())
                        .put("downloaded", download.downloaded)
                        .put("total", download.total));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(KEY_DOWNLOADS, array.toString()).apply();
    }

    @Nullable
    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    private boolean networkAllowed() {
        if (globalNetworkType == NetworkType.GLOBAL_OFF) {
            return false;
        }
        NetworkInfo info = activeNetwork();
        return info != null && (globalNetworkType != NetworkType.WIFI_ONLY || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private synchronized void networkChanged() {
        if (!networkAllowed()) {
            for (Download download : downloads.values()) {
                if (download.status == Status.DOWNLOADING) {
                    holdForNetwork(download, new IOException("network not available"));
                }
            }
        }
        startQueued();
    }

    /**
     * Under the lock: a download the network does not let run any more goes back to the queue to
     * wait, unless the connection is gone and retry on network gain is off: then it fails.
     */
    private void holdForNetwork(Download download, Throwable cause) {
        if (activeNetwork() == null && !configuration.retryOnNetworkGain) {
            fail(download, new Error("NO_NETWORK_CONNECTION", cause));
            return;
        }
        download.status = Status.QUEUED;
        waitForNetwork(download);
    }

    private void waitForNetwork(Download download) {
        if (!download.waitingNetwork) {
            download.waitingNetwork = true;
            Download copy = download.copy();
            dispatch(listener -> listener.onWaitingNetwork(copy));
        }
    }

    private void fail(Download download, Error error) {
        Log.e(TAG, "download " + download.id + " failed: " + error, error.getThrowable());
        download.status = Status.FAILED;
        download.error = error;
        Download copy = download.copy();
        dispatch(listener -> listener.onError(copy, error, error.getThrowable()));
    }

    /**
     * Under the lock: starts queued downloads in order while there is room and the network
     * allows; the others wait for the network.
     */
    private void startQueued() {
        boolean allowed = networkAllowed();
        for (Download download : downloads.values()) {
            if (download.status != Status.QUEUED || download.running) {
                continue;
            }
            if (!allowed) {
                waitForNetwork(download);
                continue;
            }
            if (running >= configuration.concurrentLimit) {
                return;
            }
            running++;
            download.running = true;
            download.waitingNetwork = false;
            download.status = Status.DOWNLOADING;
            Download copy = download.copy();
            dispatch(listener -> listener.onStarted(copy, Collections.emptyList(), 1));
            new Thread(() -> transfer(download), "Fetch-" + download.id).start();
        }
    }

    /**
     * On its own thread: copies the url into the file until done or until the download is no
     * longer DOWNLOADING. A download that was started before continues from its file's length.
     */
    private void transfer(Download download) {
        Error error = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(download.file);
            long offset;
            synchronized (this) {
                offset = download.downloaded > 0 && file.exists() ? file.length() : 0;
            }
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for " + download.url);
            }
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            synchronized (this) {
                download.downloaded = append ? offset : 0;
                download.total = length < 0 ? -1 : download.downloaded + length;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long reportedAt = System.nanoTime();
                long reportedBytes = download.downloaded;
                int read;
                while (download.status == Status.DOWNLOADING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    synchronized (this) {
                        download.downloaded += read;
                        long now = System.nanoTime();
                        long elapsedMs = (now - reportedAt) / 1000000;
                        if (elapsedMs >= configuration.progressReportingInterval && download.status == Status.DOWNLOADING) {
                            long bytesPerSecond = (download.downloaded - reportedBytes) * 1000 / Math.max(elapsedMs, 1);
                            long eta = download.total < 0 || bytesPerSecond == 0 ? -1 : (download.total - download.downloaded) * 1000 / bytesPerSecond;
                            reportedAt = now;
                            reportedBytes = download.downloaded;
                            Download copy = download.copy();
                            post(listener -> listener.onProgress(copy, eta, bytesPerSecond));
                        }
                    }
                }
            }
        } catch (Exception e) {
            error = new Error("DOWNLOAD_FAILED", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        finished(download, error);
    }

    private synchronized void finished(Download download, @Nullable Error error) {
        running--;
        download.running = false;
        if (download.status == Status.DOWNLOADING) {
            if (error == null) {
                download.status = Status.COMPLETED;
                if (download.total < 0) {
                    download.total = download.downloaded;
                }
                Download copy = download.copy();
                dispatch(listener -> listener.onCompleted(copy));
            } else if (activeNetwork() == null) {
                holdForNetwork(download, error.getThrowable());
            } else {
                fail(download, error);
            }
        }
        startQueued();
    }
}
