/*
 * Robolectric tests that drive RNFirebaseDownloadAndroidModule through its JavaScript-facing
 * methods and check what reaches JavaScript, the database, the job scheduler and the started
 * services. setUp starts the HTTP server shared with DownloadServiceTest and builds the module
 * from its package against a ReactApplicationContext whose event emitter records every event in
 * events. Promise methods go through call, which hands in a Result and polls until it is settled;
 * await polls any other condition the same way for up to 20 seconds, idling the main looper.
 * Services the module asks for are built from their recorded intent and kept in services, so
 * tearDown can destroy them before it resets the static singletons and signs out.
 */
package com.ralvetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.auth.FirebaseAuth;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.Helpers.Theme;
import com.ralvetix.Helpers.VolleySingleton;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.DatabaseUtilsTest;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FirebaseUploader;
import com.ralvetix.jobs.ImageDetectingJobService;
import com.ralvetix.jobs.ImageDetectingJobServiceTest;
import com.ralvetix.uploader.BackgroundUploadService;
import com.ralvetix.uploader.BackgroundUploadServiceTest.ShadowHeldUploadTask;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import uploadapi.UploadApiServer;

/**
 * The module as React Native runs it: made by its package, handed the event emitter, initialized,
 * then called as JavaScript calls it. Robolectric and the test play Android's part.
 */
