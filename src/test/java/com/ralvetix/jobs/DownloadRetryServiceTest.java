/*
 * Tests DownloadRetryService the way JobScheduler would run it. Rows in FileDownloads and
 * FileUploads are paused with one reason, the job is scheduled, and onStartJob is called with
 * parameters built from the pending JobInfo. The test then waits for the job to report itself
 * finished and reads the services it started from the application's started-service queue. Work
 * paused because of the network is requeued and both services start; manually paused work stays
 * paused and nothing starts. tearDown resets the database singleton, so each test starts empty.
 */
package com.ralvetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.ralvetix.DownloadService;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.uploader.BackgroundUploadService;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadRetryServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppDatabase.getAppDatabase(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    /**
     * One download and one upload, both paused for the same reason, so a single call sets the
     * state each test checks.
     */
    private void pausedRows(String reason) {
        FileDownloads download = new FileDownloads("d1", "http://host/a.jpg", "token", "a.jpg", "image");
        download.setStatus("paused");
        download.setPauseReason(reason);
        AppDatabase.getAppDatabase(app).getFileDAO().insertFileDownload(download);
        FileUploads upload = new FileUploads();
        upload.setResource("u1");
        upload.setStatus("paused");
        upload.setPauseReason(reason);
        upload.insert(app);
    }

    /** Schedules the job, runs it as JobScheduler would, and gives the services it started. */
    private Set<String> scheduleAndRun() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadRetryService.schedule(app);
        // The job is looked up by "download-service".hashCode(), so that string has to match the
        // id the schedule uses. The job must accept any network type.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob("download-service".hashCode());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // Robolectric builds and creates the service without the system binding it, so the test
        // calls onStartJob by hand.
        DownloadRetryService service = Robolectric.buildService(DownloadRetryService.class).create().get();
        // The job hands the work to two threads of its own, and goes on until both are done.
        assertTrue(service.onStartJob(ImageDetectingJobServiceTest.paramsOf(job)));
        // Polls up to 500 times at 10 ms, about five seconds, for jobFinished to be reported from
        // the job's threads.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // The job finishes without asking to be rescheduled.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        Set<String> started = new HashSet<>();
        // Drains every start request the application recorded; the set leaves order and repeats
        // out of the comparison.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void restartsDownloadsAndUploadsPausedForAnyReasonButManual() throws Exception {
        pausedRows("notConnected");

        Set<String> started = scheduleAndRun();

        // Exactly the download and upload services start, and nothing else.
        assertEquals(Set.of(DownloadService.class.getName(), BackgroundUploadService.class.getName()), started);
        FileUploads upload = AppDatabase.getAppDatabase(app).getFileUploadDAO().getFileUploadsWithResource("u1");
        assertEquals("queued", upload.getStatus());
        // Requeuing sets the pause reason to an empty string, not null.
        assertEquals("", upload.getPauseReason());
    }

    @Test
    public void leavesManuallyPausedWorkPaused() throws Exception {
        pausedRows("manual");

        Set<String> started = scheduleAndRun();

        // A manual pause starts no service at all.
        assertEquals(Set.of(), started);
        assertEquals("paused", AppDatabase.getAppDatabase(app).getFileUploadDAO().getFileUploadsWithResource("u1").getStatus());
    }
}
