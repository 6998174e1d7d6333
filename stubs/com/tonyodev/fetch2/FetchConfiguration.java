/*
 * Small working replacement of the Fetch download library for this project (not served by any
 * registry). Written from this project's callers: only the members they use.
 */
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Settings of a Fetch instance, made with the Builder.
 */
public class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final long progressReportingInterval;
    final boolean retryOnNetworkGain;
    final NetworkType globalNetworkType;

    private FetchConfiguration(Builder builder) {
        context = builder.context;
        concurrentLimit = builder.concurrentLimit;
        progressReportingInterval = builder.progressReportingInterval;
        retryOnNetworkGain = builder.retryOnNetworkGain;
        globalNetworkType = builder.globalNetworkType;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private long progressReportingInterval = 2000;
        private boolean retryOnNetworkGain = false;
        private NetworkType globalNetworkType = NetworkType.ALL;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * At most this many downloads run at a time; the others wait in the order they came.
         */
        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setProgressReportingInterval(long milliseconds) {
            progressReportingInterval = milliseconds;
            return this;
        }

        /**
         * When on, a download cut off by a lost connection waits and continues once the network
         * is back; when off, it fails.
         */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            retryOnNetworkGain = enabled;
            return this;
        }

        public Builder setGlobalNetworkType(NetworkType networkType) {
            globalNetworkType = networkType;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
