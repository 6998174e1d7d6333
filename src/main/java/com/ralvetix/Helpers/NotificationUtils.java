/*
 * Builds the single download notification and posts it under DOWNLOAD_NOTIFICATION on the
 * low-importance transfer channel. One current builder is kept in notificationBuilder, and
 * existing_notification records which line of it holds the item count. A caller picks a state with
 * createPreparingNotification, createAutoPausedNotification, createManualPausedNotification or
 * createInProgressNotification, then posts the returned builder with notifyNow, because none of
 * those methods posts anything. changeDownloadQueuedCount later rewrites the count line and
 * reposts. Pause, resume and download buttons are broadcast actions that carry the package name
 * plus either dbId or a resource location.
 */
package com.ralvetix.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.ralvetix.Constants;
import com.ralvetix.R;

public class NotificationUtils {

    private final static String TAG = "NotificationUtils";

    /**
     * Every notify and cancel here uses this one id, so each new state replaces the notification
     * already shown instead of adding a second one.
     */
    public static final int DOWNLOAD_NOTIFICATION = 924;
    /**
     * This request code is used for every PendingIntent made by createPendingIntent.
     */
    private static final int PLAYnPAUSE_REQUEST = 950;

    private Context context;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManagerCompat;
    /**
     * Each create method and setDownloadNotificationBuilder set this field. It stays null until
     * one of them runs, and while it is null changeDownloadQueuedCount matches no branch and posts
     * nothing.
     */
    private EXISTING_NOTIFICATION existing_notification;
    private NotificationManager notificationManager;
    /**
     * Holds the last non-negative progress passed to createInProgressNotification, so that a
     * negative value can fall back to it.
     */
    private int progress;

    /**
     * Selects where changeDownloadQueuedCount writes the count: REMAINING puts the item_remain
     * plural into the content text of a ProgressNotification, QUEUED puts the item_queue plural
     * into the sub text, and NOTHING leaves the notification untouched.
     */
    public enum EXISTING_NOTIFICATION {
        REMAINING,
        QUEUED,
        NOTHING
    }

    /**
     * An inner builder that remembers the title, text, thumbnail and action it last applied, so
     * that later updates can be compared with them and unchanged values skipped. It uses the outer
     * context, so only a NotificationUtils instance can create one.
     */
    class ProgressNotification extends NotificationCompat.Builder {
        private String title;
        private String text;
        private Bitmap thumb;
        private NotificationCompat.Action action;

        public ProgressNotification(String title, String text, Bitmap thumb, NotificationCompat.Action action) {
            super(context , Constants.TRANSFER_CHANNEL_ID);
            Log.d(TAG, "ProgressNotification:  created");
            this.text = text;
            this.title = title;
            this.thumb = thumb;
            this.action = action;

            // The large icon is set even when thumb is null.
            setLargeIcon(thumb);
            setSmallIcon(R.drawable.ic_cloud_black_24dp)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(title)
                    .setColor(Theme.getInstance().getColor())
                    .addAction(action)
                    .setContentText(text);


        }

        /**
         * Passing the stored title back makes the title check in setOthers a no-op. The bar is
         * determinate out of 100, so progress 42 shows 42%.
         */
        public void upgradeProgress(String text, Bitmap thumb, NotificationCompat.Action action, int progress) {
            setOthers(title,text,thumb,action);
            setProgress(100, progress, false);

        }


        // Only touches the builder for values that actually changed
        public void setOthers(String title, String text, Bitmap thumb, NotificationCompat.Action action){
            // A null argument means keep the current value. Actions are compared by title only, so
            // switching pause to resume replaces the button, but a new action with the same title
            // is ignored even if its intent differs.
            Log.d(TAG, "setOthers:  changed");

            if (thumb != null  && (this.thumb==null || !this.thumb.equals(thumb))){
                this.thumb = thumb;
                setLargeIcon(thumb);
            }
            if (title != null && (this.title==null || !this.title.equals(title))){
                this.title = title;
                setContentTitle(title);
            }
            if (action != null && (this.action==null || this.action.getTitle()==null || !this.action.getTitle().equals(action.getTitle()))) {
                this.action = action;
                // mActions is the builder's action list; clearing it first keeps exactly one
                // button instead of adding one per change.
                mActions.clear();
                addAction(action);
            }
            if (text != null && (this.text==null ||!this.text.equals(text))){
                this.text = text;
                setContentText(text);
            }
        }

        /**
         * Equality looks only at action, text and thumbnail; title and progress are not compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ProgressNotification progressNotification = (ProgressNotification) obj;

            if ((action.equals(progressNotification.action) && text.equals(progressNotification.text) && thumb.equals(progressNotification.thumb))) {
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Each call returns a new instance, so builders and state are not shared between callers that
     * each call getInstance.
     */
    public static synchronized NotificationUtils getInstance(Context context){
        return new NotificationUtils(context);
    }

    /**
     * The constructor registers the channel and sets an indeterminate placeholder with an empty
     * title, so getNotification works before any create method has run.
     */
    public NotificationUtils(Context context){
        this.context = context;

        notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // fail, so building many instances is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(Constants.TRANSFER_CHANNEL_ID, "Transfers", notificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        this.progress = 0;
        notificationBuilder = createBasicNotification("");
        notificationBuilder.setProgress(100, 0, true);
    }

    /**
     * The adopted builder is marked QUEUED, so the next changeDownloadQueuedCount writes the
     * queued count into its sub text.
     */
    public void setDownloadNotificationBuilder(NotificationCompat.Builder builder){
        notificationBuilder = builder;
        existing_notification = EXISTING_NOTIFICATION.QUEUED;
    }

