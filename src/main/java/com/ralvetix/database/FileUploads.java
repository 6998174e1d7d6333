/*
 * A Room entity holds the state of one upload and moves it between the database, the upload API
 * and JavaScript. A row comes from one of three places: the upload constructor,
 * ToSyncUploads.convertToFileUploads, or Room, which uses the no-argument constructor and the
 * setters. getJSON and getJSONWithDeviceId turn a row into API request data, and convertToMap
 * turns it into a bridge map. insert, update and delete reach the table through AppDatabase's DAO,
 * some on the calling thread and some on new threads. The @Ignore fields are not stored, so after
 * each load they must be set again.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.storage.StorageMetadata;
import com.ralvetix.Helpers.OnAsyncTaskComplete;
import com.ralvetix.Helpers.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued, running or finished upload per resource, the primary key. The upload API gives a row
 * its storage path and custom metadata; the file itself is read from uri.
 */
@Entity
public class FileUploads {
  private static final String TAG = "FileUploads";

  @NonNull
  @PrimaryKey
  private String resource;
  private String uri;
  private String fileName;
  private String status;
  private double lastModified;
  private float height;
  private float width;
  private float orientedHeight;
  private float orientedWidth;
  private String fileType;
  private double size;
  private double duration;
  private String album;
  private String artist;
  private String genre;
  private String title;
  private String pauseReason;
  /**
   * The three flags are stored as 0 or 1 in INTEGER NOT NULL columns, so they are never null; the
   * boolean helpers below read them.
   */
  private int onlyOnWifi;
  private int skipNetworkCheck;
  private int spaceReserved;
  private String MD5;
  private String path;
  /**
   * This holds the text of a JSON object. getJSON nests it as customMetadata, and
   * getMetadataAsStorageMetadata turns it into custom storage metadata.
   */
  private String metadata;
  /**
   * The fields below are not columns, so a row loaded back from the database has them unset.
   */
  @Ignore
  private String authToken;
  /**
   * Whether the last failure of this upload came from the network.
   */
  @Ignore
  private boolean byException;
  @Ignore
  private String bucketId;
  @Ignore
  private long dateAdded;

  /**
   * Room builds loaded rows through this constructor; resource stays null until setResource runs.
   */
  public FileUploads() {

  }

  /**
   * An upload handed in by the upload module. The row's resource is the aggregateId of sqliteProps.
   */
  @Ignore
  public FileUploads(String uri, String path, String authToken, String metadata, String sqliteProps) {
    this.uri = uri;
    this.path = path;
    this.authToken = authToken;
    this.metadata = metadata;
    try {
      // For example, sqliteProps {"aggregateId":"a1"} makes the resource "a1". If the key is
      // missing or the JSON is malformed, the error is only logged, and the four fields set above
      // keep their values.
      this.resource = new JSONObject(sqliteProps).getString("aggregateId");
    } catch (JSONException e) {
      Log.d(TAG, "FileUploads: no aggregateId in " + sqliteProps);
    }
  }

  @NonNull
  public String getResource() {
    return resource;
  }

