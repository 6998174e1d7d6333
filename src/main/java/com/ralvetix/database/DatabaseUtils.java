/*
 * Runs caller-supplied SQL through the Room DAOs and returns the results as React Native bridge
 * arrays. A caller gets an instance with with(), which takes every DAO from the shared database
 * singleton, then calls an execute method with a SQL string and its bind arguments. Each execute
 * method runs the query on the calling thread and turns the rows into an array of maps through the
 * matching entity's converter. It passes that array to the callback before returning. If the query
 * throws, the exception propagates and the callback is not invoked.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SimpleSQLiteQuery;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class DatabaseUtils {
  private static final String TAG = "DatabaseUtils";
  private FileDownloadDAO fileDownloadDAO;
  private FileUploadsDAO fileUploadsDAO;
  private SettingsDAO settingsDAO;
  private RawQueries rawQueries;
  private SyncedDirectoriesDAO syncedDirectoriesDAO;
  private ToSyncUploadsDAO toSyncUploadsDAO;
  private GalleryMetadataDao galleryMetadataDAO;

  /**
   * Only the DAO handles are kept, and they all come from the one database instance, so separate
   * wrappers read and write the same data.
   */
  private DatabaseUtils(Context context) {
    AppDatabase appDatabase = AppDatabase.getAppDatabase(context);
    this.fileDownloadDAO = appDatabase.getFileDAO();
    this.fileUploadsDAO = appDatabase.getFileUploadDAO();
    this.settingsDAO = appDatabase.getSettingDAO();
    this.rawQueries = appDatabase.getRawQueryDao();
    this.syncedDirectoriesDAO = appDatabase.getSyncedDirectoriesDAO();
    this.toSyncUploadsDAO = appDatabase.getToSyncUploadsDAO();
    this.galleryMetadataDAO = appDatabase.getGalleryMetadataDAO();
  }

  /**
   * Returns a new wrapper on each call, but the database behind it is the singleton, built only on
   * the first call.
   */
  public static DatabaseUtils with(Context context) {
    return new DatabaseUtils(context);
  }

  /**
   * The prepare helpers share one shape: they walk the list in order and push one map per row. The
   * output array keeps the query's row order, and an empty result gives an empty array.
   */
  private WritableArray prepareFileUploadList(List<FileUploads> fileUploads) {
    WritableArray result = Arguments.createArray();
    for (FileUploads upload : fileUploads) {
      result.pushMap(FileUploads.convertToMap(upload));
    }
    return result;
  }

  private WritableArray prepareSettingList(List<Settings> settings) {
    WritableArray result = Arguments.createArray();
    for (Settings setting : settings) {
      result.pushMap(Settings.toMap(setting));
    }
    return result;
  }

  private WritableArray prepareToSyncUploadList(List<ToSyncUploads> uploads) {
    WritableArray result = Arguments.createArray();
    for (ToSyncUploads upload : uploads) {
      result.pushMap(ToSyncUploads.convertToMap(upload));
    }
    return result;
  }

  private WritableArray prepareGalleryMetadataList(List<GalleryMetadata> galleryMetadataList) {
    WritableArray result = Arguments.createArray();
    for (GalleryMetadata metadata : galleryMetadataList) {
      result.pushMap(GalleryMetadata.convertToMap(metadata));
    }
    return result;
  }

  private WritableArray prepareSyncedDircList(List<SyncedDirectories> directories) {
    WritableArray result = Arguments.createArray();
    for (SyncedDirectories directory : directories) {
      result.pushMap(SyncedDirectories.convertToMap(directory));
    }
    return result;
  }

  private WritableArray prepareFileDownloadList(List<FileDownloads> fileDownloads) {
    WritableArray result = Arguments.createArray();
    for (FileDownloads download : fileDownloads) {
      result.pushMap(FileDownloads.convertToMap(download));
    }
    return result;
  }

  /**
   * For statements that return no rows. When the statement runs without throwing, the callback
   * receives the fixed text Done, and nothing the statement itself produced is reported.
   */
  public void executeQuery(String query, Object[] parameters, OnQueryCompleted<String> onResult) {
    Log.d(TAG, "executeQuery: " + query);
    rawQueries.execRawQuery(new SimpleSQLiteQuery(query, parameters));
    onResult.result("Done");
  }

  /**
   * The query must select FileUploads columns, because Room maps each result row onto that entity;
   * the other typed select methods below follow the same rule for their own entity.
   */
  public void executeFileUploadSelectQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    onResult.result(prepareFileUploadList(fileUploadsDAO.execFileUploadQuery(new SimpleSQLiteQuery(query, parameters))));
  }
  public void executeFileDownloadSelectQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    List<FileDownloads> fileDownloads = fileDownloadDAO.execFileDownloadQuery(new SimpleSQLiteQuery(query, parameters));
    // Logs the query and the rows through FileDownloads.toString.
    Log.d(TAG, "query: "+query+":   "+fileDownloads);
    onResult.result(prepareFileDownloadList(fileDownloads));
  }

  public void executeSettingsSelectQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    onResult.result(prepareSettingList(settingsDAO.execSettingQuery(new SimpleSQLiteQuery(query, parameters))));
  }

  public void executeSyncedDirRawQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    onResult.result(prepareSyncedDircList(syncedDirectoriesDAO.execSyncDirectoriesRawQuery(new SimpleSQLiteQuery(query, parameters))));
  }

  public void executeToSyncUploadsRawQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    onResult.result(prepareToSyncUploadList(toSyncUploadsDAO.execToSyncUploadsRawQuery(new SimpleSQLiteQuery(query, parameters))));
  }

  public void executeGalleryMetadataSelectQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    onResult.result(prepareGalleryMetadataList(galleryMetadataDAO.execGalleryQuery(new SimpleSQLiteQuery(query, parameters))));
  }

  /**
   * Reports a single integer in the same array-of-maps shape a row query would give, under the key
   * count(*) that a SELECT count(*) column would carry. For example, a count of 3 is delivered as
   * [{count(*): 3}].
   */
  public void executeCountQuery(String query, Object[] parameters, OnQueryCompleted<WritableArray> onResult) {
    int count = rawQueries.executeRawCountQuerey(new SimpleSQLiteQuery(query, parameters));
    WritableArray result = Arguments.createArray();
    WritableMap res = Arguments.createMap();
    res.putInt("count(*)", count);
    result.pushMap(res);
    onResult.result(result);
  }
}
