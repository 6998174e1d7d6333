/*
 * Room DAO contract for the SyncedDirectories table: replacing inserts, a bulk delete, a lookup of
 * fully read bucket ids, a per-bucket lastRead lookup, and raw queries.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import java.util.List;

@Dao
public interface SyncedDirectoriesDAO {

    /**
     * REPLACE makes the insert an upsert on bucketId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSyncedDirectory(SyncedDirectories syncedDirectory);

    @Query("DELETE FROM SyncedDirectories")
    public void deleteAll();


    @Query("SELECT bucketId FROM SyncedDirectories WHERE allContentRead=1")
    public List<String> getAllSyncedDirectories();

    /**
     * A primitive long return gives 0 when no row matches the bucketId.
     */
    @Query("SELECT lastRead FROM SyncedDirectories WHERE bucketId = :bucketId")
    public long getLastReadDate(String bucketId);

    @RawQuery
    List<SyncedDirectories> execSyncDirectoriesRawQuery(SupportSQLiteQuery query);
}
