/*
 * Runs a foreground Android service that works through a queue of pending file uploads kept in the
 * app database, handing one file at a time to a shared FirebaseUploader. onCreate starts the
 * foreground notification and registers the uploader callbacks and the broadcast receivers, then
 * calls attempNextUpload. Success and most failure callbacks call attempNextUpload again, until
 * the queue is empty and the service stops itself. Each FileUploads record stores a status string
 * ("queued", "uploading", "paused", "failed", "success") and a pause reason, and these are the
 * state shared between the receivers and the callbacks. Every change is persisted with update,
 * often followed by callOnAdded so the queue number shown in the notification is refreshed.
 */
package com.ralvetix.uploader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralvetix.Callbacks;
import com.ralvetix.Constants;
import com.ralvetix.Helpers.CaseHandler;
import com.ralvetix.Helpers.Logger;
import com.ralvetix.Helpers.UploadNotificationUtil;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.R;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FirebaseUploader;
import com.ralvetix.database.Settings;
import com.ralvetix.exceptions.ServerOutOfStorageException;

public class BackgroundUploadService extends Service implements FirebaseAuth.AuthStateListener {
    /**
     * pauseResumeReciever acts on this action only when the intent also carries a "package" extra
     * equal to this app's package name, so any sender must set that extra.
     */
    public static final String ACTION_PAUSE_RESUME = "com.vivotek.action.pause_resume_upload";
    private static final String TAG = "BackgroundUploadService";
    /**
     * Set by uploadToFirebase when a restriction blocks a file before firebaseUploader.upload is
     * called. It is cleared by the power-connected or connectivity receiver, which then restart
     * that file through the upload path instead of resuming it.
     */
    boolean isRestrictedDuringUploadCheck = false;

    AppDatabase appDatabase;
    UploadNotificationUtil uploadNotificationUtils;

