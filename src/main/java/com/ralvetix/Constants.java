/*
 * Shared string keys for the app: notification channel and broadcast action identifiers,
 * file-observer event names, transfer status values, table names taken from the database classes,
 * and standalone keys such as battery, roaming, network and storage. As interface members every
 * field is implicitly public static final, and nothing here has behaviour.
 */
package com.ralvetix;

import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;
import com.ralvetix.database.GalleryMetadata;
import com.ralvetix.database.Settings;
import com.ralvetix.database.SyncedDirectories;
import com.ralvetix.database.ToSyncUploads;

public interface Constants {
  /**
   * Each ID is the string form of the Package object plus a suffix, so it changes if the package
   * is renamed.
   */
  String TRANSFER_CHANNEL_ID = Constants.class.getPackage() + ".Transfer";
  String SYNC_CHANNEL_ID = Constants.class.getPackage() + ".Sync";
  String ACTION_APP_SETTING_CHANGED = Constants.class.getPackage() + ".APP-SETTING-CHANGED";
  interface FileObserverEventTypes
  {
    String CREATED = "created";
    String DELETED = "deleted";
    String MODIFIED = "modified";
    String MOVED_FROM = "movedFrom";
    String MOVED_TO = "movedTo";
  }

  interface Status {
    String UPLOADING = "uploading";
    String DOWNLOADING = "downloading";
    String FAILED = "failed";
    String SUCCESS = "success";
    String QUEUED = "queued";
    String PAUSED = "paused";
    String PREPARING = "preparing";
    String DOWNLOADED = "downloaded";
  }

  interface Tables {
    /**
     * Table names follow the database classes' simple names, so renaming one of those classes
     * renames its table key.
     */
    String FILE_DOWNLOADS = FileDownloads.class.getSimpleName();
    String GALLERY_METADATA = GalleryMetadata.class.getSimpleName();
    String FILE_UPLOADS = FileUploads.class.getSimpleName();
    String SETTINGs = Settings.class.getSimpleName();
    String TO_SYNC_UPLOADS = ToSyncUploads.class.getSimpleName();
    String SYNC_DIRECTORIES = SyncedDirectories.class.getSimpleName();
  }

  String BATTERY = "battery";
  String ROAMING = "roaming";
  String CONNECTION = "network";
  String UNKNOWN = "unknown";
  String NOT_CONNECTED = "notConnected";

  String OUT_OF_STORAGE = "outOfStorage";
  String MANUAL = "manual";
}
