/*
 * Runs caller-built SQL through the held database and reduces each cursor to a tiny result: a
 * placeholder object or null for row presence, and an int from the first row. Cursors are closed
 * in finally even when reading throws.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

public class RawQueries_Impl implements RawQueries {
  private final RoomDatabase __db;

  public RawQueries_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Object execRawQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      // Only signals whether the query produced a row; no column data is read
      if(_cursor.moveToFirst()) {
        // The new Object carries no data; callers can only test it against null.
        final Object _result = new Object();
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public int executeRawCountQuerey(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Only column 0 of the first row is read, so the count must be the first selected column;
        // a query returning no row yields 0.
        _result =  _cursor.getInt(0);
      } else {
        _result =  0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
