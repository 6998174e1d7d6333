/*
 * Tests DatabaseUtils against the app's Room database under Robolectric. One test writes a row
 * into each table through executeQuery and reads each back through that table's select method. The
 * other writes a version 1 database file and checks that AppDatabase upgrades it to version 2 with
 * its row kept. The helpers read each callback's result right after the call, so they depend on
 * the callback having run by then. After each test the database is closed and AppDatabase's static
 * INSTANCE cleared.
 */
package com.ralvetix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Clearing the static INSTANCE field lets the next test open its own database instead of
        // being handed this closed one.
        AppDatabase.getAppDatabase(context).close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
    }

    /**
     * Sends the query to the select method for the named table; any other name, such as
     * "GalleryMetadata", goes to the gallery method. The callback writes into a one-slot array
     * because a lambda can only capture effectively final locals, and the slot stays null if the
     * callback has not run before the return.
     */
    private WritableArray select(String table, String query, Object... parameters) {
        DatabaseUtils utils = DatabaseUtils.with(context);
        WritableArray[] result = new WritableArray[1];
        switch (table) {
            case "FileDownloads": utils.executeFileDownloadSelectQuery(query, parameters, r -> result[0] = r); break;
            case "FileUploads": utils.executeFileUploadSelectQuery(query, parameters, r -> result[0] = r); break;
            case "Settings": utils.executeSettingsSelectQuery(query, parameters, r -> result[0] = r); break;
            case "SyncedDirectories": utils.executeSyncedDirRawQuery(query, parameters, r -> result[0] = r); break;
            case "ToSyncUploads": utils.executeToSyncUploadsRawQuery(query, parameters, r -> result[0] = r); break;
            default: utils.executeGalleryMetadataSelectQuery(query, parameters, r -> result[0] = r); break;
        }
        return result[0];
    }

    /**
     * The write counts as done only if the callback answered "Done" before the call returned; any
     * other answer, or none, fails the assertion.
     */
    private void write(String query, Object... parameters) {
        String[] done = new String[1];
        DatabaseUtils.with(context).executeQuery(query, parameters, r -> done[0] = r);
        assertEquals("Done", done[0]);
    }

    @Test
    public void writesCountsAndSelectsMappedRowsOfEachTable() {
        // The ? placeholders take the varargs in order; every other value is a literal in the
        // statement.
        write("INSERT INTO FileDownloads (resource, uri, status, stopDownload, jobId, skipNetworkCheck, onlyOnWifi) VALUES (?, ?, ?, 0, 7, 0, 1)",
                "r1", "http://host/a.jpg", "queued");
        write("INSERT INTO FileUploads (resource, uri, status, lastModified, height, width, orientedHeight, orientedWidth, size, duration, onlyOnWifi, skipNetworkCheck, spaceReserved, MD5, metadata)"
                + " VALUES (?, ?, ?, 1.5, 10, 20, 10, 20, 2048, 0, 0, 1, 1, ?, ?)", "u1", "file:///sdcard/a.jpg", "paused", "abc", "{\"k\":\"v\"}");
        write("INSERT INTO Settings (roamingEnabled, userSynced, dataFetchedForSync, userId, contactSync, networkMode, uploadEnabled, troubleshootEnabled, folders, uploadStatusLastUpdatedOn, lastUploadedFileDate, allowLargeFilesOnWifiOnly)"
                + " VALUES (1, 0, 0, ?, 0, ?, 1, 0, ?, 0, 0, 1)", "user-1", "WiFi", "[\"/sdcard/DCIM\"]");
        write("INSERT INTO SyncedDirectories (bucketId, allContentRead, lastRead) VALUES (?, 1, ?)", "b1", 1600000000L);
        write("INSERT INTO ToSyncUploads (resource, name, type, size, lastModified, hash, height, width, duration) VALUES (?, ?, ?, 300, 0, ?, 0, 0, 0)",
                "s1", "song.mp3", "audio", "md5hash");
        // The gallery insert is built from the live schema, and its only bound value is the _id
        // "g1".
        write(galleryInsert(context), "g1");

        int[] count = new int[1];
        // The count comes back as a one-row array whose map key is the column label "count(*)".
        DatabaseUtils.with(context).executeCountQuery("SELECT count(*) FROM FileUploads WHERE status = ?", new Object[]{"paused"},
                r -> count[0] = r.getMap(0).getInt("count(*)"));
        assertEquals(1, count[0]);

        ReadableMap download = select("FileDownloads", "SELECT * FROM FileDownloads WHERE resource = ?", "r1").getMap(0);
        assertEquals("http://host/a.jpg", download.getString("uri"));
        // Numbers are compared with delta 0, so jobId 7 has to come back as exactly 7.0.
        assertEquals(7, download.getDouble("jobId"), 0);
        assertEquals(1, download.getInt("onlyOnWifi"));
        ReadableMap upload = select("FileUploads", "SELECT * FROM FileUploads").getMap(0);
        assertEquals("u1", upload.getString("resource"));
        assertEquals(2048, upload.getDouble("size"), 0);
        assertEquals(1, upload.getInt("spaceReserved"));
        assertEquals("{\"k\":\"v\"}", upload.getString("metadata"));
        ReadableMap settings = select("Settings", "SELECT * FROM Settings").getMap(0);
        // The insert names no id, yet the row has id 1, so the id was assigned by the database.
        assertEquals(1, settings.getInt("id"));
        assertEquals("WiFi", settings.getString("networkMode"));
        assertEquals(1600000000L, select("SyncedDirectories", "SELECT * FROM SyncedDirectories").getMap(0).getDouble("lastRead"), 0);
        ReadableMap toSync = select("ToSyncUploads", "SELECT * FROM ToSyncUploads WHERE hash = ?", "md5hash").getMap(0);
        assertEquals("s1", toSync.getString("resource"));
        assertEquals(300, toSync.getDouble("size"), 0);
        assertEquals("g1", select("GalleryMetadata", "SELECT * FROM GalleryMetadata").getMap(0).getString("_id"));
    }

    /** An insert of one GalleryMetadata row: its id bound, every NOT NULL column 0. */
    public static String galleryInsert(Context context) {
        // The schema is read through Room's open helper, so the insert follows whatever columns
        // GalleryMetadata has now.
        SupportSQLiteDatabase db = AppDatabase.getAppDatabase(context).getOpenHelper().getReadableDatabase();
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.query("PRAGMA table_info(GalleryMetadata)")) {
            while (cursor.moveToNext()) {
                // _id is skipped here because it is bound separately as the first value.
                if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1 && !cursor.getString(1).equals("_id")) {
                    // The backticks quote column names that could clash with SQL keywords.
                    columns.add("`" + cursor.getString(1) + "`");
                }
            }
        }
        // With two NOT NULL columns a and b, this builds "INSERT INTO GalleryMetadata (_id, `a`,
        // `b`) VALUES (?, 0, 0)", one ", 0" per column.
        return "INSERT INTO GalleryMetadata (_id, " + String.join(", ", columns) + ") VALUES (?" + ", 0".repeat(columns.size()) + ")";
    }

    @Test
    public void versionOneFileIsMigratedKeepingItsRows() {
        // The version 1 file is written under the name AppDatabase opens, holding
        // SyncedDirectories as it was at version 1, before any AppDatabase exists in this test.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Vivotek"), null)) {
            v1.execSQL("CREATE TABLE `SyncedDirectories` (`bucketId` TEXT NOT NULL, `allContentRead` INTEGER NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`bucketId`))");
            v1.execSQL("INSERT INTO SyncedDirectories VALUES ('b1', 1, 5)");
            // user_version 1 is what makes Room upgrade the file when it opens it.
            v1.setVersion(1);
        }

        // This first open runs the upgrade on the file written above.
        AppDatabase database = AppDatabase.getAppDatabase(context);

        // The version 1 row survives the upgrade, with lastRead 5 for bucket b1.
        assertEquals(5, database.getSyncedDirectoriesDAO().getLastReadDate("b1"));
        // Writing and reading FileUploads, and querying ToSyncUploads, shows that both tables
        // exist after the upgrade.
        new FileUploads("file:///sdcard/a.jpg", "users/u/a.jpg", "token", null, "{\"aggregateId\":\"a1\"}").insert(context);
        // The lookup by "a1", the aggregateId in the metadata JSON rather than any constructor
        // argument, finds the inserted row.
        assertEquals("users/u/a.jpg", database.getFileUploadDAO().getFileUploadsWithResource("a1").getPath());
        assertNull(database.getToSyncUploadsDAO().getToSyncUploadUsingHash("none"));
        // The upgraded file ends at version 2.
        assertEquals(2, database.getOpenHelper().getReadableDatabase().getVersion());
    }
}
