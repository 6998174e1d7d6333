/*
 * Room entity for one download; its resource string is the primary key and the only field equals
 * and hashCode use. Besides getters and setters, it carries int flags read as booleans where 1
 * means true and a metadata string that is not stored as a column. It also converts itself to a
 * React Native map. Its write-back helpers go through the shared database's FileDownloadDAO, some
 * on the caller's thread and some on a new thread. The DAO queries name columns, so those columns
 * must stay among the persisted fields here.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ralvetix.Helpers.OnAsyncTaskComplete;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class FileDownloads {
  @NonNull
  @PrimaryKey
  private  String resource;
  private  String uri;
  private  String fileName;
  private  String status;
  private  String fileType;
  private  String authToken;
  private  String path;
  public  String failReason;
  private  String pauseReason;
  private  String thumbnail_url;
  private  int stopDownload;
  /**
   * Exactly 1 makes isForcedDownload true; any other value, including the default 0, makes it
   * false.
   */
  private int skipNetworkCheck;
  /**
   * isOnlyOnWifi is true only when this is exactly 1; it starts at 0 for objects built by either
   * constructor.
   */
  private int onlyOnWifi = 0;
  private String downloadQueuedOn;
  private String downloadStartedOn;
  private String downloadedOn;
  @Ignore
  private String metadata;
  /**
   * Stays 0 until set; the DAO's resumability query treats 0 as no job, and setJobId writes it to
   * the table.
   */
  private int jobId;
  /**
   * Room builds rows read from the table with this constructor, since the other one is ignored.
   */
  public FileDownloads() {

  }

  /**
   * Ignored by Room; status, uri and jobId stay null or 0 until set separately.
   */
  @Ignore
  public FileDownloads(String resource, String path, String authToken, String fileName, String fileType) {
    this.resource = resource;
    this.path = path;
    this.authToken = authToken;
    this.fileName = fileName;
    this.fileType = fileType;
  }

  public String getDownloadQueuedOn() {
    return downloadQueuedOn;
  }

  public void setDownloadQueuedOn(String downloadQueuedOn) {
    this.downloadQueuedOn = downloadQueuedOn;
  }

  public String getDownloadStartedOn() {
    return downloadStartedOn;
  }

  public void setDownloadStartedOn(String downloadStartedOn) {
    this.downloadStartedOn = downloadStartedOn;
  }

  public String getDownloadedOn() {
    return downloadedOn;
  }

  public void setDownloadedOn(String downloadedOn) {
    this.downloadedOn = downloadedOn;
  }

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }

  @Ignore
  public boolean isForcedDownload() {
    return skipNetworkCheck == 1;
  }


  public int getSkipNetworkCheck() {
    return skipNetworkCheck;
  }

  public void setSkipNetworkCheck(int skipNetworkCheck) {
    this.skipNetworkCheck = skipNetworkCheck;
  }

  @Ignore
  public boolean isOnlyOnWifi() {
    return onlyOnWifi == 1;
  }

  @NonNull
  public int getOnlyOnWifi() {
    return onlyOnWifi;
  }

  public void setOnlyOnWifi(@NonNull int onlyOnWifi) {
    this.onlyOnWifi = onlyOnWifi;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  @Ignore
  public Uri getUriAsUri() {
    // Parses the stored string on each call rather than caching the result.
    return Uri.parse(uri);
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Ignore
  public String getMetadataAsString() {
    return metadata;
  }

  @Ignore
  public void setMetadataAsString(String metadata) {
    this.metadata = metadata;
  }

  /**
   * Returns null when there is no stored text, as on a row loaded from the database, or when it
   * does not parse as JSON.
   */
  @Ignore
  public JSONObject getMetadataAsJSONObject() {
    if (metadata == null) return null;
    try {
      return new JSONObject(metadata);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  @Ignore
  @SuppressWarnings("EqualsReplaceableByObjectsCall")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FileDownloads that = (FileDownloads) o;
    return this.resource.equals(that.resource);
  }

  public String getFileType() {
    return fileType;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  public int getJobId() {
    return jobId;
  }

  public void setJobId(int jobId) {
    this.jobId = jobId;
  }

  public String getPauseReason() {
    return pauseReason;
  }

  public void setPauseReason(String pauseReason) {
    this.pauseReason = pauseReason;
  }

  public String getFailReason() {
    return failReason;
  }

  public void setFailReason(String failReason) {
    this.failReason = failReason;
  }

  public String getThumbnail_url() {
    return thumbnail_url;
  }

  public void setThumbnail_url(String thumbnail_url) {
    this.thumbnail_url = thumbnail_url;
  }

  public int getStopDownload() {
    return stopDownload;
  }

  public void setStopDownload(int stopDownload) {
    this.stopDownload = stopDownload;
  }

  @Override
  @Ignore
  public int hashCode() {
    // Hashes only resource, matching equals. Below KitKat every object hashes to 0, which still
    // agrees with equals but puts all of them in one bucket.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        return Objects.hash(resource);
    } else {
        return 0;
    }
  }

  @Ignore
  public boolean isResumable(Context context) {
    // Asks the database instead of reading this object's fields, so the answer reflects the stored
    // row for this resource even if this copy's status changed in memory.
    return AppDatabase.getAppDatabase(context).getFileDAO().isResumable(this.resource) > 0;
  }

  @Ignore
  public boolean isNotValid() {
    // The same three-null condition that FileDownloadDAO.performCleanUpOfInvalidData deletes on.
    return this.fileType == null || this.fileName == null || this.path == null ;
  }

  @Ignore
  public static WritableMap convertToMap(FileDownloads fileDownload) {
    WritableMap map = Arguments.createMap();
    if (fileDownload != null) {
      map.putString("resource", fileDownload.getResource());
      map.putString("uri", fileDownload.getUri());
      map.putString("fileName", fileDownload.getFileName());
      map.putString("fileType", fileDownload.getFileType());
      map.putString("status", fileDownload.getStatus());
      map.putString("pauseReason", fileDownload.getPauseReason());
      map.putString("thumbnail_url", fileDownload.getThumbnail_url());
      map.putString("failReason", fileDownload.getFailReason());
      map.putString("downloadQueuedOn", fileDownload.getDownloadQueuedOn());
      map.putString("downloadStartedOn", fileDownload.getDownloadStartedOn());
      map.putString("downloadedOn", fileDownload.getDownloadedOn());
      map.putString("authToken", fileDownload.getAuthToken());
      map.putString("path", fileDownload.getPath());
      map.putInt("stopDownload", fileDownload.getStopDownload());
      map.putInt("skipNetworkCheck", fileDownload.getSkipNetworkCheck());
      map.putInt("onlyOnWifi", fileDownload.getOnlyOnWifi());
      map.putDouble("jobId", fileDownload.getJobId());
    }
    return map;
  }


  @Ignore
  public FileDownloads delete(Context coreContext) {
    // The delete runs on a new thread and the method returns at once, so the row may still exist
    // when the caller continues, and no completion is signalled.
    new Thread(() -> {
      AppDatabase.getAppDatabase(coreContext).getFileDAO().deleteFileDownload(FileDownloads.this);
    }).start();
    return this;
  }

  @Ignore
  public synchronized FileDownloads update(Context coreContext) {
    // Writes on the calling thread, which the database allows even on the main thread;
    // synchronized makes concurrent update calls on one object run one at a time.
    AppDatabase.getAppDatabase(coreContext).getFileDAO().updateFileDownload(this);
    return this;
  }

  @Ignore
  public synchronized FileDownloads update(Context coreContext, OnAsyncTaskComplete completion) {
    // synchronized covers only starting the thread. The write and the completion callback run
    // later on the new thread, so the callback does not run on the caller's thread.
    new Thread(() -> {
      AppDatabase.getAppDatabase(coreContext).getFileDAO().updateFileDownload(FileDownloads.this);
      completion.onTaskComplete();
    }).start();
    return this;
  }

  @Override
  @Ignore
  @NonNull
  public String toString() {
    // the auth token is masked, since this text ends up in logs
    return "FileDownloads{" +
            "resource='" + resource + '\'' +
            ", uri='" + uri + '\'' +
            ", fileName='" + fileName + '\'' +
            ", status='" + status + '\'' +
            ", downloadQueuedOn='" + downloadQueuedOn + '\'' +
            ", downloadStartedOn='" + downloadStartedOn + '\'' +
            ", downloadedOn='" + downloadedOn + '\'' +
            ", authToken='" + (authToken == null ? null : "****") + '\'' +
            ", path='" + path + '\'' +
            ", failReason='" + failReason + '\'' +
            ", pauseReason='" + pauseReason + '\'' +
            ", thumbnail_url='" + thumbnail_url + '\'' +
            ", stopDownload=" + stopDownload +
            ", metadata='" + metadata + '\'' +
            ", jobId=" + jobId +
            ", fileType='" + fileType + '\'' +
            '}';
  }

}
