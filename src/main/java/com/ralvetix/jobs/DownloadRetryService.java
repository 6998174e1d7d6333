/*
 * Retries pending downloads and uploads once a network is available, through a one-off
 * FirebaseJobDispatcher job. onStartJob loads the DAOs, then runs retryDownload and retryUpload on
 * two separate threads. The shared counter running and the flag failed let whichever thread
 * finishes last call jobFinished, asking for a reschedule if either thread threw. Each retry path
 * stops early when its service is already running, nothing is pending, or the item was paused for
 * a listed reason.
 */
package com.ralvetix.jobs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.ralvetix.DownloadService;
import com.ralvetix.FetchImpl;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloadDAO;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FileUploadsDAO;
import com.ralvetix.uploader.BackgroundUploadService;

import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRetryService extends JobService {

    private FileDownloadDAO fileDownloadDAO;
    private FileUploadsDAO fileUploadDAO;
    /**
     * Holds the number of retry threads still working. It is set to 2 at each job start and
     * lowered by one as each thread ends.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * Volatile, so a failure recorded by one thread is seen by the other thread if that thread is
     * the one that calls jobFinished.
     */
    private volatile boolean failed;

    private static final String TAG = "DownloadRetryService";

    /**
     * The job starts within 0 to 5 seconds once any network is up, does not replace a pending job
     * with the same tag, and retries with exponential backoff. It is scheduled only when this
     * service is not already running and storage permission is granted.
     */
    public static void schedule(Context mContext) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));
        Job myJob = dispatcher.newJobBuilder()
                .setService(DownloadRetryService.class) // the JobService that will be called
                .addConstraint(Constraint.ON_ANY_NETWORK)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setReplaceCurrent(false)
                .setRecurring(false)
                .setTag("download-service")
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setTrigger(Trigger.executionWindow(0, 5))
                .build();

        boolean serviceIsRunning = Utils.isServiceRunning(mContext, DownloadRetryService.class);
        boolean havePermissionToStart = Utils.isStoragePermissionGranted(mContext);
        if (!serviceIsRunning && havePermissionToStart) {
            dispatcher.schedule(myJob);
        }
    }

    @Override
    public boolean onStartJob(@NonNull final JobParameters params) {
        initialiseDatabase();
        // The counter is set before either thread starts, so a fast first thread cannot drop it to
        // 0 early.
        running.set(2);
        failed = false;

        Thread downloadThread = new Thread(() -> runThenFinish(params, DownloadRetryService.this::retryDownload));
        downloadThread.start();

        Thread uploadThread = new Thread(() -> runThenFinish(params, DownloadRetryService.this::retryUpload));
        uploadThread.start();
        // The job goes on while the two threads run. The last one to end finishes it, asking for
        // a retry under the job's retry strategy if either failed.
        return true;
    }

    /**
     * Only RuntimeException is caught and marked as a failure. decrementAndGet makes exactly one
     * thread call jobFinished: from 2, the first thread to finish gets 1 and skips the call, and
     * the second gets 0 and reports.
     */
    private void runThenFinish(JobParameters params, Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (running.decrementAndGet() == 0) jobFinished(params, failed);
        }
    }

    private void retryUpload() {
        if (Utils.isServiceRunning(this, BackgroundUploadService.class)) return;
        FileUploads fileUploads = null;
        try {
            fileUploads = fileUploadDAO.getNextFile();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (fileUploads == null) {
            return;
        }
        if (fileUploads != null) {
            // A paused upload is skipped only when its pause reason is manual or outOfStorage. Any
            // other paused or unpaused upload is queued again.
            if (fileUploads.getStatus() != null && fileUploads.getStatus().equals("paused")) {
                if (fileUploads.getPauseReason().equals("manual") || fileUploads.getPauseReason().equals("outOfStorage")) {
                    return;
                }
            }
            restartUpload(fileUploads);
        }
    }

    private void retryDownload() {
        // The cleanup and refresh run before the running-service check, so they happen on every
        // job run.
        fileDownloadDAO.performCleanUpOfInvalidData();
        FetchImpl.getInstance(this).callRefresh();
        if (Utils.isServiceRunning(this, DownloadService.class)) return;
        FileDownloads fileDownloads = fileDownloadDAO.getNextDownload();
        if (fileDownloads == null) return;
        if (fileDownloads != null) {
            // Only a manual pause keeps the download from restarting.
            if (fileDownloads.getStatus().equals("paused") && fileDownloads.getPauseReason().equals("manual")) {
                return;
            }
            DownloadService.start(this);
        }
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters job) {
        // Returning false means the job is not rescheduled when the system stops it. The threads
        // themselves are not interrupted.
        return false;
    }

    private void restartUpload(FileUploads fileUploads) {
        // The upload is saved as queued, with its pause reason cleared, before the service starts,
        // so the service finds it as queued.
        fileUploads.setStatus("queued");
        fileUploads.setPauseReason("");
        fileUploadDAO.updateFileUploads(fileUploads);
        BackgroundUploadService.start(this);
    }

    /**
     * Must run before the threads start, because both threads read these fields.
     */
    private void initialiseDatabase() {
        AppDatabase appDatabase = AppDatabase.getAppDatabase(this);
        fileDownloadDAO = appDatabase.getFileDAO();
        fileUploadDAO = appDatabase.getFileUploadDAO();
    }
}
