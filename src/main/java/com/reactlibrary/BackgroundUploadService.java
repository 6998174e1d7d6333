package com.reactlibrary;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.reactlibrary.Utils.UploadHelper;
import com.ralvetix.database.FileUploads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that uploads files to Firebase Storage one at a time. The head of uploadTasks
 * is the file being uploaded. Each success or failure removes it and starts the next one, so only
 * one upload is started at a time.
 */
public class BackgroundUploadService extends Service {
    /**
     * TAG for internal use.
     */
    private static final String TAG = "ImgDetectingForeground";

    /**
     * Action Strings.
     */
    public static final String ACTION_PAUSE_RESUME = "com.vivotek.action.pause_resume_upload";
    /**
     * Sent through LocalBroadcastManager, so only senders in this process reach
     * userUploadReceiver. RNFirebaseUploadAndroidModule sends it using the same literal string.
     */
    public static final String ACTION_USER_UPLOAD_RECEIVER = "com.vivotek.action.USER_UPLOAD";
    public static final String ACTION_NEW_IMAGE = "com.android.camera.NEW_PICTURE";

    /**
     * Unique Notification and Request Ids.
     */
    private final static int NOTIFICATION_ID = 852;
    /**
     * Both upload paths reuse this request code with FLAG_UPDATE_CURRENT, so every upload updates
     * the same PendingIntent instead of adding another.
     */
    private static final int PAUSE_UPLOADING_REQ = 621;
    /**
     * One id shared by every upload, so the next file's progress replaces the previous one. It is
     * cancelled on completion, on task removal and in onDestroy.
     */
    private final static int PROGRESS_NOTIFICATION = 781;
    private static final int IMAGE_NOTI = 149;

    private final String NOTIFICATION_CHANNEL = "NOTIFICATION_CHANNEL";
    /**
     * Pending uploads in arrival order; index 0 is the one running. Enqueuers start an upload only
     * when they add to an empty list.
     */
    List<FileUploads> uploadTasks = null;
    StorageReference firebaseStorage;
    NotificationManager notificationManager;
    /**
     * Stays null until the first upload starts, and keeps pointing at the last started task after
     * it completes.
     */
    private UploadTask activeUploadTask = null;
    private ConnectivityManager connectivityManager;
    private ContentResolver contentResolver;
    private FileObserverService cameraFileObserver;
    /**
     * Resolved at construction, before onCreate, so the default FirebaseApp must already be
     * initialized when the service is created.
     */
    public BackgroundUploadService() {
        this.firebaseStorage = FirebaseStorage.getInstance().getReference();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadTasks = new ArrayList<>(5);
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        contentResolver = getContentResolver();

        // On API 26+ the service runs in the foreground with a persistent notification, so it
        // keeps running while the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }

        registerUserUploadReceiver();
        registerPauseResumeReceiver();
        registerInternetChangesDetectingRecieverReceiver();
        initializeAllFileObservers();
        startImageObserver();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the notification is cancelled when the task is swiped away; the UploadTask itself
        // is left as it is.
        notificationManager.cancel(PROGRESS_NOTIFICATION);
        // The same unregistering runs again in onDestroy. Unregistering a platform receiver twice
        // throws IllegalArgumentException, which is caught here. If one call throws, the calls
        // after it are skipped.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userUploadReceiver);
            unregisterReceiver(internetChangesDetectingReciever);
            unregisterReceiver(pauseResumeReciever);
        } catch (Exception err) {
            err.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAllFileObserver();
        removeContentObserver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        notificationManager.cancel(PROGRESS_NOTIFICATION);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userUploadReceiver);
            unregisterReceiver(internetChangesDetectingReciever);
            unregisterReceiver(pauseResumeReciever);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // After a kill the system recreates the service and may pass a null intent. The intent is
        // not read, so that case needs no handling.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * starts foreground service on Android Oreo and above.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundService() {
        // Re-creating an existing channel id does not create a second channel. It must exist
        // before startForeground posts on it.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, "Service", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Service")
                .setContentText("Service is on")
                .setTicker("Service is running")
                .setSmallIcon(android.R.drawable.btn_plus)
                .build();

