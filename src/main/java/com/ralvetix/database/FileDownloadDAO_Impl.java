/*
 * Reads and writes download records in the FileDownloads table through the RoomDatabase passed to
 * the constructor. The constructor prepares three whole-row adapters (insert, delete, update) and
 * six reusable single-purpose statements. Each write method runs its statement inside a database
 * transaction that commits only if no exception escapes. Most readers bind a pooled
 * RoomSQLiteQuery, map each cursor row into a new FileDownloads column by column, then close the
 * cursor and return the query to the pool. The two LiveData readers instead keep their query alive
 * and rerun it whenever Room's invalidation tracker reports a change to FileDownloads, and
 * committed writes made here are what trigger those reruns.
 */
package com.ralvetix.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Supplies bodies for the abstract queries of FileDownloadDAO. Every statement and adapter below
 * is tied to the single database given at construction, so an instance serves only that database.
 */
public class FileDownloadDAO_Impl extends FileDownloadDAO {
  /**
   * The database every adapter, statement and query here runs against. It also supplies the
   * transactions and the invalidation tracker that the LiveData readers subscribe to.
   */
  private final RoomDatabase __db;

  /**
   * Holds the 17-column INSERT OR ABORT. If a row with the same key already exists, the insert
   * throws instead of overwriting it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileDownloads;

  /**
   * Deletes rows matched by resource alone, so every other field of the object passed in is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileDownloads;

  /**
   * Rewrites all 17 columns of the row whose resource matches the object passed in.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileDownloads;

  /**
   * Each SharedSQLiteStatement holds one compiled statement that acquire hands out and release
   * takes back, so repeated calls reuse it. A second caller arriving while it is out gets a
   * freshly compiled copy instead of waiting.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFileWithJobId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusWithJobId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByResource;

  private final SharedSQLiteStatement __preparedStmtOfSetJobId;

  private final SharedSQLiteStatement __preparedStmtOfPerformCleanUpOfInvalidData;

  /**
   * Only builds query-text holders. No SQL is compiled until an adapter runs or acquire is first
   * called, so constructing the object does no database work.
   */
  public FileDownloadDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileDownloads = new EntityInsertionAdapter<FileDownloads>(__db) {
      @Override
      public String createQuery() {
        // The 17 placeholders follow this column list exactly. bind must fill positions 1 to 17 in
        // the same order, and adding a column means extending both together.
        return "INSERT OR ABORT INTO `FileDownloads`(`failReason`,`resource`,`uri`,`fileName`,`status`,`downloadQueuedOn`,`downloadStartedOn`,`downloadedOn`,`authToken`,`path`,`pauseReason`,`thumbnail_url`,`stopDownload`,`jobId`,`fileType`,`skipNetworkCheck`,`onlyOnWifi`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDownloads value) {
        // failReason is read directly as a field, while every other column goes through a getter.
        // Renaming it means changing this line, the update bind and every reader below.
        if (value.failReason == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.failReason);
        }
        if (value.getResource() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResource());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatus());
        }
        if (value.getDownloadQueuedOn() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadQueuedOn());
        }
        if (value.getDownloadStartedOn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadStartedOn());
        }
        if (value.getDownloadedOn() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadedOn());
        }
        if (value.getAuthToken() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthToken());
        }
        if (value.getPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPath());
        }
        if (value.getPauseReason() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPauseReason());
        }
        if (value.getThumbnail_url() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getThumbnail_url());
        }
        // The four numeric columns are bound as longs with no null branch, so an inserted row
        // always gets a number in stopDownload, jobId, skipNetworkCheck and onlyOnWifi.
        stmt.bindLong(13, value.getStopDownload());
        stmt.bindLong(14, value.getJobId());
        if (value.getFileType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFileType());
        }
        stmt.bindLong(16, value.getSkipNetworkCheck());
        stmt.bindLong(17, value.getOnlyOnWifi());
      }
    };
    this.__deletionAdapterOfFileDownloads = new EntityDeletionOrUpdateAdapter<FileDownloads>(__db) {
      @Override
      public String createQuery() {
        // The row is found by resource alone. A null resource binds NULL, and resource = NULL
        // matches nothing in SQL, so that call deletes no row.
        return "DELETE FROM `FileDownloads` WHERE `resource` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDownloads value) {
        if (value.getResource() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResource());
        }
      }
    };
    this.__updateAdapterOfFileDownloads = new EntityDeletionOrUpdateAdapter<FileDownloads>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 17 set the columns and placeholder 18 selects the row. If no row has
        // that resource, nothing changes and no row is inserted. OR REPLACE means that if the new
        // values clash with a unique constraint on a different row, SQLite deletes that other row
        // so the update can proceed.
        return "UPDATE OR REPLACE `FileDownloads` SET `failReason` = ?,`resource` = ?,`uri` = ?,`fileName` = ?,`status` = ?,`downloadQueuedOn` = ?,`downloadStartedOn` = ?,`downloadedOn` = ?,`authToken` = ?,`path` = ?,`pauseReason` = ?,`thumbnail_url` = ?,`stopDownload` = ?,`jobId` = ?,`fileType` = ?,`skipNetworkCheck` = ?,`onlyOnWifi` = ? WHERE `resource` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDownloads value) {
        // Positions 1 to 17 are bound exactly as in the insert adapter. The only difference is the
        // extra WHERE key at position 18 below.
        if (value.failReason == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.failReason);
        }
        if (value.getResource() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResource());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatus());
        }
        if (value.getDownloadQueuedOn() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadQueuedOn());
        }
        if (value.getDownloadStartedOn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadStartedOn());
        }
        if (value.getDownloadedOn() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadedOn());
        }
        if (value.getAuthToken() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthToken());
        }
        if (value.getPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPath());
        }
        if (value.getPauseReason() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPauseReason());
        }
        if (value.getThumbnail_url() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getThumbnail_url());
        }
        stmt.bindLong(13, value.getStopDownload());
        stmt.bindLong(14, value.getJobId());
        if (value.getFileType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFileType());
        }
        stmt.bindLong(16, value.getSkipNetworkCheck());
        stmt.bindLong(17, value.getOnlyOnWifi());
        // resource is bound both as a new value (position 2) and as the WHERE key (position 18).
        // Both come from the same getter, so this update never moves a row to a different
        // resource.
        if (value.getResource() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getResource());
        }
      }
    };
    this.__preparedStmtOfDeleteFileWithJobId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row carrying this jobId, not just one. A jobId that no row has deletes
        // nothing.
        final String _query = "DELETE FROM FileDownloads WHERE jobId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only status, on the row or rows with this resource.
        final String _query = "UPDATE FileDownloads SET status = ? WHERE resource = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusWithJobId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes status on every row sharing the jobId.
        final String _query = "UPDATE FileDownloads SET status = ? WHERE jobId= ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusByResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as the updateStatus query. The SQL text differs only in spacing.
        final String _query = "UPDATE FileDownloads SET status = ? WHERE resource= ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetJobId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes jobId and uri together for one resource. Bind order must match the placeholders:
        // jobId first, then uri, then resource.
        final String _query = "UPDATE FileDownloads SET jobId = ? , uri=? WHERE resource = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPerformCleanUpOfInvalidData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes any row missing one or more of fileName, fileType or path. For example, a row
        // with a fileName and fileType but a NULL path is removed.
        final String _query = "DELETE FROM FileDownloads WHERE fileName IS null OR fileType IS null OR path IS null";
        return _query;
      }
    };
  }

  @Override
  public void insertFileDownload(FileDownloads fileDownloads) {
    // If the insert throws, for example on the OR ABORT key conflict, setTransactionSuccessful is
    // skipped. endTransaction then rolls back, and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileDownloads.insert(fileDownloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFileDownload(FileDownloads fileDownloads) {
    __db.beginTransaction();
    try {
      // handle binds the resource and executes the delete. It returns the affected-row count,
      // which is discarded here, so deleting a missing row fails silently.
      __deletionAdapterOfFileDownloads.handle(fileDownloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFileDownload(FileDownloads fileDownloads) {
    __db.beginTransaction();
    try {
      // Affects zero rows when no stored row has this object's resource. The caller gets no signal
      // of that.
      __updateAdapterOfFileDownloads.handle(fileDownloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FileDownloads getNextDownload() {
    __db.beginTransaction();
    try {
      // Runs the superclass body inside this transaction. Every read and write it makes then
      // commits together, or rolls back together if it throws.
      FileDownloads _result = super.getNextDownload();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFileWithJobId(int jobId) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends. This way the shared compiled statement goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileWithJobId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, jobId);
      // Deletes however many rows match; the count returned is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileWithJobId.release(_stmt);
    }
  }

  @Override
  public void updateStatus(String resource, String status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null status sets the column to NULL rather than failing.
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 2;
      // A null resource binds NULL, which matches no row, so nothing is updated.
      if (resource == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, resource);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateStatusWithJobId(int jobId, String status) {
    // Follows the same acquire, transaction, release order as deleteFileWithJobId. Here the jobId
    // selects rows and status is the value written.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusWithJobId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 2;
      // jobId goes to placeholder 2 because it is the WHERE key, after the SET value.
      _stmt.bindLong(_argIndex, jobId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusWithJobId.release(_stmt);
    }
  }

  @Override
  public void updateStatusByResource(String resource, String status) {
    // Same steps and bind order as updateStatus: status at 1, resource at 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByResource.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 2;
      if (resource == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, resource);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusByResource.release(_stmt);
    }
  }

  @Override
  public void setJobId(String resource, String uri, int jobId) {
    // Binds three values in placeholder order. A null uri stores NULL, while a null resource
    // matches nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetJobId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, jobId);
      _argIndex = 2;
      if (uri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uri);
      }
      _argIndex = 3;
      if (resource == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, resource);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetJobId.release(_stmt);
    }
  }

  @Override
  public void performCleanUpOfInvalidData() {
    // The statement takes no arguments, so nothing is bound between acquiring and executing it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfPerformCleanUpOfInvalidData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPerformCleanUpOfInvalidData.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FileDownloads>> getAllFileDownloads() {
    final String _sql = "SELECT * FROM FileDownloads";
    // The query is kept rather than released here because compute may run many times. It goes back
    // to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<FileDownloads>>() {
      // Room's invalidation tracker holds observers only weakly. This field is the strong
      // reference that keeps the observer alive as long as the LiveData itself.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FileDownloads> compute() {
        // The observer is registered lazily on the first compute, so no tracker subscription
        // exists before the LiveData is first made active.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("FileDownloads") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any reported change to FileDownloads marks the data stale. compute then runs again
              // and delivers a freshly built list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the full SELECT again on every compute. The cursor is closed in finally, even if
        // mapping a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per query rather than once per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column this
          // mapping expects.
          final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
          final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
          final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
          final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
          final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
          final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
          final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
          final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
          final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
          final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
          final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
          // Sized from the row count up front. An empty table yields an empty list, never null.
          final List<FileDownloads> _result = new ArrayList<FileDownloads>(_cursor.getCount());
          // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
          while(_cursor.moveToNext()) {
            final FileDownloads _item;
            _item = new FileDownloads();
            // getString returns null for a NULL text column. The getInt calls below return 0 for a
            // NULL numeric column.
            _item.failReason = _cursor.getString(_cursorIndexOfFailReason);
            _item.setResource(_cursor.getString(_cursorIndexOfResource));
            _item.setUri(_cursor.getString(_cursorIndexOfUri));
            _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
            _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
            _item.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
            _item.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
            _item.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
            _item.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
            _item.setPath(_cursor.getString(_cursorIndexOfPath));
            _item.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
            _item.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
            _item.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
            _item.setJobId(_cursor.getInt(_cursorIndexOfJobId));
            _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
            _item.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
            _item.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<FileDownloads>> getAllFileDownloadsWithStatus(String statusValue) {
    final String _sql = "SELECT * FROM FileDownloads WHERE status = ?";
    // The status argument is bound once, here. Every later recompute reuses it, so the filter is
    // fixed for the life of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status binds NULL, and status = NULL never matches, so such a LiveData always
    // delivers an empty list.
    if (statusValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, statusValue);
    }
    return new ComputableLiveData<List<FileDownloads>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FileDownloads> compute() {
        if (_observer == null) {
          // Same lazy, strongly referenced registration as in getAllFileDownloads, watching the
          // whole FileDownloads table. A change to any row, even one with another status, triggers
          // a requery.
          _observer = new InvalidationTracker.Observer("FileDownloads") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Uses the statement bound once above; the status filter cannot be changed afterwards.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
          final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
          final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
          final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
          final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
          final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
          final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
          final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
          final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
          final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
          final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
          final List<FileDownloads> _result = new ArrayList<FileDownloads>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileDownloads _item;
            _item = new FileDownloads();
            _item.failReason = _cursor.getString(_cursorIndexOfFailReason);
            _item.setResource(_cursor.getString(_cursorIndexOfResource));
            _item.setUri(_cursor.getString(_cursorIndexOfUri));
            _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
            _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
            _item.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
            _item.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
            _item.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
            _item.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
            _item.setPath(_cursor.getString(_cursorIndexOfPath));
            _item.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
            _item.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
            _item.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
            _item.setJobId(_cursor.getInt(_cursorIndexOfJobId));
            _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
            _item.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
            _item.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<FileDownloads> getAllFileDownloadsWithStatusNonObservable(String statusValue) {
    final String _sql = "SELECT * FROM FileDownloads WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in the LiveData version, a null statusValue matches no row and yields an empty list.
    if (statusValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, statusValue);
    }
    // Here the query is used once, so unlike the LiveData version it is released in finally right
    // after the cursor closes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
      final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
      final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
      final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final List<FileDownloads> _result = new ArrayList<FileDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDownloads _item;
        _item = new FileDownloads();
        _item.failReason = _cursor.getString(_cursorIndexOfFailReason);
        _item.setResource(_cursor.getString(_cursorIndexOfResource));
        _item.setUri(_cursor.getString(_cursorIndexOfUri));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
        _item.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
        _item.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
        _item.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
        _item.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _item.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
        _item.setJobId(_cursor.getInt(_cursorIndexOfJobId));
        _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _item.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
        _item.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // After release the query is back in the pool and must not be touched again.
      _statement.release();
    }
  }

  @Override
  public List<FileDownloads> getAllFileDownloadsAsList() {
    final String _sql = "SELECT * FROM FileDownloads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
      final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
      final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
      final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final List<FileDownloads> _result = new ArrayList<FileDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDownloads _item;
        _item = new FileDownloads();
        _item.failReason = _cursor.getString(_cursorIndexOfFailReason);
        _item.setResource(_cursor.getString(_cursorIndexOfResource));
        _item.setUri(_cursor.getString(_cursorIndexOfUri));
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
        _item.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
        _item.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
        _item.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
        _item.setPath(_cursor.getString(_cursorIndexOfPath));
        _item.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
        _item.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _item.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
        _item.setJobId(_cursor.getInt(_cursorIndexOfJobId));
        _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _item.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
        _item.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileDownloads getFileDownloads(int jobId) {
    final String _sql = "SELECT * FROM FileDownloads WHERE jobId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
      final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
      final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
      final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final FileDownloads _result;
      // With no ORDER BY, if several rows share the jobId, the one mapped is whichever SQLite
      // yields first. The rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new FileDownloads();
        _result.failReason = _cursor.getString(_cursorIndexOfFailReason);
        _result.setResource(_cursor.getString(_cursorIndexOfResource));
        _result.setUri(_cursor.getString(_cursorIndexOfUri));
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
        _result.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
        _result.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
        _result.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
        _result.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
        _result.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
        _result.setJobId(_cursor.getInt(_cursorIndexOfJobId));
        _result.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _result.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
        _result.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileDownloads getFileDownloadsUsingResource(String resource) {
    final String _sql = "SELECT * FROM FileDownloads WHERE resource=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (resource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resource);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
      final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
      final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
      final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final FileDownloads _result;
      // moveToFirst is false when no row matches, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new FileDownloads();
        _result.failReason = _cursor.getString(_cursorIndexOfFailReason);
        _result.setResource(_cursor.getString(_cursorIndexOfResource));
        _result.setUri(_cursor.getString(_cursorIndexOfUri));
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
        _result.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
        _result.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
        _result.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
        _result.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
        _result.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
        _result.setJobId(_cursor.getInt(_cursorIndexOfJobId));
        _result.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _result.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
        _result.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountUsingUri(String uri) {
    final String _sql = "SELECT COUNT(*) from FileDownloads WHERE uri=? AND NOT status='failed'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uri);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row. The 0 branch is only a fallback if the cursor is
      // empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileDownloads getSingleFileDownloadWithStatus(String statusValue) {
    final String _sql = "SELECT * FROM FileDownloads WHERE status = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (statusValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, statusValue);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFailReason = _cursor.getColumnIndexOrThrow("failReason");
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDownloadQueuedOn = _cursor.getColumnIndexOrThrow("downloadQueuedOn");
      final int _cursorIndexOfDownloadStartedOn = _cursor.getColumnIndexOrThrow("downloadStartedOn");
      final int _cursorIndexOfDownloadedOn = _cursor.getColumnIndexOrThrow("downloadedOn");
      final int _cursorIndexOfAuthToken = _cursor.getColumnIndexOrThrow("authToken");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfStopDownload = _cursor.getColumnIndexOrThrow("stopDownload");
      final int _cursorIndexOfJobId = _cursor.getColumnIndexOrThrow("jobId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final FileDownloads _result;
      // An empty result, including every case with a null statusValue, returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new FileDownloads();
        _result.failReason = _cursor.getString(_cursorIndexOfFailReason);
        _result.setResource(_cursor.getString(_cursorIndexOfResource));
        _result.setUri(_cursor.getString(_cursorIndexOfUri));
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setDownloadQueuedOn(_cursor.getString(_cursorIndexOfDownloadQueuedOn));
        _result.setDownloadStartedOn(_cursor.getString(_cursorIndexOfDownloadStartedOn));
        _result.setDownloadedOn(_cursor.getString(_cursorIndexOfDownloadedOn));
        _result.setAuthToken(_cursor.getString(_cursorIndexOfAuthToken));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
        _result.setPauseReason(_cursor.getString(_cursorIndexOfPauseReason));
        _result.setThumbnail_url(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.setStopDownload(_cursor.getInt(_cursorIndexOfStopDownload));
        _result.setJobId(_cursor.getInt(_cursorIndexOfJobId));
        _result.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _result.setSkipNetworkCheck(_cursor.getInt(_cursorIndexOfSkipNetworkCheck));
        _result.setOnlyOnWifi(_cursor.getInt(_cursorIndexOfOnlyOnWifi));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM FileDownloads WHERE Status IN ('queued','paused','downloading')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isResumable(String resource) {
    final String _sql = "SELECT COUNT(*) FROM FileDownloads Where status IN ('paused','downloading') AND jobId != 0 AND resource=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (resource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resource);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getExistingUris(List<String> uriList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT uri FROM FileDownloads WHERE uri IN (");
    final int _inputSize = uriList.size();
    // Appends one comma-separated placeholder per list entry; three uris give IN (?,?,?). An empty
    // list gives IN (), which SQLite evaluates as matching no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND NOT status = 'failed'");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, so placeholder n receives the n-th list entry.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : uriList) {
      // A null entry binds NULL, which never equals any uri under IN.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        // Column 0 is the only selected column, uri. A uri stored in several non-failed rows is
        // returned once per row, so the result can contain duplicates.
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileDownloads> execFileDownloadQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final List<FileDownloads> _result = new ArrayList<FileDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDownloads _item;
        // Each row goes through the lenient converter below instead of the strict
        // getColumnIndexOrThrow mapping used elsewhere.
        _item = __entityCursorConverter_comReactlibraryDownloaderDatabaseFileDownloads(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Columns absent from a raw query's result are skipped and keep their defaults.
  private FileDownloads __entityCursorConverter_comReactlibraryDownloaderDatabaseFileDownloads(
      Cursor cursor) {
    // getColumnIndex returns -1 for a missing column. For example, SELECT uri, status FROM
    // FileDownloads gives -1 for the other fifteen names, so only setUri and setStatus are called
    // on the new entity.
    final FileDownloads _entity;
    final int _cursorIndexOfFailReason = cursor.getColumnIndex("failReason");
    final int _cursorIndexOfResource = cursor.getColumnIndex("resource");
    final int _cursorIndexOfUri = cursor.getColumnIndex("uri");
    final int _cursorIndexOfFileName = cursor.getColumnIndex("fileName");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfDownloadQueuedOn = cursor.getColumnIndex("downloadQueuedOn");
    final int _cursorIndexOfDownloadStartedOn = cursor.getColumnIndex("downloadStartedOn");
    final int _cursorIndexOfDownloadedOn = cursor.getColumnIndex("downloadedOn");
    final int _cursorIndexOfAuthToken = cursor.getColumnIndex("authToken");
    final int _cursorIndexOfPath = cursor.getColumnIndex("path");
    final int _cursorIndexOfPauseReason = cursor.getColumnIndex("pauseReason");
    final int _cursorIndexOfThumbnailUrl = cursor.getColumnIndex("thumbnail_url");
    final int _cursorIndexOfStopDownload = cursor.getColumnIndex("stopDownload");
    final int _cursorIndexOfJobId = cursor.getColumnIndex("jobId");
    final int _cursorIndexOfFileType = cursor.getColumnIndex("fileType");
    final int _cursorIndexOfSkipNetworkCheck = cursor.getColumnIndex("skipNetworkCheck");
    final int _cursorIndexOfOnlyOnWifi = cursor.getColumnIndex("onlyOnWifi");
    _entity = new FileDownloads();
    if (_cursorIndexOfFailReason != -1) {
      _entity.failReason = cursor.getString(_cursorIndexOfFailReason);
    }
    if (_cursorIndexOfResource != -1) {
      _entity.setResource(cursor.getString(_cursorIndexOfResource));
    }
    if (_cursorIndexOfUri != -1) {
      _entity.setUri(cursor.getString(_cursorIndexOfUri));
    }
    if (_cursorIndexOfFileName != -1) {
      _entity.setFileName(cursor.getString(_cursorIndexOfFileName));
    }
    if (_cursorIndexOfStatus != -1) {
      _entity.setStatus(cursor.getString(_cursorIndexOfStatus));
    }
    if (_cursorIndexOfDownloadQueuedOn != -1) {
      _entity.setDownloadQueuedOn(cursor.getString(_cursorIndexOfDownloadQueuedOn));
    }
    if (_cursorIndexOfDownloadStartedOn != -1) {
      _entity.setDownloadStartedOn(cursor.getString(_cursorIndexOfDownloadStartedOn));
    }
    if (_cursorIndexOfDownloadedOn != -1) {
      _entity.setDownloadedOn(cursor.getString(_cursorIndexOfDownloadedOn));
    }
    if (_cursorIndexOfAuthToken != -1) {
      _entity.setAuthToken(cursor.getString(_cursorIndexOfAuthToken));
    }
    if (_cursorIndexOfPath != -1) {
      _entity.setPath(cursor.getString(_cursorIndexOfPath));
    }
    if (_cursorIndexOfPauseReason != -1) {
      _entity.setPauseReason(cursor.getString(_cursorIndexOfPauseReason));
    }
    if (_cursorIndexOfThumbnailUrl != -1) {
      _entity.setThumbnail_url(cursor.getString(_cursorIndexOfThumbnailUrl));
    }
    if (_cursorIndexOfStopDownload != -1) {
      _entity.setStopDownload(cursor.getInt(_cursorIndexOfStopDownload));
    }
    if (_cursorIndexOfJobId != -1) {
      _entity.setJobId(cursor.getInt(_cursorIndexOfJobId));
    }
    if (_cursorIndexOfFileType != -1) {
      _entity.setFileType(cursor.getString(_cursorIndexOfFileType));
    }
    if (_cursorIndexOfSkipNetworkCheck != -1) {
      _entity.setSkipNetworkCheck(cursor.getInt(_cursorIndexOfSkipNetworkCheck));
    }
    if (_cursorIndexOfOnlyOnWifi != -1) {
      _entity.setOnlyOnWifi(cursor.getInt(_cursorIndexOfOnlyOnWifi));
    }
    return _entity;
  }
}
