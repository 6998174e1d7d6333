/*
 * Handles the PLAY, PAUSE and DOWNLOAD notification actions for the DownloadService, accepting
 * only intents whose "package" extra names this app. PLAY clears the pause-on-start flag and
 * resumes the record with the given job id. PAUSE sets the flag, shows a paused notification and,
 * for a nonzero id, pauses the job and saves a manual pause. DOWNLOAD requeues a paused record
 * found by resource and starts it again. Database work runs on new threads.
 */
package com.ralvetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvetix.database.FileDownloads;

class PlayPauseReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadService";
    final DownloadService downloadService;
    PlayPauseReceiver(DownloadService downloadService){
        this.downloadService=downloadService;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike ConnectivityReceiver, this also rejects intents with no "package" extra at all.
        if (
                (intent.getStringExtra("package")==null
                        || !intent.getStringExtra("package").equals(context.getPackageName()))
        )
        {
            return;
        }
        if (intent.getAction() != null && intent.getAction().equals(DownloadService.PLAY)) {
            // Id 0 means the notification had no job; the flag is still cleared in that case.
            downloadService.fetchImpl.setToBePausedOnStart(false);
            int id=intent.getIntExtra("id",0);
            Log.d(TAG, "onReceive: manual resume : "+id);
            if(id!=0){
                new Thread(()->{
                    FileDownloads fileDownloads= downloadService.appDatabase.getFileDAO().getFileDownloads(id);
                    if(fileDownloads!=null){
                        downloadService.resumeDownload(fileDownloads);
                    }
                }).start();
            }
        } else if (intent.getAction() != null && intent.getAction().equals(DownloadService.PAUSE)) {
            // The flag is set even for id 0, so a job that starts later is paused by onAdded,
            // onProgress or startFirebaseDownloading.
            downloadService.fetchImpl.setToBePausedOnStart(true);
            int id=intent.getIntExtra("id",0);
            Log.d(TAG, "onReceive: manual pause : "+id);
            NotificationCompat.Builder builder=downloadService.notificationUtils.createManualPausedNotification(
                    downloadService.getString(R.string.download_pause),
                    downloadService.getQueuedCount(),
                    downloadService.currentBitmap,
                    downloadService.notificationUtils.getResumeAction(id));
            downloadService.notificationUtils.notifyNow(builder);
            if(id!=0){
                downloadService.fetchImpl.getFetch().pause(id);
                new Thread(()->{
                    FileDownloads fileDownloads= downloadService.appDatabase.getFileDAO().getFileDownloads(id);
                    if(fileDownloads!=null){
                        // A record that is already "downloaded" keeps its status.
                        if(fileDownloads.getStatus()!=null && fileDownloads.getStatus().equals("downloaded")){
                            return;
                        }
                        fileDownloads.setStatus("paused");
                        fileDownloads.setPauseReason("manual");
                        fileDownloads.update(downloadService);
                    }
                }).start();
            }
        } else if (intent.getAction() != null && intent.getAction().equals(DownloadService.DOWNLOAD)) {
            Log.d(TAG, "onReceive: paused with 0 jobId");
            // Records paused before any job existed carry no job id, so they are looked up by
            // resource instead.
            String resource=intent.getStringExtra("resource");
            if(resource==null){
                return;
            }
            new Thread(()-> {
                FileDownloads fileDownloads =
                        downloadService.appDatabase.getFileDAO().getFileDownloadsUsingResource(resource);
                if (
                        fileDownloads != null
                                && fileDownloads.getStatus() != null
                                && fileDownloads.getStatus().equals("paused")
                ) {
                    // The record is reset to "queued" with an empty reason;
                    // startFirebaseDownloading then checks restrictions again before enqueuing it.
                    fileDownloads.setPauseReason("");
                    fileDownloads.setStatus("queued");
                    fileDownloads.update(downloadService,downloadService.fetchImpl::callRefresh);
                    downloadService.notificationUtils.notifyNow(downloadService.notificationUtils.createInProgressNotification(downloadService.currentBitmap,downloadService.getRemainingCount(),0,downloadService.notificationUtils.getPauseAction(fileDownloads.getJobId())));
                    // The service's callbacks write onGoingDownload back: it must be this copy,
                    // which gets the new job id and uri.
                    if(fileDownloads.equals(downloadService.onGoingDownload)){
                        downloadService.onGoingDownload=fileDownloads;
                    }
                    downloadService.startFirebaseDownloading(fileDownloads);
                }
            }).start();
        }
    }

}
