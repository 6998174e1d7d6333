/*
 * Wraps a single Fetch download manager as a lazily created, process-wide singleton. The
 * constructor configures Fetch to run one download at a time, report progress every 200 ms, retry
 * when the network returns and allow any network type. enqueDownlaoad queues a URL-to-file request
 * and only logs the outcome. Two optional listeners let callers be told to refresh, and
 * refreshCount fires the count listener and then the general one. A pause-on-start flag is only
 * stored here, for callers to set and read.
 */
package com.ralvetix;

import android.content.Context;
import android.util.Log;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import org.jetbrains.annotations.NotNull;

public class FetchImpl {
    /**
     * Volatile so a thread that reads the field sees a fully built instance.
     */
    private static volatile FetchImpl INSTANCE = null;
    private static final String TAG = "FetchImpl";
    private Fetch fetch;
    private FetchConfiguration fetchConfiguration;
    private boolean
            isToBePausedOnStart = false;

    private FetchImpl(Context context) {
        fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(1)
                .setProgressReportingInterval(200)
                .enableRetryOnNetworkGain(true)
                .setGlobalNetworkType(NetworkType.ALL)
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
    }

    private OnRefreshListener onRefreshListener;
    private OnRefreshListener refreshCount;
    public void setRefreshCallback(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    public void setRefreshCountCallback(OnRefreshListener onRefreshListener) {
        this.refreshCount = onRefreshListener;
    }


    public void refreshCount(){
        if (refreshCount != null) {
            refreshCount.onRefresh();
        }
        callRefresh();
    }
    /**
     * Returns the Request at once, before Fetch reports whether it was accepted; a failure only
     * reaches the log.
     */
    public Request enqueDownlaoad(String url, String file){
        Request fileRequest = new Request(
                url,
                file);
        fetch.enqueue(fileRequest, new Func<Request>() {
            @Override
            public void call(@NotNull Request request) {
                Log.d(TAG, "call: "+request);
            }
        }, new Func<com.tonyodev.fetch2.Error>() {
            @Override
            public void call(@NotNull com.tonyodev.fetch2.Error error) {
                Log.e(TAG, "call: ERROR ", error.getThrowable());
            }
        });
        return fileRequest;
    }

    /**
     * Synchronized on the class, so two threads can't both build an instance; later calls ignore
     * their Context and return the first one.
     */
    public static synchronized FetchImpl getInstance(Context context) {

        if (INSTANCE == null) {

            INSTANCE = new FetchImpl(context);
        }
        return INSTANCE;
    }


    public void switchNetwork(NetworkType networkType) {
        fetch.setGlobalNetworkType(networkType);
    }


    public Fetch getFetch() {
        return fetch;
    }


    public void callRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public boolean isToBePausedOnStart() {
        return isToBePausedOnStart;
    }

    public void setToBePausedOnStart(boolean toBePausedOnStart) {
        isToBePausedOnStart = toBePausedOnStart;
    }
}
