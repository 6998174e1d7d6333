/*
 * Defines the concrete database for six tables, plus the bookkeeping table that stores the schema
 * identity hash. It builds the open helper, creates or drops the tables, checks a migrated schema
 * against the expected one, wipes all rows on demand, and hands out one lazily built DAO per table
 * group. createOpenHelper wraps a RoomOpenHelper delegate, whose createAllTables,
 * validateMigration, onCreate and onOpen hooks run as the database file is created, upgraded or
 * opened. onOpen stores the open database and starts invalidation tracking before user callbacks
 * run. The six table names appear in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables, and must be kept in step across all five.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Each DAO field below starts null and is set at most once by its getter. Because the fields are
 * volatile, a reference written under the lock is visible to other threads that read it on the
 * unlocked fast path.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Backing field for getFileDAO; once set, it holds the FileDownloadDAO_Impl bound to this
   * database instance.
   */
  private volatile FileDownloadDAO _fileDownloadDAO;

  private volatile FileUploadsDAO _fileUploadsDAO;

  private volatile SettingsDAO _settingsDAO;

  /**
   * Backing field for getRawQueryDao, filled the same way as the other DAO fields even though its
   * type lacks a DAO suffix.
   */
  private volatile RawQueries _rawQueries;

  private volatile SyncedDirectoriesDAO _syncedDirectoriesDAO;

  private volatile ToSyncUploadsDAO _toSyncUploadsDAO;

  /**
   * Last of the seven lazily created DAOs; each field has its own getter but all of them share
   * this object's monitor.
   */
  private volatile GalleryMetadataDao _galleryMetadataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 2. The two hash strings passed after it are the
    // expected identity hash and a legacy hash. The first must equal the value that
    // createAllTables writes into room_master_table, because RoomOpenHelper compares the stored
    // value with it when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs when the database file is first created; it builds every table from scratch and then
      // records the schema identity.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // FileDownloads is keyed by resource, so a second row with the same resource conflicts
        // with the first rather than adding a duplicate. Flag columns such as stopDownload and
        // onlyOnWifi are INTEGER NOT NULL, so the entity must always supply a value for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileDownloads` (`failReason` TEXT, `resource` TEXT NOT NULL, `uri` TEXT, `fileName` TEXT, `status` TEXT, `downloadQueuedOn` TEXT, `downloadStartedOn` TEXT, `downloadedOn` TEXT, `authToken` TEXT, `path` TEXT, `pauseReason` TEXT, `thumbnail_url` TEXT, `stopDownload` INTEGER NOT NULL, `jobId` INTEGER NOT NULL, `fileType` TEXT, `skipNetworkCheck` INTEGER NOT NULL, `onlyOnWifi` INTEGER NOT NULL, PRIMARY KEY(`resource`))");
        // Settings is the only table with an AUTOINCREMENT key, so the id is assigned by SQLite on
        // insert. The two date-like columns are stored as REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roamingEnabled` INTEGER NOT NULL, `userSynced` INTEGER NOT NULL, `dataFetchedForSync` INTEGER NOT NULL, `userId` TEXT, `contactSync` INTEGER NOT NULL, `networkMode` TEXT, `uploadEnabled` INTEGER NOT NULL, `troubleshootEnabled` INTEGER NOT NULL, `folders` TEXT, `uploadStatusLastUpdatedOn` REAL NOT NULL, `lastUploadedFileDate` REAL NOT NULL, `allowLargeFilesOnWifiOnly` INTEGER NOT NULL)");
        // FileUploads uses resource as its key, like FileDownloads, but no foreign key links the
        // two tables, so rows in one can exist without a match in the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileUploads` (`resource` TEXT NOT NULL, `uri` TEXT, `fileName` TEXT, `status` TEXT, `lastModified` REAL NOT NULL, `height` REAL NOT NULL, `width` REAL NOT NULL, `orientedHeight` REAL NOT NULL, `orientedWidth` REAL NOT NULL, `fileType` TEXT, `size` REAL NOT NULL, `duration` REAL NOT NULL, `album` TEXT, `artist` TEXT, `genre` TEXT, `title` TEXT, `pauseReason` TEXT, `onlyOnWifi` INTEGER NOT NULL, `skipNetworkCheck` INTEGER NOT NULL, `spaceReserved` INTEGER NOT NULL, `MD5` TEXT, `path` TEXT, `metadata` TEXT, PRIMARY KEY(`resource`))");
        // SyncedDirectories holds at most one row per bucketId, with a NOT NULL read flag and a
        // lastRead value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncedDirectories` (`bucketId` TEXT NOT NULL, `allContentRead` INTEGER NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`bucketId`))");
        // ToSyncUploads is keyed by hash, not by resource. For example, two rows with different
        // hashes may share a resource, while two rows with the same hash collide even if their
        // resources differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ToSyncUploads` (`resource` TEXT NOT NULL, `name` TEXT, `type` TEXT, `size` REAL NOT NULL, `lastModified` REAL NOT NULL, `createdOn` TEXT, `hash` TEXT NOT NULL, `height` REAL NOT NULL, `width` REAL NOT NULL, `duration` REAL NOT NULL, `album` TEXT, `artist` TEXT, `genre` TEXT, `title` TEXT, PRIMARY KEY(`hash`))");
        // GalleryMetadata has 62 columns keyed by _id. Nested values are stored as prefixed
        // columns (resource_, thumbnail_, converted_), and each timestamp is split into a
        // ___seconds and ___nanoseconds pair. Backticks let names such as private and empty be
        // used as column names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GalleryMetadata` (`_id` TEXT NOT NULL, `aggregateId` TEXT, `day` INTEGER NOT NULL, `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `ext` TEXT, `initialSize` INTEGER NOT NULL, `deviceId` TEXT, `fileUri` TEXT, `name` TEXT, `lower_name` TEXT, `type` TEXT, `collections` TEXT, `resource_url` TEXT, `resource_name` TEXT, `resource_width` INTEGER NOT NULL, `resource_height` INTEGER NOT NULL, `resource_md5Hash` TEXT, `resource_duration` INTEGER NOT NULL, `resource_size` INTEGER NOT NULL, `resource_rotation` INTEGER NOT NULL, `resource_lastModified` INTEGER NOT NULL, `thumbnail_uploaded` INTEGER NOT NULL, `thumbnail_url` TEXT, `thumbnail_width` INTEGER NOT NULL, `thumbnail_height` INTEGER NOT NULL, `thumbnailRequired` INTEGER NOT NULL, `converted_jpeg_url` TEXT, `converted_width` INTEGER NOT NULL, `converted_height` INTEGER NOT NULL, `converted_jpeg_uploaded` INTEGER NOT NULL, `converted_mp4_uploaded` INTEGER NOT NULL, `converted_mp4_url` TEXT, `converted_mp4_size` INTEGER NOT NULL, `converted_jpeg_size` INTEGER NOT NULL, `_updatedOn___seconds` INTEGER NOT NULL, `_updatedOn___nanoseconds` INTEGER NOT NULL, `uploadedOn___seconds` INTEGER NOT NULL, `uploadedOn___nanoseconds` INTEGER NOT NULL, `acceptedOn___seconds` INTEGER NOT NULL, `acceptedOn___nanoseconds` INTEGER NOT NULL, `postedOn___seconds` INTEGER NOT NULL, `postedOn___nanoseconds` INTEGER NOT NULL, `_createdOn___seconds` INTEGER NOT NULL, `_createdOn___nanoseconds` INTEGER NOT NULL, `_createdBy___id` TEXT, `_createdBy__name` TEXT, `_createdBy__firebaseUid` TEXT, `postedBy___id` TEXT, `postedBy__name` TEXT, `postedBy__firebaseUid` TEXT, `group___id` TEXT, `pictureOfDay` INTEGER NOT NULL, `spaceReserved` INTEGER NOT NULL, `gallery` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `accepted` INTEGER NOT NULL, `private` INTEGER NOT NULL, `empty` INTEGER NOT NULL, `exported` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // room_master_table is separate from the entity tables. It is not dropped by dropAllTables
        // and is not cleared by clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id combined with INSERT OR REPLACE keeps a single row, so re-running creation
        // overwrites the stored hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8fd598bd8ffa6477077d1e5ff0fcad82\")");
      }

      // RoomOpenHelper calls this when it rebuilds the database instead of migrating it, and then
      // calls createAllTables. Only the six entity tables are dropped here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `FileDownloads`");
        _db.execSQL("DROP TABLE IF EXISTS `Settings`");
        _db.execSQL("DROP TABLE IF EXISTS `FileUploads`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncedDirectories`");
        _db.execSQL("DROP TABLE IF EXISTS `ToSyncUploads`");
        _db.execSQL("DROP TABLE IF EXISTS `GalleryMetadata`");
      }

      // Runs after createAllTables on a newly created file, so user callbacks see the finished
      // tables. A null mCallbacks means no callbacks were registered, and nothing runs.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // The size is read once before the loop, so the loop iterates over the callbacks present
          // when it starts.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including after creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised, and both happen before user
        // callbacks. This order means a callback that queries or observes tables finds tracking
        // already in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have been applied. For each table it builds the expected TableInfo
      // and compares it with what TableInfo.read finds in the file. The first mismatch throws
      // IllegalStateException, which stops the open, so later tables are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity of 17 equals the number of columns added below. Each TableInfo.Column
        // takes a name, a type affinity, a NOT NULL flag and a primary key position.
        final HashMap<String, TableInfo.Column> _columnsFileDownloads = new HashMap<String, TableInfo.Column>(17);
        _columnsFileDownloads.put("failReason", new TableInfo.Column("failReason", "TEXT", false, 0));
        // A primary key position of 1 marks resource as the only key column; every column that is
        // not a key uses 0.
        _columnsFileDownloads.put("resource", new TableInfo.Column("resource", "TEXT", true, 1));
        _columnsFileDownloads.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsFileDownloads.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsFileDownloads.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFileDownloads.put("downloadQueuedOn", new TableInfo.Column("downloadQueuedOn", "TEXT", false, 0));
        _columnsFileDownloads.put("downloadStartedOn", new TableInfo.Column("downloadStartedOn", "TEXT", false, 0));
        _columnsFileDownloads.put("downloadedOn", new TableInfo.Column("downloadedOn", "TEXT", false, 0));
        _columnsFileDownloads.put("authToken", new TableInfo.Column("authToken", "TEXT", false, 0));
        _columnsFileDownloads.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsFileDownloads.put("pauseReason", new TableInfo.Column("pauseReason", "TEXT", false, 0));
        _columnsFileDownloads.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsFileDownloads.put("stopDownload", new TableInfo.Column("stopDownload", "INTEGER", true, 0));
        _columnsFileDownloads.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0));
        _columnsFileDownloads.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
        _columnsFileDownloads.put("skipNetworkCheck", new TableInfo.Column("skipNetworkCheck", "INTEGER", true, 0));
        _columnsFileDownloads.put("onlyOnWifi", new TableInfo.Column("onlyOnWifi", "INTEGER", true, 0));
        // Both sets are empty, so the table on disk must also have no foreign keys and no indices.
        // An index added by a migration would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileDownloads = new TableInfo("FileDownloads", _columnsFileDownloads, _foreignKeysFileDownloads, _indicesFileDownloads);
        final TableInfo _existingFileDownloads = TableInfo.read(_db, "FileDownloads");
        // Equality covers the table name, the columns, the foreign keys and the indices. Any
        // column missing, renamed, retyped or with a different nullability therefore triggers the
        // exception, which prints both the expected and the found descriptions.
        if (! _infoFileDownloads.equals(_existingFileDownloads)) {
          throw new IllegalStateException("Migration didn't properly handle FileDownloads(com.ralvetix.database.FileDownloads).\n"
                  + " Expected:\n" + _infoFileDownloads + "\n"
                  + " Found:\n" + _existingFileDownloads);
        }
        // Settings expects 13 columns, with id as the INTEGER NOT NULL key at position 1.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(13);
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSettings.put("roamingEnabled", new TableInfo.Column("roamingEnabled", "INTEGER", true, 0));
        _columnsSettings.put("userSynced", new TableInfo.Column("userSynced", "INTEGER", true, 0));
        _columnsSettings.put("dataFetchedForSync", new TableInfo.Column("dataFetchedForSync", "INTEGER", true, 0));
        _columnsSettings.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSettings.put("contactSync", new TableInfo.Column("contactSync", "INTEGER", true, 0));
        _columnsSettings.put("networkMode", new TableInfo.Column("networkMode", "TEXT", false, 0));
        _columnsSettings.put("uploadEnabled", new TableInfo.Column("uploadEnabled", "INTEGER", true, 0));
        _columnsSettings.put("troubleshootEnabled", new TableInfo.Column("troubleshootEnabled", "INTEGER", true, 0));
        _columnsSettings.put("folders", new TableInfo.Column("folders", "TEXT", false, 0));
        _columnsSettings.put("uploadStatusLastUpdatedOn", new TableInfo.Column("uploadStatusLastUpdatedOn", "REAL", true, 0));
        _columnsSettings.put("lastUploadedFileDate", new TableInfo.Column("lastUploadedFileDate", "REAL", true, 0));
        _columnsSettings.put("allowLargeFilesOnWifiOnly", new TableInfo.Column("allowLargeFilesOnWifiOnly", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("Settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "Settings");
        if (! _infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle Settings(com.ralvetix.database.Settings).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // FileUploads expects 23 columns; resource is its single key column, as in FileDownloads.
        final HashMap<String, TableInfo.Column> _columnsFileUploads = new HashMap<String, TableInfo.Column>(23);
        _columnsFileUploads.put("resource", new TableInfo.Column("resource", "TEXT", true, 1));
        _columnsFileUploads.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsFileUploads.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsFileUploads.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFileUploads.put("lastModified", new TableInfo.Column("lastModified", "REAL", true, 0));
        _columnsFileUploads.put("height", new TableInfo.Column("height", "REAL", true, 0));
        _columnsFileUploads.put("width", new TableInfo.Column("width", "REAL", true, 0));
        _columnsFileUploads.put("orientedHeight", new TableInfo.Column("orientedHeight", "REAL", true, 0));
        _columnsFileUploads.put("orientedWidth", new TableInfo.Column("orientedWidth", "REAL", true, 0));
        _columnsFileUploads.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
        _columnsFileUploads.put("size", new TableInfo.Column("size", "REAL", true, 0));
        _columnsFileUploads.put("duration", new TableInfo.Column("duration", "REAL", true, 0));
        _columnsFileUploads.put("album", new TableInfo.Column("album", "TEXT", false, 0));
        _columnsFileUploads.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsFileUploads.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsFileUploads.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFileUploads.put("pauseReason", new TableInfo.Column("pauseReason", "TEXT", false, 0));
        _columnsFileUploads.put("onlyOnWifi", new TableInfo.Column("onlyOnWifi", "INTEGER", true, 0));
        _columnsFileUploads.put("skipNetworkCheck", new TableInfo.Column("skipNetworkCheck", "INTEGER", true, 0));
        _columnsFileUploads.put("spaceReserved", new TableInfo.Column("spaceReserved", "INTEGER", true, 0));
        _columnsFileUploads.put("MD5", new TableInfo.Column("MD5", "TEXT", false, 0));
        _columnsFileUploads.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsFileUploads.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileUploads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileUploads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileUploads = new TableInfo("FileUploads", _columnsFileUploads, _foreignKeysFileUploads, _indicesFileUploads);
        final TableInfo _existingFileUploads = TableInfo.read(_db, "FileUploads");
        if (! _infoFileUploads.equals(_existingFileUploads)) {
          throw new IllegalStateException("Migration didn't properly handle FileUploads(com.ralvetix.database.FileUploads).\n"
                  + " Expected:\n" + _infoFileUploads + "\n"
                  + " Found:\n" + _existingFileUploads);
        }
        // SyncedDirectories is the smallest table, with three NOT NULL columns keyed by bucketId.
        final HashMap<String, TableInfo.Column> _columnsSyncedDirectories = new HashMap<String, TableInfo.Column>(3);
        _columnsSyncedDirectories.put("bucketId", new TableInfo.Column("bucketId", "TEXT", true, 1));
        _columnsSyncedDirectories.put("allContentRead", new TableInfo.Column("allContentRead", "INTEGER", true, 0));
        _columnsSyncedDirectories.put("lastRead", new TableInfo.Column("lastRead", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedDirectories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedDirectories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedDirectories = new TableInfo("SyncedDirectories", _columnsSyncedDirectories, _foreignKeysSyncedDirectories, _indicesSyncedDirectories);
        final TableInfo _existingSyncedDirectories = TableInfo.read(_db, "SyncedDirectories");
        if (! _infoSyncedDirectories.equals(_existingSyncedDirectories)) {
          throw new IllegalStateException("Migration didn't properly handle SyncedDirectories(com.ralvetix.database.SyncedDirectories).\n"
                  + " Expected:\n" + _infoSyncedDirectories + "\n"
                  + " Found:\n" + _existingSyncedDirectories);
        }
        // ToSyncUploads expects 14 columns.
        final HashMap<String, TableInfo.Column> _columnsToSyncUploads = new HashMap<String, TableInfo.Column>(14);
        // resource is NOT NULL here but has key position 0, because the key is hash, declared
        // further down at position 1.
        _columnsToSyncUploads.put("resource", new TableInfo.Column("resource", "TEXT", true, 0));
        _columnsToSyncUploads.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsToSyncUploads.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsToSyncUploads.put("size", new TableInfo.Column("size", "REAL", true, 0));
        _columnsToSyncUploads.put("lastModified", new TableInfo.Column("lastModified", "REAL", true, 0));
        _columnsToSyncUploads.put("createdOn", new TableInfo.Column("createdOn", "TEXT", false, 0));
        // hash must be both NOT NULL and the only key column to match the CREATE TABLE statement
        // for this table.
        _columnsToSyncUploads.put("hash", new TableInfo.Column("hash", "TEXT", true, 1));
        _columnsToSyncUploads.put("height", new TableInfo.Column("height", "REAL", true, 0));
        _columnsToSyncUploads.put("width", new TableInfo.Column("width", "REAL", true, 0));
        _columnsToSyncUploads.put("duration", new TableInfo.Column("duration", "REAL", true, 0));
        _columnsToSyncUploads.put("album", new TableInfo.Column("album", "TEXT", false, 0));
        _columnsToSyncUploads.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsToSyncUploads.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsToSyncUploads.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToSyncUploads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToSyncUploads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToSyncUploads = new TableInfo("ToSyncUploads", _columnsToSyncUploads, _foreignKeysToSyncUploads, _indicesToSyncUploads);
        final TableInfo _existingToSyncUploads = TableInfo.read(_db, "ToSyncUploads");
        if (! _infoToSyncUploads.equals(_existingToSyncUploads)) {
          throw new IllegalStateException("Migration didn't properly handle ToSyncUploads(com.ralvetix.database.ToSyncUploads).\n"
                  + " Expected:\n" + _infoToSyncUploads + "\n"
                  + " Found:\n" + _existingToSyncUploads);
        }
        // The capacity of 62 matches the GalleryMetadata column count, from _id through exported.
        final HashMap<String, TableInfo.Column> _columnsGalleryMetadata = new HashMap<String, TableInfo.Column>(62);
        _columnsGalleryMetadata.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsGalleryMetadata.put("aggregateId", new TableInfo.Column("aggregateId", "TEXT", false, 0));
        _columnsGalleryMetadata.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("month", new TableInfo.Column("month", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("ext", new TableInfo.Column("ext", "TEXT", false, 0));
        _columnsGalleryMetadata.put("initialSize", new TableInfo.Column("initialSize", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsGalleryMetadata.put("fileUri", new TableInfo.Column("fileUri", "TEXT", false, 0));
        _columnsGalleryMetadata.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGalleryMetadata.put("lower_name", new TableInfo.Column("lower_name", "TEXT", false, 0));
        _columnsGalleryMetadata.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsGalleryMetadata.put("collections", new TableInfo.Column("collections", "TEXT", false, 0));
        _columnsGalleryMetadata.put("resource_url", new TableInfo.Column("resource_url", "TEXT", false, 0));
        _columnsGalleryMetadata.put("resource_name", new TableInfo.Column("resource_name", "TEXT", false, 0));
        _columnsGalleryMetadata.put("resource_width", new TableInfo.Column("resource_width", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("resource_height", new TableInfo.Column("resource_height", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("resource_md5Hash", new TableInfo.Column("resource_md5Hash", "TEXT", false, 0));
        _columnsGalleryMetadata.put("resource_duration", new TableInfo.Column("resource_duration", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("resource_size", new TableInfo.Column("resource_size", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("resource_rotation", new TableInfo.Column("resource_rotation", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("resource_lastModified", new TableInfo.Column("resource_lastModified", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("thumbnail_uploaded", new TableInfo.Column("thumbnail_uploaded", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsGalleryMetadata.put("thumbnail_width", new TableInfo.Column("thumbnail_width", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("thumbnail_height", new TableInfo.Column("thumbnail_height", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("thumbnailRequired", new TableInfo.Column("thumbnailRequired", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_jpeg_url", new TableInfo.Column("converted_jpeg_url", "TEXT", false, 0));
        _columnsGalleryMetadata.put("converted_width", new TableInfo.Column("converted_width", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_height", new TableInfo.Column("converted_height", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_jpeg_uploaded", new TableInfo.Column("converted_jpeg_uploaded", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_mp4_uploaded", new TableInfo.Column("converted_mp4_uploaded", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_mp4_url", new TableInfo.Column("converted_mp4_url", "TEXT", false, 0));
        _columnsGalleryMetadata.put("converted_mp4_size", new TableInfo.Column("converted_mp4_size", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("converted_jpeg_size", new TableInfo.Column("converted_jpeg_size", "INTEGER", true, 0));
        // Both halves of each timestamp pair are INTEGER NOT NULL, so the entity must supply both,
        // even when the time is unset.
        _columnsGalleryMetadata.put("_updatedOn___seconds", new TableInfo.Column("_updatedOn___seconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("_updatedOn___nanoseconds", new TableInfo.Column("_updatedOn___nanoseconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("uploadedOn___seconds", new TableInfo.Column("uploadedOn___seconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("uploadedOn___nanoseconds", new TableInfo.Column("uploadedOn___nanoseconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("acceptedOn___seconds", new TableInfo.Column("acceptedOn___seconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("acceptedOn___nanoseconds", new TableInfo.Column("acceptedOn___nanoseconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("postedOn___seconds", new TableInfo.Column("postedOn___seconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("postedOn___nanoseconds", new TableInfo.Column("postedOn___nanoseconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("_createdOn___seconds", new TableInfo.Column("_createdOn___seconds", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("_createdOn___nanoseconds", new TableInfo.Column("_createdOn___nanoseconds", "INTEGER", true, 0));
        // The _createdBy, postedBy and group identity columns are nullable TEXT, unlike the
        // timestamp pairs above.
        _columnsGalleryMetadata.put("_createdBy___id", new TableInfo.Column("_createdBy___id", "TEXT", false, 0));
        _columnsGalleryMetadata.put("_createdBy__name", new TableInfo.Column("_createdBy__name", "TEXT", false, 0));
        _columnsGalleryMetadata.put("_createdBy__firebaseUid", new TableInfo.Column("_createdBy__firebaseUid", "TEXT", false, 0));
        _columnsGalleryMetadata.put("postedBy___id", new TableInfo.Column("postedBy___id", "TEXT", false, 0));
        _columnsGalleryMetadata.put("postedBy__name", new TableInfo.Column("postedBy__name", "TEXT", false, 0));
        _columnsGalleryMetadata.put("postedBy__firebaseUid", new TableInfo.Column("postedBy__firebaseUid", "TEXT", false, 0));
        _columnsGalleryMetadata.put("group___id", new TableInfo.Column("group___id", "TEXT", false, 0));
        _columnsGalleryMetadata.put("pictureOfDay", new TableInfo.Column("pictureOfDay", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("spaceReserved", new TableInfo.Column("spaceReserved", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("gallery", new TableInfo.Column("gallery", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("accepted", new TableInfo.Column("accepted", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("private", new TableInfo.Column("private", "INTEGER", true, 0));
        _columnsGalleryMetadata.put("empty", new TableInfo.Column("empty", "INTEGER", true, 0));
        // Last expected column; the CREATE TABLE statement and this map must list the same 62
        // names for the check to pass.
        _columnsGalleryMetadata.put("exported", new TableInfo.Column("exported", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGalleryMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGalleryMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGalleryMetadata = new TableInfo("GalleryMetadata", _columnsGalleryMetadata, _foreignKeysGalleryMetadata, _indicesGalleryMetadata);
        final TableInfo _existingGalleryMetadata = TableInfo.read(_db, "GalleryMetadata");
        if (! _infoGalleryMetadata.equals(_existingGalleryMetadata)) {
          throw new IllegalStateException("Migration didn't properly handle GalleryMetadata(com.ralvetix.database.GalleryMetadata).\n"
                  + " Expected:\n" + _infoGalleryMetadata + "\n"
                  + " Found:\n" + _existingGalleryMetadata);
        }
      }
    }, "8fd598bd8ffa6477077d1e5ff0fcad82", "221e059e3db1ecc120777c7341294940");
    // The SQLite configuration carries the context, the file name and the RoomOpenHelper callback,
    // which ties the schema hooks above to the actual open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper implementation comes from the factory held in the configuration, so whoever
    // builds the configuration chooses the helper class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The tracker watches these six names. A table created above but missing from this list would
   * not notify observers when its rows change.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "FileDownloads","Settings","FileUploads","SyncedDirectories","ToSyncUploads","GalleryMetadata");
  }

  /**
   * Deletes every row from the six entity tables in one transaction, then compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Rejects a call made on the main thread, unless the database builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction opens, so the cleanup in the finally
    // block can still use it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or, on an
      // exception, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FileDownloads`");
      _db.execSQL("DELETE FROM `Settings`");
      _db.execSQL("DELETE FROM `FileUploads`");
      _db.execSQL("DELETE FROM `SyncedDirectories`");
      _db.execSQL("DELETE FROM `ToSyncUploads`");
      _db.execSQL("DELETE FROM `GalleryMetadata`");
      // If any delete throws, this line is skipped, and endTransaction then rolls back all six
      // deletes.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded, so the checkpoint and VACUUM
      // are also attempted after a rollback.
      super.endTransaction();
      // A full checkpoint writes pending write-ahead log pages into the main file before VACUUM.
      // The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this method runs within an outer
      // transaction, the connection stays in a transaction after endTransaction, and the vacuum is
      // skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the shared FileDownloadDAO, creating it on first use with double-checked locking.
   * After the first call, callers read the volatile field and never take the lock.
   */
  @Override
  public FileDownloadDAO getFileDAO() {
    if (_fileDownloadDAO != null) {
      return _fileDownloadDAO;
    } else {
      // The second null check under the lock stops two threads that both saw null outside from
      // each creating an instance.
      synchronized(this) {
        if(_fileDownloadDAO == null) {
          // The DAO receives this database, so its queries run through the same open helper and
          // invalidation tracker.
          _fileDownloadDAO = new FileDownloadDAO_Impl(this);
        }
        return _fileDownloadDAO;
      }
    }
  }

  /**
   * Same lazy pattern for the uploads DAO: one instance per database object, created under this
   * object's monitor.
   */
  @Override
  public FileUploadsDAO getFileUploadDAO() {
    if (_fileUploadsDAO != null) {
      return _fileUploadsDAO;
    } else {
      synchronized(this) {
        if(_fileUploadsDAO == null) {
          _fileUploadsDAO = new FileUploadsDAO_Impl(this);
        }
        return _fileUploadsDAO;
      }
    }
  }

  /**
   * Settings DAO getter; because it locks on the same monitor as the other getters, first-time
   * creation of different DAOs is serialised.
   */
  @Override
  public SettingsDAO getSettingDAO() {
    if (_settingsDAO != null) {
      return _settingsDAO;
    } else {
      synchronized(this) {
        if(_settingsDAO == null) {
          _settingsDAO = new SettingsDAO_Impl(this);
        }
        return _settingsDAO;
      }
    }
  }

  /**
   * RawQueries_Impl is created and cached the same way as the other DAOs.
   */
  @Override
  public RawQueries getRawQueryDao() {
    if (_rawQueries != null) {
      return _rawQueries;
    } else {
      synchronized(this) {
        if(_rawQueries == null) {
          _rawQueries = new RawQueries_Impl(this);
        }
        return _rawQueries;
      }
    }
  }

  /**
   * Returns the one SyncedDirectoriesDAO for this database, built on first request.
   */
  @Override
  public SyncedDirectoriesDAO getSyncedDirectoriesDAO() {
    if (_syncedDirectoriesDAO != null) {
      return _syncedDirectoriesDAO;
    } else {
      synchronized(this) {
        if(_syncedDirectoriesDAO == null) {
          _syncedDirectoriesDAO = new SyncedDirectoriesDAO_Impl(this);
        }
        return _syncedDirectoriesDAO;
      }
    }
  }

  /**
   * Returns the one ToSyncUploadsDAO for this database, built on first request.
   */
  @Override
  public ToSyncUploadsDAO getToSyncUploadsDAO() {
    if (_toSyncUploadsDAO != null) {
      return _toSyncUploadsDAO;
    } else {
      synchronized(this) {
        if(_toSyncUploadsDAO == null) {
          _toSyncUploadsDAO = new ToSyncUploadsDAO_Impl(this);
        }
        return _toSyncUploadsDAO;
      }
    }
  }

  /**
   * Last DAO getter, using the same pattern: a volatile fast path, a locked re-check, then a
   * single construction bound to this database.
   */
  @Override
  public GalleryMetadataDao getGalleryMetadataDAO() {
    if (_galleryMetadataDao != null) {
      return _galleryMetadataDao;
    } else {
      synchronized(this) {
        if(_galleryMetadataDao == null) {
          _galleryMetadataDao = new GalleryMetadataDao_Impl(this);
        }
        return _galleryMetadataDao;
      }
    }
  }
}
