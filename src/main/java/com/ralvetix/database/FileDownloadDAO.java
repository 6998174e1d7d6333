/*
 * Room data-access methods for the FileDownloads table, keyed by resource. The count, duplicate
 * and resumability queries select on the string statuses queued, downloading, paused and failed,
 * and getNextDownload chooses the next row to work on from them. The raw-query method maps any
 * caller-written SELECT onto the entity.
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
import android.support.annotation.NonNull;

import java.util.List;

@Dao
public abstract class FileDownloadDAO {
  /**
   * Uses Room's default conflict strategy, which aborts, so inserting a second row with an
   * existing resource throws instead of overwriting.
   */
  @Insert public abstract void insertFileDownload(FileDownloads fileDownloads);

  @Update(onConflict = OnConflictStrategy.REPLACE)
  public abstract void updateFileDownload(FileDownloads fileDownloads);

  @Query("UPDATE FileDownloads SET status = :status WHERE resource = :resource")
  abstract public void updateStatus(String status, String resource);

  @Query("UPDATE FileDownloads SET status = :status WHERE jobId= :jobId")
  public abstract void updateStatusWithJobId(int jobId, String status);

  /**
   * Counts rows that are queued, paused or downloading; rows with any other status are left out.
   */
  @Query("SELECT COUNT(*) FROM FileDownloads WHERE Status IN ('queued','paused','downloading')")
  public abstract int getCount();

  @Query("SELECT * FROM FileDownloads")
  public abstract LiveData<List<FileDownloads>> getAllFileDownloads();

  @Query("SELECT * FROM FileDownloads")
  public abstract List<FileDownloads> getAllFileDownloadsAsList();

  @Query("SELECT * FROM FileDownloads WHERE status = :status")
  public abstract LiveData<List<FileDownloads>> getAllFileDownloadsWithStatus(@NonNull String status);

  @Query("SELECT * FROM FileDownloads WHERE status = :status")
  public abstract List<FileDownloads> getAllFileDownloadsWithStatusNonObservable(@NonNull String status);

  @Query("SELECT * FROM FileDownloads WHERE resource=:resource")
  public abstract FileDownloads getFileDownloadsUsingResource(String resource);

  @Query("SELECT * FROM FileDownloads WHERE jobId=:jobId")
  public abstract FileDownloads getFileDownloads(int jobId);

  @Query("SELECT * FROM FileDownloads WHERE status = :status LIMIT 1")
  public abstract FileDownloads getSingleFileDownloadWithStatus(@NonNull String status);

  @Query("SELECT COUNT(*) from FileDownloads WHERE uri=:uri AND NOT status='failed'")
  public abstract int getCountUsingUri(String uri);

  /**
   * Returns which of the given URIs already have a row whose status is not failed; a URI whose
   * only rows failed is left out.
   */
  @Query("SELECT uri FROM FileDownloads WHERE uri IN (:uris) AND NOT status = 'failed'")
  public abstract List<String> getExistingUris(List<String> uris);

  /**
   * Nonzero only when the row for this resource is paused or downloading and already has a job id;
   * a jobId of 0 counts as having no job.
   */
  @Query("SELECT COUNT(*) FROM FileDownloads Where status IN ('paused','downloading') AND jobId != 0 AND resource=:resource")
  public abstract int isResumable(String resource);

  /**
   * Picks downloading first, then paused, then queued, all inside one transaction so the three
   * reads see the same table state. With one paused and two queued rows, for example, it returns
   * the paused row. The queries have no ORDER BY, so which of several rows with the same status
   * comes back is not fixed. Returns null when no row has any of the three statuses.
   */
  @Transaction
  public FileDownloads getNextDownload() {
    FileDownloads downloadingFile = getSingleFileDownloadWithStatus("downloading");
    if(downloadingFile != null) {
      return downloadingFile;
    }
    FileDownloads pausedFile = getSingleFileDownloadWithStatus("paused");
    if(pausedFile != null) {
      return pausedFile;
    }
    FileDownloads queuedFile = getSingleFileDownloadWithStatus("queued");
    if(queuedFile != null) {
      return queuedFile;
    }
    return null;
  }

  @Delete
  public abstract void deleteFileDownload(FileDownloads fileDownloads);

  @RawQuery
  public abstract List<FileDownloads> execFileDownloadQuery(SupportSQLiteQuery query);

  /**
   * Parameters bind by name, so this argument order (resource, uri, jobId) need not match
   * updateStatusWithJobId.
   */
  @Query("UPDATE FileDownloads SET jobId = :jobId , uri=:uri WHERE resource = :resource")
  public abstract void setJobId(String resource, String uri, int jobId);

  @Query("DELETE FROM FileDownloads WHERE jobId =:jobId")
  public abstract void deleteFileWithJobId(int jobId);

  @Query("UPDATE FileDownloads SET status = :status WHERE resource= :resource")
  abstract public void updateStatusByResource(String status, String resource);

  /**
   * Deletes the same rows that FileDownloads.isNotValid flags: any with a null fileName, fileType
   * or path.
   */
  @Query("DELETE FROM FileDownloads WHERE fileName IS null OR fileType IS null OR path IS null")
  public abstract void performCleanUpOfInvalidData();
}
