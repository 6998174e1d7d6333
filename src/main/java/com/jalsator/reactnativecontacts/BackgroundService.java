/*
 * Keeps a contacts watcher and a foreground notification alive for the app. On creation it builds
 * the Authenticator, registers MyContentObserver on the contacts URI and starts hourly syncing
 * through SyncAdapterManager. Each contacts change is sent as a local "ContactUpdate" broadcast.
 * onStartCommand promotes the service to foreground, and onBind hands every binding client the
 * authenticator's binder. The observer is unregistered in onDestroy, so it lives only as long as
 * the service.
 */
package com.jalsator.reactnativecontacts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class BackgroundService extends Service {
    private static final String CHANNEL_ID = "com.vivotek.contactsBackgroundService";
    private static final int CONTACT_NOTIFICATION = 824;

    /**
     * Returned as the restart policy from onStartCommand.
     */
    int mStartMode;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    private Authenticator authenticator;
    private MyContentObserver contactsObserver;
    BackgroundService self = this;

    @Override
    public void onCreate() {
        // The service is being created

        authenticator = new Authenticator(this);
        contactsObserver = new MyContentObserver();
        // Passing true also reports changes to any URI below the contacts URI, such as a single
        // contact's entry.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // The interval is in seconds, so 3600 schedules one sync per hour.
        new SyncAdapterManager(this).beginPeriodicSync(3600);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()
        Log.d("here I am in service", "here");

        // The notification is rebuilt on every start command and shown under id 1.
        startForeground(1, getCompatNotification());
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        return authenticator.getIBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        getContentResolver().unregisterContentObserver(contactsObserver);
    }

    private Notification getCompatNotification() {

        NotificationCompat.Builder builder;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Contacts", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);
            // This replaces the HIGH value given to the constructor, so the channel is registered
            // at default importance.
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            // Before Android O, notifications have no channels, so the channel id passed here is
            // ignored.
            builder = new NotificationCompat.Builder(this, "");

        }

        builder.setSmallIcon(android.R.drawable.alert_light_frame)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), android.R.mipmap.sym_def_app_icon))
                .setContentTitle("App Name")
                .setContentText("")
                .setTicker("")
                .setTimeoutAfter(1)
                .setWhen(System.currentTimeMillis());

        Intent actionIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // If the package has no launch activity, the notification gets no tap action.
        PendingIntent pendingIntent = actionIntent == null ? null : PendingIntent.getActivity(this, 1000, actionIntent, 0);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
    public class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // With a null handler, onChange runs on a binder thread rather than on the main
            // thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("uri",uri.toString());
            super.onChange(selfChange);
            Intent intent = new Intent("ContactUpdate");
            Log.d("onChange","on Changed called");
            // The outer service is used as the Context because this inner observer is not one.
            LocalBroadcastManager.getInstance(self).sendBroadcast(intent);
        }
    }
}
