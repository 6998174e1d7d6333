/*
 * Defines the Room database over six entity tables at schema version 2 and hands out one shared
 * instance of it, built on first request. Room implements every DAO accessor below on that
 * instance. A version-1 file is upgraded through the registered migration. Queries are allowed on
 * the main thread, so DAO calls in this code may run synchronously on whatever thread calls them.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.util.Log;

import com.ralvetix.database.migrations.MigrationOneToTwo;

@Database(entities = {FileDownloads.class, Settings.class, FileUploads.class, SyncedDirectories.class, ToSyncUploads.class, GalleryMetadata.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
  private static final String TAG = "AppDatabase";

  private static final String DATABASE_NAME = "Vivotek";
  // Built once and then reused; volatile so other threads see the assigned instance.
  private static volatile AppDatabase INSTANCE;

  public abstract FileDownloadDAO getFileDAO();

  public abstract SettingsDAO  getSettingDAO();

  public abstract FileUploadsDAO getFileUploadDAO();

  public abstract RawQueries getRawQueryDao();

  public abstract SyncedDirectoriesDAO getSyncedDirectoriesDAO();

  public abstract ToSyncUploadsDAO getToSyncUploadsDAO();

  public abstract GalleryMetadataDao getGalleryMetadataDAO();

  public static synchronized AppDatabase getAppDatabase(Context context) {
    synchronized (AppDatabase.class) {
      if (INSTANCE == null) {
        INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                          AppDatabase.class, DATABASE_NAME)
                       .addMigrations(new MigrationOneToTwo())
                       .allowMainThreadQueries()
                       .build();
        Log.d(TAG, "getAppDatabase: " + DATABASE_NAME + " database Created");
      }
    }
    return INSTANCE;
  }
}
