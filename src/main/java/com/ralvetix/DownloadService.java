/*
 * Runs as a foreground service that works through queued file records one at a time with a Fetch
 * instance. It keeps each record's status, pause reason, job id and file path in the database, and
 * keeps a progress notification in step. startNextDownload loads the next record into
 * onGoingDownload and either resumes its existing job or, after loading its thumbnail and checking
 * restrictions with CaseHandler, enqueues a new request. Fetch callbacks then mark the record
 * downloading, downloaded or failed and load the next one. The receivers registered in onCreate
 * share onGoingDownload, isPausedDueToRestriction and FetchImpl's pause-on-start flag with these
 * callbacks. The service stops itself when the DAO returns no next record.
 */
package com.ralvetix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvetix.Helpers.CaseHandler;
import com.ralvetix.Helpers.NotificationUtils;
import com.ralvetix.Helpers.OnAsyncTaskComplete;
import com.ralvetix.Helpers.Utils;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloads;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadService extends Service implements FetchListener,OnRefreshListener {
    private static final String TAG = "DownloadService";
    AppDatabase appDatabase;
    FetchImpl fetchImpl;
    NotificationUtils notificationUtils;
    /**
     * This is the record currently being worked on, and it is null between downloads. Callbacks
     * and receivers read and write it, and it is reset to null before startNextDownload loads the
     * next one.
     */
    FileDownloads onGoingDownload;
    /**
     * Thumbnail of the current record, set when the thumbnail loader returns and reused by every
     * notification after that.
     */
    Bitmap currentBitmap=null;
    /**
     * One SSL retry is allowed per started job: onError decrements the value and onStarted resets
     * it to 1. For example, a first SSLException sees 1, retries and leaves 0. A second sees 0, so
     * the record is marked failed and the value becomes -1.
     */
    private int retryAttempt=1;
    /**
     * Last value read by count(), reused by getProgressQueueCount.
     */
    private int itemQueueCount=1;
    /**
     * Set when startFirebaseDownloading found a restriction before enqueuing. The charging and
     * connectivity receivers then restart the record instead of resuming a job.
     */
    boolean isPausedDueToRestriction=false;
    /**
     * Actions handled by PlayPauseReceiver, which registerListener registers for all three.
     */
    public static final String PLAY="com.vivotek.play";
    public static final String PAUSE="com.vivotek.pause";
    public static final String DOWNLOAD="com.vivotek.download";

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The order matters. notificationUtils must exist before startForegroundService uses it.
        // The Fetch listener is added before startNextDownload, so callbacks for the job it
        // enqueues reach this service.
        super.onCreate();
        appDatabase=AppDatabase.getAppDatabase(this);
        registerListener();
        fetchImpl=FetchImpl.getInstance(this);
        fetchImpl.setRefreshCountCallback(this);
        fetchImpl.getFetch().addListener(this,false);
        notificationUtils=NotificationUtils.getInstance(this);
        startForegroundService();
        startNextDownload();
    }

    @Override
    public void onDestroy() {
        // An unfinished job is cancelled only when no Firebase user is signed in; otherwise the
        // job is left in Fetch.
        if (
                onGoingDownload != null
                        && !onGoingDownload.getStatus().equals("downloaded")
                        && onGoingDownload.getJobId()!=0
                        && FirebaseAuth.getInstance().getCurrentUser()==null
        ){
            fetchImpl.getFetch().cancel(onGoingDownload.getJobId());
        }
        onGoingDownload=null;

        // Clearing the pause-on-start flag stops a pending manual pause from carrying over into a
        // later run of the service.
        if(fetchImpl!=null) {
            fetchImpl.setToBePausedOnStart(false);
            fetchImpl.getFetch().removeListener(this);
        }
        if(notificationUtils!=null){
            notificationUtils.destroy();
        }
        unRegisterListener();
        super.onDestroy();
    }

    public void startForegroundService() {
        startForeground(NotificationUtils.DOWNLOAD_NOTIFICATION,notificationUtils.createPreparingNotification(getString(R.string.download_preparing)).build());
    }

    public void stopForegroundService() {
        // Removes the foreground notification and stops the service; startNextDownload calls this
        // when no record is left.
        stopForeground(true);
        stopSelf();
    }
    /**
     * Builds the target file under external storage from the record type. For example, type
     * "video" and name "a.mp4" give <storage>/Video/a.mp4, and unknown types go to /Download/. The
     * folder is created with mkdir, one level only.
     */
    private File getFileByDocType(@NonNull String type, @NonNull String fileName) {
        String fileDir=Environment.getExternalStorageDirectory().getPath();

        switch (type) {
            case "image":
                fileDir+="/Pictures/";
                break;
            case "video":
                fileDir+="/Video/";
                break;
            case "doc":
                fileDir+="/documents/";
                break;
            case "audio":
                fileDir+="/Music/";
                break;
            default:
                fileDir+="/Download/";
                break;
        }
        createDirIfNotExist(fileDir);
        fileDir+=fileName;
        return new File(fileDir);
    }
    /**
     * Returns true only when the folder was created by this call; it returns false both when the
     * folder already exists and when mkdir fails. The caller ignores the result.
     */
    private boolean createDirIfNotExist(String path) {
        boolean ret = false;

        File file = new File(path);
        if (!file.exists()) {

            ret = file.mkdir();
        }
        return ret;
    }
    private void setManualPauseAndCreateNotification(@NotNull Download download) {
         // The record is looked up by the Fetch download id, which is the job id stored on it.
         FutureTask futureTask=new FutureTask(()->{
             FileDownloads fileDownloads=appDatabase.getFileDAO().getFileDownloads(download.getId());
             Log.d(TAG, "setManualPauseAndCreateNotification: "+fileDownloads);
             if(fileDownloads!=null){
                 fileDownloads.setStatus("paused");
                 fileDownloads.setPauseReason("manual");
                 NotificationCompat.Builder builder=notificationUtils.createManualPausedNotification(
                         getString(R.string.download_pause),
                         getQueuedCount(),
                         currentBitmap,
                         notificationUtils.getResumeAction(download.getId()));
                 notificationUtils.notifyNow(builder);
                 appDatabase.getFileDAO().updateFileDownload(fileDownloads);
             }
             return null;
         });
        // The task runs on a one-off single-thread executor while the caller blocks on get().
        // Failures are only logged, and the executor is shut down in finally either way.
        ExecutorService executorService= Executors.newSingleThreadExecutor();
        executorService.submit(futureTask);
        try {
            futureTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            executorService.shutdown();
        }
    }
    @Override
    public void onAdded(@NotNull Download download) {
        Log.d(TAG, "onAdded: ");
        // If a manual pause was requested before the job existed, the job Fetch just added is
        // paused at once and recorded as manually paused.
        if(fetchImpl.isToBePausedOnStart()){
            Log.d(TAG, "onAdded: pause : "+download.getId());
            fetchImpl.getFetch().pause(download.getId());
            setManualPauseAndCreateNotification(download);

        }
    }

    @Override
    public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
    }

    @Override
    public void onWaitingNetwork(@NotNull Download download) {
        Log.d(TAG, "onWaitingNetwork: ");
    }

    /**
     * Overloads default isCharging to false and the completion callback to a no-op.
     */
    final void startFirebaseDownloading(FileDownloads fileDownloads){
        startFirebaseDownloading(fileDownloads,false);
    }
    final void startFirebaseDownloading(FileDownloads fileDownloads, boolean isCharging){
        startFirebaseDownloading(fileDownloads,isCharging,()->{});
    }
    /**
     * For a valid record, everything runs inside the thumbnail callback, with three outcomes. If
     * restricted, the record is paused with CaseHandler's reason and isPausedDueToRestriction is
     * set. If a manual pause is pending, it is paused as "manual". Otherwise it is enqueued and
     * onAsyncTaskComplete runs. Null or invalid records are deleted and the next record is
     * started, which can chain through several invalid records.
     */
    private void startFirebaseDownloading(FileDownloads fileDownloads, boolean isCharging , OnAsyncTaskComplete onAsyncTaskComplete){
        if (fileDownloads !=null && !fileDownloads.isNotValid()){
           Utils.getThumbnailInBackground(this, fileDownloads, bitmap -> {

                   currentBitmap=bitmap;
                   boolean isOnlyOnWifi=fileDownloads.isOnlyOnWifi();
                   boolean isForceDownload=fileDownloads.isForcedDownload();
                   String restrictedReason= CaseHandler.getInstance(DownloadService.this).isRestricted(isForceDownload,isOnlyOnWifi,isCharging);
                   Log.d(TAG, "startFirebaseDownloading: restriction reason : "+restrictedReason);
                   if(restrictedReason!=null){
                       isPausedDueToRestriction=true;
                       NotificationCompat.Builder builder=notificationUtils.createAutoPausedNotification(
                               getNotificationTitleByReason(DownloadService.this,restrictedReason),
                               getQueuedCount(),
                               currentBitmap);
                       notificationUtils.notifyNow(builder);
                       fileDownloads.setPauseReason(restrictedReason);
                       fileDownloads.setStatus("paused");
                       fileDownloads.update(DownloadService.this,fetchImpl::callRefresh);
                       return;
                   }
                   if(fetchImpl.isToBePausedOnStart()){
                       Log.d(TAG, "startFirebaseDownloading: isToBePausedOnStart");
                       // The flag is used up here because no Fetch job is created, so no pause
                       // callback would clear it later.
                       fetchImpl.setToBePausedOnStart(false);
                       fileDownloads.setStatus("paused");
                       fileDownloads.setPauseReason("manual");
                       fileDownloads.update(DownloadService.this,fetchImpl::callRefresh);
                       NotificationCompat.Builder builder=notificationUtils.createManualPausedNotification(
                               getString(R.string.download_pause),
                               getQueuedCount(),
                               currentBitmap,
                               notificationUtils.getDownloadAction(fileDownloads.getResource()));
                       notificationUtils.notifyNow(builder);
                       return;
                   }
                   File file= getFileByDocType(fileDownloads.getFileType(),fileDownloads.getFileName());
                   Request request = fetchImpl.enqueDownlaoad(fileDownloads.getPath(), file.getAbsolutePath());
                   // The absolute path is saved as the uri and the request id as the job id; later
                   // pause, resume and lookup calls all use that job id.
                   fileDownloads.setUri(file.getAbsolutePath());
                   fileDownloads.setJobId(request.getId());
                   fileDownloads.update(DownloadService.this);
                   if(!fetchImpl.isToBePausedOnStart()){
                       fetchImpl.callRefresh();
                       NotificationCompat.Builder builder=notificationUtils.createInProgressNotification(
                               currentBitmap,
                               getRemainingCount(),
                               0,
                               notificationUtils.getPauseAction(request.getId()));
                       notificationUtils.notifyNow(builder);
                   }
                   onAsyncTaskComplete.onTaskComplete();
           });

        }
        else {
            Log.d(TAG, "startFirebaseDownloading: fileDownloads is not valid");
            if(fileDownloads!=null) {
                fileDownloads.delete(this);
            }
            fetchImpl.callRefresh();
            startNextDownload();
        }
    }
    private void startNextDownload() {
        // Replaces onGoingDownload with the next record from the DAO. A resumable record goes to
        // resumeDownload; otherwise a new download is started, with the refresh run once it has
        // been enqueued.
        onGoingDownload = appDatabase.getFileDAO().getNextDownload();
        if (onGoingDownload != null){
            if(onGoingDownload.isResumable(this)){
                resumeDownload(onGoingDownload);
                fetchImpl.callRefresh();
            }
            else {
                startFirebaseDownloading(onGoingDownload,false, fetchImpl::callRefresh);
            }
        }
        else {
            stopForegroundService();
            fetchImpl.callRefresh();
        }
    }


    @Override
    public void onCompleted(@NotNull Download download) {
        // A completion with no tracked record only moves the queue on.
        if (onGoingDownload==null){
            startNextDownload();
            return;
        }
        // The finished job is removed from Fetch and the record is marked "downloaded". A media
        // scan is then requested for the file uri before the next record loads.
        fetchImpl.getFetch().remove(download.getId());
        onGoingDownload.setStatus("downloaded");
        appDatabase.getFileDAO().updateFileDownload(onGoingDownload);
        onGoingDownload=null;
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                download.getFileUri()));
        startNextDownload();
        // While a restriction pause is flagged, the paused notification already shown is left in
        // place.
        if(isPausedDueToRestriction){
            return;
        }
        if(!fetchImpl.isToBePausedOnStart()) {
            NotificationCompat.Builder builder = notificationUtils.createInProgressNotification(
                    currentBitmap,
                    getRemainingCount(),
                    0,
                    notificationUtils.getPauseAction(0));
            notificationUtils.notifyNow(builder);

        }
        else {
            NotificationCompat.Builder builder = notificationUtils.createManualPausedNotification(
                    getString(R.string.download_pause),
                    getQueuedCount(),
                    currentBitmap,
                    notificationUtils.getResumeAction(0));
            notificationUtils.notifyNow(builder);
        }
    }

    @Override
    public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        Log.e(TAG, "onError: ", throwable);
        // Only SSL errors are retried, at most once per started job. Any other error marks the
        // current record "failed" at once and moves to the next one.
        if(throwable instanceof SSLException){
            Log.d(TAG, "onError: SSL Exception");
            if(retryAttempt-->0){
                fetchImpl.getFetch().retry(download.getId());
                return;
            }
        }
        if (onGoingDownload==null){
            startNextDownload();
            return;
        }
        onGoingDownload.setStatus("failed");
        appDatabase.getFileDAO().updateFileDownload(onGoingDownload);
        onGoingDownload=null;
        startNextDownload();
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {
    }

    @Override
    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        // Each started job gets a fresh SSL retry allowance. Its record is marked downloading with
        // an empty pause reason; if nothing is tracked, the queue moves on instead.
        retryAttempt=1;
        if (onGoingDownload!=null) {
            if(!fetchImpl.isToBePausedOnStart()) {
                NotificationCompat.Builder builder = notificationUtils.createInProgressNotification(
                        currentBitmap,
                        getRemainingCount(),
                        0,
                        notificationUtils.getPauseAction(download.getId()));
                notificationUtils.notifyNow(builder);
            }
            onGoingDownload.setStatus("downloading");
            onGoingDownload.setPauseReason("");
            appDatabase.getFileDAO().updateFileDownload(onGoingDownload);
        }
        else {
            startNextDownload();
        }
    }

    @Override
    public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        Log.d(TAG, "onProgress: "+download.getProgress());

        // A pending manual pause is applied at the first progress update of a running job.
        if(fetchImpl.isToBePausedOnStart()){
            Log.d(TAG, "onProgress: pause: "+download.getId());
            fetchImpl.getFetch().pause(download.getId());
            setManualPauseAndCreateNotification(download);
            return;
        }
        notificationUtils.notifyNow(notificationUtils.createInProgressNotification(currentBitmap,getProgressQueueCount(),download.getProgress(),notificationUtils.getPauseAction(download.getId())));

    }

    @Override
    public void onPaused(@NotNull Download download) {
        Log.d(TAG, "onPaused: ");
        // Any pause or resume of a job uses up a pending pause-on-start request.
        fetchImpl.setToBePausedOnStart(false);
    }

    @Override
    public void onResumed(@NotNull Download download) {
        Log.d(TAG, "onResumed: ");
        fetchImpl.setToBePausedOnStart(false);

    }

    @Override
    public void onCancelled(@NotNull Download download) {
        // Deletes the partial file of a cancelled job; a uri with no path is skipped.
        String path = download.getFileUri().getPath();
        if(path==null){
            return;
        }
        boolean deleted=new File(path).delete();
        Log.d(TAG, download.getFile()+": Deleted"+deleted);
    }

    @Override
    public void onRemoved(@NotNull Download download) {
    }

    @Override
    public void onDeleted(@NotNull Download download) {

    }

    private void registerListener() {
        // Four receivers are registered: notification actions, low battery, power connected, and
        // connectivity together with app-setting changes. Each is unregistered in onDestroy.
        IntentFilter mediaButton = new IntentFilter();
        mediaButton.addAction(PLAY);
        mediaButton.addAction(PAUSE);
        mediaButton.addAction(DOWNLOAD);
        registerReceiver(playPauseDownload,mediaButton);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryStateReceiver,intentFilter);
        IntentFilter intentFilterPower=new IntentFilter();
        intentFilterPower.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(batteryChargingReceiver,intentFilterPower);
        IntentFilter intentFilterConnectivity=new IntentFilter();
        intentFilterConnectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilterConnectivity.addAction(Constants.ACTION_APP_SETTING_CHANGED);
        registerReceiver(connectivityChangeReceiver,intentFilterConnectivity);
    }

    private void unRegisterListener() {
        // Each unregister call is in its own try, so a receiver that throws because it is not
        // registered does not stop the others from being released.
        try{
            unregisterReceiver(playPauseDownload);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            unregisterReceiver(batteryStateReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            unregisterReceiver(connectivityChangeReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            unregisterReceiver(batteryChargingReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Maps a pause reason to a notification title. Any other reason, such as "manual", gets the
     * generic pause text, and a null context gives an empty string.
     */
    public static String getNotificationTitleByReason(Context context,String reason){
        if(context==null){
            return "";
        }
        Resources resources=context.getResources();
        if(reason.equals("battery")){
            return resources.getString(R.string.download_battery);
        }
        else if(reason.equals("notConnected")){
            return resources.getString(R.string.download_internet);
        }
        else if(reason.equals("network")){
            return resources.getString(R.string.download_wifi);
        }else if(reason.equals("roaming")){
            return resources.getString(R.string.download_roaming);
        }
        else {
            return resources.getString(R.string.download_pause);
        }
    }
    private BroadcastReceiver playPauseDownload=new PlayPauseReceiver(this);
    /**
     * On low battery, a downloading or queued record that has a job is paused with reason
     * "battery", which ChargingReceiver later resumes.
     */
    private BroadcastReceiver batteryStateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: battery low");
            if(onGoingDownload==null){
                return;
            }
            if(onGoingDownload.getJobId()==0){
                return;
            }
            FileDownloads fileDownloads=onGoingDownload;
            if(fileDownloads.getStatus()!=null&&(fileDownloads.getStatus().equals("downloading")||fileDownloads.getStatus().equals("queued"))){
                fileDownloads.setPauseReason("battery");
                fileDownloads.setStatus("paused");
                fileDownloads.update(DownloadService.this);
                NotificationCompat.Builder builder=notificationUtils.createAutoPausedNotification(
                        getString(R.string.download_battery),
                        getQueuedCount(),
                        currentBitmap);
                notificationUtils.notifyNow(builder);
                fetchImpl.getFetch().pause(onGoingDownload.getJobId());
            }
        }
    };
    private BroadcastReceiver batteryChargingReceiver=new ChargingReceiver(this);
    private BroadcastReceiver connectivityChangeReceiver =new ConnectivityReceiver(this);
    final void resumeDownload(FileDownloads fileDownloads){
        resumeDownload(fileDownloads, false);
    }
    /**
     * Restrictions are checked again before resuming; a restricted record has its job paused and
     * is saved as paused with that reason. Otherwise Fetch is asked for the job, and the record is
     * either finished or resumed depending on the result.
     */
    final void resumeDownload(FileDownloads fileDownloads, boolean isCharging){
        boolean isOnlyWifi=fileDownloads.isOnlyOnWifi();
        boolean isForceDownload=fileDownloads.isForcedDownload();
        String restrictReason= CaseHandler.getInstance(this).isRestricted(isForceDownload,isOnlyWifi,isCharging);
        if(restrictReason!=null){
            fetchImpl.getFetch().pause(fileDownloads.getJobId());
            NotificationCompat.Builder builder=notificationUtils.createAutoPausedNotification(
                    getNotificationTitleByReason(DownloadService.this,restrictReason),
                    getQueuedCount(),
                    currentBitmap);
            notificationUtils.notifyNow(builder);
            fileDownloads.setPauseReason(restrictReason);
            fileDownloads.setStatus("paused");
            fileDownloads.update(DownloadService.this,fetchImpl::callRefresh);
        }
        else {
            NotificationCompat.Builder builder=notificationUtils.createInProgressNotification(
                    currentBitmap,
                    getRemainingCount(),
                    -1,
                    notificationUtils.getPauseAction(fileDownloads.getJobId()));
            notificationUtils.notifyNow(builder);
            fetchImpl.getFetch().getDownload(fileDownloads.getJobId(),fetchedDownload -> {
                // A missing job is treated like a completed one, for example a job that
                // onCompleted already removed from Fetch.
                if(fetchedDownload==null || fetchedDownload.getStatus()==Status.COMPLETED){
                    fileDownloads.setStatus("downloaded");
                    fileDownloads.setPauseReason("");
                    fileDownloads.update(DownloadService.this);
                    startNextDownload();
                }
                else {
                    fileDownloads.setStatus("downloading");
                    fileDownloads.setPauseReason("");
                    fileDownloads.update(DownloadService.this);
                    fetchImpl.getFetch().resume(fileDownloads.getJobId());
                }
            });
        }
    }

    public static void start(Context context){
        // Starts the service only if it is not running. On Android O and later it uses
        // startForegroundService, which onCreate answers with startForeground.
        if(!Utils.isServiceRunning(context,DownloadService.class)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, DownloadService.class));
            } else {
                context.startService(new Intent(context, DownloadService.class));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system will not recreate the service after killing it; the next start runs onCreate,
        // which calls startNextDownload again.
        return START_NOT_STICKY;
    }

    private int count(){
        // Opens the database if it was not set yet, then caches the DAO count in itemQueueCount.
        if(appDatabase==null){
            appDatabase=AppDatabase.getAppDatabase(this);
        }
        itemQueueCount=appDatabase.getFileDAO().getCount();
        return itemQueueCount;
    }
    final String getRemainingCount(){
        int remainCount=count();
        // The remaining and queued strings use the same DAO count with different plural resources;
        // for example, a count of 3 picks the plural form with 3 filled in.
        return getResources().getQuantityString(R.plurals.item_remain,remainCount,remainCount);
    }
    final String getQueuedCount(){
        int queuedCount=count();
        return getResources().getQuantityString(R.plurals.item_queue,queuedCount,queuedCount);
    }
    // Uses the last counted value to avoid a database query on every progress update
    private String getProgressQueueCount(){
        return getResources().getQuantityString(R.plurals.item_remain,itemQueueCount,itemQueueCount);
    }

    @Override
    public void onRefresh() {
        // This is called through the refresh callback set on FetchImpl in onCreate. It is skipped
        // while notificationUtils is still null.
        if(notificationUtils!=null){
            notificationUtils.changeDownloadQueuedCount(count());
        }
    }
}
