/*
 * Reads and writes the settings row, which every fixed query addresses as id 1. execSettingQuery
 * maps caller SQL onto Settings objects, and updateSettingInformation writes a row matched by its
 * primary key.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface SettingsDAO {

    @RawQuery
    List<Settings> execSettingQuery(SupportSQLiteQuery query);

    /**
     * Changes nothing when no row with id 1 exists.
     */
    @Query("UPDATE Settings SET userSynced = 1 WHERE id = 1")
    void setUserSynced();

    @Update
    void updateSettingInformation(Settings settings);


    /**
     * Returns null when the row with id 1 is absent.
     */
    @Query("SELECT * FROM Settings WHERE id = 1")
    Settings getAllSetting();

    @Query("SELECT roamingEnabled FROM Settings WHERE id=1")
    int getRoaming();

    @Query("SELECT networkMode FROM Settings WHERE id=1")
    String getNetworkMode();

    @Query("UPDATE Settings SET dataFetchedForSync = 0 WHERE id = 1")
    void unsetDataFetched();
}
