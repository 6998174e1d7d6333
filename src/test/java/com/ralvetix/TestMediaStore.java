/*
 * Stands in for the device's media provider in Robolectric tests. register installs it under the
 * "media" authority, add fills its single files table, and query answers content URIs by turning
 * the images, video or audio path segment into a media_type filter. onCreate must run before add
 * or query, since it creates the in-memory database both use, and Robolectric's
 * setupContentProvider runs it. openFile reuses query to find a row's _data path and opens that
 * file. insert, update and delete change nothing, so rows come in only through add.
 */
package com.ralvetix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Android's part under Robolectric, which has no MediaStore: a provider for authority "media"
 * whose rows sit in one in-memory SQLite table, queried with the caller's selection and order.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created by onCreate and null until then; each provider instance owns its own database.
     */
    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider, calls onCreate and binds it to authority "media", so
     * resolver calls with that authority reach the same instance that tests call add on.
     */
    public static TestMediaStore register() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** Adds an image (mediaType 1), audio (2) or video (3) file of the bucket; returns its id. */
    public long add(String path, String bucketId, int mediaType, long dateAdded, long size) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        // The display name is the text after the last slash, so "/sdcard/DCIM/Camera/new.mp4"
        // gives "new.mp4"; a path with no slash keeps the whole path because lastIndexOf returns
        // -1 and the substring starts at 0.
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("bucket_id", bucketId);
        // The bucket id doubles as the bucket's display name.
        values.put("bucket_display_name", bucketId);
        values.put("media_type", mediaType);
        // Any media type other than 2 or 3 is labelled image/jpeg.
        values.put("mime_type", mediaType == 3 ? "video/mp4" : mediaType == 2 ? "audio/mpeg" : "image/jpeg");
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        values.put("_size", size);
        // SQLite returns the new row's _id, or -1 if the insert fails.
        return db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a private in-memory database, so its rows last only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        // Columns that add never fills, such as width, height, orientation and duration, default
        // to 0, while album, artist, title and name stay null.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, date_modified INTEGER,"
                + " date_added INTEGER, datetaken INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT,"
                + " media_type INTEGER, orientation INTEGER DEFAULT 0, album TEXT, artist TEXT, title TEXT,"
                + " duration INTEGER DEFAULT 0, name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // The path segment chooses the collection: "/images/" filters media_type 1, "/video/" 3
        // and "/audio/" 2; any other path uses the always-true "1", so every row matches.
        String where = path.contains("/images/") ? "media_type = 1" : path.contains("/video/") ? "media_type = 3"
                : path.contains("/audio/") ? "media_type = 2" : "1";
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment, as in .../images/media/5, narrows the result to that
        // _id; a segment such as "media" is left alone.
        if (last != null && last.matches("\\d+")) {
            where += " AND _id = " + last;
        }
        // A null projection selects every column. The caller's selection is wrapped in parentheses
        // so an OR inside it stays under the media_type filter, and selectionArgs bind to its
        // placeholders.
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM files WHERE " + where
                + (selection == null ? "" : " AND (" + selection + ")") + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    /** The file of the row, read only, as the media store serves it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the _data column is fetched. A URI naming one row by id opens that row's file; a
        // collection URI opens the first matching row's file. The cursor is closed on every path.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                // A URI that matches no row surfaces as FileNotFoundException, carrying the URI
                // text.
                throw new FileNotFoundException(uri.toString());
            }
            // The mode argument is ignored and the file is always opened read-only.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
