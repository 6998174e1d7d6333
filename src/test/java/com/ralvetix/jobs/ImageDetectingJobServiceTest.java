/*
 * Tests ImageDetectingJobService under Robolectric, with TestMediaStore as the media provider.
 * setUp stores a Settings row whose folders JSON lists the camera folder, then adds four media
 * rows: three in bucket b1 inside that folder and one in bucket b2 outside it. The first test
 * schedules a one-off run for the signed-in user, runs it, and waits until the same job id carries
 * content trigger URIs. It then checks that the only file queued is the one neither uploaded nor
 * downloaded. The second test shows a run scheduled for one user does nothing once another user
 * signs in.
 */
package com.ralvetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.TestMediaStore;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FirebaseUploader;
import com.ralvetix.uploader.BackgroundUploadService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ImageDetectingJobServiceTest {
    /**
     * Both the one-off run and the content-triggered job use this id, so scheduling one replaces
     * the other in JobScheduler.
     */
    private static final int JOB_ID = "Image-Detection".hashCode();
    private static final String CAMERA = "/sdcard/DCIM/Camera";

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private AppDatabase db;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = AppDatabase.getAppDatabase(app);
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync,"
                + " contactSync, uploadEnabled, troubleshootEnabled, folders, uploadStatusLastUpdatedOn, lastUploadedFileDate,"
                + " allowLargeFilesOnWifiOnly) VALUES (0, 0, 0, 0, 1, 0, ?, 0, 0, 0)", new Object[]{"[\"file://" + CAMERA + "\"]"});
        TestMediaStore media = TestMediaStore.register();
        // Dates run 100 to 400 and sizes 10 to 40; the video at date 300 is the one file of b1
        // with no upload or download row.
        media.add(CAMERA + "/uploaded.jpg", "b1", 1, 100, 10);
        media.add(CAMERA + "/downloaded.jpg", "b1", 1, 200, 20);
        media.add(CAMERA + "/new.mp4", "b1", 3, 300, 30);
        // Bucket b2 lies outside the synced folder and must not be queued.
        media.add("/sdcard/Other/elsewhere.jpg", "b2", 1, 400, 40);
    }

    @After
    public void tearDown() {
        // Signs out, clears FirebaseUploader.API and resets the database singleton, so no state
        // leaks into the next test.
        FirebaseAuth.getInstance().signOut();
        FirebaseUploader.API = null;
        db.close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    /** Android's part: JobScheduler runs the pending job, with the URIs that triggered it. */
    public static android.app.job.JobParameters paramsOf(JobInfo info) {
        // Builds JobParameters through its hidden constructor, passing the job id and extras and
        // giving no trigger URIs. callConstructor finds the constructor by these exact parameter
        // types, so they must match the platform constructor one for one.
        return ReflectionHelpers.callConstructor(android.app.job.JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, info.getId()), ClassParameter.from(PersistableBundle.class, info.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    @Test
    public void freshLoginRunQueuesNewFilesOfSyncedFolderAndHandsOverToContentJob() throws Exception {
        // The signed-in user's id is what the scheduled job carries as its "user" extra.
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        FileUploads uploaded = new FileUploads();
        uploaded.setResource("up-1");
        uploaded.setUri("file://" + CAMERA + "/uploaded.jpg");
        uploaded.setStatus("success");
        uploaded.insert(app);
        FileDownloads downloaded = new FileDownloads("down-1", "http://host/d.jpg", "token", "downloaded.jpg", "image");
        downloaded.setUri(CAMERA + "/downloaded.jpg");
        downloaded.setStatus("downloaded");
        db.getFileDAO().insertFileDownload(downloaded);

        // With true, the pending job is a one-off run that carries the user and has no trigger
        // content URIs.
        ImageDetectingJobService.schedule(app, true);

        JobInfo oneOff = scheduler.getPendingJob(JOB_ID);
        assertEquals("user-1", oneOff.getExtras().getString("user"));
        assertEquals(JobInfo.NETWORK_TYPE_ANY, oneOff.getNetworkType());
        assertNull(oneOff.getTriggerContentUris());
        ImageDetectingJobService service = Robolectric.buildService(ImageDetectingJobService.class).create().get();
        assertTrue(service.onStartJob(paramsOf(oneOff)));
        // The run works off the main thread. The loop idles the main looper and waits up to about
        // five seconds until the pending job has trigger URIs, the sign that the content job
        // replaced the one-off run.
        for (int i = 0; i < 500 && scheduler.getPendingJob(JOB_ID).getTriggerContentUris() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<FileUploads> queued = db.getFileUploadDAO().getAllFileUploadsWithStatusNonObservable("queued");
        assertEquals(1, queued.size());
        assertEquals("file://" + CAMERA + "/new.mp4", queued.get(0).getUri());
        // The preference keyed by bucket id "b1" holds 301, the newest date_added queued from b1
        // (300) plus one.
        assertEquals(301, new SharedPreference(app).getLong("b1", 0));
        // Queuing the file started the upload service.
        assertEquals(BackgroundUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobInfo contentJob = scheduler.getPendingJob(JOB_ID);
        // The content job watches external images first, then external video.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentJob.getTriggerContentUris()[0].getUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentJob.getTriggerContentUris()[1].getUri());
    }

    @Test
    public void runForAnotherUserIsDroppedAndCancelStopsTheSchedule() {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        ImageDetectingJobService.schedule(app, true);
        // The job was scheduled for user-1, and signing in user-2 before it runs turns it into a
        // run for another user.
        FirebaseAuth.getInstance().signInWithCustomToken("user-2");

        ImageDetectingJobService service = Robolectric.buildService(ImageDetectingJobService.class).create().get();
        // onStartJob returns false, so the job claims no ongoing work.
        assertFalse(service.onStartJob(paramsOf(scheduler.getPendingJob(JOB_ID))));
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing was queued for the other user.
        assertTrue(db.getFileUploadDAO().getAllFileUploads().isEmpty());
        ImageDetectingJobService.cancelSchedules(app);
        assertNull(scheduler.getPendingJob(JOB_ID));
    }
}