    private NotificationCompat.Builder createBasicNotification(String title) {

        return new NotificationCompat.Builder(context , Constants.TRANSFER_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(title)
                .setColor(Theme.getInstance().getColor());
    }


    /**
     * Intents with the same action and this fixed request code resolve to the same PendingIntent,
     * and FLAG_UPDATE_CURRENT makes the newest extras, such as id, replace the earlier ones.
     */
    private PendingIntent createPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(
                context,
                PLAYnPAUSE_REQUEST,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * The broadcast carries dbId under "id" and the package name under "package".
     */
    public NotificationCompat.Action getPauseAction(int dbId){

        Intent intent = new Intent();
        intent.setAction("com.vivotek.pause");
        intent.putExtra("id",dbId);
        intent.putExtra("package",context.getPackageName());

        PendingIntent pendingIntent = createPendingIntent(intent);

        return new NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                context.getResources().getString(R.string.pause),
                pendingIntent
        );
    }


    public NotificationCompat.Action getResumeAction(int dbId){

        Intent intent = new Intent();
        intent.setAction("com.vivotek.play");
        intent.putExtra("id",dbId);
        intent.putExtra("package",context.getPackageName());

        PendingIntent pendingIntent = createPendingIntent(intent);

        return new NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                context.getResources().getString(R.string.resume),
                pendingIntent
        );
    }


    /**
     * This broadcast carries the location under "resource" instead of an id.
     */
    public NotificationCompat.Action getDownloadAction(String location){

        Intent intent = new Intent();
        intent.setAction("com.vivotek.download");
        intent.putExtra("resource",location);
        intent.putExtra("package",context.getPackageName());

        PendingIntent pendingIntent = createPendingIntent(intent);

        return new NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                context.getResources().getString(R.string.resume),
                pendingIntent
        );
    }


    /**
     * This cancels only the shown notification; the builder and state are kept, so a later
     * notifyNow shows it again.
     */
    public void destroy(){
        notificationManager.cancel(DOWNLOAD_NOTIFICATION);
    }

    /**
     * For example, size 3 in the REMAINING state sets the content text to the item_remain form for
     * 3 and reposts. The cast holds because only createInProgressNotification sets REMAINING, and
     * it leaves a ProgressNotification in notificationBuilder.
     */
    public void changeDownloadQueuedCount(int size){
        Log.d(TAG, "changeDownloadQueuedCount: "+size + " existing notification "+existing_notification);
        if (EXISTING_NOTIFICATION.REMAINING==existing_notification){
            ((ProgressNotification) notificationBuilder).setOthers(null, context.getResources().getQuantityString(R.plurals.item_remain, size , size ), null, null);
            notifyNow(notificationBuilder);
        }
        else if (EXISTING_NOTIFICATION.QUEUED==existing_notification){
            notificationBuilder.setSubText(context.getResources().getQuantityString(R.plurals.item_queue, size , size ));
            notifyNow(notificationBuilder);
        }
    }

    /**
     * Builds from the current builder without posting, reflecting whatever has been applied up to
     * this call.
     */
    public Notification getNotification(){
        return notificationBuilder.build();
    }


    public void notifyNow(NotificationCompat.Builder notificationBuilder) {

        notificationManagerCompat.notify(DOWNLOAD_NOTIFICATION, notificationBuilder.build());

    }


    /**
     * A plain builder replaces any ProgressNotification, so the next in-progress call creates a
     * fresh one with the progress title.
     */
    public NotificationCompat.Builder createAutoPausedNotification(String title,String description, Bitmap thumb) {
        existing_notification = EXISTING_NOTIFICATION.QUEUED;
        notificationBuilder = createBasicNotification(title).setSubText(description).setLargeIcon(thumb);
        return notificationBuilder;
    }

    public NotificationCompat.Builder createManualPausedNotification(String title,String description, Bitmap thumb, NotificationCompat.Action action) {
        existing_notification = EXISTING_NOTIFICATION.QUEUED;
        notificationBuilder = createBasicNotification(title).setSubText(description).setLargeIcon(thumb).addAction(action);
        return notificationBuilder;
    }


    /**
     * A negative progress reuses the last value, so calls with 40 and then -1 both show 40%. The
     * speed string becomes the content text.
     */
    public NotificationCompat.Builder createInProgressNotification(Bitmap thumb, String speed, int progress, NotificationCompat.Action action) {
        existing_notification = EXISTING_NOTIFICATION.REMAINING;

        if (progress<0) progress = this.progress;
        else this.progress = progress;

        // A new ProgressNotification is created only after a preparing or paused state. Its
        // constructor already applies the values, so upgradeProgress then changes only the bar;
        // otherwise the existing builder is patched.
        if (!(notificationBuilder instanceof ProgressNotification)){
            notificationBuilder = new ProgressNotification(context.getResources().getString(R.string.download_progress) , speed, thumb, action);

        }

        ProgressNotification pNotification = (ProgressNotification) notificationBuilder;
        pNotification.upgradeProgress(speed,thumb,action,progress);
        return notificationBuilder;
    }

    /**
     * The speed string is used as the title over an indeterminate bar. The NOTHING state makes
     * count updates skip this notification.
     */
    public NotificationCompat.Builder createPreparingNotification(String speed) {
        existing_notification = EXISTING_NOTIFICATION.NOTHING;
        notificationBuilder = createBasicNotification(speed).setProgress(100, 0, true);
        return notificationBuilder;
    }

}
