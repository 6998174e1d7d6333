/*
 * Reacts to the power-connected broadcast by restarting or resuming the download held in the
 * DownloadService's onGoingDownload. A download that was held back by a restriction before it got
 * a job is started again with isCharging true. A download that has a job id and was paused for the
 * "battery" reason is resumed on a new thread.
 */
package com.ralvetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvetix.database.FileDownloads;

class ChargingReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadService";
    final DownloadService downloadService;
    ChargingReceiver(DownloadService downloadService){
        this.downloadService=downloadService;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: battery plugged in isPausedDueToRestriction : "+ downloadService.isPausedDueToRestriction);
        // With no tracked download there is nothing to restart or resume.
        if(downloadService.onGoingDownload==null){
            return;
        }
        if(downloadService.isPausedDueToRestriction){
            Log.d(TAG, "onReceive: battery charging isPausedDueToRestriction ");
            // The flag is cleared before the restart, so startFirebaseDownloading can set it again
            // if it still finds a restriction.
            downloadService.isPausedDueToRestriction=false;
            downloadService.startFirebaseDownloading(downloadService.onGoingDownload,true);
            return;
        }
        FileDownloads fileDownloads=downloadService.onGoingDownload;
        new Thread(()->{
            // A job id of 0 means no Fetch request was enqueued for this record yet, because
            // startFirebaseDownloading stores the request id there. Only enqueued jobs can be
            // resumed here.
            if(fileDownloads.getJobId()!=0){
                if(fileDownloads.getStatus().equals("paused")&&fileDownloads.getPauseReason().equals("battery")){
                    downloadService.resumeDownload(fileDownloads,true);
                }
            }
        }).start();
    }
}
