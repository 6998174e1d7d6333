/*
 * Holds one row of app settings stored as the Settings table, with switches kept as ints where 1
 * means on, and copies a row into a React Native bridge map for JavaScript. The fixed queries in
 * SettingsDAO all address the row with id 1, so that row acts as the single settings record.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

@Entity
public class Settings {

    /**
     * Room assigns the key on insert when it is 0; the DAO's fixed queries only ever touch id 1.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int id;

    /**
     * Switch fields hold ints. Only exactly 1 counts as on in allowLargeFilesOnWifiOnly() and
     * isUploadEnabled(), so 0, 2 or -1 all read as off.
     */
    private int roamingEnabled;
    private String userId;
    private int userSynced;
    private int dataFetchedForSync;
    private int contactSync;
    /**
     * networkMode and folders are stored as opaque strings; nothing in this class parses them.
     */
    private String networkMode;
    private int allowLargeFilesOnWifiOnly;
    private int uploadEnabled;
    private int troubleshootEnabled;
    private String folders;
    /**
     * These two doubles pass unchanged into the bridge map through putDouble.
     */
    private double uploadStatusLastUpdatedOn;
    private double lastUploadedFileDate;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoamingEnabled() {
        return roamingEnabled;
    }

    public void setRoamingEnabled(int roamingEnabled) {
        this.roamingEnabled = roamingEnabled;
    }


    public int getContactSync() {
        return contactSync;
    }

    public void setContactSync(int contactSync) {
        this.contactSync = contactSync;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public String getFolders() {
        return folders;
    }

    public void setFolders(String folders) {
        this.folders = folders;
    }

    public int getUploadEnabled() {
        return uploadEnabled;
    }

    public void setUploadEnabled(int uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public int getTroubleshootEnabled() {
        return troubleshootEnabled;
    }

    public void setTroubleshootEnabled(int troubleshootEnabled) {
        this.troubleshootEnabled = troubleshootEnabled;
    }

    public int getUserSynced() {
        return userSynced;
    }

    public void setUserSynced(int userSynced) {
        this.userSynced = userSynced;
    }

    public int getDataFetchedForSync() {
        return dataFetchedForSync;
    }

    public void setDataFetchedForSync(int dataFetchedForSync) {
        this.dataFetchedForSync = dataFetchedForSync;
    }

    /**
     * Boolean view of the stored int: 1 gives true, any other value false. The int getter below
     * still exposes the raw number.
     */
    public boolean allowLargeFilesOnWifiOnly() {
        return allowLargeFilesOnWifiOnly == 1;
    }

    public int getAllowLargeFilesOnWifiOnly() {
        return allowLargeFilesOnWifiOnly;
    }

    public void setAllowLargeFilesOnWifiOnly(int allowLargeFilesOnWifiOnly) {
        this.allowLargeFilesOnWifiOnly = allowLargeFilesOnWifiOnly;
    }

    /**
     * Boolean view of uploadEnabled using the same exactly-1 rule.
     */
    @Ignore
    public boolean isUploadEnabled() {
        return uploadEnabled == 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getUploadStatusLastUpdatedOn() {
        return uploadStatusLastUpdatedOn;
    }

    public void setUploadStatusLastUpdatedOn(double uploadStatusLastUpdatedOn) {
        this.uploadStatusLastUpdatedOn = uploadStatusLastUpdatedOn;
    }

    public double getLastUploadedFileDate() {
        return lastUploadedFileDate;
    }

    public void setLastUploadedFileDate(double lastUploadedFileDate) {
        this.lastUploadedFileDate = lastUploadedFileDate;
    }

    /**
     * Copies every stored field into a new bridge map under the field's own name, so renaming a
     * field here changes the key JavaScript reads.
     */
    public static WritableMap toMap(Settings settings) {
        WritableMap writableMap = Arguments.createMap();
        // A null row yields an empty map rather than null, so JavaScript receives an object with
        // no keys.
        if (settings == null){
            return writableMap;
        }
        writableMap.putInt("id", settings.getId());
        writableMap.putInt("roamingEnabled", settings.getRoamingEnabled());
        writableMap.putInt("contactSync", settings.getContactSync());
        writableMap.putInt("uploadEnabled", settings.getUploadEnabled());
        writableMap.putInt("troubleshootEnabled", settings.getTroubleshootEnabled());
        writableMap.putString("folders", settings.getFolders());
        writableMap.putString("networkMode", settings.getNetworkMode());
        writableMap.putInt("userSynced", settings.getUserSynced());
        writableMap.putString("userId", settings.getUserId());
        writableMap.putInt("dataFetchedForSync", settings.getDataFetchedForSync());
        writableMap.putDouble("uploadStatusLastUpdatedOn", settings.getUploadStatusLastUpdatedOn());
        writableMap.putDouble("lastUploadedFileDate", settings.getLastUploadedFileDate());
        // This int is written with putDouble, so it arrives in JavaScript as a plain number, 0 or
        // 1 for the usual values.
        writableMap.putDouble("allowLargeFilesOnWifiOnly", settings.getAllowLargeFilesOnWifiOnly());

        return writableMap;
    }

    @Ignore
    @Override
    public String toString() {
        return "Settings{" +
                "id=" + id +
                ", roamingEnabled=" + roamingEnabled +
                ", userId=" + userId +
                ", userSynced=" + userSynced +
                ", dataFetchedForSync=" + dataFetchedForSync +
                ", contactSync=" + contactSync +
                ", networkMode='" + networkMode + '\'' +
                ", uploadEnabled=" + uploadEnabled +
                ", troubleshootEnabled=" + troubleshootEnabled +
                '}';
    }
}
