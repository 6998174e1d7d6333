/*
 * Declares two raw-query entry points: one reports whether any row came back, the other reads a
 * single integer.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.RawQuery;

@Dao
public interface RawQueries {
    @RawQuery
    Object execRawQuery(SupportSQLiteQuery query);
    @RawQuery
    int executeRawCountQuerey(SupportSQLiteQuery query);

}
