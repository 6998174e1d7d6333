/*
 * Defines a sync adapter whose sync pass only writes a log line. The base class runs onPerformSync
 * on its own worker thread whenever the sync framework starts a sync for an account and authority
 * this adapter serves. Nothing is read or written through the provider, so syncResult is left
 * unchanged.
 */
package com.jalsator.reactnativecontacts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

class ConfigurationSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = ConfigurationSyncAdapter.class.getSimpleName();

    ConfigurationSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.d("Configuration","ConfigurationSyncAdapter");
    }

    ConfigurationSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        Log.i(TAG, "onPerformSync() was called");
    }
}
