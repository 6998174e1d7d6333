/*
 * Builds and posts the single upload notification under UPLOAD_NOTIFICATION, plus a separate
 * storage warning under STORAGE_NOTIFICATION, both on the transfer channel. One current builder
 * and an existing_notification state are kept. Every create method posts at once through
 * notifyNow, and the paused, in-progress and queue-count methods are synchronized on the instance,
 * so calls on one object apply one at a time. getThumbnail picks a large icon by file type and
 * caches the audio and document icons on the instance. The pause and resume buttons send the same
 * broadcast.
 */
package com.ralvetix.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.ralvetix.Constants;
import com.ralvetix.R;
import com.ralvetix.database.FileUploads;

import java.io.File;

public class UploadNotificationUtil {

    private final static String TAG = "UploadNotificationUtil";

    /**
     * Every upload notify and cancel uses this id, so each state replaces the previous one.
     */
    public static final int UPLOAD_NOTIFICATION = 750;

    /**
     * With one fixed action string and this fixed code, the pause and resume buttons resolve to
     * the same PendingIntent.
     */
    private static final int PLAYnPAUSE_REQUEST_UPLOAD = 498;

    /**
     * Cached thumbnails are named thumbnail_<lastModified>_<fileName> inside the app cache
     * directory.
     */
    public static final String THUMB_PREFIX = "thumbnail";

    private Context context;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManagerCompat;
    /**
     * Stays null until the first create call. In that case changeQueueNumber matches no branch but
     * still reposts the builder unchanged.
     */
    private EXISTING_NOTIFICATION existing_notification;
    private int progress;

    /**
     * Filled on first use by getThumbnail, so a theme icon is decoded at most once per instance
     * unless decoding keeps failing.
     */
    private Bitmap audioBitmap;
    private Bitmap docBitmap;

    /**
     * A separate id lets the storage warning and the upload progress show side by side and be
     * cancelled independently.
     */
    private final static int STORAGE_NOTIFICATION = 200;

    public enum EXISTING_NOTIFICATION {
        REMAINING,
        QUEUED,
        NOTHING
    }

    /**
     * Unlike the plain builders, this one skips the large icon when thumb is null, and it is
     * marked ongoing, so the user cannot swipe it away while the upload runs.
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

            if (thumb != null) {
                setLargeIcon(thumb);
            }

            setSmallIcon(R.drawable.ic_cloud_black_24dp)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(title)
                    .setColor(Theme.getInstance().getColor())
                    .addAction(action)
                    .setContentText(text);

            setOngoing(true);

        }

        /**
         * The stored title is passed back, so only text, thumbnail, action and the bar can change.
         * A progress of 65 fills 65 of 100.
         */
        public void upgradeProgress(String text, Bitmap thumb, NotificationCompat.Action action, int progress) {
            setOthers(title,text,thumb,action);
            setProgress(100, progress, false);

        }


