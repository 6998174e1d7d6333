/*
 * Creates one sync adapter shared by all instances of the service, on first onCreate, and hands
 * its binder to the framework on each bind.
 */
package com.jalsator.reactnativecontacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the framework the binder of the one ConfigurationSyncAdapter; SyncAdapterManager starts it.
 */
public class ConfigurationSyncAdapterService extends Service {
    private static final Object LOCK = new Object();
    private static ConfigurationSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The lock ensures that two overlapping onCreate calls build only one adapter.
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new ConfigurationSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the adapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
