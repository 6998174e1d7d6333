/*
 * Drives BackgroundUploadService end to end under Robolectric, against UploadApiServer, a local
 * upload API with a storage quota, and Firebase storage writing into a temporary folder. Each test
 * initializes FirebaseUploader with the API url and a recording callback, signs in, queues rows
 * for temporary files, starts the service, and polls rows until they reach a status. Results are
 * read from rows, stored bytes, notifications and the ordered module events. Settings rows,
 * battery and network broadcasts steer pause reasons, and ShadowHeldUploadTask holds transfers
 * back so a test can act mid-upload.
 */
package com.ralvetix.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.UploadTask;
import com.ralvetix.Callbacks;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.Helpers.VolleySingleton;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FirebaseUploader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import uploadapi.UploadApiServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadServiceTest {
    /**
     * Id of the storage-full notification; upload progress and its Pause and Resume actions use id
     * 750.
     */
    private static final int STORAGE_NOTIFICATION = 200;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the module hears from FirebaseUploader, one "event resource" each. */
    private final List<String> moduleEvents = new CopyOnWriteArrayList<>();
    /**
     * Started by initializeAndSignIn and left null in tests that never initialize, which is why
     * tearDown checks it.
     */
    private UploadApiServer api;
    private FirebaseUploader uploader;
    /**
     * Root of the storage folder; stored objects are read back from it by paths such as
     * "user-1/r1".
     */
    private File storage;

    /**
     * Holds an upload's copy until the test lets it start, as a slow network would.
     */
    @Implements(UploadTask.class)
    public static class ShadowHeldUploadTask {
        /**
         * Static so the test can release what the upload thread held; the copy-on-write list lets
         * that thread add while the test iterates.
         */
        public static final List<UploadTask> held = new CopyOnWriteArrayList<>();
        @RealObject
        UploadTask task;

        /**
         * Replaces UploadTask.start, so a task sends nothing until release is called.
         */
        @Implementation
        protected void start() {
            held.add(task);
        }

        public static void release() {
            for (UploadTask task : held) {
                // directlyOn runs the real start and goes around this shadow, which would
                // otherwise hold the task again.
                Shadow.directlyOn(task, UploadTask.class, "start");
            }
            // Cleared after starting, so a second release does not start the same task twice.
            held.clear();
        }
    }

    @Before
    public void setUp() throws Exception {
        storage = folder.newFolder("storage");
        // Firebase storage and Firestore are pointed at this test's temporary folders, so stored
        // files can be checked and are removed with the folder.
        System.setProperty("firebase.storage.dir", storage.getPath());
        System.setProperty("firebase.firestore.dir", folder.newFolder("firestore").getPath());
        // This ANDROID_ID is the deviceId the first test finds in the stored metadata.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Held tasks are dropped so they cannot be released by the next test.
        ShadowHeldUploadTask.held.clear();
        if (api != null) {
            api.stop();
        }
        FirebaseAuth.getInstance().signOut();
        AppDatabase.getAppDatabase(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        // The database, uploader and Volley singletons are reset so the next test builds them with
        // its own url and callbacks.
        ReflectionHelpers.setStaticField(FirebaseUploader.class, "INSTANCE", null);
        FirebaseUploader.API = null;
        ReflectionHelpers.setStaticField(VolleySingleton.class, "INSTANCE", null);
    }

    /**
     * JavaScript's part: initialize(url, theme) with the upload API's url, which also hands the
     * module's callbacks in, and the sign-in.
     */
    private void initializeAndSignIn(long quota) throws Exception {
        // Port 0 lets the server choose a free port. The quota is in bytes: a 1500 quota takes one
        // 1000-byte file but not two.
        api = new UploadApiServer(0, quota);
        FirebaseUploader.API = api.getUrl();
        new SharedPreference(app).putString("url", api.getUrl());
        // Only pause, resume, failure, success and start are recorded; queue, progress and added
        // are ignored, so the event lists leave out progress updates.
        uploader = FirebaseUploader.getInstance(app).addModuleCallback(new Callbacks() {
            public void onQueued(FileUploads... fileUploads) {
            }

            public void onProgress(int progress, FileUploads upload) {
            }

            public void onPaused(boolean paused, String title, FileUploads upload) {
                moduleEvents.add("paused " + upload.getResource());
            }

            public void onResumed(boolean resumed, FileUploads upload) {
                moduleEvents.add("resumed " + upload.getResource());
            }

            public void onFailure(Exception e, FileUploads upload) {
                moduleEvents.add("failed " + upload.getResource());
            }

            public void onSuccess(FileUploads upload) {
                moduleEvents.add("success " + upload.getResource());
            }

            public void onStart(FileUploads upload) {
                moduleEvents.add("start " + upload.getResource());
            }

            public void onAdded() {
            }
        });
        // Sign-in comes last, after the uploader already holds the callbacks.
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
    }

    private FileUploads queue(String resource, File file) {
        FileUploads upload = new FileUploads();
        upload.setResource(resource);
        upload.setUri("file://" + file.getPath());
        upload.setFileName(file.getName());
        upload.setFileType("gallery");
        upload.setSize(file.length());
        upload.setStatus("queued");
        return upload.insert(app);
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Random seeded with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Android's part: the service asked for is created and started.
     */
    private ServiceController<BackgroundUploadService> startService() {
        // Uses the public start call and then takes the intent it sent, which proves the service
        // was asked for. The controller then runs onCreate and onStartCommand with flags 0 and
        // startId 1.
        BackgroundUploadService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundUploadService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BackgroundUploadService.class, started).create().startCommand(0, 1);
    }

    private FileUploads row(String resource) {
        return AppDatabase.getAppDatabase(app).getFileUploadDAO().getFileUploadsWithResource(resource);
    }

    private Notification notification(int id) {
        // The last notification posted under this id, as recorded by the shadow
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * The user taps the upload notification's action with this title.
     */
    private void tap(String action) throws Exception {
        // Fires the PendingIntent of the first action whose title matches; if none matches, the
        // test fails.
        for (Notification.Action each : notification(750).actions) {
            if (each.title.toString().equals(action)) {
                each.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    private void network(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null clears the active network to mimic having no connection; any other value installs a
        // connected network of that type, such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow setter sends no broadcast of its own, so listeners learn of the change only
        // from this one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds, idling the main looper on each pass so posted
        // callbacks run while the upload threads work.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void assertStored(File file, String path) throws Exception {
        // The stored object must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(storage, path).toPath()));
    }

    @Test
    public void queuedRowsAreReservedUploadedAndMarkedSuccessOneAfterAnother() throws Exception {
        // A 1 << 20 quota, 1 MiB, holds both files: 300 KiB and 1000 bytes.
        initializeAndSignIn(1 << 20);
        File first = file("a.jpg", 300 * 1024);
        File second = file("b.jpg", 1000);
        queue("r1", first);
        queue("r2", second);

        BackgroundUploadService service = startService().get();
        // Waiting only for r2 is enough, because r1 uploads first, as the event order below
        // confirms.
        await(() -> "success".equals(row("r2").getStatus()));

        FileUploads done = row("r1");
        assertEquals("success", done.getStatus());
        // The stored path is the user id, a slash and the resource.
        assertEquals("user-1/r1", done.getPath());
        // spaceReserved 1 shows the space was reserved for the row.
        assertEquals(1, done.getSpaceReserved());
        assertStored(first, "user-1/r1");
        assertStored(second, "user-1/r2");
        // A JSON metadata object is stored beside the file, named after the path plus
        // ".metadata.json".
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(storage, "user-1/r1.metadata.json").toPath())));
        assertEquals("r1", metadata.getString("resource"));
        assertEquals("device-1", metadata.getString("deviceId"));
        assertEquals(List.of("start r1", "success r1", "start r2", "success r2"), moduleEvents);
        // Once the queue is empty, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pastTheQuotaTheRowIsPausedOutOfStorageAndTheServiceStops() throws Exception {
        // 1000 + 1000 = 2000 bytes exceeds the 1500 quota, so r1 fits and r2 does not.
        initializeAndSignIn(1500);
        queue("r1", file("a.jpg", 1000));
        queue("r2", file("b.jpg", 1000));

        ServiceController<BackgroundUploadService> controller = startService();
        // r2 is paused with reason outOfStorage instead of failed, and the service stops.
        await(() -> "paused".equals(row("r2").getStatus()));
        assertEquals("outOfStorage", row("r2").getPauseReason());
        assertEquals("success", row("r1").getStatus());
        assertEquals("Your storage is full", title(notification(STORAGE_NOTIFICATION)));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // None of r2 reached storage.
        assertFalse(new File(storage, "user-1/r2").exists());
        // Destroyed first so the next start builds a new service instance.
        controller.destroy();

        // Started again, the row that now has its path asks the space reservation, which refuses.
        BackgroundUploadService again = startService().get();
        await(() -> shadowOf(again).isStoppedBySelf());
        assertEquals("paused", row("r2").getStatus());
        assertEquals("outOfStorage", row("r2").getPauseReason());
        assertEquals("Your storage is full", title(notification(STORAGE_NOTIFICATION)));
        // The second run adds no events: the refusal reaches the module neither as a pause nor as
        // a failure.
        assertEquals(List.of("start r1", "success r1"), moduleEvents);
    }

    @Test
    public void aMissingFileIsMarkedFailedAndReportedToTheApi() throws Exception {
        initializeAndSignIn(1 << 20);
        // The row points at a file that was never created.
        queue("r1", new File(folder.getRoot(), "gone.jpg"));

        BackgroundUploadService service = startService().get();
        // The row is deleted rather than kept with a failed status, unlike the signed-out case
        // below.
        await(() -> row("r1") == null);

        // The API records the error under the resource, and the message ends with the file name.
        assertTrue(api.getUploadErrors().get("r1").endsWith("gone.jpg doesn't exist"));
        assertEquals(List.of("failed r1"), moduleEvents);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withNoSignedInUserTheRowFails() throws Exception {
        initializeAndSignIn(1 << 20);
        // Signed out after initializing, so the uploader has its callbacks but no user.
        FirebaseAuth.getInstance().signOut();
        File file = file("a.jpg", 1000);
        queue("r1", file);

        BackgroundUploadService service = startService().get();
        // With no user, the row stays in the table with status failed.
        await(() -> "failed".equals(row("r1").getStatus()));

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(new File(storage, "user-1/r1").exists());
        assertEquals(List.of("failed r1"), moduleEvents);
    }

    /**
     * Instrumenting the firebase storage package is what lets ShadowHeldUploadTask replace
     * UploadTask.start.
     */
    @Test
    @Config(instrumentedPackages = "com.google.firebase.storage", shadows = ShadowHeldUploadTask.class)
    public void thePauseResumeActionPausesAndResumesTheRunningUpload() throws Exception {
        // An 8 << 20 quota, 8 MiB, is well above the 1 MiB file.
        initializeAndSignIn(8 << 20);
        File file = file("a.mp4", 1 << 20);
        queue("r1", file);
        startService();
        // The row reads uploading while its task is still held, so the pause lands before any
        // bytes are sent.
        await(() -> "uploading".equals(row("r1").getStatus()));

        // The tap pauses the held task; release then starts it already paused.
        tap("Pause");
        await(() -> uploader.getUploadTask().isPaused());
        ShadowHeldUploadTask.release();
        await(() -> moduleEvents.contains("paused r1"));
        // A tapped pause records reason "manual" on the active upload.
        assertEquals("manual", uploader.getActiveUpload().getPauseReason());
        assertEquals("paused", row("r1").getStatus());
        assertEquals("Uploads paused", title(notification(750)));
        // While paused, only a partial r1.part object exists, shorter than the file.
        assertTrue(new File(storage, "user-1/r1.part").length() < file.length());

        // The events end start, paused, success: resuming from the action adds no resumed or
        // second start event.
        tap("Resume");
        await(() -> "success".equals(row("r1").getStatus()));
        assertStored(file, "user-1/r1");
        assertEquals(List.of("start r1", "paused r1", "success r1"), moduleEvents);
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.storage", shadows = ShadowHeldUploadTask.class)
    public void connectivityAndRestrictionReasonsMapToNotificationTitlesAndBack() throws Exception {
        initializeAndSignIn(8 << 20);
        // A Settings row in WiFi network mode with uploads enabled and allowLargeFilesOnWifiOnly
        // 0.
        AppDatabase.getAppDatabase(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync, contactSync, networkMode, uploadEnabled,"
                        + " troubleshootEnabled, uploadStatusLastUpdatedOn, lastUploadedFileDate, allowLargeFilesOnWifiOnly)"
                        + " VALUES (0, 0, 0, 0, ?, 1, 0, 0, 0, 0)", new Object[]{"WiFi"});
        // A sticky battery broadcast sets 80 of 100, discharging, for the service to read when it
        // starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        network(ConnectivityManager.TYPE_MOBILE);
        File file = file("a.jpg", 1000);
        queue("r1", file);

        // On mobile data in Wi-Fi mode the upload waits for Wi-Fi.
        startService();
        // In WiFi mode on mobile data, the row is paused with reason "network".
        await(() -> "network".equals(row("r1").getPauseReason()));
        assertEquals("Uploads paused: waiting for Wi-Fi", title(notification(750)));

        // Wi-Fi starts it; losing the network pauses the running upload through its title.
        network(ConnectivityManager.TYPE_WIFI);
        await(() -> "uploading".equals(row("r1").getStatus()));
        // Losing the network while uploading pauses the upload with reason notConnected.
        network(null);
        await(() -> moduleEvents.contains("paused r1"));
        assertEquals("notConnected", uploader.getActiveUpload().getPauseReason());
        assertEquals("paused", row("r1").getStatus());
        assertEquals("Uploads paused: no internet connection", title(notification(750)));

        network(ConnectivityManager.TYPE_WIFI);
        // Reconnecting to Wi-Fi resumes the same upload, which the module hears as resumed.
        await(() -> "uploading".equals(row("r1").getStatus()));
        // The task has been held since the first Wi-Fi start; releasing it lets the bytes go
        // through.
        ShadowHeldUploadTask.release();
        await(() -> "success".equals(row("r1").getStatus()));
        assertStored(file, "user-1/r1");
        assertEquals(List.of("start r1", "paused r1", "resumed r1", "success r1"), moduleEvents);
    }

    @Test
    public void beforeInitializeEachStartStopsAndLeavesTheQueue() throws Exception {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        queue("r1", file("a.jpg", 1000));

        ServiceController<BackgroundUploadService> controller = startService();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        BackgroundUploadService again = startService().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(again).isStoppedBySelf());
        assertEquals("queued", row("r1").getStatus());
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.storage", shadows = ShadowHeldUploadTask.class)
    public void inMobileModeASmallFileKeepsUploadingOnMobileDataWhenLargeFilesWaitForWifi() throws Exception {
        initializeAndSignIn(8 << 20);
        // Mobile network mode with allowLargeFilesOnWifiOnly set to 1.
        AppDatabase.getAppDatabase(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync, contactSync, networkMode, uploadEnabled,"
                        + " troubleshootEnabled, uploadStatusLastUpdatedOn, lastUploadedFileDate, allowLargeFilesOnWifiOnly)"
                        + " VALUES (0, 0, 0, 0, ?, 1, 0, 0, 0, 1)", new Object[]{"Mobile"});
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        network(ConnectivityManager.TYPE_MOBILE);
        // A 1 MiB file keeps uploading on mobile data under these settings.
        File file = file("a.jpg", 1 << 20);
        queue("r1", file);
        startService();
        await(() -> "uploading".equals(row("r1").getStatus()));

        // The connectivity change is handled on its own thread, which is given time to act.
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives the connectivity thread time to act, so any pause it caused would happen
        // before the release.
        Thread.sleep(500);
        ShadowHeldUploadTask.release();
        await(() -> "success".equals(row("r1").getStatus()));
        // No pause or resume event appears, so the upload ran through on mobile data.
        assertEquals(List.of("start r1", "success r1"), moduleEvents);
    }
}
