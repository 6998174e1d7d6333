/*
 * Implements the settings DAO over a Room database: writes go through one update adapter and two
 * shared fixed-row UPDATE statements, and reads go through cursors that map columns onto a
 * Settings object. Every fixed query, read or write, targets only the row whose id is 1, so that
 * row acts as the single settings record. updateSettingInformation instead matches on the id
 * carried by the passed Settings. Each write runs inside its own transaction, and each read closes
 * its cursor and releases its query in a finally block, even when mapping throws.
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

public class SettingsDAO_Impl implements SettingsDAO {
  /**
   * Shared database handle; every adapter and statement below is built on it, so all writes and
   * reads go through the same connection pool and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Full-row update adapter; handle() binds one Settings and executes the UPDATE below.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSettings;

  /**
   * Reusable compiled statement for setUserSynced; acquire() hands it out and release() returns it
   * for reuse, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetUserSynced;

  /**
   * Reusable compiled statement for unsetDataFetched, with the same acquire and release pairing as
   * the statement above.
   */
  private final SharedSQLiteStatement __preparedStmtOfUnsetDataFetched;

  public SettingsDAO_Impl(RoomDatabase db) {
    this.__db = db;
    this.__updateAdapterOfSettings = new EntityDeletionOrUpdateAdapter<Settings>(db) {
      @Override
      public String createQuery() {
        // Thirteen SET placeholders followed by a fourteenth for the WHERE key; OR ABORT rolls
        // back this statement if a constraint such as a duplicate id fails.
        return "UPDATE OR ABORT `Settings` SET `id` = ?,`roamingEnabled` = ?,`userSynced` = ?,`dataFetchedForSync` = ?,`userId` = ?,`contactSync` = ?,`networkMode` = ?,`uploadEnabled` = ?,`troubleshootEnabled` = ?,`folders` = ?,`uploadStatusLastUpdatedOn` = ?,`lastUploadedFileDate` = ?,`allowLargeFilesOnWifiOnly` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        // Bind indexes must follow the column order in createQuery; moving a column in the SQL
        // without renumbering here writes values into the wrong fields.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRoamingEnabled());
        stmt.bindLong(3, value.getUserSynced());
        stmt.bindLong(4, value.getDataFetchedForSync());
        // Nullable string columns are bound as SQL NULL rather than passed as null to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        stmt.bindLong(6, value.getContactSync());
        if (value.getNetworkMode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNetworkMode());
        }
        stmt.bindLong(8, value.getUploadEnabled());
        stmt.bindLong(9, value.getTroubleshootEnabled());
        if (value.getFolders() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFolders());
        }
        stmt.bindDouble(11, value.getUploadStatusLastUpdatedOn());
        stmt.bindDouble(12, value.getLastUploadedFileDate());
        stmt.bindLong(13, value.getAllowLargeFilesOnWifiOnly());
        // Slot 14 is the WHERE key; for a Settings with id 1 both slot 1 and slot 14 get 1, so the
        // row keeps its key and only row 1 changes.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfSetUserSynced = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Fixed SQL with no parameters, so the same compiled statement can be reused on every
        // call.
        final String _query = "UPDATE Settings SET userSynced = 1 WHERE id = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUnsetDataFetched = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Settings SET dataFetchedForSync = 0 WHERE id = 1";
        return _query;
      }
    };
  }

  @Override
  public void updateSettingInformation(final Settings settings) {
    // setTransactionSuccessful is reached only if handle() returns normally; if it throws,
    // endTransaction in the finally block rolls the update back.
    __db.beginTransaction();
    try {
      __updateAdapterOfSettings.handle(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setUserSynced() {
    // The statement is acquired before the transaction opens and released after it ends, so it is
    // always returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserSynced.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUserSynced.release(_stmt);
    }
  }

  @Override
  public void unsetDataFetched() {
    // Same acquire, transaction and release order as setUserSynced, applied to the
    // dataFetchedForSync flag of row 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnsetDataFetched.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnsetDataFetched.release(_stmt);
    }
  }

  @Override
  public Settings getAllSetting() {
    // Reads only row 1; a Settings stored under any other id is never returned here.
    final String _sql = "SELECT * FROM Settings WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails fast if the table lacks a mapped column, unlike the lenient
      // lookup in settingsFromCursor.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRoamingEnabled = _cursor.getColumnIndexOrThrow("roamingEnabled");
      final int _cursorIndexOfUserSynced = _cursor.getColumnIndexOrThrow("userSynced");
      final int _cursorIndexOfDataFetchedForSync = _cursor.getColumnIndexOrThrow("dataFetchedForSync");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContactSync = _cursor.getColumnIndexOrThrow("contactSync");
      final int _cursorIndexOfNetworkMode = _cursor.getColumnIndexOrThrow("networkMode");
      final int _cursorIndexOfUploadEnabled = _cursor.getColumnIndexOrThrow("uploadEnabled");
      final int _cursorIndexOfTroubleshootEnabled = _cursor.getColumnIndexOrThrow("troubleshootEnabled");
      final int _cursorIndexOfFolders = _cursor.getColumnIndexOrThrow("folders");
      final int _cursorIndexOfUploadStatusLastUpdatedOn = _cursor.getColumnIndexOrThrow("uploadStatusLastUpdatedOn");
      final int _cursorIndexOfLastUploadedFileDate = _cursor.getColumnIndexOrThrow("lastUploadedFileDate");
      final int _cursorIndexOfAllowLargeFilesOnWifiOnly = _cursor.getColumnIndexOrThrow("allowLargeFilesOnWifiOnly");
      final Settings _result;
      // An empty table or a missing row 1 yields null, so callers must check for null before use.
      if(_cursor.moveToFirst()) {
        _result = new Settings();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setRoamingEnabled(_cursor.getInt(_cursorIndexOfRoamingEnabled));
        _result.setUserSynced(_cursor.getInt(_cursorIndexOfUserSynced));
        _result.setDataFetchedForSync(_cursor.getInt(_cursorIndexOfDataFetchedForSync));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.setContactSync(_cursor.getInt(_cursorIndexOfContactSync));
        _result.setNetworkMode(_cursor.getString(_cursorIndexOfNetworkMode));
        _result.setUploadEnabled(_cursor.getInt(_cursorIndexOfUploadEnabled));
        _result.setTroubleshootEnabled(_cursor.getInt(_cursorIndexOfTroubleshootEnabled));
        _result.setFolders(_cursor.getString(_cursorIndexOfFolders));
        _result.setUploadStatusLastUpdatedOn(_cursor.getDouble(_cursorIndexOfUploadStatusLastUpdatedOn));
        _result.setLastUploadedFileDate(_cursor.getDouble(_cursorIndexOfLastUploadedFileDate));
        _result.setAllowLargeFilesOnWifiOnly(_cursor.getInt(_cursorIndexOfAllowLargeFilesOnWifiOnly));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getRoaming() {
    final String _sql = "SELECT roamingEnabled FROM Settings WHERE id=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Reads column 0 because the query selects a single column.
        _result = _cursor.getInt(0);
      } else {
        // With no row 1 the method returns 0, which cannot be told apart from a stored 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getNetworkMode() {
    final String _sql = "SELECT networkMode FROM Settings WHERE id=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // With no row 1 this returns null, the same result as a stored NULL networkMode.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Settings> execSettingQuery(SupportSQLiteQuery q) {
    // The caller owns and builds q; only the cursor is closed here.
    final Cursor _cursor = __db.query(q);
    try {
      // The cursor count presizes the list; an empty result gives an empty list, not null.
      final List<Settings> _result = new ArrayList<Settings>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Settings _item = settingsFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps the current cursor row without throwing on absent columns, because a raw query may select
   * any subset, such as only id and networkMode, leaving the other fields at their Settings
   * defaults.
   */
  private Settings settingsFromCursor(Cursor cursor) {
    int _cursorIndexOfId = cursor.getColumnIndex("id");
    int _cursorIndexOfRoamingEnabled = cursor.getColumnIndex("roamingEnabled");
    int _cursorIndexOfUserSynced = cursor.getColumnIndex("userSynced");
    int _cursorIndexOfDataFetchedForSync = cursor.getColumnIndex("dataFetchedForSync");
    int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    int _cursorIndexOfContactSync = cursor.getColumnIndex("contactSync");
    int _cursorIndexOfNetworkMode = cursor.getColumnIndex("networkMode");
    int _cursorIndexOfUploadEnabled = cursor.getColumnIndex("uploadEnabled");
    int _cursorIndexOfTroubleshootEnabled = cursor.getColumnIndex("troubleshootEnabled");
    int _cursorIndexOfFolders = cursor.getColumnIndex("folders");
    int _cursorIndexOfUploadStatusLastUpdatedOn = cursor.getColumnIndex("uploadStatusLastUpdatedOn");
    int _cursorIndexOfLastUploadedFileDate = cursor.getColumnIndex("lastUploadedFileDate");
    int _cursorIndexOfAllowLargeFilesOnWifiOnly = cursor.getColumnIndex("allowLargeFilesOnWifiOnly");

    final Settings _item;
    _item = new Settings();
    // getColumnIndex returns -1 for a column the query did not select, so that field's setter is
    // skipped.
    if (_cursorIndexOfId != -1) {
      _item.setId(cursor.getInt(_cursorIndexOfId));
    }
    if (_cursorIndexOfRoamingEnabled != -1) {
      _item.setRoamingEnabled(cursor.getInt(_cursorIndexOfRoamingEnabled));
    }
    if (_cursorIndexOfUserSynced != -1) {
      _item.setUserSynced(cursor.getInt(_cursorIndexOfUserSynced));
    }
    if (_cursorIndexOfDataFetchedForSync != -1) {
      _item.setDataFetchedForSync(cursor.getInt(_cursorIndexOfDataFetchedForSync));
    }
    if (_cursorIndexOfUserId != -1) {
      _item.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (_cursorIndexOfContactSync != -1) {
      _item.setContactSync(cursor.getInt(_cursorIndexOfContactSync));
    }
    if (_cursorIndexOfNetworkMode != -1) {
      _item.setNetworkMode(cursor.getString(_cursorIndexOfNetworkMode));
    }
    if (_cursorIndexOfUploadEnabled != -1) {
      _item.setUploadEnabled(cursor.getInt(_cursorIndexOfUploadEnabled));
    }
    if (_cursorIndexOfTroubleshootEnabled != -1) {
      _item.setTroubleshootEnabled(cursor.getInt(_cursorIndexOfTroubleshootEnabled));
    }
    if (_cursorIndexOfFolders != -1) {
      _item.setFolders(cursor.getString(_cursorIndexOfFolders));
    }
    if (_cursorIndexOfUploadStatusLastUpdatedOn != -1) {
      _item.setUploadStatusLastUpdatedOn(cursor.getDouble(_cursorIndexOfUploadStatusLastUpdatedOn));
    }
    if (_cursorIndexOfLastUploadedFileDate != -1) {
      _item.setLastUploadedFileDate(cursor.getDouble(_cursorIndexOfLastUploadedFileDate));
    }
    if (_cursorIndexOfAllowLargeFilesOnWifiOnly != -1) {
      _item.setAllowLargeFilesOnWifiOnly(cursor.getInt(_cursorIndexOfAllowLargeFilesOnWifiOnly));
    }
    return _item;
  }
}