        notificationManager.createNotificationChannel(notificationChannel);
        // NOTIFICATION_ID differs from PROGRESS_NOTIFICATION, so cancelling upload progress leaves
        // the foreground notification in place.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Initialize all file observers.
     */
    private void initializeAllFileObservers() {
        cameraFileObserver = new FileObserverService(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera", (filePath, fileUri) -> {
            Log.d(TAG, "onReceive: " + Uri.parse(fileUri.getPath()));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("aggregate", "Resource");
                jsonObject.put("aggregateId", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException e) {
                Log.e(TAG, "initializeAllFileObservers: ", e);
                e.printStackTrace();
            }
            // Arguments are uri, path, auth token, custom metadata and sqlite props, in the same
            // order userUploadReceiver uses.
            FileUploads fileUploads = new FileUploads(fileUri.toString(), filePath, "authToken", "fs-ui", jsonObject.toString());
            new DatabaseAsyncTask(this, fileUploads).execute();

            // Only an idle queue starts an upload here. Otherwise the running upload's completion
            // listener picks this item up later.
            if (uploadTasks.size() == 0) {
                uploadTasks.add(fileUploads);
                uploadToFirebase(fileUploads);
            } else {
                uploadTasks.add(fileUploads);
            }
        });

        cameraFileObserver.startWatching();
    }

    /**
     * stops file observers.
     */
    private void removeAllFileObserver() {
        cameraFileObserver.stopWatching();
    }

    /**
     * registers user upload receiver and
     * starts new upload task
     */
    private void registerUserUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USER_UPLOAD_RECEIVER);
        LocalBroadcastManager.getInstance(this).registerReceiver(userUploadReceiver, intentFilter);
    }

    private BroadcastReceiver pauseResumeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_PAUSE_RESUME)) {
                // Both pause and resume go through this connectivity check, so neither happens
                // offline.
                if (!isInternetAvailable()) {
                    Toast.makeText(BackgroundUploadService.this, "Can't resume, make sure internet is connected", Toast.LENGTH_LONG).show();
                } else if (activeUploadTask != null) {
                    if (activeUploadTask.isPaused()) {
                        activeUploadTask.resume();
                    } else {
                        activeUploadTask.pause();
                    }

                }
            }
        }
    };

    private void registerPauseResumeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE_RESUME);
        registerReceiver(pauseResumeReciever, intentFilter);
    }

    private BroadcastReceiver userUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: userUploadReceiver");
            Uri uri = Uri.parse(intent.getExtras().getString("com.vivotek.firebase.URI"));
            String path = intent.getExtras().getString("com.vivotek.firebase.PATH");
            String authToken = intent.getExtras().getString("com.vivotek.firebase.AUTH_TOKEN");
            String sqliteProps = intent.getExtras().getString("com.vivotek.firebase.SQLITE_PROPS");
            String customMetadata = intent.getExtras().getString("com.vivotek.firebase.CUSTOM_METADATA");
            // The module's "metadata" argument arrives as custom metadata and "sqliteMetadata" as
            // sqlite props.
            FileUploads fileUploads = new FileUploads(String.valueOf(uri), path, authToken, customMetadata, sqliteProps);
            if (uploadTasks.size() == 0) {
                uploadTasks.add(fileUploads);
                uploadToFirebase(fileUploads);
            } else {
                uploadTasks.add(fileUploads);
            }

            Log.d(TAG, "onReceive: " + uri);
        }
    };

    /**
     * Pauses the running upload when connectivity drops and resumes it when any network connects
     * again.
     */
    private BroadcastReceiver internetChangesDetectingReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInternetAvailable()) {
                if (activeUploadTask != null && activeUploadTask.isPaused()) {
                    Log.d(TAG, "onReceive: -------- Resume");
                    activeUploadTask.resume();
                }
            } else {
                if (activeUploadTask != null && !activeUploadTask.isPaused()) {
                    Log.d(TAG, "onReceive: -------- Pause");
                    activeUploadTask.pause();
                }
            }
        }
    };

    private void registerInternetChangesDetectingRecieverReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(internetChangesDetectingReciever, intentFilter);
    }

    /**
     * Pre-Oreo path: the builder has no channel, and the single button is actions[0], which the
     * listeners swap to change its label.
     */
    public void uploadFileToFirebasePreOreo(FileUploads uploads) {
        // prepare pause button
        String uploadPath = uploads.getPath();
        Uri uploadUri = uploads.getUriAsUri();
        StorageMetadata uploadMetadata = uploads.getMetadataAsStorageMetadata();
        Intent intent = new Intent();
        intent.setAction(ACTION_PAUSE_RESUME);
        PendingIntent pauseResumeIntent = PendingIntent.getBroadcast(this, PAUSE_UPLOADING_REQ, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Backup in Progress");
        notificationBuilder.setContentText("Uploading your files");
        notificationBuilder.setSmallIcon(android.R.drawable.btn_plus);
        // Progress is measured in percent, with a maximum of 100.
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.addAction(android.R.drawable.ic_media_play, "Pause", pauseResumeIntent);

        if (uploadMetadata != null) {
            activeUploadTask = firebaseStorage.child(uploadPath).putFile(uploadUri, uploadMetadata);
        } else {
            activeUploadTask = firebaseStorage.child(uploadPath).putFile(uploadUri);
        }

        activeUploadTask.addOnPausedListener(taskSnapshot -> {
            Log.d(TAG, "uploadFileToStoragePostOreo: PAUSED");
            Notification pauseNotification = notificationBuilder.build();
            // Notification.actions and Notification.Action need API 19. Below that the button
            // keeps its initial label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                pauseNotification.actions[0] = new Notification.Action(android.R.drawable.ic_media_play, "resume", pauseResumeIntent);
            }
            notificationManager.notify(PROGRESS_NOTIFICATION, pauseNotification);
        }).addOnSuccessListener(taskSnapshot -> {
            Toast.makeText(BackgroundUploadService.this, "File uploaded successfully.", Toast.LENGTH_LONG).show();
            // Removes the head, which is this upload because only the head is ever started.
            uploadTasks.remove(0);
            notificationManager.cancel(PROGRESS_NOTIFICATION);
            uploads.setStatus("success");
            new UpdateDatabaseAsyncTask(this, uploads).execute();
            if (uploadTasks.size() > 0) {
                FileUploads fileUploads = uploadTasks.get(0);
                // Starts the next item directly, reusing the current sign-in. The Oreo path
                // instead goes through uploadToFirebase and signs in with the next item's token.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    uploadFileToStoragePostOreo(fileUploads);
                } else {
                    uploadFileToFirebasePreOreo(fileUploads);
                }
            }
        }).addOnProgressListener(taskSnapshot -> {
            // Example: 512000 of 2048000 bytes gives 25.0, which becomes 25. A total of 0 bytes
            // gives NaN, and Math.round turns that into 0.
            double progress = (double) taskSnapshot.getBytesTransferred() / (double) taskSnapshot.getTotalByteCount() * 100.0;
            int currentProgress = (int) Math.round(progress);
            Log.d(TAG, "onProgress: " + String.valueOf(currentProgress));
            notificationBuilder.setProgress(100, currentProgress, false);
            Notification running = notificationBuilder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                running.actions[0] = new Notification.Action(android.R.drawable.ic_media_play, "pause", pauseResumeIntent);
            }
            notificationManager.notify(PROGRESS_NOTIFICATION, running);

        }).addOnFailureListener(exception -> {
            Toast.makeText(BackgroundUploadService.this, "Failed to upload file.", Toast.LENGTH_LONG).show();
            uploadTasks.remove(0);
            notificationManager.cancel(PROGRESS_NOTIFICATION);
            uploads.setStatus("failed");
            new UpdateDatabaseAsyncTask(this, uploads).execute();
            if (uploadTasks.size() > 0) {
                FileUploads fileUploads = uploadTasks.get(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    uploadFileToStoragePostOreo(fileUploads);
                } else {
                    uploadFileToFirebasePreOreo(fileUploads);
                }
            }
        });
    }

    /**
     * Oreo path: setActions replaces the whole action list, so swapping Pause and Resume takes one
     * call.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("NewApi")
    private void uploadFileToStoragePostOreo(FileUploads uploads) {
        String uploadPath = uploads.getPath();
        Uri uploadUri = uploads.getUriAsUri();
        StorageMetadata uploadMetadata = uploads.getMetadataAsStorageMetadata();
        Intent intent = new Intent();
        intent.setAction(ACTION_PAUSE_RESUME);
        PendingIntent pauseResumeIntent = PendingIntent.getBroadcast(this, PAUSE_UPLOADING_REQ, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        notificationBuilder.setContentTitle("Backup in Progress...");
        notificationBuilder.setContentText("Uploading your files");
        notificationBuilder.setSmallIcon(android.R.drawable.btn_plus);
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);
        Notification.Action pause =
                new Notification.Action(android.R.drawable.ic_media_pause, "Pause", pauseResumeIntent);
        notificationBuilder.setActions(pause);

        if (uploadMetadata != null) {
            activeUploadTask = firebaseStorage.child(uploadPath).putFile(uploadUri, uploadMetadata);
        } else {
            activeUploadTask = firebaseStorage.child(uploadPath).putFile(uploadUri);
        }


        activeUploadTask.addOnPausedListener(taskSnapshot -> {
            Log.d(TAG, "uploadFileToStoragePostOreo: PAUSED");
            Notification.Action uploadResume =
                    new Notification.Action(android.R.drawable.ic_media_play, "Resume", pauseResumeIntent);
            notificationBuilder.setActions(uploadResume);
            notificationManager.notify(PROGRESS_NOTIFICATION
                    , notificationBuilder.build());
        }).addOnSuccessListener(taskSnapshot -> {
            Toast.makeText(BackgroundUploadService.this, "File uploaded successfullly.", Toast.LENGTH_LONG).show();
            uploadTasks.remove(0);
            notificationManager.cancel(PROGRESS_NOTIFICATION);
            uploads.setStatus("success");
            new UpdateDatabaseAsyncTask(this, uploads).execute();
            if (uploadTasks.size() > 0) {
                FileUploads fileUploads = uploadTasks.get(0);
                // The next item signs in with its own token before it uploads.
                uploadToFirebase(fileUploads);
            }
        }).addOnProgressListener(taskSnapshot -> {
            double progress = (double) taskSnapshot.getBytesTransferred() / (double) taskSnapshot.getTotalByteCount() * 100.0;
            int currentProgress = (int) Math.round(progress);
            Log.d(TAG, "onProgress: " + String.valueOf(currentProgress));
            Notification.Action actionpause =
                    new Notification.Action(android.R.drawable.ic_media_pause, "Pause", pauseResumeIntent);
            notificationBuilder.setActions(actionpause);
            notificationBuilder.setProgress(100, currentProgress, false);
            notificationManager.notify(PROGRESS_NOTIFICATION
                    , notificationBuilder.build());
        }).addOnFailureListener(exception -> {
            Toast.makeText(BackgroundUploadService.this, "Failed to upload file.", Toast.LENGTH_LONG).show();
            uploadTasks.remove(0);
            notificationManager.cancel(PROGRESS_NOTIFICATION);
            uploads.setStatus("failed");
            new UpdateDatabaseAsyncTask(this, uploads).execute();
            if (uploadTasks.size() > 0) {
                FileUploads fileUploads = uploadTasks.get(0);
                uploadToFirebase(fileUploads);
            }
        });
    }

    /**
     * Each upload started here first signs in with that item's custom token. On sign-in failure
     * a toast is shown and the item fails like a failed upload, so the next one starts.
     */
    private void uploadToFirebase(FileUploads uploads) {

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCustomToken(uploads.getAuthToken())
                .addOnSuccessListener(authResult -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        uploadFileToStoragePostOreo(uploads);
                    } else {
                        uploadFileToFirebasePreOreo(uploads);
                    }
                }).addOnFailureListener(e -> {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            uploadTasks.remove(0);
            uploads.setStatus("failed");
            new UpdateDatabaseAsyncTask(this, uploads).execute();
            if (uploadTasks.size() > 0) {
                uploadToFirebase(uploadTasks.get(0));
            }
        });
    }


    private void removeContentObserver() {
        contentResolver.unregisterContentObserver(contentObserver);
    }

    private void startImageObserver() {
        this.contentResolver = this.getContentResolver();
        this.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * The field is initialized while the service is constructed on the main thread. new Handler()
     * binds to that looper, so onChange runs on the main thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String fileName = UploadHelper.getFileNameFromUri(BackgroundUploadService.this, uri);
            Log.d(TAG, "onReceive: " + uri.getPath());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("aggregate", "Resource");
                jsonObject.put("aggregateId", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FileUploads fileUploads = new FileUploads(String.valueOf(uri), fileName, "authToken", "fs-ui", jsonObject.toString());
            new DatabaseAsyncTask(BackgroundUploadService.this, fileUploads).execute();

            if (uploadTasks.size() == 0) {
                uploadTasks.add(fileUploads);
                new DatabaseAsyncTask(BackgroundUploadService.this, fileUploads).execute();

                uploadToFirebase(fileUploads);
            } else {
                uploadTasks.add(fileUploads);
            }
            Toast.makeText(BackgroundUploadService.this, "New Image Found", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * getActiveNetworkInfo returns null when no network is active, and that counts as offline.
     */
    private boolean isInternetAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

}
