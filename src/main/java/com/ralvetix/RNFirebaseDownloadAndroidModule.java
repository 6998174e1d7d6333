/*
 * Bridges JavaScript to native download, upload, local database, shared-file and file-watching
 * features, and relays native progress back as device events. Download events come from the Fetch
 * library: the module adds itself as a FetchListener in the constructor and again on host resume
 * if missing, and removes itself on host destroy. Upload events come from FirebaseUploader through
 * the callbacks field, which is registered only when JavaScript calls initialize(baseURL, data).
 * The lifecycle initialize() must run before executeQuery, because it assigns databaseUtils.
 * Shared state lives in SharedPreference under "url" and "fs-token", and in the FetchImpl
 * pause-on-start flag, which silences several download events once pauseDownload sets it.
 */
package com.ralvetix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetix.Helpers.Logger;
import com.ralvetix.Helpers.SharedPreference;
import com.ralvetix.Helpers.Theme;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.DatabaseUtils;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.FirebaseUploader;
import com.ralvetix.jobs.DownloadRetryService;
import com.ralvetix.jobs.ImageDetectingJobService;
import com.ralvetix.uploader.BackgroundUploadService;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposed to JavaScript under the name from getName(). It implements FetchListener so Fetch can
 * call the download callbacks below directly, and LifecycleEventListener so the listener
 * registration can follow the host activity.
 */
public class RNFirebaseDownloadAndroidModule extends ReactContextBaseJavaModule implements FetchListener, LifecycleEventListener {

    /**
     * Used only as the Log.d tag in fetchGalleryFolders and uploadFile; the logger gets the same
     * string separately.
     */
    private static final String TAG = "FirebaseDownloadAndroid";
    /**
     * Kept so the download callbacks and fireEvent can reach the JavaScript device event emitter.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Stays null until the lifecycle initialize() runs; executeQuery uses it inside a try block,
     * so calling it earlier rejects the promise rather than crashing the thread.
     */
    private DatabaseUtils databaseUtils;
    /**
     * Created in initialize(), or lazily by log() if a log call comes first.
     */
    private Logger logger;

