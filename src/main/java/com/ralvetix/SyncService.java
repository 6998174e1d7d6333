/*
 * Runs as a foreground service that scans local media buckets, computes each file's checksum and
 * matches it against pending ToSyncUploads rows. A match is deleted, and a FileUploads row is
 * added unless one already exists for that resource. Control runs from onCreate through
 * startForeground and syncData to a background count of pending rows. If any remain and a user is
 * signed in, buckets are taken in batches of up to 128 and processed one after another inside a
 * single AsyncTask, whose onPostExecute starts the next batch until none remain.
 * stopForegroundService marks the user synced and stops the service. onDestroy cancels tracked
 * tasks, then clears two sync tables and a settings flag under the service's lock.
 */
package com.ralvetix;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvetix.Helpers.SyncNotificationUtils;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.SyncedDirectories;
import com.ralvetix.database.ToSyncUploads;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class SyncService extends Service {
    private static final String TAG = "SyncService";
    private AppDatabase appDatabase;
    private SyncNotificationUtils notificationUtils;
    /**
     * The current batch from populateBuckets, replaced on each pass.
     */
    private ArrayList<String> bucketIds;

    private FirebaseAuth firebaseAuth;

    /**
     * Buckets finished in the current batch; cleared before each new batch.
     */
    private ArrayList<String> traversedBucketIds;
    /**
     * Running totals of files seen and bytes counted. They are reported only in the stop log line
     * and reset in onDestroy.
     */
    private int count = 0;
    private long size = 0L;
    /**
     * Every AsyncTask started for the current batch, kept so onDestroy can cancel them; cleared
     * when a new batch starts.
     */
    private ArrayList<AsyncTask> tasks;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: started: " + new Date());
        super.onCreate();
        appDatabase = AppDatabase.getAppDatabase(this);
        notificationUtils = new SyncNotificationUtils(this);
        firebaseAuth = FirebaseAuth.getInstance();
        // Comes before any work because a service started with startForegroundService must call
        // startForeground soon after it is created.
        startForegroundService();
        try {
            // syncData only schedules background work, so this catch covers failures while
            // starting it, not errors inside the tasks.
            syncData();
        } catch (Exception e) {
            e.printStackTrace();
            stopForegroundService();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled tasks get onCancelled instead of onPostExecute, so no next batch and no stop
        // call follow.
        cancelAsyncTasks();
        // onDestroy runs on the main thread, so these database clears run on a separate thread.
        // The service may finish destroying before they complete.
        // They wait for a bucket that is still being processed, so its rows are cleared too.
        new Thread(() -> {
            synchronized (SyncService.this) {
                try {
                    appDatabase.getToSyncUploadsDAO().deleteAll();
                    appDatabase.getSettingDAO().unsetDataFetched();
                    appDatabase.getSyncedDirectoriesDAO().deleteAll();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
        this.size = 0L;
        this.count = 0;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work starts from onCreate, not here, so further start calls while running do not restart
        // the sync. The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service; binding is not supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static void start(Context context) {
        // Skipped while an instance is running, since a second start would not run onCreate again.
        if (!Utils.isServiceRunning(context, SyncService.class)) {
            // From Android O onward, a background app must use startForegroundService, which
            // onCreate answers with startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SyncService.class));
            } else {
                context.startService(new Intent(context, SyncService.class));
            }
        }
    }

    private void startForegroundService() {
        startForeground(SyncNotificationUtils.SYNC_NOTIFICATION, notificationUtils.getNotificationBuilder().build());
    }

    private void cancelAsyncTasks() {
        if (tasks != null && !tasks.isEmpty()) {
            for (AsyncTask task : tasks) {
                if (task != null) {
                    try {
                        // Only tasks still pending or running are cancelled, and cancel(true) also
                        // interrupts a running thread. Errors are caught per task, so the rest
                        // still get cancelled.
                        if (!task.isCancelled() && (task.getStatus() == AsyncTask.Status.PENDING || task.getStatus() == AsyncTask.Status.RUNNING)) {
                            Log.d(TAG, "cancelAsyncTasks: cancel task: " + task.toString());
                            task.cancel(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void stopForegroundService() {
        Log.d(TAG, "stopForeground: ended: " + new Date() + " files: " + count + " size: " + size);
        // The database write runs on its own thread because this method is also called from
        // onPostExecute on the main thread. It runs on every stop, including when there was
        // nothing to sync or no signed-in user.
        new Thread(() -> {
            try {
                appDatabase.getSettingDAO().setUserSynced();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        stopForeground(true);
        stopSelf();
    }

    private int getToSyncUploadsCount() {
        int res = 0;
        try {
            // A failed count returns 0, which callers read as nothing left to sync.
            res = appDatabase.getToSyncUploadsDAO().getToSyncUploadsCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void checkCountBeforeStart(OnComplete onComplete) {
        // Counts in the background and hands the result to onComplete on the main thread through
        // onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    int toSyncUploads = getToSyncUploadsCount();
                    Log.d(TAG, "doInBackground: toSyncUploads: " + toSyncUploads);
                    return toSyncUploads > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                onComplete.onComplete(aBoolean);
            }
        }.execute();
    }

    private void syncData() {
        checkCountBeforeStart(hasToSyncUploads -> {
            if (hasToSyncUploads) {
                // Without a signed-in user, the service stops before any bucket is read.
                if (firebaseAuth.getCurrentUser() == null) {
                    stopForegroundService();
                    return;
                }
                // Fresh lists for the first batch; later batches clear these instead.
                traversedBucketIds = new ArrayList<>();
                tasks = new ArrayList<>();
                getSingleBucketAndStartProcessing();
            } else {
                Log.d(TAG, "syncData: no toSyncUploads");
                stopForegroundService();
            }
        });
    }

    // Keeps at most 128 buckets for this pass; returns whether more remain.
    private boolean populateBuckets() {
        bucketIds = Utils.getAllNotSyncedBucketIds(this);
        Log.d(TAG, "populateBuckets: buckets: " + bucketIds);
        // Example: 300 unsynced buckets keeps the first 128 and returns true. Each later pass asks
        // Utils again rather than using an offset.
        boolean hasMore = bucketIds.size() > 128;
        if (hasMore) {
            bucketIds = new ArrayList<>(bucketIds.subList(0, 128));
        }
        return hasMore;
    }

    @SuppressLint("StaticFieldLeak")
    private void getSingleBucketAndStartProcessing() {
        // One task per batch processes its buckets one after another, so count, size and the
        // database writes are not touched by two buckets at once.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean hasMore = populateBuckets();

                if (!bucketIds.isEmpty()) {
                    for (String bucketId : bucketIds) {
                        // onDestroy cancels the task before its clean-up takes this lock, so no
                        // bucket starts after the clean-up.
                        synchronized (SyncService.this) {
                            if (isCancelled()) {
                                break;
                            }
                            Log.d(TAG, "doInBackground: bucketId: " + bucketId);
                            process(bucketId);
                        }
                        // Added outside the lock, and only after the bucket's process call
                        // returns.
                        traversedBucketIds.add(bucketId);
                    }
                }

                return hasMore;
            }

            @Override
            protected void onPostExecute(Boolean hasMore) {
                Log.d(TAG, "onPostExecute: call recursive: " + hasMore);
                super.onPostExecute(hasMore);
                // Runs on the main thread. When more buckets remain, the lists are cleared and a
                // new batch task starts; otherwise the service stops.
                if (hasMore) {
                    traversedBucketIds.clear();
                    tasks.clear();
                    getSingleBucketAndStartProcessing();
                } else {
                    stopForegroundService();
                }
            }
        };
        tasks.add(task);
        // The shared thread pool lets this batch run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getBucketsAndStartProcessing() {
        new Thread(() -> {
            boolean hasMore = populateBuckets();

            if (bucketIds.isEmpty()) {
                stopForegroundService();
            }

            for (String bucketId : bucketIds) {
                getImagesAndProcess(bucketId, readBucketId -> {
                    traversedBucketIds.add(readBucketId);

                    if (traversedBucketIds.size() == bucketIds.size()) {
                        Log.d(TAG, "getBucketsAndStartProcessing: onPostExecute: call recursive: " + hasMore);
                        if (hasMore) {
                            tasks.clear();
                            traversedBucketIds.clear();
                            getBucketsAndStartProcessing();
                        } else {
                            stopForegroundService();
                        }
                    }
                });
            }
        }).start();
    }

    @SuppressLint("StaticFieldLeak")
    private void getImagesAndProcess(String bucketId, OnBucketReadComplete onBucketReadComplete) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (!isCancelled()) {
                    process(bucketId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onBucketReadComplete.onBucketReadComplete(bucketId);
            }
        };
        tasks.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void updateLastRead(String bucketId, long dateAdded) {
        try {
            // Called once per file with that file's dateAdded, passing 0 as the third value where
            // markBucketRead passes 1.
            new SyncedDirectories(bucketId, dateAdded, 0).insert(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ToSyncUploads getMatchingToSyncUpload(String checkSum) {
        ToSyncUploads res = null;
        if (checkSum == null) {
            return null;
        }
        try {
            // Lookup failures are swallowed and read as no match, so the file is simply skipped.
            res = appDatabase.getToSyncUploadsDAO().getToSyncUploadUsingHash(checkSum.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void markBucketRead(String bucketId) {
        try {
            Log.d(TAG, "markBucketRead: bucketId: " + bucketId);
            // Reached after the whole bucket has been scanned, unless process returned early.
            new SyncedDirectories(bucketId, 0L, 1).insert(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process(String bucketId) {
        // Keyed by file path; each value map may hold "dateAdded" and "size" as Longs.
        Map<String, Map<String, ?>> fileDataList = Utils.getFileDataOfBucket(this, bucketId);
        Log.d(TAG, "process: files count: " + fileDataList.size());

        // Counts every file in the bucket, matched or not.
        count += fileDataList.size();

        Set<String> pathSet = fileDataList.keySet();
        if (!pathSet.isEmpty()) {
            for (String filePath : pathSet) {
                if (filePath == null) continue;
                String checkSum = Utils.generateFileChecksum(filePath);
                Map<String, ?> fileData = fileDataList.get(filePath);
                if (fileData != null) {
                    // Size is added only for files that also have a dateAdded, and each such file
                    // records its dateAdded through updateLastRead.
                    if (fileData.containsKey("dateAdded")) {
                        if (fileData.containsKey("size")) {
                            size += (Long) fileData.get("size");
                        }
                        updateLastRead(bucketId, (Long) fileData.get("dateAdded"));
                    }
                }

                if (checkSum != null) {
                    ToSyncUploads toSyncUpload = getMatchingToSyncUpload(checkSum);
                    if (toSyncUpload != null) {
                        Log.d(TAG, "process: matched toSyncUpload: " + toSyncUpload);
                        try {
                            // The pending row is removed as soon as it matches. A FileUploads row
                            // is then added only when none exists for the same resource.
                            appDatabase.getToSyncUploadsDAO().deleteToSyncUpload(toSyncUpload);
                            FileUploads fileUpload = toSyncUpload.convertToFileUploads(filePath);
                            if (fileUpload != null && fileUpload.getResource() != null) {
                                FileUploads existingUpload = null;
                                try {
                                    existingUpload = appDatabase.getFileUploadDAO().getFileUploadsWithResource(fileUpload.getResource());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (existingUpload == null || existingUpload.getResource() == null) {
                                    fileUpload.insert(this);
                                }
                            }
                            // Once the last pending row is matched, the service stops and returns
                            // early, so the rest of this bucket is not scanned and it is not
                            // marked read.
                            int toSyncCount = getToSyncUploadsCount();
                            if (toSyncCount == 0) {
                                Log.d(TAG, "process: all synced");
                                stopForegroundService();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        markBucketRead(bucketId);

    }

    private interface OnBucketReadComplete {
        void onBucketReadComplete(String bucketId);
    }

    private interface OnComplete {
        /**
         * Called on the main thread with whether any ToSyncUploads rows remain.
         */
        void onComplete(Boolean hasToSyncUploads);
    }
}
