/*
 * Room DAO contract for the ToSyncUploads table: single-row delete, count, full listing, bulk
 * delete, hash lookup and raw queries.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;
import android.support.annotation.NonNull;

import java.util.List;

@Dao
public interface ToSyncUploadsDAO {

    @Delete
    void deleteToSyncUpload(ToSyncUploads toSyncUploads);

    @Query("SELECT count(*) FROM ToSyncUploads")
    public int getToSyncUploadsCount();


    @Query("SELECT * FROM ToSyncUploads")
    public List<ToSyncUploads> getAllToSyncUploads();

    @Query("DELETE FROM ToSyncUploads")
    public void deleteAll();

    @RawQuery
    List<ToSyncUploads> execToSyncUploadsRawQuery(SupportSQLiteQuery query);

    /**
     * Returns null when no row has this hash; if several rows share the hash, only the first is
     * returned.
     */
    @Query("SELECT * FROM ToSyncUploads WHERE hash=:hash")
    public ToSyncUploads getToSyncUploadUsingHash(@NonNull String hash);
}
