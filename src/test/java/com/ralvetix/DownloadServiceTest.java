/*
 * Robolectric tests that run DownloadService against a local HTTP server and the app's Room
 * database, checking that queued FileDownloads rows are downloaded, failed, paused and resumed.
 * Each test queues rows, starts the service from the intent DownloadService.start asked for, and
 * then polls the database and notification 924 while idling the main looper, because the service
 * works on other threads. serve writes half of BODY before the rest, and for /slow it waits on the
 * release latch, so a download can be caught while it runs. Network, battery and power changes are
 * played by setting shadow state and sending the matching system broadcasts. tearDown resets the
 * FetchImpl and AppDatabase singletons, so each test builds fresh ones.
 */
package com.ralvetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloadDAO;
import com.ralvetix.database.FileDownloads;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 100,000 bytes, all zero except the last, which serve sets to 7, so a file that is truncated
     * or missing its tail fails the byte comparison. RNFirebaseDownloadAndroidModuleTest compares
     * against it too.
     */
    static final byte[] BODY = new byte[100_000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds /slow responses at their midpoint until a test counts it down; tearDown also counts it
     * down, so no exchange stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<DownloadService> controller;

    @Before
    public void startServer() throws Exception {
        server = serve(release);
        // A full battery by default, so only the tests that lower it see a battery pause.
        battery(100);
    }

    /** Serves /missing* as 404, *.png as a thumbnail, else BODY; /slow holds its second half until release. */
    static HttpServer serve(CountDownLatch release) throws IOException {
        BODY[BODY.length - 1] = 7;
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        // One 4x4 PNG answers every .png request, which gives the notification a large icon to
        // show.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumbnail);
        // Port 0 lets the system pick a free loopback port, and url() reads the chosen port back
        // from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                // A length of -1 means no body, so any /missing path is answered with a bare 404.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (path.endsWith(".png")) {
                exchange.sendResponseHeaders(200, thumbnail.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    thumbnail.writeTo(out);
                }
                return;
            }
            // The full length is announced up front, so a client sees a partial body while a /slow
            // response waits between its two halves.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                if (path.equals("/slow")) {
                    // The wait is capped at 20 seconds, so a test that never releases still lets
                    // the exchange finish.
                    release.await(20, TimeUnit.SECONDS);
                }
                out.write(BODY, BODY.length / 2, BODY.length - BODY.length / 2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // A cached pool serves several exchanges at once, so a held /slow response does not block
        // thumbnail or other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    @After
    public void tearDown() {
        // Released first so that a held exchange can end before the service is destroyed and the
        // server stops.
        release.countDown();
        if (controller != null) {
            controller.destroy();
        }
        server.stop(0);
        // Clearing the static INSTANCE fields makes the next test build new singletons; the
        // database is closed before its instance is dropped.
        ReflectionHelpers.setStaticField(FetchImpl.class, "INSTANCE", null);
        AppDatabase.getAppDatabase(app).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    private FileDownloadDAO dao() {
        return AppDatabase.getAppDatabase(app).getFileDAO();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void queue(String resource, String type, String path) {
        // Each row's thumbnail URL is its download path plus .png, which serve answers with the
        // PNG.
        FileDownloads row = new FileDownloads(resource, url(path), null, resource + ".bin", type);
        // Rows go in as queued, and starting the service is expected to download them in the order
        // they were inserted.
        row.setStatus("queued");
        row.setThumbnail_url(url(path + ".png"));
        dao().insertFileDownload(row);
    }

    private void settings(String networkMode) {
        // Settings is written with raw SQL and every other flag fixed, so networkMode is the only
        // thing that differs between tests.
        AppDatabase.getAppDatabase(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync, contactSync, networkMode, uploadEnabled,"
                        + " troubleshootEnabled, uploadStatusLastUpdatedOn, lastUploadedFileDate, allowLargeFilesOnWifiOnly)"
                        + " VALUES (0, 0, 0, 0, ?, 1, 0, 0, 0, 0)", new Object[]{networkMode});
    }

    private void battery(int level) {
        // Sent sticky, so it stays the current battery state for anything that registers for it
        // later; with a scale of 100, a level of 14 means 14 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** Android's part: a connectivity change to type (TYPE_WIFI, TYPE_MOBILE, or -1 for none) is broadcast. */
    @SuppressWarnings("deprecation")
    private void network(int type) {
        // For -1 the active network is set to null, which reads as no connection at all.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Android's part: the service that DownloadService.start asked for is created and started. */
    private void start() {
        DownloadService.start(app);
        // DownloadService.start only asks for the service; the recorded intent is taken off the
        // shadow application and handed to a real controller, so the service gets exactly what was
        // asked for.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private void await(BooleanSupplier done, Supplier<String> state) throws InterruptedException {
        // Polls for up to 20 seconds and fails with the state text on timeout; each round idles
        // the main looper so callbacks posted there run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(state.get(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits until the row has this status and, unless null, this pause reason. */
    private FileDownloads waitFor(String resource, String status, String pauseReason) throws InterruptedException {
        Supplier<FileDownloads> row = () -> dao().getFileDownloadsUsingResource(resource);
        // The row is read again on every check because the service updates it from its own
        // threads; a null pauseReason skips the reason check.
        await(() -> status.equals(row.get().getStatus()) && (pauseReason == null || pauseReason.equals(row.get().getPauseReason())),
                () -> "no " + status + " " + pauseReason + ": " + row.get());
        return row.get();
    }

    private Notification notification() {
        // The service is expected to show its download notification under id 924.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(924);
    }

    private void waitForNotification(int title) throws InterruptedException {
        // String.valueOf turns a missing title into the text null instead of throwing, so the wait
        // goes on until the expected title appears.
        Supplier<String> shown = () -> String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        await(() -> app.getString(title).equals(shown.get()), shown);
    }

    private void assertDownloaded(String resource, String folder) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + resource + ".bin");
        // Once downloaded, the row's uri must be the absolute path of the file, under external
        // storage in the folder for its type and named after the resource plus .bin.
        assertEquals(file.getAbsolutePath(), waitFor(resource, "downloaded", null).getUri());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadsQueuedRowsOneAfterAnotherIntoTheFolderOfTheirType() throws Exception {
        // Each type has its own target folder; the pairs are queued and then checked in the same
        // order.
        String[][] rows = {{"image", "Pictures"}, {"video", "Video"}, {"doc", "documents"}, {"audio", "Music"}, {"other", "Download"}};
        for (String[] row : rows) {
            queue(row[0], row[0], "/" + row[0]);
        }
        start();
        for (String[] row : rows) {
            assertDownloaded(row[0], row[1]);
        }
    }

    @Test
    public void marksARowWhoseUrlFailsFailedAndMovesOn() throws Exception {
        // A 404 must fail only its own row; the row queued after it still downloads.
        queue("broken", "image", "/missing");
        queue("next", "image", "/next");
        start();
        waitFor("broken", "failed", null);
        assertDownloaded("next", "Pictures");
    }

    /**
     * Shared steps of the hold-back tests: the row must pause with the given reason and show the
     * given title before anything changes, and running lift must let it finish.
     */
    private void holdsBackAndResumes(String reason, int title, Runnable lift) throws Exception {
        queue("held", "video", "/held");
        start();
        waitFor("held", "paused", reason);
        waitForNotification(title);
        lift.run();
        assertDownloaded("held", "Video");
    }

    @Test
    public void holdsBackOnMobileDataInWifiModeAndResumesOnWifi() throws Exception {
        // No network is set, so Robolectric's default active network, a mobile connection, plays
        // mobile data here.
        settings("WiFi");
        holdsBackAndResumes("network", R.string.download_wifi, () -> network(ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void holdsBackOnLowBatteryAndResumesOnPower() throws Exception {
        settings("All");
        // 14 of 100 must count as low, since the row is expected to pause with reason battery.
        battery(14);
        holdsBackAndResumes("battery", R.string.download_battery, () -> app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }

    @Test
    public void holdsBackWithoutNetworkAndResumesOnConnection() throws Exception {
        settings("All");
        // With no active network, the row must pause as notConnected until mobile data appears.
        network(-1);
        holdsBackAndResumes("notConnected", R.string.download_internet, () -> network(ConnectivityManager.TYPE_MOBILE));
    }

    /** A pause that comes before the row has a Fetch job (as pauseDownload asks) is resumed by the download action. */
    @Test
    public void holdsBackARowPausedBeforeItsJobAndStartsItByTheDownloadAction() throws Exception {
        queue("doc", "doc", "/doc");
        // Pausing on start pauses the row manually before it has a Fetch job; the first
        // notification action is then expected to start it.
        FetchImpl.getInstance(app).setToBePausedOnStart(true);
        start();
        waitFor("doc", "paused", "manual");
        notification().actions[0].actionIntent.send();
        assertDownloaded("doc", "documents");
    }

    @Test
    public void pausesByTheNotificationActionAndResumesByPlay() throws Exception {
        queue("song", "audio", "/slow");
        start();
        // /slow stops at its midpoint, so the row stays downloading while the notification's icon
        // and action are checked.
        waitFor("song", "downloading", null);
        assertNotNull(notification().getLargeIcon());
        assertEquals(app.getString(R.string.pause), notification().actions[0].title.toString());
        // The first action reads Pause while downloading and Resume once paused, and each press
        // toggles the state.
        notification().actions[0].actionIntent.send();
        waitFor("song", "paused", "manual");
        waitForNotification(R.string.download_pause);
        // Released only after the pause is shown, so the resumed download can finish and the whole
        // body can be compared.
        release.countDown();
        assertEquals(app.getString(R.string.resume), notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        assertDownloaded("song", "Music");
    }

    @Test
    public void pausesARunningDownloadOnLowBatteryAndResumesItOnPower() throws Exception {
        queue("clip", "video", "/slow");
        start();
        waitFor("clip", "downloading", null);
        // ACTION_BATTERY_LOW alone pauses a running download, even though the sticky level is
        // still 100.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        waitFor("clip", "paused", "battery");
        waitForNotification(R.string.download_battery);
        release.countDown();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertDownloaded("clip", "Video");
    }

    /** In WiFi mode: lost network, then mobile data, pause a running download; Wi-Fi resumes it. */
    @Test
    public void pausesARunningDownloadOnLostNetworkAndMobileDataInWifiModeAndResumesOnWifi() throws Exception {
        settings("WiFi");
        network(ConnectivityManager.TYPE_WIFI);
        queue("film", "video", "/slow");
        start();
        waitFor("film", "downloading", null);
        // Losing the network first pauses the download as notConnected.
        network(-1);
        waitFor("film", "paused", "notConnected");
        waitForNotification(R.string.download_internet);
        release.countDown();
        // Mobile data in WiFi mode changes the reason to network without resuming; only Wi-Fi lets
        // the download finish.
        network(ConnectivityManager.TYPE_MOBILE);
        waitFor("film", "paused", "network");
        waitForNotification(R.string.download_wifi);
        network(ConnectivityManager.TYPE_WIFI);
        assertDownloaded("film", "Video");
    }
}