  public void setResource(@NonNull String resource) {
    this.resource = resource;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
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

  public double getLastModified() {
    return lastModified;
  }

  public void setLastModified(double lastModified) {
    this.lastModified = lastModified;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getOrientedHeight() {
    return orientedHeight;
  }

  public void setOrientedHeight(float orientedHeight) {
    this.orientedHeight = orientedHeight;
  }

  public float getOrientedWidth() {
    return orientedWidth;
  }

  public void setOrientedWidth(float orientedWidth) {
    this.orientedWidth = orientedWidth;
  }

  public String getFileType() {
    return fileType;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  public double getSize() {
    return size;
  }

  public void setSize(double size) {
    this.size = size;
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  public String getAlbum() {
    return album;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getGenre() {
    return genre;
  }

  public void setGenre(String genre) {
    this.genre = genre;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPauseReason() {
    return pauseReason;
  }

  public void setPauseReason(String pauseReason) {
    this.pauseReason = pauseReason;
  }

  public int getOnlyOnWifi() {
    return onlyOnWifi;
  }

  public void setOnlyOnWifi(int onlyOnWifi) {
    this.onlyOnWifi = onlyOnWifi;
  }

  public int getSkipNetworkCheck() {
    return skipNetworkCheck;
  }

  public void setSkipNetworkCheck(int skipNetworkCheck) {
    this.skipNetworkCheck = skipNetworkCheck;
  }

  public int getSpaceReserved() {
    return spaceReserved;
  }

  public void setSpaceReserved(int spaceReserved) {
    this.spaceReserved = spaceReserved;
  }

  public String getMD5() {
    return MD5;
  }

  public void setMD5(String MD5) {
    this.MD5 = MD5;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getMetadata() {
    return metadata;
  }

  public void setMetadata(String metadata) {
    this.metadata = metadata;
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public boolean isByException() {
    return byException;
  }

  public void setByException(boolean byException) {
    this.byException = byException;
  }

  public String getBucketId() {
    return bucketId;
  }

  public void setBucketId(String bucketId) {
    this.bucketId = bucketId;
  }

  public long getDateAdded() {
    return dateAdded;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  /**
   * Flags are stored as ints; exactly 1 means on.
   */
  @Ignore
  public boolean isOnlyOnWifi() {
    return onlyOnWifi == 1;
  }

  @Ignore
  public boolean isForceUpload() {
    // This reads skipNetworkCheck, so a stored 2 counts as false, just like 0.
    return skipNetworkCheck == 1;
  }

  @Ignore
  public boolean isSpaceReserved() {
    return spaceReserved == 1;
  }

  @Ignore
  public Uri getUriAsUri() {
    return Uri.parse(uri);
  }

  @Ignore
  public void setMetadataAsString(String metadata) {
    this.metadata = metadata;
  }

  /**
   * The metadata JSON object as custom metadata; null when there is none or it does not parse.
   */
  @Ignore
  public StorageMetadata getMetadataAsStorageMetadata() {
    // An empty string still gets past this check, but it fails to parse below and also gives null.
    if (metadata == null) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(metadata);
      StorageMetadata.Builder builder = new StorageMetadata.Builder();
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // getString turns values that are not strings into text, so {"n":5} becomes the custom
        // entry n="5".
        builder.setCustomMetadata(key, json.getString(key));
      }
      return builder.build();
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * True once the upload API has given this row its path and metadata.
   */
  @Ignore
  public boolean isReadyToUpload() {
    // Both values must be non-null and non-empty. For example, a path of "a/b" with an empty
    // metadata string gives false.
    return Utils.isNotNull(path) && !path.isEmpty() && Utils.isNotNull(metadata) && !metadata.isEmpty();
  }

  /**
   * The row as the data of an upload API request.
   */
  @Ignore
  public JSONObject getJSON() {
    // status, uri, pauseReason and the fields that are not stored are not sent. org.json drops a
    // key whose value is a null string, so a missing album, for example, leaves no "album" key.
    JSONObject json = new JSONObject();
    try {
      json.put("resource", resource);
      json.put("fileName", fileName);
      json.put("lastModified", lastModified);
      json.put("height", height);
      json.put("width", width);
      json.put("orientedHeight", orientedHeight);
      json.put("orientedWidth", orientedWidth);
      json.put("fileType", fileType);
      json.put("size", size);
      json.put("duration", duration);
      json.put("album", album);
      json.put("artist", artist);
      json.put("genre", genre);
      json.put("title", title);
      json.put("onlyOnWifi", onlyOnWifi);
      json.put("skipNetworkCheck", skipNetworkCheck);
      json.put("spaceReserved", spaceReserved);
      json.put("MD5", MD5);
      json.put("path", path);
      // customMetadata is put last, so when metadata does not parse, every other field is already
      // in the object and only this key is left out.
      if (metadata != null) {
        json.put("customMetadata", new JSONObject(metadata));
      }
    } catch (JSONException e) {
      Log.d(TAG, "getJSON: " + e);
    }
    return json;
  }

  /**
   * getJSON with the id of the device the file is on.
   */
  @Ignore
  public JSONObject getJSONWithDeviceId(Context context) {
    // Each call builds a new object from getJSON and then adds deviceId, so the object getJSON
    // returns is never changed.
    JSONObject json = getJSON();
    try {
      json.put("deviceId", Utils.getDeviceUniqueId(context));
    } catch (JSONException e) {
      Log.d(TAG, "getJSONWithDeviceId: " + e);
    }
    return json;
  }

  /**
   * Writes synchronously on the calling thread. A row whose resource already exists is kept.
   */
  @Ignore
  public synchronized FileUploads insert(Context coreContext) {
    // The DAO call blocks until the write is done. Call it from a background thread unless the
    // database is set up to allow queries on the main thread.
    AppDatabase.getAppDatabase(coreContext).getFileUploadDAO().insertFileUploads(this);
    return this;
  }

  /**
   * Writes synchronously on the calling thread. If the row is missing, nothing is updated.
   */
  @Ignore
  public synchronized FileUploads update(Context coreContext) {
    // The insert and both updates lock this instance, so calls on the same object do not overlap
    // while they write on the calling thread.
    AppDatabase.getAppDatabase(coreContext).getFileUploadDAO().updateFileUploads(this);
    return this;
  }

  /**
   * The completion runs on the background thread after the update.
   */
  @Ignore
  public synchronized FileUploads update(Context coreContext, OnAsyncTaskComplete completion) {
    // In this overload the lock is held only while the thread starts, so the write runs outside
    // it. Two async updates can finish in either order.
    new Thread(() -> {
      AppDatabase.getAppDatabase(coreContext).getFileUploadDAO().updateFileUploads(FileUploads.this);
      // This callback is the Helpers interface, which takes no result flag, unlike the
      // OnAsyncTaskComplete in jobs. It runs on the background thread whether or not a row
      // matched.
      completion.onTaskComplete();
    }).start();
    return this;
  }

  /**
   * The delete runs on a new thread, so the row may still exist when this returns.
   */
  @Ignore
  public FileUploads delete(Context coreContext) {
    // There is no callback and no lock, so a caller cannot tell when the row is gone.
    new Thread(() -> {
      AppDatabase.getAppDatabase(coreContext).getFileUploadDAO().delete(FileUploads.this);
    }).start();
    return this;
  }

  /**
   * A null upload gives an empty map.
   */
  @Ignore
  public static WritableMap convertToMap(FileUploads fileUpload) {
    // Float fields are widened to doubles, and the flags stay as 0 or 1 ints, not booleans.
    // metadata is passed on as the raw string, not as the nested object that getJSON builds. The
    // fields that are not stored are left out.
    WritableMap map = Arguments.createMap();
    if (fileUpload != null) {
      map.putString("resource", fileUpload.getResource());
      map.putString("uri", fileUpload.getUri());
      map.putString("fileName", fileUpload.getFileName());
      map.putString("status", fileUpload.getStatus());
      map.putDouble("lastModified", fileUpload.getLastModified());
      map.putDouble("height", fileUpload.getHeight());
      map.putDouble("width", fileUpload.getWidth());
      map.putDouble("orientedHeight", fileUpload.getOrientedHeight());
      map.putDouble("orientedWidth", fileUpload.getOrientedWidth());
      map.putString("fileType", fileUpload.getFileType());
      map.putDouble("size", fileUpload.getSize());
      map.putDouble("duration", fileUpload.getDuration());
      map.putString("album", fileUpload.getAlbum());
      map.putString("artist", fileUpload.getArtist());
      map.putString("genre", fileUpload.getGenre());
      map.putString("title", fileUpload.getTitle());
      map.putString("pauseReason", fileUpload.getPauseReason());
      map.putInt("onlyOnWifi", fileUpload.getOnlyOnWifi());
      map.putInt("skipNetworkCheck", fileUpload.getSkipNetworkCheck());
      map.putInt("spaceReserved", fileUpload.getSpaceReserved());
      map.putString("MD5", fileUpload.getMD5());
      map.putString("path", fileUpload.getPath());
      map.putString("metadata", fileUpload.getMetadata());
    }
    return map;
  }
}
