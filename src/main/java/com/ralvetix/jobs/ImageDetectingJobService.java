/*
 * Scans the user's synced media folders for new images and videos and queues the ones not already
 * known as uploads. It works one bucket at a time, in chunks of CHUNK_SIZE rows. The entry point
 * is onStartJob, which calls populateFoldersToRead to build the bucket queue in the background. It
 * then calls readDataAndUpload, which reads one chunk, filters it and hands it to
 * processChunkAndUpdateDatabase; that path calls readDataAndUpload again until the queue is empty
 * and jobFinish ends the run. The static offset, the bucket queue and mIsDestroyed are shared by
 * these async steps, and each step checks the signed-in user and mIsDestroyed before going on. A
 * job that finishes with no trigger reason is replaced by a recurring job that fires on media
 * content changes.
 */
package com.ralvetix.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.ObservedUri;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralvetix.Helpers.Logger;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloadDAO;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FileUploadsDAO;
import com.ralvetix.database.FirebaseUploader;
import com.ralvetix.uploader.BackgroundUploadService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageDetectingJobService extends JobService {

    /**
     * Rows requested per media query. A chunk with fewer rows than this is treated as the last
     * chunk of its bucket.
     */
    private static final int CHUNK_SIZE = 50;
    /**
     * Static, so it is shared across service instances. It is reset to 0 at job start and whenever
     * a bucket returns no rows, and it goes up by CHUNK_SIZE after every query, e.g. 0, 50, 100.
     */
    private static int offset = 0;
    private static final String TAG = "ImageDetectingJob";

    /**
     * Assigned in onStartJob only after the extras check; onDestroy and reschedule read it later.
     */
    private JobParameters mJobParameters;
    private Logger mLogger;
    /**
     * Set by onDestroy and cleared in onStartJob. The async steps check it so they stop launching
     * work once the service is gone.
     */
    private boolean mIsDestroyed = false;
    /**
     * Set by jobFinish after a one-shot run completes, so onDestroy reschedules once more and then
     * clears it.
     */
    private boolean mIsTaskCompleted = false;
    /**
     * Queue of bucket ids to read, in LinkedHashMap insertion order; index 0 is the bucket
     * currently being read.
     */
    private ArrayList<String> mBucketIds;
    /**
     * Maps each bucket id to its stored last-synced date_added, which is passed to Utils.getImages
     * as the lower bound.
     */
    private LinkedHashMap<String, Long> mBucketData;

    /**
     * Cancels by the same "Image-Detection" tag that schedule uses, so any pending job of either
     * kind is removed.
     */
    public static void cancelSchedules(Context context) {
        Log.d(TAG, "cancelSchedules");
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
        dispatcher.cancel("Image-Detection");
    }

    /**
     * The existing job is cancelled before the user check, so with no signed-in user nothing is
     * left scheduled. A fresh login gets a one-shot run within 0–20 seconds; otherwise a recurring
     * job is triggered by changes under the external image or video content URIs.
     */
    public static void schedule(Context context, boolean isFreshLogin) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
        dispatcher.cancel("Image-Detection");

        Uri contentUriImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri contentUriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ObservedUri observedUriImage = new ObservedUri(contentUriImage, ObservedUri.Flags.FLAG_NOTIFY_FOR_DESCENDANTS);
        ObservedUri observedUriVideo = new ObservedUri(contentUriVideo, ObservedUri.Flags.FLAG_NOTIFY_FOR_DESCENDANTS);
        Bundle extras = new Bundle();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser == null) {
            return;
        }

        // The uid is stored so onStartJob can drop a job that was scheduled for a different
        // account.
        extras.putString("user", currentUser.getUid());

        Job.Builder builder =
                dispatcher.newJobBuilder()
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        .setService(ImageDetectingJobService.class)
                        .setRecurring(!isFreshLogin)
                        .setLifetime(Lifetime.FOREVER)
                        .setReplaceCurrent(true)
                        .setTag("Image-Detection")
                        .setExtras(extras);

        if (isFreshLogin) {
            builder.setTrigger(Trigger.executionWindow(0, 20));
            dispatcher.schedule(builder.build());
        } else {
            Trigger trigger = Trigger.contentUriTrigger(Arrays.asList(observedUriImage, observedUriVideo));
            builder.setTrigger(trigger);
            dispatcher.schedule(builder.build());
        }
    }

    /**
     * Reports completion to the dispatcher. When no retry is requested and the job has no trigger
     * reason, it also schedules the recurring content-triggered job via reschedule.
     */
    private void jobFinish(JobParameters jobParameters, boolean reschedule) {
        Log.d(TAG, "jobFinish() called with: jobParameters = [" + jobParameters + "], reschedule = [" + reschedule + "]");
        if (jobParameters == null) {
            return;
        }

        jobFinished(jobParameters, reschedule);

        Bundle extras = jobParameters.getExtras();
        if (!reschedule && jobParameters.getTriggerReason() == null && extras != null) {
            // Lets onDestroy issue the same reschedule once more when the service is torn down.
            mIsTaskCompleted = true;
            reschedule();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsDestroyed = true;
        if (mJobParameters == null) {
            super.onDestroy();
            return;
        }

        Bundle extras = mJobParameters.getExtras();
        if (mIsTaskCompleted && mJobParameters.getTriggerReason() == null && extras != null) {
            reschedule();
            mIsTaskCompleted = false;
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private void populateFoldersToRead(Bundle extras, OnAsyncTaskComplete onAsyncTaskComplete) {
        Log.d(TAG, "populateFoldersToRead() called with: bundle = [" + extras + "]");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreference sharedPreference = new SharedPreference(ImageDetectingJobService.this);
                mBucketData = new LinkedHashMap<>();
                List<String> uris = Utils.getSyncedFolderUris(ImageDetectingJobService.this);
                for (String uri : uris) {
                    if (uri.equals("")) {
                        continue;
                    }

                    // Utils.getBucketId is given a plain filesystem path, so the scheme is removed
                    // first.
                    String folderPath = uri.replace("file://", "");
                    String bucketId = Utils.getBucketId(ImageDetectingJobService.this, folderPath);

                    if (bucketId == null) {
                        continue;
                    }

                    long lastSyncedDate = sharedPreference.getLong(bucketId, 0);

                    mBucketData.put(bucketId, lastSyncedDate);
                }

                Set<String> keys = mBucketData.keySet();
                // Snapshot of the map keys; if two folders resolve to the same bucket, they end up
                // as a single entry.
                mBucketIds = new ArrayList<>(keys);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                Log.d(TAG, "onPostExecute: populateFoldersToRead: total buckets: " + mBucketIds.size());

                super.onPostExecute(aVoid);
                // Runs on the main thread; the callback either finishes the job or starts the read
                // loop.
                onAsyncTaskComplete.onTaskComplete(mBucketIds == null || mBucketIds.isEmpty());
            }
        }.execute();
    }

    private void log(String s) {
        // Created lazily because log can run before onStartJob has set the logger.
        if (mLogger == null) {
            mLogger = Logger.getLogger(this, TAG);
        }

        mLogger.log(s);
    }

    /**
     * Reschedules only while a user is signed in. Otherwise isUserNull has already finished the
     * job and cancelled all schedules.
     */
    private void reschedule() {

        if (isUserNull(mJobParameters)) {
            Log.d(TAG, "reschedule: current user null");
            return;
        }

        schedule(this, false);
    }

    @Override
    public boolean onStartJob(@NonNull JobParameters jobParameters) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        mLogger = Logger.getLogger(this, TAG);

        if (!Utils.isStoragePermissionGranted(this)) {
            Log.d(TAG, "onStartJob: storage permission denied");
            jobFinish(jobParameters, true);
            return false;
        }

        if (currentUser == null) {
            Log.d(TAG, "onStartJob: currentUser user null");
            return false;
        }

        Log.d(TAG, "onStartJob() called with: job = [" + jobParameters + "]");

        // Because offset is static, a previous run may have left it non-zero, so it is reset on
        // every start.
        offset = 0;
        mIsDestroyed = false;

        if (jobParameters.getExtras() == null) {
            return false;
        }

        this.mJobParameters = jobParameters;

        Bundle extras = jobParameters.getExtras();
        String user = extras.getString("user");

        // A job carrying another account's uid is dropped without reading anything.
        if (!currentUser.getUid().equals(user)) {
            Log.d(TAG, "onStartJob: user changed");
            return false;
        }

        populateFoldersToRead(extras, (noBuckets) -> {
            if (noBuckets) {
                jobFinish(jobParameters, false);
            } else {
                readDataAndUpload(jobParameters);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters jobParameters) {
        return false;
    }

    private boolean isUserNull(JobParameters jobParameters) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            jobFinished(jobParameters, false);
            cancelSchedules(this);
        }
        return currentUser == null;
    }

    @SuppressLint("StaticFieldLeak")
    private void readDataAndUpload(JobParameters jobParameters) {

        if (isUserNull(jobParameters)) {
            Log.d(TAG, "readDataAndUpload: current user null");
            return;
        }

        Log.d(TAG, "readDataAndUpload: pending buckets: " + mBucketIds.size());
        if (mBucketIds == null || mBucketIds.isEmpty()) {
            Log.d(TAG, "readDataAndUpload: all buckets traversed");
            jobFinish(jobParameters, false);
            return;
        }

        if (mIsDestroyed) {
            Log.d(TAG, "readDataAndUpload: destroyed before reading files from bucket");
            return;
        }

        new AsyncTask<Void, Void, Map<String, List<FileUploads>>>() {

            @Override
            protected Map<String, List<FileUploads>> doInBackground(Void... voids) {


                // Always reads the head of the queue; the bucket is removed only once a query
                // returns no rows.
                String bucketId = mBucketIds.get(0);
                long dateAdded = mBucketData.get(bucketId);
                List<FileUploads> list = Utils.getImages(ImageDetectingJobService.this,
                        bucketId, dateAdded, CHUNK_SIZE, offset);

                Map<String, List<FileUploads>> map = new HashMap<>();

                map.put("ALL", list);

                // Offset is advanced before the emptiness check, but the check resets it to 0 for
                // the next bucket.
                offset = offset + CHUNK_SIZE;

                // An empty or null chunk means the bucket is exhausted. The bucket is dropped, and
                // since "ALL" is empty, onPostExecute moves straight on to the next bucket.
                if (list == null || list.isEmpty()) {
                    offset = 0;
                    mBucketIds.remove(0);
                    mBucketData.remove(bucketId);
                    return map;
                }

                // Only the "FILTERED" list is inserted, but "ALL" is still used to find the last
                // row and to detect the last chunk.
                List<FileUploads> uploadList = filterFileUploads(list);
                map.put("FILTERED", uploadList);


                return map;
            }

            @Override
            protected void onPostExecute(Map<String, List<FileUploads>> map) {

                List<FileUploads> allFilesList = map.get("ALL");

                if (allFilesList == null || allFilesList.isEmpty()) {
                    readDataAndUpload(jobParameters);
                    return;
                }

                // The last row of the raw chunk supplies the bucket id and date_added that are
                // saved as the bucket's progress.
                FileUploads fileUploads = allFilesList.get(allFilesList.size() - 1);

                List<FileUploads> fileList = map.get("FILTERED");
                if (fileList == null || fileList.isEmpty()) {
                    // Every file in the chunk is already known, so progress is saved and the loop
                    // continues without touching the upload database.
                    updateLastSyncedValue(fileUploads.getBucketId(), fileUploads.getDateAdded());
                    readDataAndUpload(jobParameters);
                    super.onPostExecute(map);
                    return;
                }

                // E.g. 37 rows returned with CHUNK_SIZE 50 gives lastChunk = true.
                boolean lastChunk = allFilesList.size() < CHUNK_SIZE;
                processChunkAndUpdateDatabase(jobParameters, fileList, lastChunk, fileUploads);
                super.onPostExecute(map);
            }
        }.execute();
    }

    /**
     * Synchronized on the service. Only exceptions from the uploader notification are caught and
     * logged; a failing database insert propagates to the caller.
     */
    private synchronized void insertFileUploads(Context context, FileUploads... fileUploads) {
        AppDatabase.getAppDatabase(context)
                .getFileUploadDAO()
                .insertFileUploads(fileUploads);

        try {
            FirebaseUploader.getInstance(context).callQueued(fileUploads);
        } catch (Exception e) {
            log("database insert: " + e);
            e.printStackTrace();
        }
    }

    private void updateLastSyncedValue(String bucketId, long dateAdded) {
        SharedPreference sharedPreference = new SharedPreference(this);
        sharedPreference.putLong(bucketId, dateAdded);
    }

    /**
     * Inserts the chunk, records the bucket's progress, and then either starts the upload service
     * or resumes a paused upload before continuing the read loop. Nothing is inserted if the user
     * signed out or the service was destroyed.
     */
    private void updateDatabaseAndStartService(List<FileUploads> uploadList, boolean lastChunk, FileUploads fileUploads, JobParameters jobParameters) {
        FileUploads[] fileUploadsArray = uploadList.toArray(new FileUploads[]{});

        if (isUserNull(jobParameters)) {
            Log.d(TAG, "processServerRequest: current user null before inserting file uploads in db");
            return;
        }

        if (mIsDestroyed) {
            Log.d(TAG, "processServerRequest: destroyed before inserting file uploads in db");
            return;
        }
        insertFileUploads(this, fileUploadsArray);

        // on the last chunk, step past the last date unless it is less than 10 seconds old
        long dateAdded = fileUploads.getDateAdded();
        // dateAdded is compared with the current time in seconds. E.g. dateAdded 1000 at now 1020
        // gives 20 > 10, so 1001 is stored; at now 1005 the difference is 5, so 1000 is kept.
        if (lastChunk && (((System.currentTimeMillis() / 1000)) - dateAdded) > 10)
            dateAdded = dateAdded + 1;
        updateLastSyncedValue(fileUploads.getBucketId(), dateAdded);

        List<FileUploads> fileUploadsList = AppDatabase.getAppDatabase(this).getFileUploadDAO().getAllFileUploadsWithStatusNonObservable("paused");

        // With no paused uploads, the upload service is started and the uploader is notified of
        // the new entries.
        if (fileUploadsList.isEmpty()) {
            BackgroundUploadService.start(this);
            try {
                FirebaseUploader.getInstance(this).callOnAdded();
            } catch (Exception e) {
                log("call on added " + e);
                e.printStackTrace();
            }
            readDataAndUpload(jobParameters);
            return;
        }

        String pausedReason = fileUploadsList.get(0).getPauseReason();
        // Only the first paused upload is checked. It is re-queued, and the service started after
        // its update completes, when the service is not running and the pause was not "manual" or
        // "outOfStorage".
        if (!Utils.isServiceRunning(this, BackgroundUploadService.class) && !pausedReason.equals("manual") && !pausedReason.equals("outOfStorage")) {
            FileUploads paused = fileUploadsList.get(0);
            paused.setStatus("queued");
            paused.setPauseReason("");
            paused.update(this, () -> BackgroundUploadService.start(this));
        }

        try {
            FirebaseUploader.getInstance(this).callOnAdded();
        } catch (Exception e) {
            log("callOnAdded : " + e);
            e.printStackTrace();
        }

        readDataAndUpload(jobParameters);
    }

    /**
     * Repeats the signed-out and destroyed checks right before the database work; a signed-out
     * user also gets the job finished and all schedules cancelled.
     */
    private void processChunkAndUpdateDatabase(@NonNull JobParameters jobParameters,
                                               List<FileUploads> uploadList,
                                               boolean lastChunk,
                                               FileUploads fileUploads) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Log.d(TAG, "processChunkAndCallServer: current user null before calling getIdToken");
            jobFinished(jobParameters, false);
            cancelSchedules(this);
            return;
        }


        if (mIsDestroyed) {
            Log.d(TAG, "processChunkAndCallServer: destroyed before calling processServerRequest");
            return;
        }

        updateDatabaseAndStartService(uploadList, lastChunk, fileUploads, jobParameters);
    }


    private List<FileUploads> filterFileUploads(List<FileUploads> fileUploadsList) {

        List<FileUploads> validFileUploads = new ArrayList<>();

        List<String> existingUrisFromDb = findExistingUris(fileUploadsList);

        for (FileUploads uploads : fileUploadsList) {

            boolean fileExists = false;
            for (String path : existingUrisFromDb) {
                if (path.startsWith("file://"))
                    path = path.replace("file://", "");
                if (uploads.getUri().equals("file://" + path)) {
                    fileExists = true;
                    break;
                }
            }
            if (!fileExists) {
                validFileUploads.add(uploads);
            }
        }

        return validFileUploads;
    }

    private List<String> findExistingUris(List<FileUploads> uploadsList) {
        List<String> existingFiles = new ArrayList<>();
        List<String> pathWithProtocols = new ArrayList<>();
        List<String> pathsWithoutProtocols = new ArrayList<>();

        for (FileUploads uploads : uploadsList) {

            if (uploads == null) {
                continue;
            }

            String uri = uploads.getUri();
            uri = uri.replace("file://", "");

            pathWithProtocols.add("file://" + uri);
            pathsWithoutProtocols.add(uri);
        }

        AppDatabase appDatabase = AppDatabase.getAppDatabase(this);
        FileUploadsDAO fileUploadsJobDAO = appDatabase.getFileUploadDAO();
        FileDownloadDAO fileDownloadsJobDAO = appDatabase.getFileDAO();

        existingFiles.addAll(fileUploadsJobDAO.getExistingUris(pathWithProtocols));
        existingFiles.addAll(fileDownloadsJobDAO.getExistingUris(pathsWithoutProtocols));

        return existingFiles;
    }
}
