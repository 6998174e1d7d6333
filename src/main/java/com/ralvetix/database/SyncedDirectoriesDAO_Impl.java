/*
 * Implements the SyncedDirectories DAO over a Room database. Inserts go through an INSERT OR
 * REPLACE adapter and deletes through a shared statement; each write runs in its own transaction.
 * Reads map cursor rows to strings, longs or SyncedDirectories objects, closing each cursor in a
 * finally block.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SyncedDirectoriesDAO_Impl implements SyncedDirectoriesDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSyncedDirectories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SyncedDirectoriesDAO_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfSyncedDirectories = new EntityInsertionAdapter<SyncedDirectories>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row with the same bucketId before inserting, so
        // re-inserting a directory updates its flag and lastRead.
        return "INSERT OR REPLACE INTO `SyncedDirectories`(`bucketId`,`allContentRead`,`lastRead`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncedDirectories value) {
        // A null bucketId is bound as SQL NULL rather than passed to bindString.
        if (value.getBucketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBucketId());
        }
        stmt.bindLong(2, value.getAllContentRead());
        stmt.bindLong(3, value.getLastRead());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SyncedDirectories";
        return _query;
      }
    };
  }

  @Override
  public void insertSyncedDirectory(SyncedDirectories syncedDirectory) {
    // A failure inside insert skips setTransactionSuccessful, so endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncedDirectories.insert(syncedDirectory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before and released after the transaction, even if the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<String> getAllSyncedDirectories() {
    final String _sql = "SELECT bucketId FROM SyncedDirectories WHERE allContentRead=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column 0 is bucketId, the only selected column; with no fully read rows the list is empty.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLastReadDate(String bucketId) {
    final String _sql = "SELECT lastRead FROM SyncedDirectories WHERE bucketId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and bucketId = NULL matches no row in SQL, so a null argument always
    // returns 0.
    if (bucketId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, bucketId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 signals no matching row, which cannot be told apart from a stored lastRead of 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SyncedDirectories> execSyncDirectoriesRawQuery(SupportSQLiteQuery query) {
    // The caller owns the query; only the cursor is closed here.
    final Cursor _cursor = __db.query(query);
    try {
      final List<SyncedDirectories> _result = new ArrayList<SyncedDirectories>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncedDirectories _item = syncedDirectoriesFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps whichever of the three columns the raw query selected; getColumnIndex gives -1 for absent
   * ones, which keep their defaults (0, or null for bucketId).
   */
  private SyncedDirectories syncedDirectoriesFromCursor(Cursor cursor) {
    int _cursorIndexOfBucketId = cursor.getColumnIndex("bucketId");
    int _cursorIndexOfAllContentRead = cursor.getColumnIndex("allContentRead");
    int _cursorIndexOfLastRead = cursor.getColumnIndex("lastRead");

    final SyncedDirectories _item;
    _item = new SyncedDirectories();
    if (_cursorIndexOfBucketId != -1) {
      _item.setBucketId(cursor.getString(_cursorIndexOfBucketId));
    }
    if (_cursorIndexOfAllContentRead != -1) {
      _item.setAllContentRead(cursor.getInt(_cursorIndexOfAllContentRead));
    }
    if (_cursorIndexOfLastRead != -1) {
      _item.setLastRead(cursor.getLong(_cursorIndexOfLastRead));
    }
    return _item;
  }
}
