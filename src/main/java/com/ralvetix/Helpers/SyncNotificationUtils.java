/*
 * Prepares the notification shown while syncing but does not post it. The constructor registers a
 * low-importance "Sync" channel on API 26 and above, then builds a "Syncing..." notification with
 * the theme color and an indeterminate bar. Callers take that builder from getNotificationBuilder
 * and post or change it themselves.
 */
package com.ralvetix.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralvetix.Constants;
import com.ralvetix.R;

public class SyncNotificationUtils {

    private final static String TAG = "SyncNotificationUtils";

    public static final int SYNC_NOTIFICATION = 930;

    private Context context;

    /**
     * The same builder object is returned on every call, so changes a caller makes are seen by
     * later callers of this instance.
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    private NotificationCompat.Builder notificationBuilder;


    public SyncNotificationUtils(Context context){
        this.context = context;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and above a notification needs its channel to exist. Creating one whose id
        // already exists does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(Constants.SYNC_CHANNEL_ID, "Sync", notificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        notificationBuilder = createBasicNotification();
        // A maximum of 100 with the indeterminate flag shows an animated bar without a percentage
        // until a caller changes it.
        notificationBuilder.setProgress(100, 0, true);
    }

    private NotificationCompat.Builder createBasicNotification() {
        return new NotificationCompat.Builder(context , Constants.SYNC_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("Syncing...")
                .setColor(Theme.getInstance().getColor());
    }

}
