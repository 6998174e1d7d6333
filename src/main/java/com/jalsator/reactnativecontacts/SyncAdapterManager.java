/*
 * Sets up a device account and schedules syncing for it. The constructor builds the account and
 * starts ConfigurationSyncAdapterService. beginPeriodicSync then registers the account, or reuses
 * an existing one of the same type. Next it marks the account syncable, adds the periodic sync and
 * requests one sync right away. The account must exist before the sync calls, because those calls
 * are keyed on it.
 */
package com.jalsator.reactnativecontacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class SyncAdapterManager {
    private static final String TAG = SyncAdapterManager.class.getSimpleName();

    private Account account;
    private Context context;
    private String authority = "com.vivotek";
    private String type = "com.vivo.contacts.account";
    private String ACCOUNT_NAME = "vivotek";

    SyncAdapterManager(Context context) {
        this.context = context;
        account = new Account(ACCOUNT_NAME, type);

        context.startService(
                new Intent(context, ConfigurationSyncAdapterService.class));
    }

    void beginPeriodicSync(long updateConfigInterval) {
        Log.d(TAG, "beginPeriodicSync() called with: updateConfigInterval = [" + updateConfigInterval + "]");

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account could not be added, for example when
        // it already exists. In that case the first account of this type is used; if there is
        // none, the array access throws.
        if (!accountManager.addAccountExplicitly(account, null, null)) {
            // account exist
            account = accountManager.getAccountsByType(type)[0];

        }
        setAccountSyncable();
        // Bundle.EMPTY means this periodic sync carries no extras. The interval is in seconds.
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, updateConfigInterval);
        syncImmediately();

    }

    void syncImmediately() {
        Log.d("syncImmediately","syncImmediately");
        Bundle extras = new Bundle();
        // A manual sync ignores the user's auto-sync setting and any backoff, and an expedited one
        // is scheduled ahead of other pending syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, extras);
    }

    private void setAccountSyncable() {
        Log.d("Before If condition" ,"Before If condition" + ContentResolver.getIsSyncable(account, authority));
        // 0 means not syncable, and a negative value means unknown. Both are switched on here.
        if (ContentResolver.getIsSyncable(account, authority) <= 0) {
            Log.d("If condition inside" ,"If condition inside" );
            // A value of 1 marks the account as syncable for this authority.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);

        }
    }
}