    /**
     * The contains check keeps this module from being added twice to the listener set of the Fetch
     * instance that FetchImpl returns. That matters because onHostResume runs the same check and
     * re-adds it.
     */
    public RNFirebaseDownloadAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        if (!FetchImpl.getInstance(getReactApplicationContext()).getFetch().getListenerSet().contains(this)) {
            FetchImpl.getInstance(getReactApplicationContext()).getFetch().addListener(this);
        }
    }

    /**
     * Stored under "fs-token". clearSharedPreference, and so stopServices, discards it, because
     * only "url" is written back after clearing.
     */
    @ReactMethod
    public void setFSToken(String token) {
        SharedPreference preference = new SharedPreference(getReactApplicationContext());
        preference.putString("fs-token", token);
    }


    /**
     * Assigns the logger and databaseUtils before calling super, so both are ready when JavaScript
     * calls begin.
     */
    @Override
    public void initialize() {
        logger = Logger.getLogger(getReactApplicationContext(), "FirebaseDownloadAndroid");
        databaseUtils = DatabaseUtils.with(getReactApplicationContext());
        super.initialize();
    }

    /**
     * The theme data is applied before the URL is checked, so a call with a bad URL still changes
     * the theme and then fails. A valid URL goes both into the static FirebaseUploader.API and
     * into preferences under "url", which clearSharedPreference keeps.
     */
    @ReactMethod
    public void initialize(String baseURL, ReadableMap data) throws Exception {
        Theme.getInstance().createData(data);
        // A whitespace-only URL such as "   " trims to length 0 and is rejected the same way as
        // null; the exception is thrown back through the bridge.
        if (baseURL == null || baseURL.trim().length() == 0) {
            throw new Exception("url is not valid");
        }
        FirebaseUploader.API = baseURL;
        SharedPreference preference = new SharedPreference(getReactApplicationContext());
        preference.putString("url", baseURL);
        // Each refresh signal from FetchImpl becomes an "onRefresh" event with an empty map.
        FetchImpl.getInstance(getReactApplicationContext()).setRefreshCallback(() -> {
            WritableMap map = Arguments.createMap();
            fireEvent("onRefresh", map);
        });
        // Upload events reach JavaScript only after this registration, so uploads started before
        // initialize is called produce no events here.
        FirebaseUploader.getInstance(getReactApplicationContext()).addModuleCallback(callbacks);
    }

    /**
     * Asks Fetch for its downloads and resolves from inside Fetch's callback. Each entry carries
     * the same four keys that convertToMap builds; no downloads gives an empty array.
     */
    @ReactMethod
    @Deprecated
    public void getDownloads(final Promise promise) {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().getDownloads(new Func<List<? extends Download>>() {
            @Override
            public void call(@NotNull List<? extends Download> result) {
                WritableArray downloadArray = Arguments.createArray();
                for (Download download : result) {
                    WritableMap downloadMap = Arguments.createMap();
                    downloadMap.putString("file", download.getFile());
                    downloadMap.putInt("id", download.getId());
                    downloadMap.putDouble("downloaded", download.getDownloaded());
                    downloadMap.putInt("status", download.getStatus().getValue());
                    downloadArray.pushMap(downloadMap);
                }
                promise.resolve(downloadArray);
            }
        });
    }

    /**
     * Turns the bridge array into SQL bind arguments. Strings pass through, numbers become Integer
     * or Long, and Null becomes null. Booleans, maps and arrays are not added, so the result can
     * be shorter than the input.
     */
    private Object[] parseArray(ReadableArray params) {
        ArrayList<Object> arrayedParams = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            ReadableType type = params.getType(i);
            if (type == ReadableType.String) {
                arrayedParams.add(params.getString(i));
            } else if (type == ReadableType.Number) {
                try {
                    // The value is truncated to a long first to pick the boxed type. For example,
                    // 42.0 gives 42, below Integer.MAX_VALUE, so getInt stores Integer 42;
                    // 3000000000.0 is stored as Long 3000000000.
                    long number = (long) params.getDouble(i);
                    if (number < Integer.MAX_VALUE) {
                        arrayedParams.add(params.getInt(i));
                    } else {
                        arrayedParams.add(number);
                    }
                } catch (Exception exception) {
                    // If getInt throws, the truncated long is stored instead.
                    long number = (long) params.getDouble(i);
                    arrayedParams.add(number);
                }
            } else {
                if (type == ReadableType.Null) {
                    arrayedParams.add(null);
                }
            }
        }
        return arrayedParams.toArray();
    }

    /**
     * Picks a table by substring match in a fixed order, and the first match wins. A query naming
     * two tables, such as a join, is routed by whichever name is checked first. sqlite_master
     * matches only when surrounded by spaces.
     */
    private String getTableName(String query) {
        if (query.contains(" sqlite_master "))
            return "sqlite_master";
        if (query.contains(Constants.Tables.FILE_DOWNLOADS))
            return Constants.Tables.FILE_DOWNLOADS;
        if (query.contains(Constants.Tables.SETTINGs))
            return Constants.Tables.SETTINGs;
        if (query.contains(Constants.Tables.FILE_UPLOADS))
            return Constants.Tables.FILE_UPLOADS;
        if (query.contains(Constants.Tables.SYNC_DIRECTORIES))
            return Constants.Tables.SYNC_DIRECTORIES;
        if (query.contains(Constants.Tables.GALLERY_METADATA))
            return Constants.Tables.GALLERY_METADATA;
        if (query.contains(Constants.Tables.TO_SYNC_UPLOADS))
            return Constants.Tables.TO_SYNC_UPLOADS;
        return null;
    }

    /**
     * Builds the logger on first use, so logging also works when initialize() has not run yet.
     */
    private void log(String msg) {
        if (logger == null) {
            logger = Logger.getLogger(getReactApplicationContext(), "FirebaseDownloadAndroid");
        }
        logger.log(msg);
    }

    /**
     * Runs on a new thread so database work stays off the bridge thread. Every result goes to
     * promise.resolve, and every exception, including a null query or an unknown table, goes to
     * promise.reject.
     */
    @ReactMethod
    public void executeQuery(String query, ReadableArray params, Promise promise) {
        new Thread(() -> {
            try {
                if (query == null) {
                    throw new Exception("query can't be null");
                }
                // The check is case-sensitive. For example, "select * from t" lacks "SELECT" and
                // takes this non-select path.
                if (!query.contains("SELECT")) {
                    databaseUtils.executeQuery(query, parseArray(params), promise::resolve);
                    return;
                }
                // Count queries are detected before table routing, so any SELECT containing
                // "count(*)" uses the count executor whatever table it names.
                if (query.contains("count(*)")) {
                    databaseUtils.executeCountQuery(query, parseArray(params), promise::resolve);
                    return;
                }

                String tableName = getTableName(query);
                // Queries that name none of the known tables end here with a rejection.
                if (tableName == null) {
                    throw new Exception("table name" + tableName + " unidentified");
                }

                if (tableName.equalsIgnoreCase(Constants.Tables.FILE_DOWNLOADS)) {
                    databaseUtils.executeFileDownloadSelectQuery(query, parseArray(params), promise::resolve);
                } else if (tableName.equalsIgnoreCase(Constants.Tables.FILE_UPLOADS)) {
                    databaseUtils.executeFileUploadSelectQuery(query, parseArray(params), promise::resolve);
                } else if (tableName.equalsIgnoreCase(Constants.Tables.SETTINGs)) {
                    databaseUtils.executeSettingsSelectQuery(query, parseArray(params), promise::resolve);
                } else if (tableName.equalsIgnoreCase(Constants.Tables.SYNC_DIRECTORIES)) {
                    databaseUtils.executeSyncedDirRawQuery(query, parseArray(params), promise::resolve);
                } else if (tableName.equalsIgnoreCase(Constants.Tables.TO_SYNC_UPLOADS)) {
                    databaseUtils.executeToSyncUploadsRawQuery(query, parseArray(params), promise::resolve);
                } else if (tableName.equalsIgnoreCase(Constants.Tables.GALLERY_METADATA)) {
                    databaseUtils.executeGalleryMetadataSelectQuery(query, parseArray(params), promise::resolve);
                } else {
                    // Only sqlite_master reaches this branch, because every other name
                    // getTableName returns has its own case above. It resolves a one-element array
                    // holding {empty: 0}.
                    WritableArray array = Arguments.createArray();
                    WritableMap map = Arguments.createMap();
                    map.putInt("empty", 0);
                    array.pushMap(map);
                    promise.resolve(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(e);
            }
        }).start();
    }

    /**
     * The folder scan runs in doInBackground, and the promise resolves in onPostExecute on the
     * main thread.
     */
    @ReactMethod
    public void fetchGalleryFolders(Promise promise) {
        new AsyncTask<Void, Void, WritableArray>() {
            @Override
            protected WritableArray doInBackground(Void... voids) {
                return Utils.getGalleryFoldersData(getReactApplicationContext(), null, 0);
            }

            @Override
            protected void onPostExecute(WritableArray data) {
                Log.d(TAG, "onPostExecute: getFolderData result: " + data);
                super.onPostExecute(data);
                promise.resolve(data);
            }
        }.execute();
    }

    /**
     * The checksum is computed off the main thread, and whatever string Utils returns is resolved
     * unchanged.
     */
    @ReactMethod
    public void generateMd5Checksum(String uri, Promise promise) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return Utils.generateFileChecksum(uri);
            }

            @Override
            protected void onPostExecute(String checksum) {
                super.onPostExecute(checksum);
                promise.resolve(checksum);
            }
        }.execute();
    }

    /**
     * A null array does nothing, an empty array cancels the schedules, and any non-empty array
     * schedules the job. The path values themselves are not passed to the job.
     */
    @ReactMethod
    public void scheduleImageDetectionService(ReadableArray paths) {
        if (paths == null) {
            return;
        }
        if (paths.size() == 0) {
            ImageDetectingJobService.cancelSchedules(getReactApplicationContext());
            return;
        }
        ImageDetectingJobService.schedule(getReactApplicationContext(), true);
    }

    //set network type for download
    @ReactMethod
    public void setNetwork(int type) {
        // Mapping: -1 turns Fetch networking off globally, 1 restricts it to Wi-Fi, and any other
        // value, for example 0 or 2, allows all networks.
        switch (type) {
            case -1:
                FetchImpl.getInstance(getReactApplicationContext()).getFetch().setGlobalNetworkType(NetworkType.GLOBAL_OFF);
                break;
            case 1:
                FetchImpl.getInstance(getReactApplicationContext()).getFetch().setGlobalNetworkType(NetworkType.WIFI_ONLY);
                break;
            default:
                FetchImpl.getInstance(getReactApplicationContext()).getFetch().setGlobalNetworkType(NetworkType.ALL);
                break;
        }
    }

    /**
     * Decides from the paused rows in the database. With none, it starts DownloadService and
     * returns early, skipping refreshCount.
     */
    @ReactMethod
    public void downloadFile(String url, String path, String resource, String auth, String fbToken) {
        List<FileDownloads> downloads = AppDatabase.getAppDatabase(reactContext).getFileDAO().getAllFileDownloadsWithStatusNonObservable("paused");
        if (downloads.isEmpty()) {
            DownloadService.start(getReactApplicationContext());
            return;
        }
        // Only the first paused row is checked. If the service is stopped and that row was not
        // paused manually, it is set back to queued with an empty reason and saved before the
        // service starts, so the service finds it waiting.
        if (!Utils.isServiceRunning(getReactApplicationContext(), DownloadService.class) && !downloads.get(0).getPauseReason().equals("manual")) {
            FileDownloads downloadFileInfo = downloads.get(0);
            downloadFileInfo.setStatus("queued");
            downloadFileInfo.setPauseReason("");
            downloadFileInfo.update(getReactApplicationContext());
            DownloadService.start(getReactApplicationContext());
        }
        FetchImpl.getInstance(getReactApplicationContext()).refreshCount();
    }


    /**
     * Sends the same action that resumeUpload sends, so the intent itself does not say whether to
     * pause or resume. The package extra names this app.
     */
    @ReactMethod
    public void pauseUpload() throws Exception {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.vivotek.action.pause_resume_upload");
        broadcastIntent.putExtra("package", getReactApplicationContext().getPackageName());
        getReactApplicationContext().sendBroadcast(broadcastIntent);
    }

    /**
     * A running upload service is told by broadcast. Otherwise FirebaseUploader resumes directly
     * in this process.
     */
    @ReactMethod
    public void resumeUpload() throws Exception {
        boolean isServiceRunning = Utils.isServiceRunning(getReactApplicationContext(), BackgroundUploadService.class);
        FirebaseUploader uploader = FirebaseUploader.getInstance(getReactApplicationContext());
        if (isServiceRunning) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.vivotek.action.pause_resume_upload");
            broadcastIntent.putExtra("package", getReactApplicationContext().getPackageName());
            getReactApplicationContext().sendBroadcast(broadcastIntent);
        } else {
            uploader.resume();
        }
    }

    @ReactMethod
    public void startRetryJobService() {
        DownloadRetryService.schedule(getReactApplicationContext());
    }

    /**
     * With the service running, a non-zero id sends the play action with that id. An id of 0 with
     * a resource sends the download action with the resource. If both are missing, no action is
     * set and nothing is sent. The promise resolves with an empty map in every case.
     */
    @ReactMethod
    public void resumeDownload(int id, String resource, Promise promise) {
        if (Utils.isServiceRunning(getReactApplicationContext(), DownloadService.class)) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("package", getReactApplicationContext().getPackageName());

            if (id != 0) {
                broadcastIntent.setAction("com.vivotek.play");
                broadcastIntent.putExtra("id", id);
            } else if (resource != null) {
                broadcastIntent.setAction("com.vivotek.download");
                broadcastIntent.putExtra("resource", resource);
            }

            if (broadcastIntent.getAction() != null)
                getReactApplicationContext().sendBroadcast(broadcastIntent);

            promise.resolve(Arguments.createMap());
        } else {
            DownloadService.start(getReactApplicationContext());
            promise.resolve(Arguments.createMap());
        }
    }

    /**
     * Sets the pause-on-start flag before broadcasting. While the flag is set, onStarted,
     * onCompleted, onProgress and onError return without emitting, and nothing in this module
     * resets it.
     */
    @ReactMethod
    public void pauseDownload(int id, Promise promise) {
        FetchImpl.getInstance(getReactApplicationContext()).setToBePausedOnStart(true);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.vivotek.pause");
        broadcastIntent.putExtra("id", id);
        broadcastIntent.putExtra("package", getReactApplicationContext().getPackageName());
        getReactApplicationContext().sendBroadcast(broadcastIntent);
        promise.resolve(Arguments.createMap());
    }

    /**
     * Removes the download from Fetch by id; no promise or event is returned from here.
     */
    @ReactMethod
    public void stopDownload(int id) {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().remove(id);
    }

    @ReactMethod
    public void resumeAllDownloadS() {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().resumeAll();
    }

    @ReactMethod
    public void pauseAllDownlaads() {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().pauseAll();
    }

    @ReactMethod
    public void isFileExist(String path, Promise promise) {
        promise.resolve(Utils.isFileExist(path));
    }

    @ReactMethod
    public void isFileArrayExist(ReadableArray fileArray, Promise promise) {
        WritableMap map = Arguments.createMap();
        for (int i = 0, length = fileArray.size(); i < length; i++) {
            if (fileArray.getType(i) == ReadableType.Map) {
                ReadableMap fileMap = fileArray.getMap(i);
                if (fileMap.hasKey("uri") && fileMap.getType("uri") == ReadableType.String) {
                    String fileUri = fileMap.getString("uri");
                    if (fileUri == null) {
                        continue;
                    }
                    String path = fileUri.replace("file://", "").trim();
                    if (!map.hasKey(fileUri)) {
                        map.putBoolean(fileUri, Utils.isFileExist(path));
                    }
                }
            }
        }
        promise.resolve(map);
    }

    /**
     * Reads files shared into the activity that launched the app. With no activity, or an action
     * other than SEND or SEND_MULTIPLE, the callback is never invoked. After a SEND or
     * SEND_MULTIPLE intent is handled, clearSharedText removes the stream extra so the same share
     * is not reported on the next call.
     */
    @ReactMethod
    public void getSharedText(Callback cb) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        Intent intent = currentActivity.getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            try {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                WritableArray array = Arguments.createArray();
                if (uri != null) {
                    String fileLocation = uri.toString();
                    if (fileLocation.contains("content://")) {
                        fileLocation = Utils.getFileUriUsingContentUri(getReactApplicationContext(), fileLocation);
                    }

                    WritableMap map = Arguments.createMap();
                    try {
                        map.putMap("file://" + fileLocation, RecursiveFileObserver.prepareData(getReactApplicationContext(), fileLocation));
                        array.pushMap(map);
                        // For a single share, the callback fires only when a uri exists and
                        // prepareData succeeds; a failure is logged and the callback is skipped.
                        cb.invoke(array);
                    } catch (Exception e) {
                        log("error in getSharedText (SINGLE) while preparing data: " + e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                log("error in getSharedText (SINGLE): " + e);
                e.printStackTrace();
            }
            clearSharedText();
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            try {
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                WritableArray array = Arguments.createArray();
                if (fileUris != null) {
                    for (Uri uri : fileUris) {
                        if (uri != null) {
                            String fileLocation = uri.toString();
                            if (fileLocation.contains("content://")) {
                                fileLocation = Utils.getFileUriUsingContentUri(getReactApplicationContext(), fileLocation);
                            }
                            WritableMap map = Arguments.createMap();
                            try {
                                map.putMap("file://" + fileLocation, RecursiveFileObserver.prepareData(getReactApplicationContext(), fileLocation));
                                array.pushMap(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // For multiple shares, the callback fires once with every entry that prepared
                    // successfully, which can be an empty array, as long as the uri list itself
                    // was present.
                    cb.invoke(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
                log("error in getSharedText (MULTIPLE): " + e);
            }
            clearSharedText();
        }
    }

    /**
     * Removes only EXTRA_STREAM; the intent's action stays, so a later getSharedText call finds
     * the action but no stream.
     */
    @ReactMethod
    public void clearSharedText() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        Intent intent = currentActivity.getIntent();
        if (intent == null) {
            return;
        }

        intent.removeExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Only broadcasts; whatever receives the app-settings-changed action does the work.
     */
    @ReactMethod
    public void appSettingsChanged() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.ACTION_APP_SETTING_CHANGED);
        broadcastIntent.putExtra("package", getReactApplicationContext().getPackageName());
        getReactApplicationContext().sendBroadcast(broadcastIntent);
    }

    /**
     * Stops both services, cancels image detection, then clears preferences. "url" survives the
     * clear, and "fs-token" does not.
     */
    @ReactMethod
    public void stopServices() {
        Intent downloadServiceIntent = new Intent(getReactApplicationContext(), DownloadService.class);
        getReactApplicationContext().stopService(downloadServiceIntent);

        Intent syncServiceIntent = new Intent(getReactApplicationContext(), SyncService.class);
        getReactApplicationContext().stopService(syncServiceIntent);

        ImageDetectingJobService.cancelSchedules(getReactApplicationContext());
        clearSharedPreference();
    }

    @ReactMethod
    public void stopAllDownlaads() {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().removeAll();
    }

    /**
     * Queued downloads produce no event; JavaScript learns of new downloads through onAdded
     * instead.
     */
    @Override
    public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
        //Do nothing
    }

    /**
     * Not gated by the pause-on-start flag, so it is emitted even after pauseDownload.
     */
    @Override
    public void onWaitingNetwork(@NotNull Download download) {
        WritableMap map = convertToMap(download);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("waitingForNetwork", map);
    }


    /**
     * Status is sent as the numeric value of Fetch's status enum, and downloaded bytes as a double
     * because the bridge map has no long type.
     */
    private WritableMap convertToMap(Download download) {
        WritableMap downloadMap = Arguments.createMap();
        downloadMap.putString("file", download.getFile());
        downloadMap.putInt("id", download.getId());
        downloadMap.putDouble("downloaded", download.getDownloaded());
        downloadMap.putInt("status", download.getStatus().getValue());
        return downloadMap;
    }

    @ReactMethod
    public void getDataOfFile(String filePath, Promise promise) {
        WritableMap map = Arguments.createMap();
        if (filePath == null) {
            promise.reject(new Exception("filePath is null"));
            return;
        }
        if (filePath.contains("file://")) {
            filePath = filePath.replace("file://", "");
        }
        if (filePath.contains("content://")) {
            filePath = Utils.getFileUriUsingContentUri(getReactApplicationContext(), filePath);
        }

        try {
            map.putMap("file://" + filePath, RecursiveFileObserver.prepareData(getReactApplicationContext(), filePath));
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Emitted for every added download, even while the pause-on-start flag is set.
     */
    @Override
    public void onAdded(@NotNull Download download) {
        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("newDownload", map);
    }

    /**
     * Suppressed while the pause-on-start flag is set, so a download that starts after
     * pauseDownload does not appear started to JavaScript.
     */
    @Override
    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        if (FetchImpl.getInstance(getReactApplicationContext()).isToBePausedOnStart())
            return;

        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onStart", map);
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

    }

    /**
     * Also suppressed by the pause-on-start flag, so no completion event reaches JavaScript while
     * it is set.
     */
    @Override
    public void onCompleted(@NotNull Download download) {
        if (FetchImpl.getInstance(getReactApplicationContext()).isToBePausedOnStart())
            return;

        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onComplete", map);
    }

    /**
     * Sends only progress and id, with the id as a double, rather than the four keys from
     * convertToMap.
     */
    @Override
    public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        if(FetchImpl.getInstance(getReactApplicationContext()).isToBePausedOnStart())
            return;

        WritableMap map = Arguments.createMap();
        map.putDouble("progress", download.getProgress());
        map.putDouble("id", download.getId());
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onProgress", map);
    }

    /**
     * The Fetch error and throwable are not included; JavaScript receives only the download's four
     * basic fields.
     */
    @Override
    public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        if (FetchImpl.getInstance(getReactApplicationContext()).isToBePausedOnStart())
            return;

        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onError", map);
    }

    /**
     * Paused and resumed events ignore the pause-on-start flag and are always emitted.
     */
    @Override
    public void onPaused(@NotNull Download download) {
        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onPaused", map);
    }

    @Override
    public void onResumed(@NotNull Download download) {
        WritableMap map = convertToMap(download);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onResumed", map);
    }

    /**
     * Cancelled, removed and deleted downloads produce no JavaScript event.
     */
    @Override
    public void onCancelled(@NotNull Download download) {

    }

    @Override
    public void onRemoved(@NotNull Download download) {

    }

    @Override
    public void onDeleted(@NotNull Download download) {

    }

    /**
     * Mirrors downloadFile for uploads, but also leaves rows paused for "outOfStorage" untouched.
     * It calls callOnAdded in both branches, and that call's exceptions are printed, not sent to
     * JavaScript. The first Log.d only records the stored network mode.
     */
    @ReactMethod
    public void uploadFile(String path) {
        Log.d(TAG, "uploadFile: " + AppDatabase.getAppDatabase(getReactApplicationContext()).getSettingDAO().getNetworkMode());
        List<FileUploads> uploads = AppDatabase.getAppDatabase(reactContext).getFileUploadDAO().getAllFileUploadsWithStatusNonObservable("paused");
        if (uploads.isEmpty()) {
            BackgroundUploadService.start(getReactApplicationContext());
            try {
                FirebaseUploader.getInstance(getReactApplicationContext()).callOnAdded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String pauseReason = uploads.get(0).getPauseReason();
            if (!Utils.isServiceRunning(getReactApplicationContext(), BackgroundUploadService.class) && !pauseReason.equals("manual") && !pauseReason.equals("outOfStorage")) {
                FileUploads upload = uploads.get(0);
                upload.setStatus("queued");
                upload.setPauseReason("");
                // The service starts in update's completion callback, so it starts only after the
                // requeued row has been saved.
                upload.update(getReactApplicationContext(), () -> BackgroundUploadService.start(getReactApplicationContext()));
            }
            try {
                FirebaseUploader.getInstance(getReactApplicationContext()).callOnAdded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from reading the codec rejects the promise instead of reaching the bridge.
     */
    @ReactMethod
    public void getAudioCodec(String path, Promise promise) {
        try {
            promise.resolve(Utils.getAudioCodec(path));
        } catch (Exception e) {
            promise.reject(e);
        }

    }

    /**
     * Shared by the refresh callback and all upload callbacks; each event goes out with the given
     * name and map.
     */
    private void fireEvent(String event, WritableMap map) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, map);
    }

    /**
     * Converts FirebaseUploader callbacks into JavaScript events, wrapping each FileUploads row
     * with FileUploads.convertToMap under "data". It takes effect only after initialize(baseURL,
     * data) registers it.
     */
    private Callbacks callbacks = new Callbacks() {
        @Override
        public void onQueued(FileUploads... items) {

            WritableArray data = Arguments.createArray();

            for (FileUploads item : items) {

                WritableMap uploadData = FileUploads.convertToMap(item);
                data.pushMap(uploadData);

            }

            WritableMap map = Arguments.createMap();
            map.putArray("data", data);
            fireEvent("onUploadQueued", map);
        }

        @Override
        public void onProgress(int progress, FileUploads upload) {

            WritableMap uploadData = FileUploads.convertToMap(upload);
            WritableMap data = Arguments.createMap();
            data.putInt("progress", progress);
            data.putMap("data", uploadData);
            fireEvent("onUploadProgress", data);

        }

        @Override
        public void onPaused(boolean paused, String reason, FileUploads fileUploadItem) {

            WritableMap map = Arguments.createMap();
            // The data key is omitted when there is no item. isPaused carries the paused flag.
            if (fileUploadItem != null) {
                WritableMap data = FileUploads.convertToMap(fileUploadItem);
                map.putMap("data", data);
            }
            map.putBoolean("isPaused", paused);
            fireEvent("onUploadPaused", map);
        }

        @Override
        public void onResumed(boolean resumed, FileUploads fileUploadItem) {

            WritableMap data = FileUploads.convertToMap(fileUploadItem);
            WritableMap map = Arguments.createMap();
            map.putBoolean("isResumed", resumed);
            map.putMap("data", data);
            fireEvent("onUploadResumed", map);

        }

        @Override
        public void onFailure(Exception e, FileUploads upload) {

            WritableMap data = FileUploads.convertToMap(upload);
            WritableMap map = Arguments.createMap();
            map.putString("error", e.getLocalizedMessage());
            map.putMap("data", data);
            fireEvent("onUploadFailed", map);

        }

        @Override
        public void onSuccess(FileUploads fileUploads) {

            WritableMap data = FileUploads.convertToMap(fileUploads);
            WritableMap map = Arguments.createMap();
            map.putMap("data", data);
            fireEvent("onUploadCompleted", map);

        }

        @Override
        public void onStart(FileUploads upload) {

            WritableMap data = FileUploads.convertToMap(upload);
            WritableMap map = Arguments.createMap();
            map.putMap("data", data);
            fireEvent("onUploadStarted", map);

        }

        @Override
        public void onAdded() {
            // Sent with an empty map; uploadFile triggers it through callOnAdded.
            WritableMap map = Arguments.createMap();
            fireEvent("onUploadAdded", map);
        }
    };

    /**
     * Holds the last observer started, so the next startFileObserver call can stop it first.
     */
    private FileObserver fileObserver;

    /**
     * Restores the Fetch listener that onHostDestroy removed, without adding a duplicate.
     */
    @Override
    public void onHostResume() {
        if (!FetchImpl.getInstance(getReactApplicationContext()).getFetch().getListenerSet().contains(this)) {
            FetchImpl.getInstance(getReactApplicationContext()).getFetch().addListener(this);
        }
    }

    @Override
    public void onHostPause() {
    }

    /**
     * After this no download events reach JavaScript until the constructor or onHostResume
     * registers the module again.
     */
    @Override
    public void onHostDestroy() {
        FetchImpl.getInstance(getReactApplicationContext()).getFetch().removeListener(this);
    }

    @ReactMethod
    public void startFileObserver() {
        // Watches the whole external storage root for deletes, creates, moves and modifications.
        // Each call stops the previous observer and assigns a new one to the field.
        if (fileObserver != null) fileObserver.stopWatching();
        // Appending "" turns the external storage File into its path string. The mask combines the
        // five events named in the comment above.
        fileObserver = new RecursiveFileObserver(getReactApplicationContext(),
                (Environment.getExternalStorageDirectory()) + "", FileObserver.DELETE | FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.MOVED_FROM | FileObserver.MODIFY);
        fileObserver.startWatching();
    }

    /**
     * Asks the media scanner to scan the given uri; a failure while parsing or sending is printed
     * and not reported to JavaScript.
     */
    @ReactMethod
    public void refreshGallery(String uri) {
        try {
            getReactApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads "url" before clearing and writes it back, so "url" is the only key that survives.
     */
    @ReactMethod
    public void clearSharedPreference() {
        SharedPreference preference = new SharedPreference(getReactApplicationContext());
        String URL = preference.getString("url");
        preference.clear();
        preference.putString("url", URL);
    }


    @ReactMethod
    public void startSyncService() {
        // Starts the sync service; stopServices is the matching call that stops it.
        SyncService.start(getReactApplicationContext());
    }


    /**
     * JavaScript finds this module under "FirebaseDownloadAndroid", the same string used as TAG
     * and as the logger name.
     */
    @Override
    public String getName() {
        return "FirebaseDownloadAndroid";
    }
}
