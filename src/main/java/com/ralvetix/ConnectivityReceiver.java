/*
 * Reacts to connectivity changes and app-setting-changed broadcasts by pausing or resuming the
 * DownloadService's current download. The choice depends on the active network type and on the
 * stored network mode and roaming settings. A download held back by a restriction before it got a
 * job is restarted; otherwise only records with a nonzero job id are handled. Losing the network
 * pauses a downloading or queued record with reason "notConnected". Regaining it resumes records
 * paused for network reasons, while mobile data in "WiFi" mode, or roaming while roaming is
 * disabled, pauses an active one. Database reads and writes run on new threads.
 */
package com.ralvetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.Settings;

class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadService";
    final DownloadService downloadService;
    ConnectivityReceiver(DownloadService downloadService){
        this.downloadService=downloadService;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: connectivity change");
        // Broadcasts whose "package" extra names another app are ignored. Broadcasts with no such
        // extra, such as the system connectivity broadcast, still pass.
        if(intent.getStringExtra("package")!=null) {
            if (!intent.getStringExtra("package").equals(context.getPackageName())) {
                return;
            }
        }
        // The active network is looked up on each broadcast rather than read from the intent; a
        // null result means there is no connection.
        ConnectivityManager cm =(ConnectivityManager)downloadService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // This restriction restart is checked before the null check on onGoingDownload below.
        if(downloadService.isPausedDueToRestriction && activeNetwork!=null && activeNetwork.isConnected()){
            Log.d(TAG, "onReceive: connectivity isPausedDueToRestriction ");
            downloadService.isPausedDueToRestriction=false;
            downloadService.startFirebaseDownloading(downloadService.onGoingDownload);
            return;
        }
        FileDownloads fileDownloads=downloadService.onGoingDownload;
        if(fileDownloads==null){
            return;
        }
        int jobId=downloadService.onGoingDownload.getJobId();
        // Job id 0 means no Fetch job exists yet, so there is nothing to pause or resume.
        if(jobId==0){
            return;
        }
        //no network
        if(activeNetwork==null){
            new Thread(()->{
                // The status is captured before setStatus runs, because fileDownloads is changed
                // in place. After the record is marked paused, getStatus would return "paused".
                String prevStatus=fileDownloads.getStatus();
                if(
                        fileDownloads.getStatus()!=null
                        &&(fileDownloads.getStatus().equals("downloading")||fileDownloads.getStatus().equals("queued"))
                ){
                    // Only a running job is paused in Fetch. A queued record is just marked paused
                    // in the database and then triggers callRefresh.
                    if(fileDownloads.getStatus().equals("downloading")){
                        downloadService.fetchImpl.getFetch().pause(jobId);
                    }
                    fileDownloads.setPauseReason("notConnected");
                    fileDownloads.setStatus("paused");
                    downloadService.appDatabase.getFileDAO().updateFileDownload(fileDownloads);
                    downloadService.notificationUtils.notifyNow(downloadService.notificationUtils.createAutoPausedNotification(
                            downloadService.getString(R.string.download_internet),
                            downloadService.getQueuedCount(),
                            downloadService.currentBitmap));
                    if(prevStatus.equals("queued")){
                        downloadService.fetchImpl.callRefresh();
                    }
                }
            }).start();
            return;
        }
        new Thread(()->{
            boolean isForceDownload=fileDownloads.isForcedDownload();

            // Without a stored settings row no network rule can be applied, so the thread ends
            // with no change.
            Settings setting=downloadService.appDatabase.getSettingDAO().getAllSetting();
            if(setting==null){
                return;
            }
            String downloadOption=setting.getNetworkMode();
            // In "WiFi" mode, Wi-Fi resumes records paused for "network", "roaming" or
            // "notConnected". Mobile data pauses an unforced running download with reason
            // "network", but still resumes one that was paused only for "notConnected" or
            // "roaming".
            if(downloadOption.equals("WiFi")) {
                //wifi
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (
                            fileDownloads.getStatus().equals("paused")
                                    &&
                                    (
                                            fileDownloads.getPauseReason().equals("network")
                                                    ||
                                                    fileDownloads.getPauseReason().equals("roaming")
                                                    ||
                                                    fileDownloads.getPauseReason().equals("notConnected")
                                    )
                    ) {
                        downloadService.resumeDownload(fileDownloads);
                    }
                }
                //mob data
                else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // A forced download keeps running on mobile data even in "WiFi" mode.
                    if (!isForceDownload && fileDownloads.getStatus().equals("downloading")) {
                        downloadService.fetchImpl.getFetch().pause(jobId);
                        fileDownloads.setStatus("paused");
                        downloadService.notificationUtils.notifyNow(
                                downloadService.notificationUtils.createAutoPausedNotification(
                                        downloadService.getString(R.string.download_wifi),
                                        downloadService.getQueuedCount(),
                                        downloadService.currentBitmap
                                )
                        );
                        fileDownloads.setPauseReason("network");
                        downloadService.appDatabase.getFileDAO().updateFileDownload(fileDownloads);
                    }
                    else if(fileDownloads.getStatus().equals("paused")&& (fileDownloads.getPauseReason().equals("notConnected")|| fileDownloads.getPauseReason().equals("roaming"))){
                        downloadService.resumeDownload(fileDownloads);
                    }
                }
            }
            else{
                //wifi
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (
                            fileDownloads.getStatus().equals("paused")
                                    &&

                                    (
                                            fileDownloads.getPauseReason().equals("network")
                                                    ||
                                                    fileDownloads.getPauseReason().equals("roaming")
                                                    ||
                                                    fileDownloads.getPauseReason().equals("notConnected")
                                    )


                    ) {
                        downloadService.resumeDownload(fileDownloads);
                    }
                }
                //mob data
                else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // In any other mode, mobile data resumes any paused record whose reason is not
                    // "manual", so a pause the user made is kept. For example, a record paused for
                    // "network" under an earlier "WiFi" mode resumes here.
                    if (fileDownloads.getStatus().equals("paused") && !fileDownloads.getPauseReason().equals("manual")) {
                        downloadService.resumeDownload(fileDownloads);
                    }
                    else {
                        if (fileDownloads.getStatus().equals("downloading")) {
                            // Roaming is checked only for a running download: a setting value
                            // other than 1 counts as disabled. A record already paused for
                            // "roaming" takes the branch above and goes to resumeDownload.
                            boolean isNetworkRoaming=activeNetwork.isRoaming();
                            boolean isRoamingEnable=setting.getRoamingEnabled()==1;
                            if(!isRoamingEnable && isNetworkRoaming){
                                downloadService.fetchImpl.getFetch().pause(jobId);
                                fileDownloads.setPauseReason("roaming");
                                fileDownloads.setStatus("paused");
                                downloadService.notificationUtils.notifyNow(
                                        downloadService.notificationUtils.createAutoPausedNotification(
                                                downloadService.getString(R.string.download_roaming),
                                                downloadService.getQueuedCount(),
                                                downloadService.currentBitmap
                                        )
                                );
                                downloadService.appDatabase.getFileDAO().updateFileDownload(fileDownloads);
                            }
                        }
                    }
                }
            }
        }).start();

    }
}
