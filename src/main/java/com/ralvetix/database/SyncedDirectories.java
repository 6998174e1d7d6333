/*
 * Room entity for one directory, keyed by bucketId, holding a flag for whether all of its content
 * has been read and a lastRead value. Instances can write themselves through the app database's
 * SyncedDirectories DAO and can be turned into a React Native map for the JavaScript side.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.jetbrains.annotations.NotNull;

@Entity
public class SyncedDirectories {

    public SyncedDirectories() {}

    /**
     * Convenience constructor that Room ignores; Room builds rows through the no-argument
     * constructor and the setters.
     */
    @Ignore
    public SyncedDirectories(@NotNull String bucketId, long lastRead, int allContentRead) {
        this.bucketId = bucketId;
        this.lastRead = lastRead;
        this.allContentRead = allContentRead;
    }

    @PrimaryKey()
    @NonNull
    private String bucketId;


    /**
     * Stored as an int flag: the DAO treats 1 as fully read, and the default 0 is excluded from
     * getAllSyncedDirectories.
     */
    private int allContentRead=0;

    private long lastRead=0;


    @Ignore
    public synchronized SyncedDirectories insert(Context context){
        AppDatabase.getAppDatabase(context).getSyncedDirectoriesDAO().insertSyncedDirectory(this);

        return this;
    }

    @NonNull
    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(@NonNull String bucketId) {
        this.bucketId = bucketId;
    }

    public int getAllContentRead() {
        return allContentRead;
    }

    public void setAllContentRead(int allContentRead) {
        this.allContentRead = allContentRead;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    @Ignore
    public static WritableMap convertToMap(SyncedDirectories syncedDirectory){
        WritableMap map= Arguments.createMap();
        if(syncedDirectory !=null){
            map.putString("bucketId",syncedDirectory.getBucketId());
            map.putInt("allContentRead", syncedDirectory.getAllContentRead());
            // lastRead is sent as a double; values above 2^53 would lose precision.
            map.putDouble("lastRead",syncedDirectory.getLastRead());
        }

        return map;
    }

    @Override
    public String toString() {
        return "SyncedDirectories{" +
                "bucketId='" + bucketId + '\'' +
                ", allContentRead=" + allContentRead +
                ", lastRead=" + lastRead +
                '}';
    }
}