    /**
     * Obtained in onCreate. It stays null if getInstance throws, and in that case onCreate returns
     * before any receiver is registered.
     */
    FirebaseUploader firebaseUploader; // single instance only
    /**
     * Thumbnail of the file last passed to resumeUpload or uploadToFirebase. Every notification
     * call reuses it until the next file replaces it.
     */
    Bitmap currentBitmap;
    private Logger logger;
    /**
     * Cached by count(). getProgressCount reads it without a database query, so repeated progress
     * events do not each query the table.
     */
    private int itemQueueCount = 1;
    /**
     * Toggles the active upload on each matching broadcast, choosing pause or resume from
     * firebaseUploader.isPaused().
     */
    private BroadcastReceiver pauseResumeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(ACTION_PAUSE_RESUME) && intent.getStringExtra("package") != null
                    && intent.getStringExtra("package").equals(context.getPackageName())) {
                Log.d(TAG, "onReceive: " + intent.getAction());

                final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();
                // The pause branch stores reason "manual" and posts the manual-paused notification
                // with a resume action. The resume branch clears both flags and goes through
                // resumeUpload, which can pause the file again under a current restriction.
                if (firebaseUploader.isPaused() == false) {
                    //pause
                    firebaseUploader.setIsToBePaused(true);
                    firebaseUploader.setPaused(true);
                    pauseUpload("manual", activeFileUpload);
                    uploadNotificationUtils.createManualPausedNotification(getNotificationTitleByReason("manual", activeFileUpload.isOnlyOnWifi()), getQueued(), currentBitmap, uploadNotificationUtils.getResumeAction());
                } else {
                    // resume
                    if (firebaseUploader.isToBePausedNext()) {
                        firebaseUploader.setToBeResumeNext(true);
                    }
                    firebaseUploader.setIsToBePaused(false);
                    firebaseUploader.setPaused(false);
                    resumeUpload(activeFileUpload);
                }
                // Runs after either branch so the onAdded listeners can refresh the queue count.
                firebaseUploader.callOnAdded();
            }
        }
    };
    /**
     * Handles ACTION_POWER_CONNECTED. If a file was blocked before it started, it is requeued and
     * started with skipBatteryCheck true. Otherwise a file paused for "battery" is resumed, also
     * with skipBatteryCheck true.
     */
    private BroadcastReceiver batteryChargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The restricted-before-start case is restarted with skipBatteryCheck true, the only
            // caller that passes true.
            if (isRestrictedDuringUploadCheck) {
                final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();

                // The flag is cleared before the database update, so a second broadcast that
                // arrives while the update runs takes the resume branch instead of starting the
                // file again.
                isRestrictedDuringUploadCheck = false;
                activeFileUpload.setStatus("queued");
                activeFileUpload.setPauseReason("");
                // uploadToFirebase runs only in the update completion callback, so the "queued"
                // status is stored before the upload sets its own status.
                activeFileUpload.update(BackgroundUploadService.this, () -> {
                    uploadToFirebase(activeFileUpload, true);
                });
            } else {

                new Thread(() -> {
                    final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();

                    if (activeFileUpload == null) {
                        return;
                    }

                    // Only reason "battery" is resumed here. A file paused as "manual", "network"
                    // or "outOfStorage" stays paused when a charger is connected.
                    if (activeFileUpload.getStatus().equals("paused") && activeFileUpload.getPauseReason().equals("battery")) {
                        resumeUpload(activeFileUpload, true);
                    }
                }).start();
            }
        }
    };
    /**
     * Handles ACTION_BATTERY_LOW by pausing the active upload with reason "battery", unless the
     * file is already paused.
     */
    private BroadcastReceiver batteryStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();
            if (activeFileUpload == null) {
                return;
            }
            // A file that is already paused keeps its reason. A manual pause, for example, stays
            // "manual" and so is not resumed by the power-connected receiver.
            if (activeFileUpload.getStatus().equals("paused") == false) {
                // attempNextUpload sets the upload task to null before each new file. While no
                // task exists, the uploader's pause flags are set here directly as well.
                if (firebaseUploader.getUploadTask() == null) {
                    firebaseUploader.setIsToBePaused(true);
                    firebaseUploader.setPaused(true);
                }
                pauseUpload("battery", activeFileUpload);
            }
        }
    };
    /**
     * Receives both CONNECTIVITY_ACTION and Constants.ACTION_APP_SETTING_CHANGED. It pauses or
     * resumes the active upload from the network-mode setting, the network type, roaming state and
     * the file's own flags.
     */
    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive: connectivity change isRestrictedDuringUploadCheck: " + isRestrictedDuringUploadCheck);

            // Intents whose "package" extra names another app are ignored. Intents without that
            // extra pass.
            if (intent.getStringExtra("package") != null && intent.getStringExtra("package").equals(context.getPackageName()) == false) {
                return;
            }
            final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // A file blocked before it started is restarted whatever the current network is.
            // markQueuedAndStartUpload goes through uploadToFirebase, which checks the
            // restrictions again and sets this flag again if the file is still blocked.
            if (isRestrictedDuringUploadCheck) {
                final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();
                isRestrictedDuringUploadCheck = false;
                markQueuedAndStartUpload(activeFileUpload);
                return;
            }

            if (activeNetwork != null) {
                // Settings and the active upload are read on a new thread, so this whole decision
                // runs off the receiver's thread.
                new Thread(() -> {

                    final Settings settings = appDatabase.getSettingDAO().getAllSetting();
                    final FileUploads activeFileUpload = firebaseUploader.getActiveUpload();
                    if (activeFileUpload == null || settings == null) {
                        return;
                    }
                    Log.d(TAG, "onReceive: connectivity change isByException: " + activeFileUpload.isByException());
                    // A file stopped by an exception is restarted from "queued" as soon as any
                    // network is connected, before the mode-specific rules below are checked.
                    if (activeFileUpload.isByException() && activeNetwork.isConnected()) {
                        //Retry the upload that was stopped by an exception
                        markQueuedAndStartUpload(activeFileUpload);
                        Log.d(TAG, "onReceive: " + activeFileUpload);
                        return;
                    }

                    Log.d(TAG, "Connectivity FileUpload: " + activeFileUpload);

                    // In "WiFi" mode, Wi-Fi resumes files paused for "network", "roaming" or
                    // "notConnected". Mobile data pauses a non-forced uploading file as "network"
                    // and otherwise resumes those paused files. For example, a forced file paused
                    // as "notConnected" resumes on mobile, and resumeUpload then checks
                    // CaseHandler again.
                    if (settings.getNetworkMode().equals("WiFi")) {
                        //wifi only option.
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            //if upload is paused for network reason and roaming then need to resume the file upload
                            if (activeFileUpload.getStatus().equals("paused") && (activeFileUpload.getPauseReason().equals("network") || activeFileUpload.getPauseReason().equals("roaming") || activeFileUpload.getPauseReason().equals("notConnected"))) {
                                resumeUpload(activeFileUpload);
                            }

                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            //either pause or resume on mobile data connection

                            if (activeFileUpload.isForceUpload() == false && activeFileUpload.getStatus().equals("uploading")) {
                                // The else-if is reached for a forced upload or for one not
                                // currently uploading, so a forced file can resume over mobile
                                // data.
                                pauseUpload("network", activeFileUpload);
                            } else if (activeFileUpload.getStatus() != null && activeFileUpload.getPauseReason() != null && activeFileUpload.getStatus().equals("paused") && (activeFileUpload.getPauseReason().equals("network") || activeFileUpload.getPauseReason().equals("roaming") || activeFileUpload.getPauseReason().equals("notConnected"))) {
                                resumeUpload(activeFileUpload);
                            }
                        }
                    } else {
                        // In any other network mode, Wi-Fi resumes the same three pause reasons.
                        // Mobile data resumes them first and returns, and only a file that is
                        // still uploading goes on to the roaming and large-file checks.
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            //if upload is paused for network reason then need to resume the file upload
                            if (activeFileUpload.getStatus().equals("paused") && (activeFileUpload.getPauseReason().equals("network") || activeFileUpload.getPauseReason().equals("roaming") || activeFileUpload.getPauseReason().equals("notConnected"))) {
                                resumeUpload(activeFileUpload);
                            }
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            //either resume or pause mobile data connection
                            if (activeFileUpload.getStatus().equals("paused") && (activeFileUpload.getPauseReason().equals("network") || activeFileUpload.getPauseReason().equals("roaming") || activeFileUpload.getPauseReason().equals("notConnected"))) {
                                //resume
                                resumeUpload(activeFileUpload);
                                return;
                            }

                            if (activeFileUpload.getStatus().equals("uploading")) {
                                //if roaming connected then pause upload
                                boolean isRoaming = activeNetwork.isRoaming();
                                // The roaming setting is stored as an int, and only the value 1
                                // counts as allowed.
                                boolean isAllowedOnRoaming = settings.getRoamingEnabled() == 1;

                                // Example: roaming with the setting at 0 pauses as "roaming".
                                // Roaming with the setting at 1, allowLargeFilesOnWifiOnly true
                                // and a file marked isOnlyOnWifi pauses as "network", whose title
                                // then becomes upload_15MB.
                                if (isAllowedOnRoaming == false && isRoaming) {
                                    pauseUpload("roaming", activeFileUpload);
                                } else {
                                    // large files are allowed on Wi-Fi only
                                    if (settings.allowLargeFilesOnWifiOnly() && activeFileUpload.isOnlyOnWifi()) {
                                        //need to pause
                                        pauseUpload("network", activeFileUpload);
                                    }
                                }
                            }

                        }
                    }
                }).start();
            } else {
                // With no active network, a file that is uploading or queued is paused as
                // "notConnected". A file that is already paused keeps its reason.
                new Thread(() -> {
                    FileUploads activeFileUpload = firebaseUploader.getActiveUpload();
                    if (activeFileUpload == null) {
                        //no need to pause as well as nothing is there to do.
                        return;
                    }
                    if (activeFileUpload.getStatus().equals("uploading") || activeFileUpload.getStatus().equals("queued")) {
                        pauseUpload("notConnected", activeFileUpload);

                    }
                }).start();
            }
        }
    };

    /**
     * Registered on firebaseUploader in onCreate. These callbacks turn uploader events into status
     * changes on the FileUploads record and into notification updates.
     */
    Callbacks callbacks = new Callbacks() {
        @Override
        public void onProgress(int progress, FileUploads fileUploads) {
            // While isToBePausedNext() is true no in-progress notification is posted, so a late
            // progress event does not replace a paused notification. It uses the cached count
            // rather than querying the database.
            if (firebaseUploader.isToBePausedNext() == false) {
                uploadNotificationUtils.createInProgressNotification(currentBitmap, getProgressCount(), progress, uploadNotificationUtils.getPauseAction());
            }
            Log.d(TAG, "onProgress() called with: progress = [" + progress + "], fileUploads = [" + fileUploads + "]");

        }

        @Override
        public void onPaused(boolean paused, String notificationTitle, FileUploads fileUploads) {
            Log.d(TAG, "onPaused() called with: isPaused = [" + paused + "], fileUploads = [" + fileUploads + "]");

            // The pause reason is recovered from the title by getReasonByNotificationTitle, so
            // titles must match those from getNotificationTitleByReason. For example, upload_15MB
            // maps back to "network", and an unknown title becomes "manual".
            if (fileUploads != null) {
                fileUploads.setStatus("paused");
                fileUploads.setPauseReason(getReasonByNotificationTitle(notificationTitle));

                fileUploads.update(BackgroundUploadService.this, () -> {
                    //update the callbacks
                    firebaseUploader.callOnAdded();
                });
            }
            // notificationTitle is dereferenced here, so it must not be null on this path. The
            // upload_pause title gets the manual notification with a resume action, and any other
            // title gets the auto-paused one.
            if (notificationTitle.equalsIgnoreCase(getString(R.string.upload_pause))) {
                uploadNotificationUtils.createManualPausedNotification(notificationTitle, getQueued(), currentBitmap, uploadNotificationUtils.getResumeAction());
            } else {
                uploadNotificationUtils.createAutoPausedNotification(notificationTitle, getQueued(), currentBitmap);
            }
        }

        @Override
        public void onResumed(boolean isPaused, FileUploads fileUploads) {

            // While finalizing, which onSuccess sets around its success update, the resume event
            // is dropped so "uploading" does not replace "success".
            if (fileUploads != null && !firebaseUploader.isFinalizing()) {
                fileUploads.setStatus("uploading");
                fileUploads.setPauseReason("");
                fileUploads.update(BackgroundUploadService.this);
                uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), -1, uploadNotificationUtils.getPauseAction());
            } else {
                return;
            }
        }

        @Override
        public void onFailure(Exception e, FileUploads fileUploads) {
            Log.d(TAG, "onFailure() called with: e = [" + e + "], fileUploads = [" + fileUploads + "]");
            // Network errors leave the record in its current status and do not start the next
            // file.
            if (e instanceof FirebaseNetworkException || e instanceof NoConnectionError) {
                return;
            }

            // With no record to update, the queue simply moves on to the next file.
            if (fileUploads == null) {
                attempNextUpload();
                return;
            }

            // Reason "outOfStorage" matches none of the receivers' resume checks and maps to the
            // generic upload_pause title. The service stops without trying the next file, and
            // startForegroundService cancels the storage notification on the next start.
            if (e instanceof ServerOutOfStorageException) {
                //Storage server is out of quota
                fileUploads.setPauseReason("outOfStorage");
                fileUploads.setStatus("paused");
                fileUploads.update(BackgroundUploadService.this);
                firebaseUploader.callOnAdded();
                //Create notification
                uploadNotificationUtils.createStorageNotfication(getQueued());
                stopForegroundService();
                return;
            }

            // The message falls back in order: getMessage, then getLocalizedMessage, then toString
            // only when a cause exists. An exception with no message and no cause, or a null
            // exception, reports "Unknown Error".
            String errorMsg = "Unknown Error";
            if (e != null) {
                if (e.getMessage() != null) {
                    errorMsg = e.getMessage();
                } else if (e.getLocalizedMessage() != null) {
                    errorMsg = e.getLocalizedMessage();
                } else if (e.getCause() != null) {
                    errorMsg = e.toString();
                }
            }

            // The record is marked "failed" locally and is deleted only after the server call
            // reports the failure. attempNextUpload runs at once, without waiting for that call.
            fileUploads.setStatus("failed");
            fileUploads.update(BackgroundUploadService.this);
            firebaseUploader.markUploadFailOnServer(fileUploads.getResource(), errorMsg, () -> {
                try {
                    fileUploads.delete(BackgroundUploadService.this);
                } catch (Exception e1) {
                    log("markUploadFailOnServer error while deleting: " + e1);
                    e1.printStackTrace();
                }
            });

            attempNextUpload();
        }

        @Override
        public void onSuccess(FileUploads fileUploads) {
            Log.d(TAG, "onSuccess() called with: fileUploads = [" + fileUploads + "]");

            // mark the item as successfully uploaded
            if (Utils.isNotNull(fileUploads)) {
                // setFinalizing brackets the success update so that pauseUpload, resumeUpload and
                // onResumed skip their changes while it is set.
                firebaseUploader.setFinalizing(true);
                fileUploads.setStatus("success");
                fileUploads.update(BackgroundUploadService.this);
                firebaseUploader.setFinalizing(false);
            }
            // The next file is chosen before the notification refresh. If uploadToFirebase has
            // just blocked that file, it set isRestrictedDuringUploadCheck, and the check below
            // keeps its auto-paused notification in place.
            attempNextUpload();
            if (fileUploads != null && firebaseUploader.isToBePausedNext() == false && isRestrictedDuringUploadCheck == false) {
                uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), 0, uploadNotificationUtils.getPauseAction());
            }
        }

        @Override
        public void onStart(FileUploads fileUploads) {
            if (fileUploads == null) {
                return;
            }
            uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), 0, uploadNotificationUtils.getPauseAction());
            // A newly started upload always clears any earlier pause reason.
            fileUploads.setStatus("uploading");
            fileUploads.setPauseReason("");
            fileUploads.update(BackgroundUploadService.this);
        }

        @Override
        public void onQueued(FileUploads... fileUploads) {

        }

        @Override
        public void onAdded() {
            if (uploadNotificationUtils != null) {
                // count() queries the database and also updates itemQueueCount, which the progress
                // notification reuses.
                uploadNotificationUtils.changeQueueNumber(count());
            }
        }
    };

    /**
     * Creates the logger lazily, so logging works even before onCreate has assigned it.
     */
    final void log(String msg) {
        if (logger == null) {
            logger = Logger.getLogger(BackgroundUploadService.this, TAG);
        }
        logger.log(msg);
    }

    /**
     * Opens the database lazily and caches the DAO count in itemQueueCount on every call.
     */
    final int count() {
        if (appDatabase == null) {
            appDatabase = AppDatabase.getAppDatabase(this);
        }
        itemQueueCount = appDatabase.getFileUploadDAO().getCount();
        Log.d(TAG, "count: " + itemQueueCount);
        return itemQueueCount;
    }

    final String getRemaining() {
        int count = count();
        // The count both picks the plural form and fills the placeholder, for example 1 selects
        // the singular item_remain text.
        return getResources().getQuantityString(R.plurals.item_remain, count, count);
    }

    final String getQueued() {
        int count = count();
        return getResources().getQuantityString(R.plurals.item_queue, count, count);
    }

    final String getProgressCount() {
        // Uses the cached count, which can lag behind the database until the next count() call.
        return getResources().getQuantityString(R.plurals.item_remain, itemQueueCount, itemQueueCount);
    }

    final void markQueuedAndStartUpload(FileUploads activeFileUpload) {
        // Clears the pause reason and persists "queued" before starting, so the upload path begins
        // from a clean state with the battery check on.
        activeFileUpload.setStatus("queued");
        activeFileUpload.setPauseReason("");
        activeFileUpload.update(BackgroundUploadService.this, () -> {
            uploadToFirebase(activeFileUpload);
        });
    }

    final void resumeUpload(FileUploads fileUploads) {
        resumeUpload(fileUploads, false);
    }

    /**
     * CaseHandler.isRestricted returns null when the upload may run, or else a reason string that
     * becomes the pause reason. A null record does nothing.
     */
    final void resumeUpload(FileUploads fileUploads, boolean skipBatteryCheck) {
        if (fileUploads == null) {
            return;
        }

        boolean isOnlyWifi = fileUploads.isOnlyOnWifi();
        boolean isForceUpload = fileUploads.isForceUpload();

        String restrictedReason = CaseHandler.getInstance(this).isRestricted(isForceUpload, isOnlyWifi, skipBatteryCheck);
        Log.d(TAG, "resumeUpload: " + restrictedReason);

        // The thumbnail is refreshed before the branch, so both the paused and the in-progress
        // notification show this file.
        currentBitmap = uploadNotificationUtils.getThumbnail(fileUploads);
        if (restrictedReason != null) {
            //pause because of the current restriction
            pauseUpload(restrictedReason, fileUploads);
        } else {
            if (firebaseUploader.isFinalizing()) {
                //avoid call resume upload until finalizing. otherwise new status will overwrite success status.
                return;
            }
            //resume upload
            fileUploads.setStatus("uploading");
            fileUploads.setPauseReason("");
            // firebaseUploader.resume is called only after "uploading" is persisted. The
            // notification below is posted without waiting for that.
            fileUploads.update(BackgroundUploadService.this, () -> {
                firebaseUploader.resume();
                //update the callbacks
                firebaseUploader.callOnAdded();
            });
            uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), -1, uploadNotificationUtils.getPauseAction());
        }
    }

    final void pauseUpload(String pauseReason, FileUploads fileUploads) {
        // Ignored while finalizing, so a late pause cannot overwrite a "success" status.
        if (fileUploads == null || firebaseUploader.isFinalizing()) {
            //nothing to do
            return;
        }
        Log.d(TAG, "pauseUpload() called with: pauseReason = [" + pauseReason + "], fileUploads = [" + fileUploads + "]");
        fileUploads.setStatus("paused");
        fileUploads.setPauseReason(pauseReason);
        fileUploads.update(BackgroundUploadService.this, () -> {
            // The title passed to pause comes back through onPaused and is mapped back to a
            // reason. For example, "network" with isOnlyOnWifi true becomes upload_15MB and then
            // "network" again, while "outOfStorage" or "manual" becomes upload_pause and then
            // "manual".
            firebaseUploader.pause(getNotificationTitleByReason(pauseReason, fileUploads.isOnlyOnWifi()));
        });
    }


    /**
     * Starts the service only if it is not already running and storage permission is granted. On
     * Android O and later startForegroundService is used, and onCreate then calls startForeground,
     * as such services must soon after starting.
     */
    public static void start(Context context) {
        if (Utils.isServiceRunning(context, BackgroundUploadService.class) == false && Utils.isStoragePermissionGranted(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BackgroundUploadService.class));
            } else {
                context.startService(new Intent(context, BackgroundUploadService.class));
            }
            Log.d(TAG, "downloadFile:  Service is not running");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = Logger.getLogger(BackgroundUploadService.this, TAG);
        FirebaseAuth.getInstance().addAuthStateListener(this);
        uploadNotificationUtils = UploadNotificationUtil.getInstance(BackgroundUploadService.this);
        // appDatabase must be assigned before startForegroundService, because its notification
        // counts the queue.
        appDatabase = AppDatabase.getAppDatabase(BackgroundUploadService.this);
        // start foreground service here...
        startForegroundService();
        // register callbacks to firebaseUploader
        try {
            // If the uploader cannot be created, the service stops right away, with no receivers
            // registered and no upload attempted.
            firebaseUploader = FirebaseUploader.getInstance(BackgroundUploadService.this);
            firebaseUploader.addServiceCallback(callbacks);
        } catch (Exception e) {
            log("error while initializing firebaseUploader: " + e);
            stopForegroundService();
            e.printStackTrace();
            return;
        }
        //call listener...
        registerListener();
        // calls next file...
        attempNextUpload();
    }

    @Override
    public void onDestroy() {
        try {
            // If firebaseUploader is null this throws and unRegisterListener is skipped too, which
            // matches the onCreate path where no receivers were registered.
            firebaseUploader.unsetPropertiesOnDestroy();
            unRegisterListener();
        } catch (Exception e) {
            log("error while unsetPropertiesOnDestroy or unRegisterListener: " + e);
            e.printStackTrace();
        }
        uploadNotificationUtils.destroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it, so the queue restarts only
        // through start().
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that gives direct access to this service instance.
        return new UploadBinder();
    }

    private void startForegroundService() {
        // Starting again clears any out-of-storage notification left by an earlier stop, then
        // shows the in-progress notification with the current remaining count.
        uploadNotificationUtils.cancelStorageNotification();
        startForeground(UploadNotificationUtil.UPLOAD_NOTIFICATION, uploadNotificationUtils.getNotification());
        uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), 0, uploadNotificationUtils.getPauseAction());
    }

    private void uploadToFirebase(FileUploads fileUploads) {
        uploadToFirebase(fileUploads, false);
    }

    /**
     * When restricted, the file is stored as paused, the flag is set and an auto-paused
     * notification is shown, and firebaseUploader.upload is not called. The power-connected or
     * connectivity receivers restart it later.
     */
    final void uploadToFirebase(FileUploads fileUploads, boolean skipBatteryCheck) {
        boolean isOnlyWifi = fileUploads.isOnlyOnWifi();
        boolean isForceUpload = fileUploads.isForceUpload();
        String restrictedReason = CaseHandler.getInstance(this).isRestricted(isForceUpload, isOnlyWifi, skipBatteryCheck);
        Log.d(TAG, "uploadToFirebase: " + restrictedReason);

        currentBitmap = uploadNotificationUtils.getThumbnail(fileUploads);
        if (restrictedReason != null) {
            //pause because of the current restriction
            fileUploads.setStatus("paused");
            fileUploads.setPauseReason(restrictedReason);
            fileUploads.update(BackgroundUploadService.this, () -> {
                firebaseUploader.callOnAdded();
            });
            isRestrictedDuringUploadCheck = true;
            uploadNotificationUtils.createAutoPausedNotification(getNotificationTitleByReason(restrictedReason, fileUploads.isOnlyOnWifi()), getQueued(), currentBitmap);
        } else {
            if (firebaseUploader.isToBePausedNext() == false) {
                uploadNotificationUtils.createInProgressNotification(currentBitmap, getRemaining(), 0, uploadNotificationUtils.getPauseAction());
            }
            firebaseUploader.upload(fileUploads);
        }
    }

    /**
     * Removing the auth listener comes first, and stopForeground(true) also removes the
     * notification. stopSelf leads to onDestroy, which unregisters the receivers.
     */
    final void stopForegroundService() {
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        stopForeground(true);
        stopSelf();
    }

    final void attempNextUpload() {
        // When no next file is returned, the queue count is refreshed and the service stops.
        // Otherwise the old upload task is cleared and the file is made active before the upload
        // starts, so the receivers act on this file.
        FileUploads fileUploads = appDatabase.getFileUploadDAO().getNextFile();
        if (fileUploads == null) {
            //call onAdded
            firebaseUploader.callOnAdded();
            stopForegroundService();
        } else {
            firebaseUploader.setUploadTask(null);
            firebaseUploader.setActiveUpload(fileUploads);
            uploadToFirebase(fileUploads);
        }
    }


    private void registerListener() {

        /**
         *  ACTION_PAUSE_RESUME
         */

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE_RESUME);
        // Each receiver is registered on its own filter, and unRegisterListener must remove all
        // four.
        registerReceiver(pauseResumeReciever, intentFilter);

        /**
         *  batteryStateReceiver
         */
        IntentFilter batteryLowFilter = new IntentFilter();
        batteryLowFilter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryStateReceiver, batteryLowFilter);

        /**
         *  connectivityChangeReceiver
         */
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(Constants.ACTION_APP_SETTING_CHANGED);
        registerReceiver(connectivityChangeReceiver, connectivityFilter);


        /**
         *  batteryChargingReceiver
         */
        IntentFilter powerConnectedFilter = new IntentFilter();
        powerConnectedFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(batteryChargingReceiver, powerConnectedFilter);
    }

    private void unRegisterListener() {
        //unregister each receiver separately so one failure does not skip the others
        try {
            unregisterReceiver(pauseResumeReciever);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(batteryStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(connectivityChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(batteryChargingReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a pause reason to a notification title. Any reason not listed, including "manual" and
     * "outOfStorage", gets the generic upload_pause title. "network" depends on isOnlyWifi: true
     * gives upload_15MB and false gives upload_wifi.
     */
    private String getNotificationTitleByReason(String pauseReason, boolean isOnlyWifi) {
        if (pauseReason == null) {
            return getString(R.string.upload_pause);
        }
        if (pauseReason.equals("battery")) {
            return getString(R.string.upload_battery);
        } else if (pauseReason.equals("notConnected")) {
            return getString(R.string.upload_internet);
        } else if (pauseReason.equals("network")) {
            if (isOnlyWifi) {
                return getString(R.string.upload_15MB);
            } else {
                return getString(R.string.upload_wifi);
            }
        } else if (pauseReason.equals("roaming")) {
            return getString(R.string.upload_roaming);
        } else {
            return getString(R.string.upload_pause);
        }
    }

    /**
     * Inverse of getNotificationTitleByReason: both upload_wifi and upload_15MB map to "network",
     * and null or any other title maps to "manual".
     */
    final String getReasonByNotificationTitle(String notificationTitle) {
        if (notificationTitle == null) {
            return "manual";
        }
        if (notificationTitle.equals(getString(R.string.upload_battery))) {
            return "battery";
        } else if (notificationTitle.equals(getString(R.string.upload_internet))) {
            return "notConnected";
        } else if (notificationTitle.equals(getString(R.string.upload_wifi)) || notificationTitle.equals(getString(R.string.upload_15MB))) {
            return "network";
        } else if (notificationTitle.equals(getString(R.string.upload_roaming))) {
            return "roaming";
        } else {
            return "manual";
        }
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // Signing out cancels the current upload. The check on firebaseUploader covers the case
        // where onCreate failed to create it.
        if (user == null && firebaseUploader != null) {
            firebaseUploader.cancelUpload();
        }
    }

    /**
     * Lets bound clients reach this service instance. isServiceRunning is true for as long as the
     * binder can return the service.
     */
    public class UploadBinder extends Binder {
        public BackgroundUploadService getService() {
            return BackgroundUploadService.this;
        }

        public boolean isServiceRunning() {
            return getService() != null;
        }
    }
}