        // Only touches the builder for values that actually changed
        public void setOthers(String title, String text, Bitmap thumb, NotificationCompat.Action action){

            // A null argument keeps the current value. Actions are compared by title only, so a
            // pause-to-resume switch replaces the button, but a same-titled action is ignored.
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
                // Clearing the builder's action list first keeps exactly one button instead of
                // adding one per change.
                mActions.clear();
                addAction(action);
            }
            if (text != null && (this.text==null ||!this.text.equals(text))){
                this.text = text;
                setContentText(text);
            }
        }

        /**
         * Only action, text and thumbnail are compared; title and progress are ignored.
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
     * Each call builds a new object, so the cached icons and the current builder are not shared
     * between separate getInstance results.
     */
    public static UploadNotificationUtil getInstance(Context context){
        return new UploadNotificationUtil(context);
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private UploadNotificationUtil(Context context){
        this.context = context;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(this.context);

        // A channel's settings other than its name and description are fixed once it exists, so
        // the blue light takes effect only if this class registers the transfer channel before the
        // download helper does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(Constants.TRANSFER_CHANNEL_ID, "Transfers", NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(notificationChannel);

        }

        this.progress = 0;
        // The placeholder has an empty title and no color; calling notifyNow() before any create
        // method posts it as is.
        notificationBuilder = new NotificationCompat.Builder(context, Constants.TRANSFER_CHANNEL_ID);
        notificationBuilder
                .setSmallIcon(R.drawable.ic_cloud_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("");

    }

    /**
     * Cancels only the storage warning; the upload notification stays.
     */
    public void cancelStorageNotification(){
        notificationManagerCompat.cancel(STORAGE_NOTIFICATION);

    }

    private NotificationCompat.Builder createBasicNotification(String title) {

        return new NotificationCompat.Builder(context , Constants.TRANSFER_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud_black_24dp)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(title)
                .setColor(Theme.getInstance().getColor());
    }


    /**
     * The intent carries only the package name and no transfer id, so pause and resume send
     * identical broadcasts.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent();
        intent.setAction("com.vivotek.action.pause_resume_upload");
        intent.putExtra("package",context.getPackageName());

        return PendingIntent.getBroadcast(
                context,
                PLAYnPAUSE_REQUEST_UPLOAD,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

    }

    /**
     * Picks the thumbnail by fileType, checked in this order: containing "audio" gives the music
     * icon; exactly "doc", or containing "application" or "txt", gives the document icon;
     * containing "gallery" gives an image of the file. A null or any other type returns null.
     */
    public Bitmap getThumbnail(FileUploads upload){

        String uri = upload.getUri();
        String  fileType = upload.getFileType();
        Bitmap thumbBitmap = null;

        if (fileType==null){
            return null;
        }else if (upload.getFileType().contains("audio")){
            // Uses the cached bitmap, then the theme's music icon URI, then the bundled drawable,
            // and caches the result so later audio uploads skip decoding.
            thumbBitmap = audioBitmap!=null ?audioBitmap: ((Utils.isNotNull(Theme.getInstance().getMusicIcon()))?Utils.getBitmapFromUri(context, Theme.getInstance().getMusicIcon()): null);

            if (thumbBitmap == null) thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.download_music);
            audioBitmap = thumbBitmap;
        }else if(upload.getFileType().equals("doc") || upload.getFileType().contains(("application")) || upload.getFileType().contains(("txt"))){
            thumbBitmap = docBitmap!=null ? docBitmap : ((Utils.isNotNull(Theme.getInstance().getDocIcon()) ? Utils.getBitmapFromUri(context, Theme.getInstance().getDocIcon()) : null));

            if (thumbBitmap == null) thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.download_doc);
            docBitmap = thumbBitmap;
        }else if (upload.getFileType().contains("gallery")){
            // Prefer a cached thumbnail file, otherwise decode the file itself or grab a video frame
            try {
                // For example, lastModified 1500 and file name a.jpg look for
                // cacheDir/thumbnail_1500_a.jpg.
                long lastModified = (long) upload.getLastModified();
                File thumnailFile =  new File(context.getCacheDir()+"/"+THUMB_PREFIX+"_"+lastModified+"_"+upload.getFileName());
                if (thumnailFile.exists()) {
                    // When a cached thumbnail exists, the small file is decoded instead of the
                    // original.
                    uri = Uri.fromFile(thumnailFile).toString();
                }
                thumbBitmap = getBitmapFromFile(uri);
                // If the path is not a decodable image or is missing, a micro-size video frame is
                // tried. That call takes a plain path, so the file scheme is stripped.
                if (thumbBitmap==null) thumbBitmap = ThumbnailUtils.createVideoThumbnail(uri.replace("file://","") , MediaStore.Images.Thumbnails.MICRO_KIND);

            }
            catch (Exception e){
                // Any failure returns whatever was decoded so far, which may be null.
                e.printStackTrace();
            }

        }

        return thumbBitmap;
    }


    /**
     * Decodes in two passes: the first reads only the dimensions without allocating pixels, then
     * Utils.calculateInSampleSize picks a downscale factor for a 38 by 38 target and the second
     * pass decodes at that size. A missing file returns null.
     */
    private Bitmap getBitmapFromFile(String uri) {
        // Strips the file scheme so File and decodeFile receive a plain path; plain paths pass
        // through unchanged.
        if (uri.contains("file://"))
            uri = uri.replace("file://","");
        if (!new File(uri).exists()) return null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(uri, options);
        options.inSampleSize = Utils.calculateInSampleSize(options,38,38);
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeFile(uri, options);
    }


    /**
     * Cancels only the upload notification; the storage warning stays.
     */
    public void destroy(){
        notificationManagerCompat.cancel(UPLOAD_NOTIFICATION);
    }

    /**
     * For example, size 1 in the REMAINING state writes the singular item_remain form. Unlike the
     * download helper, this method reposts even in the NOTHING state, showing the builder
     * unchanged.
     */
    public synchronized void changeQueueNumber(int size) {
        if (EXISTING_NOTIFICATION.REMAINING==existing_notification){
            Log.d(TAG, "changeQueueNumber: REMAINING");
            ((ProgressNotification) notificationBuilder).setOthers(null, context.getResources().getQuantityString(R.plurals.item_remain, size , size ), null, null);
        }
        else if (EXISTING_NOTIFICATION.QUEUED==existing_notification){
            Log.d(TAG, "changeQueueNumber: QUEUED");
            notificationBuilder.setSubText(context.getResources().getQuantityString(R.plurals.item_queue, size , size ));

        }
        notifyNow(notificationBuilder);

    }


    /**
     * Posting again replaces an earlier warning because the id is fixed. Auto-cancel is off, so
     * tapping does not remove it; cancelStorageNotification does.
     */
    public void createStorageNotfication(String subject){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context , Constants.TRANSFER_CHANNEL_ID);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.ic_cloud_black_24dp);
        builder.setContentTitle(context.getResources().getString(R.string.storage_err));
        builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
        builder.setContentText(context.getResources().getString(R.string.empty_trash_msg));
        builder.setSubText(subject);
        builder.setColor(Color.argb(1, 122, 39, 168));

        notificationManagerCompat.notify(STORAGE_NOTIFICATION,builder.build());
    }

    /**
     * Pause and resume differ only in icon and label, because createPendingIntent returns the same
     * broadcast for both.
     */
    public NotificationCompat.Action getPauseAction(){

        PendingIntent pendingIntent = createPendingIntent();

        return new NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                context.getResources().getString(R.string.pause),
                pendingIntent
        );
    }


    public NotificationCompat.Action getResumeAction(){

        PendingIntent pendingIntent = createPendingIntent();

        return new NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                context.getResources().getString(R.string.resume),
                pendingIntent
        );
    }


    /**
     * Builds the current builder without posting it.
     */
    public Notification getNotification(){
        return notificationBuilder.build();
    }


    /**
     * Posts the given builder but leaves notificationBuilder and the state untouched, so a later
     * changeQueueNumber works on the stored builder, not this one.
     */
    public void notifyNow(NotificationCompat.Builder notificationBuilder) {

        notificationManagerCompat.notify(UPLOAD_NOTIFICATION, notificationBuilder.build());

    }

    /**
     * Posts the stored builder; each create method calls this right after replacing or patching
     * it.
     */
    public void notifyNow() {
        if (notificationBuilder!=null) {
            notificationManagerCompat.notify(UPLOAD_NOTIFICATION, notificationBuilder.build());
        }

    }


    /**
     * A plain builder replaces any ProgressNotification, so the next in-progress call starts a
     * fresh one with the upload title.
     */
    public synchronized NotificationCompat.Builder createAutoPausedNotification(String title, String description, Bitmap thumb) {
        existing_notification = EXISTING_NOTIFICATION.QUEUED;
        notificationBuilder = createBasicNotification(title).setSubText(description).setLargeIcon(thumb);
        notifyNow();
        return notificationBuilder;
    }

    public synchronized NotificationCompat.Builder createManualPausedNotification(String title, String description, Bitmap thumb, NotificationCompat.Action action) {
        existing_notification = EXISTING_NOTIFICATION.QUEUED;
        notificationBuilder = createBasicNotification(title).setSubText(description).setLargeIcon(thumb).addAction(action);
        notifyNow();
        return notificationBuilder;
    }


    /**
     * A negative progress reuses the last value, so 70 followed by -1 keeps showing 70%.
     */
    public synchronized NotificationCompat.Builder createInProgressNotification(Bitmap thumb, String speed, int progress, NotificationCompat.Action action) {
        existing_notification = EXISTING_NOTIFICATION.REMAINING;

        if (progress<0) progress = this.progress;
        else this.progress = progress;

        // Created only after a preparing or paused state; otherwise the existing builder is
        // patched and keeps its title.
        if (!(notificationBuilder instanceof ProgressNotification)){
            notificationBuilder = new ProgressNotification(context.getResources().getString(R.string.upload_progress) , speed, thumb, action);

        }

        ProgressNotification pNotification = (ProgressNotification) notificationBuilder;
        pNotification.upgradeProgress(speed,thumb,action,progress);
        notifyNow();
        return notificationBuilder;
    }

    /**
     * The speed string becomes the title over an indeterminate bar. The NOTHING state makes
     * changeQueueNumber repost without editing. This method is not synchronized.
     */
    public NotificationCompat.Builder createPreparingNotification(String speed) {
        existing_notification = EXISTING_NOTIFICATION.NOTHING;
        notificationBuilder = createBasicNotification(speed).setProgress(100, 0, true);
        notifyNow();

        return notificationBuilder;
    }

}