@RunWith(RobolectricTestRunner.class)
public class RNFirebaseDownloadAndroidModuleTest {
    /**
     * The image detection job's scheduler id, derived from the hash code of this string; the
     * module is expected to use the same id.
     */
    private static final int IMAGE_JOB = "Image-Detection".hashCode();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One React context per test; its event emitter and its host lifecycle calls are what the
     * tests drive.
     */
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /** What JavaScript hears: each event's name and data. */
    private final List<Map.Entry<String, HashMap<String, Object>>> events = new CopyOnWriteArrayList<>();
    /**
     * Every controller built by startService, destroyed in tearDown so no service outlives its
     * test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Holds /slow responses at their midpoint; a test counts it down once a pause has been seen,
     * and tearDown counts it down so no exchange stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private UploadApiServer api;
    private RNFirebaseDownloadAndroidModule module;

    /** JavaScript's part: a promise that keeps what it is settled with. */
    private static class Result implements Promise {
        /**
         * volatile because the module may settle the promise from another thread while await reads
         * these fields on the test thread.
         */
        volatile boolean settled;
        volatile Object value;
        volatile Throwable error;

        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        public void reject(Throwable reason) {
            error = reason;
            settled = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = DownloadServiceTest.serve(release);
        // The emitter is a lambda that records each event name with its data already converted to
        // a HashMap, so later checks need no bridge types.
        ctx.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new AbstractMap.SimpleEntry<>(name, ((ReadableMap) data).toHashMap())));
        // Taken from the package, as React Native gets it; the module is the package's first
        // native module.
        module = (RNFirebaseDownloadAndroidModule) new RNFirebaseDownloadAndroidPackage().createNativeModules(ctx).get(0);
        // This is the no-argument lifecycle initialize, not the url and theme overload tested
        // below.
        module.initialize();
    }

    @After
    public void tearDown() {
        release.countDown();
        // Uploads held by the shadow upload task are dropped so the next test starts with none.
        ShadowHeldUploadTask.held.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        server.stop(0);
        if (api != null) {
            api.stop();
        }
        FirebaseAuth.getInstance().signOut();
        // Statics are reset so each test builds new FetchImpl, database, uploader and Volley
        // instances; the database is closed before its instance is dropped.
        ReflectionHelpers.setStaticField(FetchImpl.class, "INSTANCE", null);
        AppDatabase.getAppDatabase(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(FirebaseUploader.class, "INSTANCE", null);
        // The upload API url is static too; without this it would carry over from one test's
        // initialize to the next.
        FirebaseUploader.API = null;
        ReflectionHelpers.setStaticField(VolleySingleton.class, "INSTANCE", null);
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls for up to 20 seconds; each round idles the main looper so callbacks posted there run,
     * and a condition that throws fails the test.
     */
    private static void await(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Calls a promise method with a new Result and waits until the module resolves or rejects it;
     * the Result holds the value or the error.
     */
    private Result call(Consumer<Promise> method) throws Exception {
        Result result = new Result();
        method.accept(result);
        await(() -> result.settled);
        return result;
    }

    /** The data of each event of this name, in order. */
    private List<HashMap<String, Object>> events(String name) {
        return events.stream().filter(e -> e.getKey().equals(name)).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    private List<String> eventNames() {
        // Distinct names in first-seen order, so the list shows the order in which each kind of
        // event first arrived.
        return events.stream().map(Map.Entry::getKey).distinct().collect(Collectors.toList());
    }

    /** JavaScript's values as the bridge hands them in: numbers as doubles. */
    private static WritableArray array(Object... values) {
        WritableArray array = Arguments.createArray();
        for (Object value : values) {
            if (value == null) {
                array.pushNull();
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof ReadableMap) {
                array.pushMap((ReadableMap) value);
            } else {
                // Strings and any other value that is not null, a number or a map go in as their
                // toString text.
                array.pushString(value.toString());
            }
        }
        return array;
    }

    private static WritableMap map(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        return map;
    }

    private static double number(Map<String, Object> map, String key) {
        // Read through Number because converted event data can hold either ints or doubles.
        return ((Number) map.get(key)).doubleValue();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String file(String name) {
        return new File(app.getFilesDir(), name).getPath();
    }

    private File mediaFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are made so a nested path such as DCIM/Camera can be written; the file
        // holds three bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** The host's ActivityManager lists these services as running. */
    private void running(Class<?>... classes) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        // Replaces the whole running list, so running() with no classes leaves nothing listed as
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Android's part: the service asked for is created and started. */
    private void startService(Class<? extends android.app.Service> service) {
        // Takes the next started intent off the shadow application, so each request is consumed
        // once; it must name the expected service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
    }

    @SuppressWarnings("deprecation")
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private FileDownloads download(String resource) {
        return AppDatabase.getAppDatabase(app).getFileDAO().getFileDownloadsUsingResource(resource);
    }

    private void queueDownload(String resource, String status, String pauseReason) {
        // Every row points at /slow and has type video, so its download stops at the midpoint
        // until release is counted down.
        FileDownloads row = new FileDownloads(resource, url("/slow"), null, resource + ".bin", "video");
        row.setStatus(status);
        row.setPauseReason(pauseReason);
        AppDatabase.getAppDatabase(app).getFileDAO().insertFileDownload(row);
    }

    private List<Object> fetchDownloads() throws Exception {
        return ((ReadableArray) call(module::getDownloads).value).toArrayList();
    }

    @Test
    public void initializeKeepsUrlAndThemeRefusesABlankUrlAndClearingPreferencesKeepsOnlyTheUrl() throws Exception {
        // The token is set first; it must still be stored after initialize and gone after
        // clearSharedPreference.
        module.setFSToken("fs-1");
        WritableMap theme = map("color", "#7A27A8");
        try {
            // A blank url must be refused with this message, yet the theme color is still applied
            // and the url preference keeps its default value.
            module.initialize(" ", theme);
            fail("a blank url is taken");
        } catch (Exception expected) {
            assertEquals("url is not valid", expected.getMessage());
        }
        SharedPreference preference = new SharedPreference(app);
        assertEquals(Color.parseColor("#7A27A8"), Theme.getInstance().getColor());
        assertEquals("default", preference.getString("url"));

        module.initialize(url("/reserve"), theme);
        // A valid url is kept both as the static upload API and in the preferences.
        assertEquals(url("/reserve"), FirebaseUploader.API);
        assertEquals("fs-1", preference.getString("fs-token"));
        // Clearing the preferences drops the token but keeps the url.
        module.clearSharedPreference();
        assertEquals("default", preference.getString("fs-token"));
        assertEquals(url("/reserve"), preference.getString("url"));
    }

    private Object query(String query, Object... params) throws Exception {
        // Parameters go through array(), so numbers reach executeQuery as doubles, just as they
        // arrive from JavaScript.
        Result result = call(p -> module.executeQuery(query, array(params), p));
        assertNull(result.error);
        return result.value;
    }

    private HashMap<String, Object> first(String table, Object... params) throws Exception {
        // Returns the first row of a SELECT over the given table text, which may carry a WHERE
        // clause with its parameters.
        return ((ReadableArray) query("SELECT * FROM " + table, params)).getMap(0).toHashMap();
    }

    @Test
    public void executeQueryWritesCountsSelectsEachTableAndRejectsAQueryItCannotRoute() throws Exception {
        // A write answers Done rather than rows, and a null parameter binds as SQL NULL, as the
        // uri check below shows.
        assertEquals("Done", query("INSERT INTO FileDownloads (resource, uri, status, stopDownload, jobId, skipNetworkCheck, onlyOnWifi)"
                + " VALUES (?, ?, ?, 0, ?, 0, 0)", "r1", null, "queued", 7));
        query("INSERT INTO FileUploads (resource, uri, status, lastModified, height, width, orientedHeight, orientedWidth, size, duration,"
                + " onlyOnWifi, skipNetworkCheck, spaceReserved, MD5) VALUES (?, ?, ?, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, ?)", "u1", "file:///a.jpg", "paused", "abc");
        query("INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync, contactSync, networkMode, uploadEnabled, troubleshootEnabled,"
                + " uploadStatusLastUpdatedOn, lastUploadedFileDate, allowLargeFilesOnWifiOnly) VALUES (0, 0, 0, 0, ?, 1, 0, 0, 0, 0)", "WiFi");
        // 5000000000 is beyond the int range; the SELECT below checks that it survives as
        // 5000000000.0 and compares correctly against 4000000000.
        query("INSERT INTO SyncedDirectories (bucketId, allContentRead, lastRead) VALUES (?, 1, ?)", "b1", 5000000000L);
        query("INSERT INTO ToSyncUploads (resource, name, type, size, lastModified, hash, height, width, duration) VALUES (?, ?, ?, 3, 0, ?, 0, 0, 0)",
                "s1", "a.mp3", "audio", "md5");
        // The gallery insert text comes from DatabaseUtilsTest; only the row id is passed as a
        // parameter.
        query(DatabaseUtilsTest.galleryInsert(app), "g1");

        ReadableArray count = (ReadableArray) query("SELECT count(*) FROM FileUploads WHERE status = ?", "paused");
        // Columns are named as the query wrote them, so the count is read under count(*).
        assertEquals(1, count.getMap(0).getInt("count(*)"));
        HashMap<String, Object> download = first("FileDownloads WHERE resource = ?", "r1");
        // The jobId comes back as a number, even though it was bound from a double.
        assertEquals(7, number(download, "jobId"), 0);
        assertNull(download.get("uri"));
        assertEquals("abc", first("FileUploads").get("MD5"));
        assertEquals("WiFi", first("Settings").get("networkMode"));
        assertEquals(5000000000.0, number(first("SyncedDirectories WHERE lastRead > ?", 4000000000L), "lastRead"), 0);
        assertEquals("s1", first("ToSyncUploads WHERE hash = ?", "md5").get("resource"));
        assertEquals("g1", first("GalleryMetadata").get("_id"));
        // A SELECT on sqlite_master answers a single row holding empty 0, not the list of tables.
        assertEquals(List.of(Map.of("empty", 0)), ((ReadableArray) query("SELECT name FROM sqlite_master WHERE type = 'table'")).toArrayList());

        // A null query is rejected with this message, and a query on an unknown table is rejected
        // as well.
        assertEquals("query can't be null", call(p -> module.executeQuery(null, array(), p)).error.getMessage());
        assertNotNull(call(p -> module.executeQuery("SELECT * FROM Nowhere", array(), p)).error);
    }

    @Test
    public void downloadEventsOfFetchReachJavaScriptWhileTheHostLives() throws Exception {
        FetchImpl fetch = FetchImpl.getInstance(app);
        int id = fetch.enqueDownlaoad(url("/slow"), file("a.bin")).getId();
        // Waits until the download has started and the first half of the body is on disk.
        await(() -> !events("onStart").isEmpty() && new File(file("a.bin")).length() > 0);
        // The 300 ms pause lets progress be reported while the response is held at its midpoint.
        Thread.sleep(300);
        release.countDown();
        await(() -> !events("onComplete").isEmpty());
        // Each kind of event first arrives in this order, and the newDownload event carries the
        // target file.
        assertEquals(List.of("newDownload", "onStart", "onProgress", "onComplete"), eventNames());
        assertEquals(file("a.bin"), events("newDownload").get(0).get("file"));
        assertEquals(id, number(events("onProgress").get(0), "id"), 0);
        HashMap<String, Object> complete = events("onComplete").get(0);
        assertEquals(DownloadServiceTest.BODY.length, number(complete, "downloaded"), 0);
        // The status is sent as Fetch's numeric value for COMPLETED.
        assertEquals(Status.COMPLETED.getValue(), complete.get("status"));

        int failing = fetch.enqueDownlaoad(url("/missing"), file("b.bin")).getId();
        await(() -> !events("onError").isEmpty());
        assertEquals(failing, events("onError").get(0).get("id"));

        // While the host is destroyed JavaScript hears nothing; it hears again once it resumes.
        ctx.onHostDestroy();
        // Cleared after the host is destroyed, so any event seen afterwards must have been sent
        // while it was gone.
        events.clear();
        fetch.enqueDownlaoad(url("/quiet"), file("c.bin"));
        // Completion is checked through getDownloads instead, which by then lists all three
        // downloads, the third one completed.
        await(() -> fetchDownloads().size() == 3 && ((Map<?, ?>) fetchDownloads().get(2)).get("status").equals(Status.COMPLETED.getValue()));
        assertTrue(events.isEmpty());
        ctx.onHostResume(null);
        fetch.enqueDownlaoad(url("/back"), file("d.bin"));
        await(() -> !events("onComplete").isEmpty());
    }

    @Test
    public void downloadControlsPauseResumeAndStopFetchDownloadsThatGetDownloadsLists() throws Exception {
        FetchImpl fetch = FetchImpl.getInstance(app);
        // /slow keeps the first download running, so pause and resume act on a live download.
        int first = fetch.enqueDownlaoad(url("/slow"), file("a.bin")).getId();
        int second = fetch.enqueDownlaoad(url("/b"), file("b.bin")).getId();
        await(() -> !events("onStart").isEmpty());
        List<Object> listed = fetchDownloads();
        assertEquals(2, listed.size());
        Map<?, ?> running = (Map<?, ?>) listed.get(0);
        // Each list entry holds the id, the file path and the numeric Fetch status.
        assertEquals(List.of(first, file("a.bin"), Status.DOWNLOADING.getValue()), List.of(running.get("id"), running.get("file"), running.get("status")));

        module.pauseAllDownlaads();
        // Pausing all and resuming all must report two pauses and then two resumes, the resumes in
        // enqueue order.
        await(() -> events("onPaused").size() == 2);
        module.resumeAllDownloadS();
        await(() -> events("onResumed").size() == 2);
        assertEquals(List.of(first, second), events("onResumed").stream().map(e -> e.get("id")).collect(Collectors.toList()));

        // stopDownload removes one download from the list, and stopAllDownlaads removes the rest.
        module.stopDownload(second);
        assertEquals(1, fetchDownloads().size());
        module.stopAllDownlaads();
        assertTrue(fetchDownloads().isEmpty());
    }

    @Test
    public void setNetworkHoldsDownloadsBackUntilTheNetworkTypeLetsThemRun() throws Exception {
        FetchImpl fetch = FetchImpl.getInstance(app);
        network(ConnectivityManager.TYPE_MOBILE);
        // With mobile data active, setNetwork(1) holds the download back: waitingForNetwork is
        // sent with its id and nothing starts until Wi-Fi connects.
        module.setNetwork(1);
        int id = fetch.enqueDownlaoad(url("/a"), file("a.bin")).getId();
        await(() -> !events("waitingForNetwork").isEmpty());
        assertEquals(id, events("waitingForNetwork").get(0).get("id"));
        assertTrue(events("onStart").isEmpty());
        network(ConnectivityManager.TYPE_WIFI);
        await(() -> events("onComplete").size() == 1);

        // setNetwork(-1) holds a new download back even on Wi-Fi, and setNetwork(0) then lets it
        // complete.
        module.setNetwork(-1);
        fetch.enqueDownlaoad(url("/b"), file("b.bin"));
        await(() -> events("waitingForNetwork").size() == 2);
        module.setNetwork(0);
        await(() -> events("onComplete").size() == 2);
    }

    @Test
    public void downloadFileStartsTheServiceOrRequeuesAPausedRowThatTheUserDidNotPause() throws Exception {
        // With no paused rows, downloadFile only asks for DownloadService.
        module.initialize(url("/reserve"), null);
        module.downloadFile(url("/a"), "", "r1", "", "");
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A row the user paused, with reason manual, stays paused; the call only sends onRefresh
        // and asks for no service.
        queueDownload("held", "paused", "manual");
        module.downloadFile(url("/a"), "", "r1", "", "");
        assertEquals("paused", download("held").getStatus());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, events("onRefresh").size());

        FileDownloads held = download("held");
        // Once the reason is anything else, here network, the same call requeues the row and asks
        // for the service again.
        held.setPauseReason("network");
        held.update(app);
        module.downloadFile(url("/a"), "", "r1", "", "");
        assertEquals("queued", download("held").getStatus());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pauseDownloadAndResumeDownloadReachTheRunningDownloadService() throws Exception {
        queueDownload("clip", "queued", "");
        // The row is queued first, then downloadFile asks for the service, and startService plays
        // the system starting it.
        module.downloadFile(url("/slow"), "", "clip", "", "");
        startService(DownloadService.class);
        // Listed as running, so pause and resume go to the live service; at the end, with nothing
        // listed, resumeDownload asks for the service again instead.
        running(DownloadService.class);
        // The job id is set once Fetch takes the row, and pause and resume address the download by
        // that id.
        await(() -> "downloading".equals(download("clip").getStatus()) && download("clip").getJobId() != 0);
        int id = download("clip").getJobId();

        assertNull(call(p -> module.pauseDownload(id, p)).error);
        await(() -> "manual".equals(download("clip").getPauseReason()) && !events("onPaused").isEmpty());
        assertEquals("paused", download("clip").getStatus());
        // Released only after the pause, so the resumed download can finish and its whole file can
        // be compared.
        release.countDown();
        assertNull(call(p -> module.resumeDownload(id, null, p)).error);
        await(() -> "downloaded".equals(download("clip").getStatus()));
        await(() -> !events("onComplete").isEmpty());
        assertEquals(id, events("onResumed").get(0).get("id"));
        // The row's uri is the downloaded file, whose bytes must match BODY in full.
        assertArrayEquals(DownloadServiceTest.BODY, Files.readAllBytes(new File(download("clip").getUri()).toPath()));

        // Neither id nor resource: nothing to resume, but JavaScript still hears back.
        assertNull(call(p -> module.resumeDownload(0, null, p)).error);
        running();
        // With nothing listed as running, resumeDownload asks for DownloadService to be started.
        call(p -> module.resumeDownload(id, null, p));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void fetchGalleryFoldersListsTheFoldersOfImagesAndVideos() throws Exception {
        TestMediaStore media = TestMediaStore.register();
        // Only image and video rows count: bucket b1 holds a jpg and an mp4, b2 a jpg, and the mp3
        // in b3 gives that bucket no folder.
        media.add("/sdcard/DCIM/Camera/a.jpg", "b1", 1, 100, 10);
        media.add("/sdcard/DCIM/Camera/b.mp4", "b1", 3, 300, 30);
        media.add("/sdcard/Pictures/c.jpg", "b2", 1, 200, 20);
        media.add("/sdcard/Music/d.mp3", "b3", 2, 400, 40);

        ReadableArray folders = (ReadableArray) call(module::fetchGalleryFolders).value;

        // Each folder is one bucket, named by its id, with its path as a file uri, a count of its
        // images and videos, and one of them as cover; b1's cover is its mp4, not its jpg.
        assertEquals(List.of(
                Map.of("bucketId", "b1", "name", "b1", "path", "file:///sdcard/DCIM/Camera", "cover", "file:///sdcard/DCIM/Camera/b.mp4", "count", 2),
                Map.of("bucketId", "b2", "name", "b2", "path", "file:///sdcard/Pictures", "cover", "file:///sdcard/Pictures/c.jpg", "count", 1)),
                folders.toArrayList());
    }

    @Test
    public void fileChecksAnswerForExistingMissingAndNullPaths() throws Exception {
        File file = new File(file("a.txt"));
        Files.write(file.toPath(), "hello".getBytes());
        String uri = "file://" + file.getPath();

        assertEquals(true, call(p -> module.isFileExist(file.getPath(), p)).value);
        assertEquals(false, call(p -> module.isFileExist(null, p)).value);
        // A repeated uri collapses into one key, a missing file maps to false, and entries that
        // are not maps or have no uri are skipped.
        ReadableArray files = array(map("uri", uri), map("uri", "file:///gone.txt"), map("uri", uri), "not a map", map("name", "x"));
        assertEquals(Map.of(uri, true, "file:///gone.txt", false), ((ReadableMap) call(p -> module.isFileArrayExist(files, p)).value).toHashMap());
        // The expected hex MD5 digest of the file's five bytes; a null uri resolves to null
        // instead of rejecting.
        assertEquals("5d41402abc4b2a76b9719d911017c592", call(p -> module.generateMd5Checksum(uri, p)).value);
        assertNull(call(p -> module.generateMd5Checksum(null, p)).value);
    }

    /** The data getDataOfFile, getSharedText and onFileChange send for a file: uri to its media data. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> dataOf(Object data, File file) {
        // Event and result data are keyed by the file uri; this picks out one file's media entry.
        return (Map<String, Object>) ((Map<String, Object>) data).get("file://" + file.getPath());
    }

    @SuppressWarnings("unchecked")
    private static void assertMediaData(Map<String, Object> data, File file, String type) {
        assertEquals(type, data.get("type"));
        Map<String, Object> node = (Map<String, Object>) data.get("node");
        assertEquals("b1", node.get("groupId"));
        assertEquals("file://" + file.getPath(), ((Map<String, Object>) node.get("image")).get("uri"));
    }

    @Test
    public void getDataOfFileAnswersForAFileOrContentUriAndRejectsANullPath() throws Exception {
        TestMediaStore media = TestMediaStore.register();
        File photo = mediaFile("DCIM/Camera/p.jpg");
        // The row id returned by the media store lets the same photo be addressed by a content
        // uri.
        long id = media.add(photo.getPath(), "b1", 1, 100, 3);

        assertMediaData(dataOf(((ReadableMap) call(p -> module.getDataOfFile("file://" + photo, p)).value).toHashMap(), photo), photo, "image/jpeg");
        Object byContent = ((ReadableMap) call(p -> module.getDataOfFile("content://media/external/images/media/" + id, p)).value).toHashMap();
        assertMediaData(dataOf(byContent, photo), photo, "image/jpeg");
        // A null path is rejected with this message rather than resolved.
        assertEquals("filePath is null", call(p -> module.getDataOfFile(null, p)).error.getMessage());
    }

    @Test
    public void getSharedTextHandsTheSharedFilesOnceAndClearSharedTextDropsThem() throws Exception {
        TestMediaStore media = TestMediaStore.register();
        File photo = mediaFile("DCIM/Camera/p.jpg");
        File video = mediaFile("DCIM/Camera/v.mp4");
        Uri photoUri = Uri.parse("content://media/external/images/media/" + media.add(photo.getPath(), "b1", 1, 100, 3));
        Uri videoUri = Uri.parse("content://media/external/video/media/" + media.add(video.getPath(), "b1", 3, 200, 3));
        List<List<Object>> shared = new ArrayList<>();
        Callback callback = args -> shared.add(((ReadableArray) args[0]).toArrayList());

        // With no host activity yet there is nothing shared, and the callback is never called.
        module.getSharedText(callback);
        assertTrue(shared.isEmpty());

        ctx.onHostResume(Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, photoUri)).create().get());
        module.getSharedText(callback);
        // Called twice, but the callback runs once: the shared files are handed over only once.
        module.getSharedText(callback);
        assertEquals(1, shared.size());
        assertMediaData(dataOf(shared.get(0).get(0), photo), photo, "image/jpeg");

        Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(photoUri, videoUri)))).create().get();
        ctx.onHostResume(activity);
        // clearSharedText drops this activity's shared files, so the next call hands over nothing.
        module.clearSharedText();
        module.getSharedText(callback);
        assertEquals(1, shared.size());
        // Putting the extra back on the intent makes the files available again; both come through,
        // the video second.
        activity.getIntent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(photoUri, videoUri)));
        module.getSharedText(callback);
        assertEquals(2, shared.get(1).size());
        assertMediaData(dataOf(shared.get(1).get(1), video), video, "video/mp4");
    }

    @Test
    public void getAudioCodecAnswersTheFirstAudioTrackAndRejectsANullPath() throws Exception {
        // The video track is added before the audio track, so the answer must skip ahead to the
        // first audio track.
        DataSource clip = DataSource.toDataSource("/sdcard/clip.mp4");
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[0]);
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);

        // The file uri must lead to the data source registered under the plain path.
        assertEquals("audio/mp4a-latm", call(p -> module.getAudioCodec("file:///sdcard/clip.mp4", p)).value);
        assertNotNull(call(p -> module.getAudioCodec(null, p)).error);
    }

    @Test
    public void startFileObserverSendsMediaChangesAnywhereUnderExternalStorage() throws Exception {
        TestMediaStore media = TestMediaStore.register();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // A second start replaces the first observer while its folder walk still runs; nothing crashes.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run; the list
        // must be empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        module.startFileObserver();
        module.startFileObserver();
        // Android's part: the folder walk runs on AsyncTask's executor; once it is done the
        // observers start on the main thread.
        CountDownLatch walked = new CountDownLatch(1);
        // The serial executor runs its tasks in order, so once this task has run, the folder walks
        // queued before it are done.
        AsyncTask.SERIAL_EXECUTOR.execute(walked::countDown);
        assertTrue(walked.await(10, TimeUnit.SECONDS));
        // Idling then runs the observer starts that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        File photo = new File(camera, "p.jpg");
        media.add(photo.getPath(), "b1", 1, 100, 3);
        // A non-media file is written too, and no event may name it.
        Files.write(new File(camera, "notes.txt").toPath(), new byte[]{1});
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        await(() -> fileChange("created", photo) != null);
        // The created event for the photo carries bucket false and the photo's media data.
        assertEquals(false, fileChange("created", photo).get("bucket"));
        assertMediaData(dataOf(fileChange("created", photo).get("data"), photo), photo, "image/jpeg");
        assertTrue(photo.delete());
        await(() -> fileChange("deleted", photo) != null);
        // After the delete, the event still names the file but its data entry is empty.
        assertEquals(Map.of(), dataOf(fileChange("deleted", photo).get("data"), photo));

        // A new folder is watched from then on; it is not itself an event.
        File album = new File(Environment.getExternalStorageDirectory(), "Album");
        assertTrue(album.mkdir());
        File clip = new File(album, "c.mp4");
        // Its watch starts on the observer's thread, so the file is written again until it is heard of.
        await(() -> Files.write(clip.toPath(), new byte[]{1}) != null && fileChange("modified", clip) != null);
        // So is a folder moved in from a hidden one, down to its subfolders.
        File stash = new File(Environment.getExternalStorageDirectory(), ".stash/Moved");
        assertTrue(new File(stash, "Sub").mkdirs());
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        // Renaming the folder out of its hidden parent brings Moved and its Sub folder into view;
        // a write inside Sub must be heard.
        assertTrue(stash.renameTo(moved));
        File song = new File(moved, "Sub/s.mp4");
        await(() -> Files.write(song.toPath(), new byte[]{1}) != null && fileChange("modified", song) != null);
        // The photo's creation is reported exactly once, despite the second start.
        assertEquals(1, events("onFileChange").stream().filter(e -> "created".equals(e.get("event"))
                && ((Map<?, ?>) e.get("data")).containsKey("file://" + photo.getPath())).count());
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertEquals(List.of("onFileChange"), eventNames());
        // No event may name notes.txt or the Album folder itself; Album] matches the folder's key
        // when it ends a printed key list.
        assertTrue(events.stream().map(e -> ((Map<?, ?>) e.getValue().get("data")).keySet().toString())
                .noneMatch(keys -> keys.contains("notes.txt") || keys.contains("Album]")));
    }

    /** The onFileChange event of this kind for the file, or null. */
    private HashMap<String, Object> fileChange(String kind, File file) {
        return events("onFileChange").stream()
                .filter(e -> kind.equals(e.get("event")) && ((Map<?, ?>) e.get("data")).containsKey("file://" + file.getPath()))
                .findFirst().orElse(null);
    }

    @Test
    public void scheduleImageDetectionServiceSchedulesTheJobWhoseQueuedUploadsReachJavaScript() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.initialize(url("/reserve"), null);
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        AppDatabase.getAppDatabase(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO Settings (roamingEnabled,"
                + " userSynced, dataFetchedForSync, contactSync, uploadEnabled, troubleshootEnabled, folders, uploadStatusLastUpdatedOn,"
                + " lastUploadedFileDate, allowLargeFilesOnWifiOnly) VALUES (0, 0, 0, 0, 1, 0, ?, 0, 0, 0)", new Object[]{"[\"file:///sdcard/DCIM\"]"});
        TestMediaStore.register().add("/sdcard/DCIM/new.jpg", "b1", 1, 300, 30);

        module.scheduleImageDetectionService(null);
        // A null folder list schedules nothing.
        assertNull(scheduler.getPendingJob(IMAGE_JOB));
        module.scheduleImageDetectionService(array("file:///sdcard/DCIM"));
        JobInfo job = scheduler.getPendingJob(IMAGE_JOB);
        // Plays the job scheduler running the job once; the job is expected to reschedule itself
        // with trigger content uris, which is what the next wait detects.
        Robolectric.buildService(ImageDetectingJobService.class).create().get().onStartJob(ImageDetectingJobServiceTest.paramsOf(job));
        await(() -> scheduler.getPendingJob(IMAGE_JOB).getTriggerContentUris() != null);

        // The new photo in the synced folder reaches JavaScript as a queued upload with its file
        // uri, and onUploadAdded is sent once.
        List<?> queued = (List<?>) events("onUploadQueued").get(0).get("data");
        assertEquals("file:///sdcard/DCIM/new.jpg", ((Map<?, ?>) queued.get(0)).get("uri"));
        assertEquals(1, events("onUploadAdded").size());
        // An empty folder list cancels the pending job.
        module.scheduleImageDetectionService(array());
        assertNull(scheduler.getPendingJob(IMAGE_JOB));
    }

    @Test
    public void startersStartTheirJobAndServiceAndStopServicesStopsThemAll() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
        module.startRetryJobService();
        // The retry job is scheduled under the hash code of download-service.
        assertNotNull(scheduler.getPendingJob("download-service".hashCode()));
        module.startSyncService();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        module.scheduleImageDetectionService(array("file:///sdcard/DCIM"));
        module.initialize(url("/reserve"), null);
        module.setFSToken("fs-1");
        // stopServices stops DownloadService and then SyncService, cancels the image job and
        // clears the preferences, except the url.
        module.stopServices();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(scheduler.getPendingJob(IMAGE_JOB));
        assertEquals("default", new SharedPreference(app).getString("fs-token"));
        assertEquals(url("/reserve"), new SharedPreference(app).getString("url"));
    }

    @Test
    public void appSettingsChangedAndRefreshGalleryBroadcastToTheirReceivers() {
        module.appSettingsChanged();
        module.refreshGallery("file:///sdcard/DCIM/p.jpg");
        module.refreshGallery(null);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(Constants.ACTION_APP_SETTING_CHANGED, sent.get(0).getAction());
        assertEquals(app.getPackageName(), sent.get(0).getStringExtra("package"));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(1).getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/p.jpg"), sent.get(1).getData());
    }

    // Uploads: the upload API replacement, a signed-in user and Firebase Storage's folder.

    private void initializeForUploads() throws Exception {
        // Firebase Storage and Firestore write under the app's files folder, and the device gets
        // an Android id for the upload records.
        System.setProperty("firebase.storage.dir", new File(app.getFilesDir(), "storage").getPath());
        System.setProperty("firebase.firestore.dir", new File(app.getFilesDir(), "firestore").getPath());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 8 << 20 is 8 MiB, passed to the upload API server along with port 0, which lets the
        // server pick a free port.
        api = new UploadApiServer(0, 8 << 20);
        module.initialize(api.getUrl(), null);
        FirebaseAuth.getInstance().signInWithCustomToken("user-1");
    }

    private FileUploads queueUpload(String resource, int size, String status, String pauseReason) throws Exception {
        File file = new File(file(resource + ".jpg"));
        // A size of 0 writes no file, so that upload has nothing to read.
        if (size > 0) {
            Files.write(file.toPath(), new byte[size]);
        }
        FileUploads upload = new FileUploads();
        upload.setResource(resource);
        upload.setUri("file://" + file.getPath());
        upload.setFileName(file.getName());
        upload.setFileType("gallery");
        upload.setSize(size);
        upload.setStatus(status);
        upload.setPauseReason(pauseReason);
        return upload.insert(app);
    }

    private FileUploads upload(String resource) {
        return AppDatabase.getAppDatabase(app).getFileUploadDAO().getFileUploadsWithResource(resource);
    }

    @SuppressWarnings("unchecked")
    private List<String> uploadEvents() {
        // Each upload event is reduced to its name plus the resource from its data, distinct and
        // in first-seen order.
        return events.stream().filter(e -> e.getKey().startsWith("onUpload")).map(e -> {
            Map<String, Object> data = (Map<String, Object>) e.getValue().get("data");
            return e.getKey() + (data == null ? "" : " " + data.get("resource"));
        }).distinct().collect(Collectors.toList());
    }

    @Test
    public void uploadFileStartsTheUploadServiceWhoseEventsReachJavaScript() throws Exception {
        initializeForUploads();
        // gone has no file, so it must fail and have its row removed, while r1 uploads in full.
        queueUpload("gone", 0, "queued", "");
        queueUpload("r1", 300 * 1024, "queued", "");

        module.uploadFile("");
        startService(BackgroundUploadService.class);
        await(() -> upload("gone") == null && "success".equals(upload("r1").getStatus()));

        assertEquals(List.of("onUploadAdded", "onUploadFailed gone", "onUploadStarted r1", "onUploadProgress r1", "onUploadCompleted r1"), uploadEvents());
        assertNotNull(events("onUploadFailed").get(0).get("error"));
        // The last progress event must report 100.
        assertEquals(100, events("onUploadProgress").get(events("onUploadProgress").size() - 1).get("progress"));
    }

    @Test
    public void uploadFileLeavesAnUploadTheUserPausedAndResumeUploadRequeuesIt() throws Exception {
        initializeForUploads();
        FileUploads paused = queueUpload("r1", 1000, "paused", "manual");

        module.uploadFile("");
        assertEquals(1, events("onUploadAdded").size());
        // The user-paused upload is only announced; no upload service is asked for until
        // resumeUpload requeues it.
        assertNull(shadowOf(app).getNextStartedService());
        module.resumeUpload();
        await(() -> "queued".equals(upload("r1").getStatus()) && shadowOf(app).peekNextStartedService() != null);
        assertEquals(BackgroundUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With a non-manual reason, uploadFile itself requeues the row and asks for the service,
        // so a second onUploadAdded is sent.
        paused.setPauseReason("network");
        paused.update(app);
        module.uploadFile("");
        await(() -> "queued".equals(upload("r1").getStatus()) && shadowOf(app).peekNextStartedService() != null);
        assertEquals(2, events("onUploadAdded").size());
    }

    /**
     * The shadow upload task holds the running upload, so the pause lands mid-upload; 1 << 20
     * bytes is 1 MiB.
     */
    @Test
    @Config(instrumentedPackages = "com.google.firebase.storage", shadows = ShadowHeldUploadTask.class)
    public void pauseUploadAndResumeUploadPauseAndResumeTheRunningUpload() throws Exception {
        initializeForUploads();
        queueUpload("r1", 1 << 20, "queued", "");
        module.uploadFile("");
        startService(BackgroundUploadService.class);
        await(() -> "uploading".equals(upload("r1").getStatus()));

        FirebaseUploader uploader = FirebaseUploader.getInstance(app);
        // Pausing must pause the uploader's live task; releasing the shadow then lets
        // onUploadPaused be reported with isPaused true.
        module.pauseUpload();
        await(() -> uploader.getUploadTask().isPaused());
        ShadowHeldUploadTask.release();
        await(() -> !events("onUploadPaused").isEmpty());
        assertEquals(true, events("onUploadPaused").get(0).get("isPaused"));
        assertEquals("paused", upload("r1").getStatus());

        // The host's ActivityManager lists no upload service, so the uploader is resumed in-process.
        module.resumeUpload();
        // After resuming, the same upload finishes, and the events show it paused and resumed
        // before it completed.
        await(() -> "success".equals(upload("r1").getStatus()));
        assertEquals(List.of("onUploadAdded", "onUploadStarted r1", "onUploadPaused r1", "onUploadResumed r1", "onUploadProgress r1",
                "onUploadCompleted r1"), uploadEvents());
    }
}
