/*
 * Stores and reads rows of the ToSyncUploads table through the RoomDatabase handed to the
 * constructor. Deletes run inside a transaction on that database, so a failed statement is rolled
 * back. Reads take a pooled RoomSQLiteQuery, walk a Cursor and release both in a finally block,
 * copying each row's columns onto a new ToSyncUploads through its setters. Rows from a query the
 * caller builds go through a separate converter that copies only the columns the result contains.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ToSyncUploadsDAO_Impl implements ToSyncUploadsDAO {
  /**
   * Shared by every method. Deletes open and end their transactions on it, and reads run their
   * queries through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor. Its statement deletes by the hash column alone, so no other
   * field of the entity passed in decides which rows are removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfToSyncUploads;

  /**
   * One compiled statement reused by every deleteAll call. Each acquire must be paired with a
   * release, or later callers cannot reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ToSyncUploadsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfToSyncUploads = new EntityDeletionOrUpdateAdapter<ToSyncUploads>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ToSyncUploads` WHERE `hash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ToSyncUploads value) {
        // A null hash is bound as SQL NULL, and `hash` = NULL is never true in SQL, so deleting an
        // entity whose hash is null removes no row.
        if (value.getHash() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHash());
        }
      }
    };
    // The statement text has no placeholders, so once acquired it can run with nothing bound.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ToSyncUploads";
        return _query;
      }
    };
  }

  @Override
  public void deleteToSyncUpload(final ToSyncUploads fileUploads) {
    // The transaction commits only when setTransactionSuccessful is reached. If handle throws,
    // endTransaction in the finally block rolls the delete back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfToSyncUploads.handle(fileUploads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it goes back to the pool even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows that this call returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int getToSyncUploadsCount() {
    final String _sql = "SELECT count(*) FROM ToSyncUploads";
    // Zero arguments, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) returns one row even on an empty table, so a table of 3 rows gives 3. The 0
      // branch covers only a cursor that comes back empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed here, whether the read succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ToSyncUploads> getAllToSyncUploads() {
    final String _sql = "SELECT * FROM ToSyncUploads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws if any of the 14 columns is missing, so the table must
      // contain all of them.
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfCreatedOn = _cursor.getColumnIndexOrThrow("createdOn");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      // The list is sized up front to the cursor's row count, so it does not grow while the rows
      // are added.
      final List<ToSyncUploads> _result = new ArrayList<ToSyncUploads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ToSyncUploads _item;
        _item = new ToSyncUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _item.setResource(_tmpResource);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final float _tmpLastModified;
        _tmpLastModified = _cursor.getFloat(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        final String _tmpCreatedOn;
        _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
        _item.setCreatedOn(_tmpCreatedOn);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ToSyncUploads getToSyncUploadUsingHash(String hash) {
    final String _sql = "SELECT * FROM ToSyncUploads WHERE hash=?";
    // One slot, filled by the hash bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds NULL, and hash=NULL matches no row, so the method then returns null.
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResource = _cursor.getColumnIndexOrThrow("resource");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfCreatedOn = _cursor.getColumnIndexOrThrow("createdOn");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final ToSyncUploads _result;
      // Only the first matching row is read, and any further rows with the same hash are ignored.
      // If no row matches, null is returned.
      if(_cursor.moveToFirst()) {
        _result = new ToSyncUploads();
        final String _tmpResource;
        _tmpResource = _cursor.getString(_cursorIndexOfResource);
        _result.setResource(_tmpResource);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final float _tmpLastModified;
        _tmpLastModified = _cursor.getFloat(_cursorIndexOfLastModified);
        _result.setLastModified(_tmpLastModified);
        final String _tmpCreatedOn;
        _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
        _result.setCreatedOn(_tmpCreatedOn);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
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
  public List<ToSyncUploads> execToSyncUploadsRawQuery(SupportSQLiteQuery query) {
    // The caller builds the query and may select any columns. The cursor is closed here, but the
    // query object is not released, since it was not acquired from the pool.
    final Cursor _cursor = __db.query(query);
    try {
      // Each row goes through the tolerant converter below rather than the strict column lookup
      // used in the other reads.
      final List<ToSyncUploads> _result = new ArrayList<ToSyncUploads>(_cursor.getCount()); while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comReactlibraryDownloaderDatabaseToSyncUploads(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * getColumnIndex returns -1 for a column the result lacks, and each field is set only when its
   * column is present. For example, "SELECT hash, name FROM ToSyncUploads" sets only hash and
   * name, and every other field keeps the value given by the ToSyncUploads constructor.
   */
  private ToSyncUploads __entityCursorConverter_comReactlibraryDownloaderDatabaseToSyncUploads(
      Cursor cursor) {
    // Called once per row, so the column indexes are looked up again for every row.
    final int _cursorIndexOfResource = cursor.getColumnIndex("resource");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final int _cursorIndexOfSize = cursor.getColumnIndex("size");
    final int _cursorIndexOfLastModified = cursor.getColumnIndex("lastModified");
    final int _cursorIndexOfCreatedOn = cursor.getColumnIndex("createdOn");
    final int _cursorIndexOfHash = cursor.getColumnIndex("hash");
    final int _cursorIndexOfHeight = cursor.getColumnIndex("height");
    final int _cursorIndexOfWidth = cursor.getColumnIndex("width");
    final int _cursorIndexOfDuration = cursor.getColumnIndex("duration");
    final int _cursorIndexOfAlbum = cursor.getColumnIndex("album");
    final int _cursorIndexOfArtist = cursor.getColumnIndex("artist");
    final int _cursorIndexOfGenre = cursor.getColumnIndex("genre");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final ToSyncUploads _item;
    _item = new ToSyncUploads();
    if (_cursorIndexOfResource != -1) {
      final String _tmpResource;
      _tmpResource = cursor.getString(_cursorIndexOfResource);
      _item.setResource(_tmpResource);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _item.setName(_tmpName);
    }
    if (_cursorIndexOfType != -1) {
      final String _tmpType;
      _tmpType = cursor.getString(_cursorIndexOfType);
      _item.setType(_tmpType);
    }
    if (_cursorIndexOfSize != -1) {
      final double _tmpSize;
      _tmpSize = cursor.getDouble(_cursorIndexOfSize);
      _item.setSize(_tmpSize);
    }
    if (_cursorIndexOfLastModified != -1) {
      final float _tmpLastModified;
      _tmpLastModified = cursor.getFloat(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    if (_cursorIndexOfCreatedOn != -1) {
      final String _tmpCreatedOn;
      _tmpCreatedOn = cursor.getString(_cursorIndexOfCreatedOn);
      _item.setCreatedOn(_tmpCreatedOn);
    }
    if (_cursorIndexOfHash != -1) {
      final String _tmpHash;
      _tmpHash = cursor.getString(_cursorIndexOfHash);
      _item.setHash(_tmpHash);
    }
    if (_cursorIndexOfHeight != -1) {
      final float _tmpHeight;
      _tmpHeight = cursor.getFloat(_cursorIndexOfHeight);
      _item.setHeight(_tmpHeight);
    }
    if (_cursorIndexOfWidth != -1) {
      final float _tmpWidth;
      _tmpWidth = cursor.getFloat(_cursorIndexOfWidth);
      _item.setWidth(_tmpWidth);
    }
    if (_cursorIndexOfDuration != -1) {
      final double _tmpDuration;
      _tmpDuration = cursor.getDouble(_cursorIndexOfDuration);
      _item.setDuration(_tmpDuration);
    }
    if (_cursorIndexOfAlbum != -1) {
      final String _tmpAlbum;
      _tmpAlbum = cursor.getString(_cursorIndexOfAlbum);
      _item.setAlbum(_tmpAlbum);
    }
    if (_cursorIndexOfArtist != -1) {
      final String _tmpArtist;
      _tmpArtist = cursor.getString(_cursorIndexOfArtist);
      _item.setArtist(_tmpArtist);
    }
    if (_cursorIndexOfGenre != -1) {
      final String _tmpGenre;
      _tmpGenre = cursor.getString(_cursorIndexOfGenre);
      _item.setGenre(_tmpGenre);
    }
    if (_cursorIndexOfTitle != -1) {
      final String _tmpTitle;
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      _item.setTitle(_tmpTitle);
    }
    return _item;
  }
}
