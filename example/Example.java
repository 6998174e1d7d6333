/*
 * Runs the two React Native modules under Robolectric the way a host app and its JavaScript would,
 * printing each call, promise result and emitted event. It first starts a loopback file server and
 * an upload API server, then builds a context whose event emitter records event names. Next it
 * creates the download package's modules, then the upload package's, and initializes each. After
 * that it drives a download and then an upload. Because Robolectric only records service starts,
 * the example builds each requested service itself, and waitFor pumps the main looper until the
 * expected event, promise or toast arrives.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetix.DownloadService;
import com.ralvetix.RNFirebaseDownloadAndroidModule;
import com.ralvetix.RNFirebaseDownloadAndroidPackage;
import com.reactlibrary.BackgroundUploadService;
import com.reactlibrary.RNFirebaseUploadAndroidModule;
import com.reactlibrary.RNFirebaseUploadAndroidPackage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uploadapi.UploadApiServer;

/**
 * The example, not a test: the React Native host's part (and Android's where Robolectric does not),
 * a few of JavaScript's calls, and what JavaScript would receive. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The Robolectric application backs the React context, and shadowOf(app) reads the services it
     * was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (events and callbacks arrive there) until done; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        // The deadline is 20000 ms from the first check; the loop throws once the clock passes it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("No answer in time: " + what);
            }
            // Events, promise callbacks and other work posted to the main looper run only when it
            // is idled here, so without this the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to make progress before the condition
            // is checked again.
            Thread.sleep(5);
        }
    }

    /** JavaScript's executeQuery(sql, params), printing what its promise gets. */
    static void query(RNFirebaseDownloadAndroidModule module, String sql, String... params) throws Exception {
        WritableArray array = Arguments.createArray();
        // Every parameter is pushed as a string, so the SQL receives text even where a column
        // holds a number.
        Arrays.stream(params).forEach(array::pushString);
        System.out.println("executeQuery(\"" + sql + "\", " + array + ")");
        // An AtomicBoolean is used because the promise may be settled on another thread than the
        // one polling it in waitFor.
        AtomicBoolean answered = new AtomicBoolean();
        module.executeQuery(sql, array, new Promise() {
            public void resolve(Object value) {
                System.out.println("  resolved: " + value);
                answered.set(true);
            }

            public void reject(Throwable reason) {
                System.out.println("  rejected: " + reason);
                answered.set(true);
            }
        });
        // Blocks until either resolve or reject has run, so queries print in order.
        waitFor(sql, answered::get);
    }

    @Test
    public void example() throws Exception {
        // Both property paths and the later check of the stored upload use this one absolute
        // folder.
        File dir = new File("target/example").getAbsoluteFile();
        // These are set before any module is created, so code that reads them sees these paths; an
        // upload to "user-1/notes.txt" is later looked for under dir/storage.
        System.setProperty("firebase.storage.dir", dir + "/storage");
        System.setProperty("firebase.firestore.dir", dir + "/firestore");
        // Port 0 lets the system pick a free port; getUrl then gives the address that initialize
        // receives.
        UploadApiServer api = new UploadApiServer(0, 1L << 30);
        byte[] body = "A file on loopback.\n".getBytes();
        // Port 0 picks a free port, and backlog 0 leaves the queue length to the system default.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same 20-byte body, and the length header is set to exactly
        // body.length.
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        // The url uses the port that was actually bound, read back after start.
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/notes.txt";

        // The host's part: context, event emitter, the packages' modules, initialize().
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        Set<String> events = ConcurrentHashMap.newKeySet();
        // Each emit prints the event and records its name; the set is concurrent because events
        // may come from worker threads while waitFor reads it.
        ctx.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            System.out.println("  event " + name + ": " + data);
            events.add(name);
        });
        // The download package's modules are added first, so the casts below hold only while that
        // package yields exactly one module and the upload module follows it.
        List<NativeModule> modules = new ArrayList<>(new RNFirebaseDownloadAndroidPackage().createNativeModules(ctx));
        modules.addAll(new RNFirebaseUploadAndroidPackage().createNativeModules(ctx));
        for (NativeModule module : modules) {
            // initialize runs on every module before any JavaScript call, as the host does.
            module.initialize();
            System.out.println("Module " + module.getName());
        }
        RNFirebaseDownloadAndroidModule downloads = (RNFirebaseDownloadAndroidModule) modules.get(0);
        RNFirebaseUploadAndroidModule uploads = (RNFirebaseUploadAndroidModule) modules.get(1);

        // JavaScript's calls.
        WritableMap theme = Arguments.createMap();
        theme.putString("color", "#1E88E5");
        System.out.println("initialize(\"" + api.getUrl() + "\", " + theme + ")");
        // The theme sets only the colour; the other keys are left as they were.
        downloads.initialize(api.getUrl(), theme);
        // The queued row for resource "doc-1" must exist before downloadFile, which gets the same
        // resource id; the SELECT below reads this row back.
        query(downloads, "INSERT INTO FileDownloads (resource, path, fileName, fileType, status, stopDownload, jobId,"
                + " skipNetworkCheck, onlyOnWifi) VALUES (?, ?, ?, ?, 'queued', 0, 0, 0, 0)", "doc-1", url, "notes.txt", "doc");
        System.out.println("downloadFile(\"" + url + "\", ...)");
        // downloadFile asks Android to start DownloadService, which Robolectric only records.
        downloads.downloadFile(url, "notes.txt", "doc-1", "auth", "fs-token");
        // Android's part: the service that downloadFile asked for is created.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create();
        // The onComplete event marks the end of the download.
        waitFor("the download's onComplete", () -> events.contains("onComplete"));
        // Shows the row's state after the download.
        query(downloads, "SELECT * FROM FileDownloads WHERE resource = ?", "doc-1");

        System.out.println("startBackgroundService()");
        uploads.startBackgroundService();
        // Android's part: the camera folder the service watches, and the service created.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        Robolectric.buildService(BackgroundUploadService.class, shadowOf(app).getNextStartedService()).create();
        String fileUri = "file://" + new File(Environment.getExternalStorageDirectory(), "documents/notes.txt");
        System.out.println("uploadToFirebase(\"user-1/notes.txt\", \"" + fileUri + "\", ...)");
        uploads.uploadToFirebase("user-1/notes.txt", fileUri, "user-1",
                "{\"owner\":\"user-1\"}", "{\"aggregate\":\"Resource\",\"aggregateId\":\"notes-1\"}");
        // The toast shown when the upload ends is the signal used to stop waiting.
        waitFor("the upload", () -> ShadowToast.getTextOfLatestToast() != null);
        File stored = new File(dir, "storage/user-1/notes.txt");
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        // The stored file is compared with the bytes that the loopback server sent.
        System.out.println("  stored at " + stored + ", bytes match: "
                + Arrays.equals(body, Files.readAllBytes(stored.toPath())));
        // stop(0) closes the file server without waiting for open exchanges.
        files.stop(0);
        api.stop();
    }
}
