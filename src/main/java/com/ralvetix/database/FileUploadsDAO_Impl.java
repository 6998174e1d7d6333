/*
 * Stores and reads upload records in the FileUploads SQLite table through a RoomDatabase, copying
 * the 23 columns of each row to and from a FileUploads object. The constructor builds reusable
 * statement helpers on the shared database handle. Each write method binds values in column order
 * and runs inside a begin, mark-successful, end transaction, so an exception rolls its changes
 * back. Most read methods acquire a pooled RoomSQLiteQuery, copy each cursor row through setters,
 * and close the cursor and release the query in finally. Rows are keyed by the resource column and
 * filtered by status strings such as queued, paused, uploading and failed, and one method returns
 * LiveData that re-runs its query when the table changes.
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
 * Implements the abstract methods of FileUploadsDAO against the database passed to the
 * constructor. getNextFile keeps the superclass logic and only adds a transaction around it. All
 * SQL here names the FileUploads table directly, so renaming a column means changing every query
 * string, every bind position and every cursor lookup below together.
 */
public class FileUploadsDAO_Impl extends FileUploadsDAO {
  /**
   * The one database handle that every helper, query and transaction in this class uses.
   * Transactions begun on it by one method cover all statements that method runs before
   * endTransaction.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole FileUploads objects with the INSERT OR IGNORE statement built in the constructor.
   * It is shared by every call to insertFileUploads, and the adapter reuses one compiled statement
   * instead of preparing it per row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileUploads;

  /**
   * Deletes whole FileUploads objects by matching only their resource value. Every other field of
   * the passed object is ignored when it is bound.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileUploads;

  /**
   * Rewrites all 23 columns of the row whose resource equals the object's resource. It is used
   * only by updateFileUploads, one object per call.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileUploads;

  /**
   * Shared compiled statement for updateStatus. It must be acquired before binding and released
   * afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Shared compiled statement for delete(String), acquired and released the same way as the status
   * update statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Builds the five statement helpers once per DAO instance. Each helper only holds its SQL text
   * here; the statement is compiled when a method first acquires it, so construction does no
   * database work.
   */
  public FileUploadsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileUploads = new EntityInsertionAdapter<FileUploads>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a uniqueness or other constraint
        // instead of failing the whole insert, so inserting an object whose key already exists
        // leaves the stored row unchanged and raises no error. The 23 placeholders follow the
        // column list left to right, and bind below must fill them in exactly that order.
        return "INSERT OR IGNORE INTO `FileUploads`(`resource`,`uri`,`fileName`,`status`,`lastModified`,`height`,`width`,`orientedHeight`,`orientedWidth`,`fileType`,`size`,`duration`,`album`,`artist`,`genre`,`title`,`pauseReason`,`onlyOnWifi`,`skipNetworkCheck`,`spaceReserved`,`MD5`,`path`,`metadata`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileUploads value) {
        // Positions 1 to 23 match the column list in the INSERT text. Every String getter is
        // checked for null first, because a null is written with bindNull and stored as SQL NULL
        // rather than as text.
        if (value.getResource() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResource());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        // Numeric columns are bound without a null check since their getters return primitives.
        // Height, width and the oriented sizes are read back as float, so a value written here as,
        // say, 1080.0 returns as 1080.0f, while lastModified, size and duration keep double
        // precision.
        stmt.bindDouble(5, value.getLastModified());
        stmt.bindDouble(6, value.getHeight());
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getOrientedHeight());
        stmt.bindDouble(9, value.getOrientedWidth());
        if (value.getFileType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileType());
        }
        stmt.bindDouble(11, value.getSize());
        stmt.bindDouble(12, value.getDuration());
        if (value.getAlbum() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAlbum());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getArtist());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGenre());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        if (value.getPauseReason() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPauseReason());
        }
        // The three int flags are widened to long for bindLong. Reading them back uses getInt, so
        // the stored value returns as the same int.
        stmt.bindLong(18, value.getOnlyOnWifi());
        stmt.bindLong(19, value.getSkipNetworkCheck());
        stmt.bindLong(20, value.getSpaceReserved());
        if (value.getMD5() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMD5());
        }
        if (value.getPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPath());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMetadata());
        }
      }
    };
    this.__deletionAdapterOfFileUploads = new EntityDeletionOrUpdateAdapter<FileUploads>(__db) {
      @Override
      public String createQuery() {
        // Only the resource column identifies which row to delete. If several rows share one
        // resource value, all of them are removed by one call.
        return "DELETE FROM `FileUploads` WHERE `resource` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileUploads value) {
        // A null resource binds SQL NULL, and resource = NULL is never true in SQL, so such an
        // object deletes nothing.
        if (value.getResource() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResource());
        }
      }
    };
    this.__updateAdapterOfFileUploads = new EntityDeletionOrUpdateAdapter<FileUploads>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Because
        // updateFileUploads runs it inside a transaction, the exception also skips
        // setTransactionSuccessful and the transaction is rolled back. The SET list covers all 23
        // columns, and the 24th placeholder belongs to the WHERE clause.
        return "UPDATE OR ABORT `FileUploads` SET `resource` = ?,`uri` = ?,`fileName` = ?,`status` = ?,`lastModified` = ?,`height` = ?,`width` = ?,`orientedHeight` = ?,`orientedWidth` = ?,`fileType` = ?,`size` = ?,`duration` = ?,`album` = ?,`artist` = ?,`genre` = ?,`title` = ?,`pauseReason` = ?,`onlyOnWifi` = ?,`skipNetworkCheck` = ?,`spaceReserved` = ?,`MD5` = ?,`path` = ?,`metadata` = ? WHERE `resource` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileUploads value) {
        // Positions 1 to 23 are bound in the same order and with the same null handling as the
        // insert adapter, so both bind methods must change together when a column is added.
        if (value.getResource() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResource());
        }
        if (value.getUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUri());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        stmt.bindDouble(5, value.getLastModified());
        stmt.bindDouble(6, value.getHeight());
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getOrientedHeight());
        stmt.bindDouble(9, value.getOrientedWidth());
        if (value.getFileType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileType());
        }
        stmt.bindDouble(11, value.getSize());
        stmt.bindDouble(12, value.getDuration());
        if (value.getAlbum() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAlbum());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getArtist());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGenre());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        if (value.getPauseReason() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPauseReason());
        }
        stmt.bindLong(18, value.getOnlyOnWifi());
        stmt.bindLong(19, value.getSkipNetworkCheck());
        stmt.bindLong(20, value.getSpaceReserved());
        if (value.getMD5() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMD5());
        }
        if (value.getPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPath());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMetadata());
        }
        // Position 24 is the WHERE key and takes the object's current resource. If a caller
        // changes resource on a loaded object, for example from a to b, the update looks for a row
        // with resource b and leaves the row with a untouched.
        if (value.getResource() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getResource());
        }
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the status column of rows matching one resource. Placeholder 1 is the new
        // status and placeholder 2 is the resource, the reverse of the method's parameter order.
        final String _query = "UPDATE FileUploads SET status = ? WHERE resource = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose resource equals the bound value, the same filter the entity
        // delete adapter uses but taking a plain string.
        final String _query = "DELETE FROM FileUploads WHERE resource = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts every given object in one transaction. With three objects, either all three new rows
   * are committed or, if any statement throws, none are, while rows skipped by OR IGNORE count as
   * success. An empty argument array runs no insert and commits an empty transaction.
   */
  @Override
  public void insertFileUploads(FileUploads... params) {
    // The transaction groups all inserts so that a failure part way through does not leave some
    // rows written and others missing.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its shared statement once per element of params, in array
      // order.
      __insertionAdapterOfFileUploads.insert(params);
      // Reached only when every insert returned normally; without this mark endTransaction would
      // roll the inserts back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not an exception was thrown, committing when the transaction was marked
      // successful and rolling back otherwise, so the database is never left inside an open
      // transaction.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each given object by its resource value inside one transaction, so all deletions
   * commit together or none do. Objects whose resource matches no row are skipped without error.
   */
  @Override
  public void delete(FileUploads... params) {
    __db.beginTransaction();
    try {
      // handleMultiple executes the DELETE once per element; the counts of affected rows that it
      // adds up are not returned to the caller.
      __deletionAdapterOfFileUploads.handleMultiple(params);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every column of one object over the stored row with the same resource. If no row
   * matches, nothing changes and no error is raised; if a constraint is violated, OR ABORT throws
   * and the transaction rolls back.
   */
  @Override
  public void updateFileUploads(FileUploads fileUploads) {
    __db.beginTransaction();
    try {
      // handle binds the 24 parameters from the object and executes the UPDATE once.
      __updateAdapterOfFileUploads.handle(fileUploads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the superclass getNextFile inside a transaction, so every query or change that method
   * makes is committed together, or rolled back together if it throws.
   */
  @Override
  public FileUploads getNextFile() {
    __db.beginTransaction();
    try {
      // The result is kept in a local and returned only after the transaction is marked
      // successful, so it is committed before the finally block ends it.
      FileUploads _result = super.getNextFile();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets status for the rows with the given resource. A null status stores SQL NULL, and a null
   * resource matches no row, so the call then changes nothing.
   */
  @Override
  public void updateStatus(String resource, String status) {
    // The shared statement is acquired before the transaction starts so that the finally block can
    // always release it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      // status fills placeholder 1 and resource fills placeholder 2, as the SQL text requires,
      // even though the method lists them the other way round.
      if (status == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, status);
      }
      if (resource == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, resource);
      }
      // The number of changed rows is not checked, so an unknown resource silently updates zero
      // rows and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction, and in finally, returns the shared statement even when
      // binding or execution threw, so later calls can reuse it.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  /**
   * Removes the rows with the given resource inside a transaction. A null resource binds NULL,
   * which matches no row, so nothing is deleted.
   */
  @Override
  public void delete(String resource) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Binding must happen after acquire and before executeUpdateDelete, since the acquired
      // statement is what carries the value.
      if (resource == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, resource);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns every row of the table as new FileUploads objects, in the order the cursor yields
   * them; an empty table gives an empty list, never null. No transaction is used, since a single
   * SELECT reads from one snapshot.
   */
  @Override
  public List<FileUploads> getAllFileUploads() {
    final String _sql = "SELECT * FROM FileUploads";
    // Zero bind arguments, because the SQL has no placeholders. The query object is taken from a
    // pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the per-row work is only
      // indexed reads. Each lookup throws if the column is missing, which surfaces a table that no
      // longer matches these names.
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
      final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
      final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      // Sizing the list to the cursor's row count avoids growing it while rows are added.
      final List<FileUploads> _result = new ArrayList<FileUploads>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop runs once per row and not at all for
      // an empty result.
      while(_cursor.moveToNext()) {
        final FileUploads _item;
        _item = new FileUploads();
        final String _tmpResource;
        // String columns are copied with getString, which yields null for SQL NULL, so a missing
        // value reaches the setter as null.
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _item.setResource(_tmpResource);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final double _tmpLastModified;
        _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        final float _tmpHeight;
        // The size columns are read with getFloat to match the float setters; a stored 1920.0
        // becomes 1920.0f.
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpOrientedHeight;
        _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
        _item.setOrientedHeight(_tmpOrientedHeight);
        final float _tmpOrientedWidth;
        _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
        _item.setOrientedWidth(_tmpOrientedWidth);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        _item.setAlbum(_tmpAlbum);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.setArtist(_tmpArtist);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpPauseReason;
        _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
        _item.setPauseReason(_tmpPauseReason);
        final int _tmpOnlyOnWifi;
        _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
        _item.setOnlyOnWifi(_tmpOnlyOnWifi);
        final int _tmpSkipNetworkCheck;
        _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
        _item.setSkipNetworkCheck(_tmpSkipNetworkCheck);
        final int _tmpSpaceReserved;
        _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
        _item.setSpaceReserved(_tmpSpaceReserved);
        final String _tmpMD5;
        _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
        _item.setMD5(_tmpMD5);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.setMetadata(_tmpMetadata);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released, and both happen in finally, so a
      // failure while copying rows still frees them.
      _statement.release();
    }
  }

  /**
   * Reads all rows whose status equals the argument once, with no change tracking. A null status
   * binds NULL, and status = NULL matches nothing, so the result is then an empty list.
   */
  @Override
  public List<FileUploads> getAllFileUploadsWithStatusNonObservable(String status) {
    final String _sql = "SELECT * FROM FileUploads WHERE status =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is position 1; the argument count of 1 passed to acquire must equal
    // the number of ? marks in the SQL.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
      final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
      final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final List<FileUploads> _result = new ArrayList<FileUploads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileUploads _item;
        _item = new FileUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _item.setResource(_tmpResource);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final double _tmpLastModified;
        _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpOrientedHeight;
        _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
        _item.setOrientedHeight(_tmpOrientedHeight);
        final float _tmpOrientedWidth;
        _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
        _item.setOrientedWidth(_tmpOrientedWidth);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        _item.setAlbum(_tmpAlbum);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.setArtist(_tmpArtist);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpPauseReason;
        _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
        _item.setPauseReason(_tmpPauseReason);
        final int _tmpOnlyOnWifi;
        _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
        _item.setOnlyOnWifi(_tmpOnlyOnWifi);
        final int _tmpSkipNetworkCheck;
        _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
        _item.setSkipNetworkCheck(_tmpSkipNetworkCheck);
        final int _tmpSpaceReserved;
        _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
        _item.setSpaceReserved(_tmpSpaceReserved);
        final String _tmpMD5;
        _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
        _item.setMD5(_tmpMD5);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.setMetadata(_tmpMetadata);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData that holds the rows with the given status and reloads them whenever the
   * FileUploads table is invalidated. The query is bound here once, so the status filter cannot
   * change for the life of the returned LiveData.
   */
  @Override
  public LiveData<List<FileUploads>> getAllFileUploadsWithStatus(String status) {
    final String _sql = "SELECT * FROM FileUploads WHERE status =?";
    // This query object is captured by the anonymous class below and reused by every
    // recomputation, so it is not released at the end of this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    // compute produces each value the LiveData publishes; it runs when the LiveData is active and
    // has been invalidated, and its result list replaces the previous one.
    return new ComputableLiveData<List<FileUploads>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FileUploads> compute() {
        // The observer is created on the first compute only, so later recomputations do not
        // register it again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("FileUploads") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the FileUploads table marks the data stale, which makes compute run
              // again and deliver a fresh list.
              invalidate();
            }
          };
          // The tracker holds the observer weakly, so it stays registered only while this object
          // keeps the _observer field. It is not removed explicitly here.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recomputation runs a new cursor over the same bound query, so rows inserted or
        // updated since the last run are included.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
          final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
          final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
          final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
          final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
          final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
          final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
          final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
          final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
          final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
          final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
          final List<FileUploads> _result = new ArrayList<FileUploads>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileUploads _item;
            _item = new FileUploads();
            final String _tmpResource;
            _tmpResource = _cursor.getString(_cursorIndexOfResource);
            _item.setResource(_tmpResource);
            final String _tmpUri;
            _tmpUri = _cursor.getString(_cursorIndexOfUri);
            _item.setUri(_tmpUri);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final double _tmpLastModified;
            _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
            _item.setLastModified(_tmpLastModified);
            final float _tmpHeight;
            _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final float _tmpWidth;
            _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
            _item.setWidth(_tmpWidth);
            final float _tmpOrientedHeight;
            _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
            _item.setOrientedHeight(_tmpOrientedHeight);
            final float _tmpOrientedWidth;
            _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
            _item.setOrientedWidth(_tmpOrientedWidth);
            final String _tmpFileType;
            _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
            _item.setFileType(_tmpFileType);
            final double _tmpSize;
            _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final double _tmpDuration;
            _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final String _tmpAlbum;
            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            _item.setAlbum(_tmpAlbum);
            final String _tmpArtist;
            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            _item.setArtist(_tmpArtist);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            _item.setGenre(_tmpGenre);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpPauseReason;
            _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
            _item.setPauseReason(_tmpPauseReason);
            final int _tmpOnlyOnWifi;
            _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
            _item.setOnlyOnWifi(_tmpOnlyOnWifi);
            final int _tmpSkipNetworkCheck;
            _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
            _item.setSkipNetworkCheck(_tmpSkipNetworkCheck);
            final int _tmpSpaceReserved;
            _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
            _item.setSpaceReserved(_tmpSpaceReserved);
            final String _tmpMD5;
            _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
            _item.setMD5(_tmpMD5);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final String _tmpMetadata;
            _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            _item.setMetadata(_tmpMetadata);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object stays bound for the next
          // recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this object is finalized, after the LiveData and
        // its compute logic are no longer reachable.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Returns the uri of every row whose status is not failed, one entry per row, so a uri stored on
   * two such rows appears twice.
   */
  @Override
  public List<String> getAllUri() {
    // Rows with a NULL status are also left out, because NOT (NULL = 'failed') evaluates to NULL,
    // which the WHERE clause treats as false.
    final String _sql = "SELECT uri FROM FileUploads WHERE NOT status='failed'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The SELECT names only uri, so it is read from column 0 without a name lookup.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every column of every row, exactly like getAllFileUploads, and returns full FileUploads
   * objects; callers read the MD5 value through each object.
   */
  @Override
  public List<FileUploads> getAllMD5() {
    final String _sql = "SELECT * from FileUploads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
      final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
      final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final List<FileUploads> _result = new ArrayList<FileUploads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileUploads _item;
        _item = new FileUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _item.setResource(_tmpResource);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final double _tmpLastModified;
        _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpOrientedHeight;
        _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
        _item.setOrientedHeight(_tmpOrientedHeight);
        final float _tmpOrientedWidth;
        _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
        _item.setOrientedWidth(_tmpOrientedWidth);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        _item.setAlbum(_tmpAlbum);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.setArtist(_tmpArtist);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpPauseReason;
        _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
        _item.setPauseReason(_tmpPauseReason);
        final int _tmpOnlyOnWifi;
        _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
        _item.setOnlyOnWifi(_tmpOnlyOnWifi);
        final int _tmpSkipNetworkCheck;
        _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
        _item.setSkipNetworkCheck(_tmpSkipNetworkCheck);
        final int _tmpSpaceReserved;
        _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
        _item.setSpaceReserved(_tmpSpaceReserved);
        final String _tmpMD5;
        _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
        _item.setMD5(_tmpMD5);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.setMetadata(_tmpMetadata);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the given resource, or null when none exists. A null resource binds NULL
   * and therefore always returns null.
   */
  @Override
  public FileUploads getFileUploadsWithResource(String resource) {
    final String _sql = "SELECT * FROM FileUploads WHERE resource =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (resource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resource);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
      final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
      final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final FileUploads _result;
      // Only the first row is copied; if several rows share the resource, the others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new FileUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _result.setResource(_tmpResource);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final double _tmpLastModified;
        _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
        _result.setLastModified(_tmpLastModified);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpOrientedHeight;
        _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
        _result.setOrientedHeight(_tmpOrientedHeight);
        final float _tmpOrientedWidth;
        _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
        _result.setOrientedWidth(_tmpOrientedWidth);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        _result.setAlbum(_tmpAlbum);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _result.setArtist(_tmpArtist);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _result.setGenre(_tmpGenre);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpPauseReason;
        _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
        _result.setPauseReason(_tmpPauseReason);
        final int _tmpOnlyOnWifi;
        _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
        _result.setOnlyOnWifi(_tmpOnlyOnWifi);
        final int _tmpSkipNetworkCheck;
        _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
        _result.setSkipNetworkCheck(_tmpSkipNetworkCheck);
        final int _tmpSpaceReserved;
        _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
        _result.setSpaceReserved(_tmpSpaceReserved);
        final String _tmpMD5;
        _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
        _result.setMD5(_tmpMD5);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        _result.setMetadata(_tmpMetadata);
      } else {
        // No row is reported as null rather than an empty object, so callers must check before
        // using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one row with the given status, or null when none has it. A null status never matches.
   */
  @Override
  public FileUploads getSingleFileUploadWithStatus(String status) {
    // The query has LIMIT 1 but no ORDER BY, so when several rows share the status, which one
    // comes back is left to SQLite.
    final String _sql = "SELECT * FROM FileUploads WHERE status =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfOrientedHeight = _cursor.getColumnIndexOrThrow("orientedHeight");
      final int _cursorIndexOfOrientedWidth = _cursor.getColumnIndexOrThrow("orientedWidth");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPauseReason = _cursor.getColumnIndexOrThrow("pauseReason");
      final int _cursorIndexOfOnlyOnWifi = _cursor.getColumnIndexOrThrow("onlyOnWifi");
      final int _cursorIndexOfSkipNetworkCheck = _cursor.getColumnIndexOrThrow("skipNetworkCheck");
      final int _cursorIndexOfSpaceReserved = _cursor.getColumnIndexOrThrow("spaceReserved");
      final int _cursorIndexOfMD5 = _cursor.getColumnIndexOrThrow("MD5");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final FileUploads _result;
      if(_cursor.moveToFirst()) {
        _result = new FileUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _result.setResource(_tmpResource);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final double _tmpLastModified;
        _tmpLastModified = _cursor.getDouble(_cursorIndexOfLastModified);
        _result.setLastModified(_tmpLastModified);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpOrientedHeight;
        _tmpOrientedHeight = _cursor.getFloat(_cursorIndexOfOrientedHeight);
        _result.setOrientedHeight(_tmpOrientedHeight);
        final float _tmpOrientedWidth;
        _tmpOrientedWidth = _cursor.getFloat(_cursorIndexOfOrientedWidth);
        _result.setOrientedWidth(_tmpOrientedWidth);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        _result.setAlbum(_tmpAlbum);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _result.setArtist(_tmpArtist);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _result.setGenre(_tmpGenre);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpPauseReason;
        _tmpPauseReason = _cursor.getString(_cursorIndexOfPauseReason);
        _result.setPauseReason(_tmpPauseReason);
        final int _tmpOnlyOnWifi;
        _tmpOnlyOnWifi = _cursor.getInt(_cursorIndexOfOnlyOnWifi);
        _result.setOnlyOnWifi(_tmpOnlyOnWifi);
        final int _tmpSkipNetworkCheck;
        _tmpSkipNetworkCheck = _cursor.getInt(_cursorIndexOfSkipNetworkCheck);
        _result.setSkipNetworkCheck(_tmpSkipNetworkCheck);
        final int _tmpSpaceReserved;
        _tmpSpaceReserved = _cursor.getInt(_cursorIndexOfSpaceReserved);
        _result.setSpaceReserved(_tmpSpaceReserved);
        final String _tmpMD5;
        _tmpMD5 = _cursor.getString(_cursorIndexOfMD5);
        _result.setMD5(_tmpMD5);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        _result.setMetadata(_tmpMetadata);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows whose status is queued, paused or uploading; rows with any other status, or NULL,
   * are not counted.
   */
  @Override
  public int getCount() {
    // With rows in states queued, uploading, failed and done, the count is 2, since only the first
    // two are in the IN list.
    final String _sql = "SELECT COUNT(*) FROM FileUploads WHERE status IN ('queued','paused','uploading')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always returns exactly one row, so the 0 fallback is reached only if the cursor
      // yields no row at all.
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

  /**
   * Counts rows with the given uri whose status is not failed. A null uri never matches, so the
   * result is then 0.
   */
  @Override
  public int getCountUsingUri(String uri) {
    // For a uri stored on three rows with statuses queued, failed and done, the count is 2; a row
    // with a NULL status is also not counted.
    final String _sql = "SELECT COUNT(*) from FileUploads WHERE uri=? AND NOT status='failed'";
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

  /**
   * Returns those of the given uris that are already stored on a row whose status is not failed.
   * Results come back per matching row, so a uri found on two rows appears twice, and their order
   * is not tied to the order of the input list.
   */
  @Override
  public List<String> getExistingUris(List<String> requestesUris) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT uri FROM FileUploads WHERE uri IN (");
    // A null list throws NullPointerException here, before any SQL is built.
    final int _inputSize = requestesUris.size();
    // One ? is appended per element, separated by commas: a list of three uris produces IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND NOT status = 'failed'");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders just appended, or the acquired
    // query has the wrong number of bind slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Elements are bound at positions 1, 2, 3 and so on in list order; a null element binds NULL,
    // which can never equal a stored uri.
    for (String _item : requestesUris) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only the uri column is selected, so each row contributes its column 0 string to the
      // result.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller and turns each result row into a FileUploads object. The
   * caller owns query; only the cursor is closed here. Because the projection is up to the caller,
   * columns it does not select are left at the object's defaults.
   */
  @Override
  public List<FileUploads> execFileUploadQuery(SupportSQLiteQuery query) {
    // No transaction is used; a failing query throws from here before any cursor exists, so the
    // finally block is not entered.
    final Cursor _cursor = __db.query(query);
    try {
      final List<FileUploads> _result = new ArrayList<FileUploads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileUploads _item;
        // Each row goes through the tolerant converter below, which looks up column positions
        // again for every row.
        _item = __entityCursorConverter_comReactlibraryDownloaderDatabaseFileUploads(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Copies whichever known columns the cursor has into a new FileUploads and leaves the rest at
   * its defaults. It is used only by execFileUploadQuery, whose query may select any subset of
   * columns.
   */
  private FileUploads __entityCursorConverter_comReactlibraryDownloaderDatabaseFileUploads(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column the cursor does not have, instead of throwing like
    // getColumnIndexOrThrow in the fixed queries.
    final int indexOfResource = cursor.getColumnIndex("resource");
    final int indexOfUri = cursor.getColumnIndex("uri");
    final int indexOfFileName = cursor.getColumnIndex("fileName");
    final int indexOfStatus = cursor.getColumnIndex("status");
    final int indexOfLastModified = cursor.getColumnIndex("lastModified");
    final int indexOfHeight = cursor.getColumnIndex("height");
    final int indexOfWidth = cursor.getColumnIndex("width");
    final int indexOfOrientedHeight = cursor.getColumnIndex("orientedHeight");
    final int indexOfOrientedWidth = cursor.getColumnIndex("orientedWidth");
    final int indexOfFileType = cursor.getColumnIndex("fileType");
    final int indexOfSize = cursor.getColumnIndex("size");
    final int indexOfDuration = cursor.getColumnIndex("duration");
    final int indexOfAlbum = cursor.getColumnIndex("album");
    final int indexOfArtist = cursor.getColumnIndex("artist");
    final int indexOfGenre = cursor.getColumnIndex("genre");
    final int indexOfTitle = cursor.getColumnIndex("title");
    final int indexOfPauseReason = cursor.getColumnIndex("pauseReason");
    final int indexOfOnlyOnWifi = cursor.getColumnIndex("onlyOnWifi");
    final int indexOfSkipNetworkCheck = cursor.getColumnIndex("skipNetworkCheck");
    final int indexOfSpaceReserved = cursor.getColumnIndex("spaceReserved");
    final int indexOfMD5 = cursor.getColumnIndex("MD5");
    final int indexOfPath = cursor.getColumnIndex("path");
    final int indexOfMetadata = cursor.getColumnIndex("metadata");

    // The object is created before any column is read, so a cursor with none of the 23 columns
    // still yields an object, with every field at its default.
    final FileUploads _entity = new FileUploads();

    // Each field is set only when its column exists. For a query selecting just uri and status,
    // only setUri and setStatus are called.
    if (indexOfResource != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfResource);
      _entity.setResource(_tmp);
    }
    if (indexOfUri != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfUri);
      _entity.setUri(_tmp);
    }
    if (indexOfFileName != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfFileName);
      _entity.setFileName(_tmp);
    }
    if (indexOfStatus != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfStatus);
      _entity.setStatus(_tmp);
    }
    if (indexOfLastModified != -1) {
      final double _tmp;
      _tmp = cursor.getDouble(indexOfLastModified);
      _entity.setLastModified(_tmp);
    }
    if (indexOfHeight != -1) {
      final float _tmp;
      _tmp = cursor.getFloat(indexOfHeight);
      _entity.setHeight(_tmp);
    }
    if (indexOfWidth != -1) {
      final float _tmp;
      _tmp = cursor.getFloat(indexOfWidth);
      _entity.setWidth(_tmp);
    }
    if (indexOfOrientedHeight != -1) {
      final float _tmp;
      _tmp = cursor.getFloat(indexOfOrientedHeight);
      _entity.setOrientedHeight(_tmp);
    }
    if (indexOfOrientedWidth != -1) {
      final float _tmp;
      _tmp = cursor.getFloat(indexOfOrientedWidth);
      _entity.setOrientedWidth(_tmp);
    }
    if (indexOfFileType != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfFileType);
      _entity.setFileType(_tmp);
    }
    if (indexOfSize != -1) {
      final double _tmp;
      _tmp = cursor.getDouble(indexOfSize);
      _entity.setSize(_tmp);
    }
    if (indexOfDuration != -1) {
      final double _tmp;
      _tmp = cursor.getDouble(indexOfDuration);
      _entity.setDuration(_tmp);
    }
    if (indexOfAlbum != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfAlbum);
      _entity.setAlbum(_tmp);
    }
    if (indexOfArtist != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfArtist);
      _entity.setArtist(_tmp);
    }
    if (indexOfGenre != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfGenre);
      _entity.setGenre(_tmp);
    }
    if (indexOfTitle != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfTitle);
      _entity.setTitle(_tmp);
    }
    if (indexOfPauseReason != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfPauseReason);
      _entity.setPauseReason(_tmp);
    }
    if (indexOfOnlyOnWifi != -1) {
      final int _tmp;
      _tmp = cursor.getInt(indexOfOnlyOnWifi);
      _entity.setOnlyOnWifi(_tmp);
    }
    if (indexOfSkipNetworkCheck != -1) {
      final int _tmp;
      _tmp = cursor.getInt(indexOfSkipNetworkCheck);
      _entity.setSkipNetworkCheck(_tmp);
    }
    if (indexOfSpaceReserved != -1) {
      final int _tmp;
      _tmp = cursor.getInt(indexOfSpaceReserved);
      _entity.setSpaceReserved(_tmp);
    }
    if (indexOfMD5 != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfMD5);
      _entity.setMD5(_tmp);
    }
    if (indexOfPath != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfPath);
      _entity.setPath(_tmp);
    }
    if (indexOfMetadata != -1) {
      final String _tmp;
      _tmp = cursor.getString(indexOfMetadata);
      _entity.setMetadata(_tmp);
    }

    // The converter never returns null; one object is returned per cursor row, however few columns
    // were present.
    return _entity;
  }
}
