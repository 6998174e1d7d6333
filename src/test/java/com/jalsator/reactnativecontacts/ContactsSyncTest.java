/*
 * Robolectric tests that drive BackgroundService and ConfigurationSyncAdapterService through their
 * lifecycle, then check the account, sync and broadcast state they leave behind in the shadowed
 * Android system. Most tests only build and create BackgroundService and then read the results
 * back through AccountManager, ContentResolver and Robolectric shadows. The sync adapter test
 * binds the adapter's binder as a system caller and runs each sync through awaitSync, which blocks
 * on a latch until the adapter calls onFinished. Every assertion about syncs or syncability is
 * keyed by the shared AUTHORITY and ACCOUNT pair.
 */
package com.jalsator.reactnativecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    /**
     * Sync authority that the service is expected to register; every periodic-sync, status and
     * syncability lookup below uses it together with ACCOUNT.
     */
    private static final String AUTHORITY = "com.vivotek";
    /**
     * Account that creating the service is expected to add, looked up by its type in the account
     * manager.
     */
    private static final Account ACCOUNT = new Account("vivotek", "com.vivo.contacts.account");

    @Test
    public void startedServicePostsForegroundNotificationAndBindsAuthenticator() throws Exception {
        // Create and then a start command with no flags and start id 1 is what moves the service
        // into the foreground, so the notification and its id 1 are checked right after.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        // Binding with the authenticator action must hand back an account authenticator binder,
        // which the interface descriptor identifies, not some other binder of the service.
        IBinder binder = controller.get().onBind(new Intent("android.accounts.AccountAuthenticator"));
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }

    @Test
    public void creatingServiceAddsAccountAndSchedulesSyncs() {
        // Only create() runs here, so the account, the syncs and the adapter service start are all
        // expected to come from onCreate alone, with no start command.
        Robolectric.buildService(BackgroundService.class).create();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, AccountManager.get(context).getAccountsByType(ACCOUNT.type).length);
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(ACCOUNT, AUTHORITY);
        assertEquals(1, periodic.size());
        // The one periodic sync must run every 3600 seconds, which is one hour.
        assertEquals(3600, periodic.get(0).period);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY);
        // Exactly one immediate sync request is expected, and it must carry the expedited extra.
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
        // The adapter service must be the next service the shadow application recorded as started.
        assertEquals(ConfigurationSyncAdapterService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void creatingServiceSwitchesOnSyncForAFreshAccount() {
        // -1 means syncability is unknown; a fresh account starts there, so the 1 read after
        // creation can only come from the service.
        assertEquals(-1, ContentResolver.getIsSyncable(ACCOUNT, AUTHORITY));
        Robolectric.buildService(BackgroundService.class).create();

        assertEquals(1, ContentResolver.getIsSyncable(ACCOUNT, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(ACCOUNT, AUTHORITY));
    }

    @Test
    public void contactsChangeSendsContactUpdateBroadcast() {
        Robolectric.buildService(BackgroundService.class).create();
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count deliveries, because captured
        // locals must be effectively final.
        int[] received = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("ContactUpdate"));

        // Notifying a change on the contacts URI plays the contacts provider; the service's
        // observer is expected to turn it into exactly one local ContactUpdate broadcast.
        context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        // Idling the main looper delivers the observer callback and the local broadcast before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received[0]);
    }

    @Test
    public void syncAdapterServiceInitializesAccountAndPerformsSync() throws Exception {
        Robolectric.buildService(BackgroundService.class).create();
        ServiceController<ConfigurationSyncAdapterService> controller = Robolectric.buildService(ConfigurationSyncAdapterService.class).create();
        // Calls are made under the system uid, as the sync manager would make them, before the
        // adapter is bound and cast to its interface.
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(controller.get().onBind(new Intent("android.content.SyncAdapter")));

        // The sync manager, a system caller, first asks an adapter to initialize an account whose state is unknown.
        ContentResolver.setIsSyncable(ACCOUNT, AUTHORITY, -1);
        // SYNC_EXTRAS_INITIALIZE only asks the adapter to settle the account's syncability;
        // afterwards it must read 1, syncable.
        Bundle initialize = new Bundle();
        initialize.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
        awaitSync(adapter, initialize);
        assertEquals(1, ContentResolver.getIsSyncable(ACCOUNT, AUTHORITY));

        // Logs are cleared so the check below sees only what the second, ordinary sync logged.
        ShadowLog.clear();
        awaitSync(adapter, new Bundle());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("onPerformSync() was called")));
    }

    /**
     * Starts one sync and blocks for up to 10 seconds until the adapter calls onFinished; a sync
     * that never finishes fails the assertion instead of hanging the test.
     */
    private static void awaitSync(ISyncAdapter adapter, Bundle extras) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        adapter.startSync(new ISyncContext.Stub() {
            // Heartbeats are ignored; only completion counts.
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, AUTHORITY, ACCOUNT, extras);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
