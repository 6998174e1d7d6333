/*
 * Runs caller-built SQL through Room, turning each result row into a GalleryMetadata by column
 * name.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.RawQuery;

import java.util.List;

@Dao
public interface GalleryMetadataDao {

    @RawQuery
    public List<GalleryMetadata> execGalleryQuery(SupportSQLiteQuery query);

}
