/*
 * Room data-access methods for the FileUploads table, parallel to the download DAO. The status
 * strings queued, uploading, paused and failed drive the counts, the duplicate checks and the
 * choice of the next file. Rows can be deleted either as entities or by resource.
 */
package com.ralvetix.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public abstract class FileUploadsDAO {
  /**
   * IGNORE skips any entity whose key already exists, silently, while the rest of the batch is
   * still inserted.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  public abstract void insertFileUploads(FileUploads... fileUploads);

  @Update
  public abstract void updateFileUploads(FileUploads fileUploads);

  @RawQuery
  public abstract List<FileUploads> execFileUploadQuery(SupportSQLiteQuery query);

  @Query("SELECT * FROM FileUploads")
  public abstract List<FileUploads> getAllFileUploads();

  @Query("SELECT COUNT(*) FROM FileUploads WHERE status IN ('queued','paused','uploading')")
  public abstract int getCount();

  @Query("SELECT * FROM FileUploads WHERE status =:status")
  public abstract LiveData<List<FileUploads>> getAllFileUploadsWithStatus(String status);

  @Query("SELECT * FROM FileUploads WHERE status =:status")
  public abstract List<FileUploads> getAllFileUploadsWithStatusNonObservable(String status);

  @Query("SELECT * FROM FileUploads WHERE status =:status LIMIT 1")
  public abstract FileUploads getSingleFileUploadWithStatus(String status);

  @Query("SELECT * FROM FileUploads WHERE resource =:resource")
  public abstract FileUploads getFileUploadsWithResource(String resource);

  /**
   * Every URI whose row is not failed; getExistingUris applies the same filter to a given list
   * only.
   */
  @Query("SELECT uri FROM FileUploads WHERE NOT status='failed'")
  public abstract List<String> getAllUri();

  @Query("SELECT uri FROM FileUploads WHERE uri IN (:uris) AND NOT status = 'failed'")
  public abstract List<String> getExistingUris(List<String> uris);

  @Query("SELECT * from FileUploads")
  public abstract List<FileUploads> getAllMD5();

  @Query("SELECT COUNT(*) from FileUploads WHERE uri=:uri AND NOT status='failed'")
  public abstract int getCountUsingUri(String uri);

  /**
   * Same priority as the download DAO: uploading, then paused, then queued, in one transaction.
   * Returns null when none of the three statuses is present, and among rows of equal status the
   * choice is not fixed.
   */
  @Transaction
  public FileUploads getNextFile() {
    FileUploads fileUploads = getSingleFileUploadWithStatus("uploading");
    if(fileUploads != null) return fileUploads;
    fileUploads = getSingleFileUploadWithStatus("paused");
    if(fileUploads != null) return fileUploads;
    fileUploads = getSingleFileUploadWithStatus("queued");
    if(fileUploads != null) return fileUploads;
    return null;
  }

  @Delete
  public abstract void delete(FileUploads... fileUploads);

  @Query("UPDATE FileUploads SET status = :status WHERE resource = :resource")
  public abstract void updateStatus(String status, String resource);

  /**
   * Deletes by key string, so no entity needs to be loaded first; a resource with no row deletes
   * nothing.
   */
  @Query("DELETE FROM FileUploads WHERE resource = :resourceId")
  public abstract void delete(String resourceId);
}
