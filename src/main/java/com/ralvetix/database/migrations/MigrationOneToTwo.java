/*
 * A Room migration from schema version 1 to version 2 that only creates tables. No statement
 * alters, copies or drops anything, and none declares a foreign key, so the order of the six
 * statements does not matter.
 */
package com.ralvetix.database.migrations;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

/**
 * Version 2 of the database holds the six tables of AppDatabase_Impl. Each one a version-1 file
 * lacks is created as version 2 declares it; tables already there are kept with their rows.
 */
public class MigrationOneToTwo extends Migration {

  /**
   * Room uses this migration only when a file at version 1 is opened for version 2.
   */
  public MigrationOneToTwo() {
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    // After migrate, Room checks every table against the schema it expects. A FileDownloads table
    // kept from version 1 must therefore already have exactly these columns, because IF NOT EXISTS
    // leaves its shape untouched.
    database.execSQL("CREATE TABLE IF NOT EXISTS `FileDownloads` (`failReason` TEXT, `resource` TEXT NOT NULL, `uri` TEXT, `fileName` TEXT, `status` TEXT, `downloadQueuedOn` TEXT, `downloadStartedOn` TEXT, `downloadedOn` TEXT, `authToken` TEXT, `path` TEXT, `pauseReason` TEXT, `thumbnail_url` TEXT, `stopDownload` INTEGER NOT NULL, `jobId` INTEGER NOT NULL, `fileType` TEXT, `skipNetworkCheck` INTEGER NOT NULL, `onlyOnWifi` INTEGER NOT NULL, PRIMARY KEY(`resource`))");
    // id is filled in by AUTOINCREMENT, so new settings rows get increasing ids that are never
    // reused.
    database.execSQL("CREATE TABLE IF NOT EXISTS `Settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roamingEnabled` INTEGER NOT NULL, `userSynced` INTEGER NOT NULL, `dataFetchedForSync` INTEGER NOT NULL, `userId` TEXT, `contactSync` INTEGER NOT NULL, `networkMode` TEXT, `uploadEnabled` INTEGER NOT NULL, `troubleshootEnabled` INTEGER NOT NULL, `folders` TEXT, `uploadStatusLastUpdatedOn` REAL NOT NULL, `lastUploadedFileDate` REAL NOT NULL, `allowLargeFilesOnWifiOnly` INTEGER NOT NULL)");
    // The 23 columns match the stored fields of FileUploads. Primitive fields become NOT NULL REAL
    // or INTEGER columns, and String fields become nullable TEXT, with resource as the key.
    database.execSQL("CREATE TABLE IF NOT EXISTS `FileUploads` (`resource` TEXT NOT NULL, `uri` TEXT, `fileName` TEXT, `status` TEXT, `lastModified` REAL NOT NULL, `height` REAL NOT NULL, `width` REAL NOT NULL, `orientedHeight` REAL NOT NULL, `orientedWidth` REAL NOT NULL, `fileType` TEXT, `size` REAL NOT NULL, `duration` REAL NOT NULL, `album` TEXT, `artist` TEXT, `genre` TEXT, `title` TEXT, `pauseReason` TEXT, `onlyOnWifi` INTEGER NOT NULL, `skipNetworkCheck` INTEGER NOT NULL, `spaceReserved` INTEGER NOT NULL, `MD5` TEXT, `path` TEXT, `metadata` TEXT, PRIMARY KEY(`resource`))");
    // Each row is keyed by bucketId, so there is at most one row per bucket.
    database.execSQL("CREATE TABLE IF NOT EXISTS `SyncedDirectories` (`bucketId` TEXT NOT NULL, `allContentRead` INTEGER NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`bucketId`))");
    // The 14 columns match ToSyncUploads, with hash as the key. resource is NOT NULL even though
    // it is not the key.
    database.execSQL("CREATE TABLE IF NOT EXISTS `ToSyncUploads` (`resource` TEXT NOT NULL, `name` TEXT, `type` TEXT, `size` REAL NOT NULL, `lastModified` REAL NOT NULL, `createdOn` TEXT, `hash` TEXT NOT NULL, `height` REAL NOT NULL, `width` REAL NOT NULL, `duration` REAL NOT NULL, `album` TEXT, `artist` TEXT, `genre` TEXT, `title` TEXT, PRIMARY KEY(`hash`))");
    // This is the widest table, keyed by _id. Its many INTEGER NOT NULL columns mean every row has
    // to supply a value for each of them.
    database.execSQL("CREATE TABLE IF NOT EXISTS `GalleryMetadata` (`_id` TEXT NOT NULL, `aggregateId` TEXT, `day` INTEGER NOT NULL, `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `ext` TEXT, `initialSize` INTEGER NOT NULL, `deviceId` TEXT, `fileUri` TEXT, `name` TEXT, `lower_name` TEXT, `type` TEXT, `collections` TEXT, `resource_url` TEXT, `resource_name` TEXT, `resource_width` INTEGER NOT NULL, `resource_height` INTEGER NOT NULL, `resource_md5Hash` TEXT, `resource_duration` INTEGER NOT NULL, `resource_size` INTEGER NOT NULL, `resource_rotation` INTEGER NOT NULL, `resource_lastModified` INTEGER NOT NULL, `thumbnail_uploaded` INTEGER NOT NULL, `thumbnail_url` TEXT, `thumbnail_width` INTEGER NOT NULL, `thumbnail_height` INTEGER NOT NULL, `thumbnailRequired` INTEGER NOT NULL, `converted_jpeg_url` TEXT, `converted_width` INTEGER NOT NULL, `converted_height` INTEGER NOT NULL, `converted_jpeg_uploaded` INTEGER NOT NULL, `converted_mp4_uploaded` INTEGER NOT NULL, `converted_mp4_url` TEXT, `converted_mp4_size` INTEGER NOT NULL, `converted_jpeg_size` INTEGER NOT NULL, `_updatedOn___seconds` INTEGER NOT NULL, `_updatedOn___nanoseconds` INTEGER NOT NULL, `uploadedOn___seconds` INTEGER NOT NULL, `uploadedOn___nanoseconds` INTEGER NOT NULL, `acceptedOn___seconds` INTEGER NOT NULL, `acceptedOn___nanoseconds` INTEGER NOT NULL, `postedOn___seconds` INTEGER NOT NULL, `postedOn___nanoseconds` INTEGER NOT NULL, `_createdOn___seconds` INTEGER NOT NULL, `_createdOn___nanoseconds` INTEGER NOT NULL, `_createdBy___id` TEXT, `_createdBy__name` TEXT, `_createdBy__firebaseUid` TEXT, `postedBy___id` TEXT, `postedBy__name` TEXT, `postedBy__firebaseUid` TEXT, `group___id` TEXT, `pictureOfDay` INTEGER NOT NULL, `spaceReserved` INTEGER NOT NULL, `gallery` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `accepted` INTEGER NOT NULL, `private` INTEGER NOT NULL, `empty` INTEGER NOT NULL, `exported` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
  }
}
