package com.reactlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.UploadTask;
import com.ralvetix.TestMediaStore;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.uploader.BackgroundUploadServiceTest.ShadowHeldUploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The upload module as React Native runs it, made by its package; Robolectric and the test play
 * Android's part, such as creating the service the module starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RNFirebaseUploadAndroidModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private RNFirebaseUploadAndroidModule module;
    private ServiceController<BackgroundUploadService> service;
    private File storage;
    private File file;

    @Before
    public void setUp() throws Exception {
        storage = folder.newFolder("storage");
        System.setProperty("firebase.storage.dir", storage.getPath());
        file = folder.newFile("a.jpg");
        Files.write(file.toPath(), new byte[300 * 1024]);
        // The device's part: a phone has its camera folder, which the service watches.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        module = (RNFirebaseUploadAndroidModule) new RNFirebaseUploadAndroidPackage()
                .createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    @After
    public void tearDown() throws Exception {
        ShadowHeldUploadTask.held.clear();
        if (service != null) {
            service.destroy();
        }
        // The service's database writes run on AsyncTask's executor; they end before it closes.
        CountDownLatch written = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
        FirebaseAuth.getInstance().signOut();
        AppDatabase.getAppDatabase(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Android's part: the service that startBackgroundService asked for is created. */
    private void startBackgroundService() {
        module.startBackgroundService();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundUploadService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(BackgroundUploadService.class, intent).create().startCommand(0, 1);
    }

    private void uploadToFirebase(String token) {
        module.uploadToFirebase("user-1/a.jpg", "file://" + file.getPath(), token, "{\"owner\":\"u1\"}",
                "{\"aggregate\":\"Resource\",\"aggregateId\":\"a1\"}");
    }

    private File stored() {
        return new File(storage, "user-1/a.jpg");
    }

    @Test
    public void uploadToFirebaseStoresTheFileThroughTheStartedServiceAfterSigningInWithItsToken() throws Exception {
        // Before the service runs the request has no receiver and is lost.
        uploadToFirebase("user-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored().exists());

        startBackgroundService();
        uploadToFirebase("user-1");
        await(() -> "File uploaded successfullly.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored().toPath()));
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(storage, "user-1/a.jpg.metadata.json").toPath())));
        assertEquals("u1", metadata.getString("owner"));
        assertEquals("user-1", FirebaseAuth.getInstance().getCurrentUser().getUid());

        // An empty token fails the sign-in, which the user is told of.
        uploadToFirebase("");
        await(() -> ShadowToast.getTextOfLatestToast().contains("empty"));
    }

    @Test
    public void aFailedSignInDropsItsItemSoTheNextOneUploads() throws Exception {
        startBackgroundService();
        uploadToFirebase("");
        uploadToFirebase("user-1");
        await(() -> "File uploaded successfullly.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored().toPath()));
    }

    @Test
    public void anImageNewInTheMediaStoreIsUploadedFromItsContentUri() throws Exception {
        TestMediaStore mediaStore = TestMediaStore.register();
        startBackgroundService();
        long id = mediaStore.add(file.getPath(), "camera", 1, 1000, file.length());
        app.getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null);
        await(() -> "File uploaded successfullly.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(storage, "a.jpg").toPath()));
    }

    @SuppressWarnings("deprecation")
    private void network(Integer type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pauseResumeAction() {
        app.sendBroadcast(new Intent(BackgroundUploadService.ACTION_PAUSE_RESUME));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePauseResumeActionBeforeAnyUploadLeavesTheServiceUploading() throws Exception {
        startBackgroundService();
        pauseResumeAction();
        uploadToFirebase("user-1");
        await(() -> "File uploaded successfullly.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.storage", shadows = ShadowHeldUploadTask.class)
    public void connectivityAndThePauseResumeActionPauseAndResumeTheRunningUpload() throws Exception {
        startBackgroundService();
        uploadToFirebase("user-1");
        await(() -> !ShadowHeldUploadTask.held.isEmpty());
        UploadTask task = ShadowHeldUploadTask.held.get(0);

        network(null);
        assertTrue(task.isPaused());
        pauseResumeAction();
        assertEquals("Can't resume, make sure internet is connected", ShadowToast.getTextOfLatestToast());
        assertTrue(task.isPaused());
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(task.isPaused());
        pauseResumeAction();
        assertTrue(task.isPaused());

        // The copy stops at its first chunk; the notification then offers Resume.
        ShadowHeldUploadTask.release();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(781) != null);
        Notification.Action resume = shadowOf(notifications).getNotification(781).actions[0];
        assertEquals("Resume", resume.title.toString());
        resume.actionIntent.send();
        await(() -> stored().exists());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored().toPath()));
    }
}
