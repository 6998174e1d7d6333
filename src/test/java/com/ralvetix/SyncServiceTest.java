/*
 * Robolectric tests for SyncService. Each test seeds ToSyncUploads rows and a TestMediaStore,
 * starts the service, and polls the main looper until the service stops itself or a database
 * condition holds. It then checks the FileUploads and synced-directory tables.
 */
package com.ralvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper re-fetches the instance for each test object, so it needs the static INSTANCE
     * reset done in tearDown.
     */
    private final AppDatabase db = AppDatabase.getAppDatabase(app);

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        db.close();
        // Clearing INSTANCE after close stops the next test from getting a closed database back
        // from getAppDatabase.
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    /**
     * Only resource and hash vary; the other columns are fixed, so only the hash ties a row to a
     * local file.
     */
    private void toSync(String resource, String hash) {
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO ToSyncUploads (resource, name, type, size, lastModified,"
                + " hash, height, width, duration) VALUES (?, 'photo.jpg', 'image', 5, 0, ?, 0, 0, 0)", new Object[]{resource, hash});
    }

    /**
     * Polls for up to 500 rounds of idle plus a 10 ms sleep, about 5 seconds, so main-looper
     * callbacks and background work both get to run.
     */
    private SyncService runUntilStopped() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the service never calls stopSelf within the polling budget.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void queuesLocalFileMatchingAToSyncRowAndMarksBucketsRead() throws Exception {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "photo bytes".getBytes());
        File other = new File(Environment.getExternalStorageDirectory(), "Other/other.jpg");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "other bytes".getBytes());
        TestMediaStore media = TestMediaStore.register();
        media.add(photo.getPath(), "b1", 1, 100, 11);
        media.add(other.getPath(), "b2", 1, 200, 11);
        // The checksum is computed by the same helper the code under test uses, so the r1 row
        // matches only the photo's file contents.
        String hash = Utils.generateFileChecksum(photo.getPath());
        toSync("r1", hash);
        toSync("r2", "no-local-file");

        runUntilStopped();

        List<FileUploads> uploads = db.getFileUploadDAO().getAllFileUploads();
        assertEquals(1, uploads.size());
        assertEquals("r1", uploads.get(0).getResource());
        assertEquals("file://" + photo.getPath(), uploads.get(0).getUri());
        assertEquals(hash, uploads.get(0).getMD5());
        assertEquals("queued", uploads.get(0).getStatus());
        // Two rows were inserted and one was consumed by the match, so the unmatched r2 row is the
        // one left.
        assertEquals(1, db.getToSyncUploadsDAO().getToSyncUploadsCount());
        // Both buckets are recorded, including b2, which held no matched file.
        assertEquals(List.of("b1", "b2"), db.getSyncedDirectoriesDAO().getAllSyncedDirectories());
    }

    @Test
    public void stopsAtOnceWithNothingToSync() throws Exception {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        // Without any ToSync rows, no bucket is recorded and nothing is queued, even though a
        // media entry exists.
        TestMediaStore.register().add("/sdcard/DCIM/a.jpg", "b1", 1, 100, 11);

        runUntilStopped();

        assertTrue(db.getFileUploadDAO().getAllFileUploads().isEmpty());
        assertTrue(db.getSyncedDirectoriesDAO().getAllSyncedDirectories().isEmpty());
    }

    @Test
    public void stoppingWhileABucketIsReadClearsItsRowsToo() throws Exception {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        TestMediaStore media = TestMediaStore.register();
        for (int i = 1; i <= 3; i++) {
            media.add(new File(dcim, i + ".jpg").getPath(), "b1", 1, i, 11);
        }
        // A pipe holds the bucket's second file until the test writes it.
        File held = new File(dcim, "2.jpg");
        // The path exists only as a FIFO, so reading it blocks the scan mid-bucket; mkfifo must be
        // on the host PATH.
        assertEquals(0, new ProcessBuilder("mkfifo", held.getPath()).start().waitFor());
        toSync("r1", "no-local-file");
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        // A last-read date of 1 shows the b1 row was written while the scan is still blocked on
        // the pipe.
        for (int i = 0; i < 500 && db.getSyncedDirectoriesDAO().getLastReadDate("b1") != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        controller.destroy();
        // The destroy path is expected to reset the date to 0 while the worker is still blocked.
        for (int i = 0; i < 100 && db.getSyncedDirectoriesDAO().getLastReadDate("b1") != 0; i++) {
            Thread.sleep(10);
        }
        // Writing one byte unblocks the reader, so the task can finish any rows it writes after
        // the destroy.
        Files.write(held.toPath(), new byte[]{1});
        // The service's private tasks list is read by reflection to wait on the first scan task.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.<List<AsyncTask<?, ?, ?>>>getField(controller.get(), "tasks").get(0);
        for (int i = 0; i < 500 && (task.getStatus() != AsyncTask.Status.FINISHED
                || !db.getSyncedDirectoriesDAO().getAllSyncedDirectories().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No bucket row survives, including any written after destroy.
        assertTrue(db.getSyncedDirectoriesDAO().getAllSyncedDirectories().isEmpty());
    }
}
