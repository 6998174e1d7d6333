package com.ralvetix.Helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ralvetix.database.AppDatabase;
import com.ralvetix.database.FileDownloads;
import com.ralvetix.database.FileUploads;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the modules, services and jobs.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * The device's Android id, which stays the same for this app on this device.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    // Jobs and sync: the synced folders' media, checksums and ids

    /**
     * Images and videos of the media store, the kinds the synced folders are read for.
     */
    private static final Uri MEDIA_URI = MediaStore.Files.getContentUri("external");
    private static final String MEDIA_SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";

    /**
     * The synced folders the Settings row keeps in "folders", a JSON array of folder uris. Empty
     * when there is no row or no folder.
     */
    public static List<String> getSyncedFolderUris(Context context) {
        List<String> uris = new ArrayList<>();
        com.ralvetix.database.Settings settings = AppDatabase.getAppDatabase(context).getSettingDAO().getAllSetting();
        if (settings == null || settings.getFolders() == null) {
            return uris;
        }
        try {
            JSONArray folders = new JSONArray(settings.getFolders());
            for (int i = 0; i < folders.length(); i++) {
                uris.add(folders.getString(i));
            }
        } catch (JSONException e) {
            Log.d(TAG, "getSyncedFolderUris: " + e);
        }
        return uris;
    }

    /**
     * The media store's bucket of the files right inside the folder, or null when it holds no
     * image or video.
     */
    public static String getBucketId(Context context, String folderPath) {
        String selection = MEDIA_SELECTION + " AND " + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        String[] args = {folderPath + "/%", folderPath + "/%/%"};
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI,
                new String[]{MediaStore.Images.ImageColumns.BUCKET_ID}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * A page of the bucket's media added at dateAdded (seconds) or later, oldest first, each a
     * queued upload with its bucket id and date added set.
     */
    public static List<FileUploads> getImages(Context context, String bucketId, long dateAdded, int limit, int offset) {
        List<FileUploads> uploads = new ArrayList<>();
        String selection = MEDIA_SELECTION + " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ? AND "
                + MediaStore.MediaColumns.DATE_ADDED + " >= ?";
        String order = MediaStore.MediaColumns.DATE_ADDED + " ASC LIMIT " + limit + " OFFSET " + offset;
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI, null, selection,
                new String[]{bucketId, String.valueOf(dateAdded)}, order)) {
            while (cursor != null && cursor.moveToNext()) {
                FileUploads upload = new FileUploads();
                upload.setResource(generateUUID());
                upload.setUri("file://" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                upload.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                upload.setFileType("gallery");
                upload.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                upload.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000);
                upload.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
                upload.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
                upload.setStatus("queued");
                upload.setBucketId(bucketId);
                upload.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)));
                uploads.add(upload);
            }
        }
        return uploads;
    }

    /**
     * The media buckets, less those SyncedDirectories marks as read.
     */
    public static ArrayList<String> getAllNotSyncedBucketIds(Context context) {
        List<String> synced = AppDatabase.getAppDatabase(context).getSyncedDirectoriesDAO().getAllSyncedDirectories();
        ArrayList<String> bucketIds = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI,
                new String[]{MediaStore.Images.ImageColumns.BUCKET_ID}, MEDIA_SELECTION, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                if (bucketId != null && !synced.contains(bucketId) && !bucketIds.contains(bucketId)) {
                    bucketIds.add(bucketId);
                }
            }
        }
        return bucketIds;
    }

    /**
     * Path to "dateAdded" and "size" of each medium of the bucket added after its last read.
     */
    public static Map<String, Map<String, ?>> getFileDataOfBucket(Context context, String bucketId) {
        long lastRead = AppDatabase.getAppDatabase(context).getSyncedDirectoriesDAO().getLastReadDate(bucketId);
        Map<String, Map<String, ?>> files = new LinkedHashMap<>();
        String selection = MEDIA_SELECTION + " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ? AND "
                + MediaStore.MediaColumns.DATE_ADDED + " > ?";
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI, projection, selection,
                new String[]{bucketId, String.valueOf(lastRead)}, MediaStore.MediaColumns.DATE_ADDED + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Map<String, Long> data = new HashMap<>();
                data.put("dateAdded", cursor.getLong(1));
                data.put("size", cursor.getLong(2));
                files.put(cursor.getString(0), data);
            }
        }
        return files;
    }

    /**
     * The MD5 of the file as lower-case hex, or null when it can't be read.
     */
    public static String generateFileChecksum(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path.replace("file://", ""))) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.d(TAG, "generateFileChecksum: " + e);
            return null;
        }
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    // Uploads: the upload API's urls, request bodies, and the checks and images the upload service needs.

    /**
     * Scheme, host and port of the url that initialize stored (the upload API's space-reservation
     * endpoint); null while it is unset.
     */
    public static String getBaseUrl(Context context) {
        String url = new SharedPreference(context).getString("url");
        if (url == null || url.equals("default")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * The upload API's upload request endpoint, on the base url; null while it is unset.
     */
    public static String getUploadRequestUrl(Context context) {
        String baseUrl = getBaseUrl(context);
        return baseUrl == null ? null : baseUrl + "/uploadRequest";
    }

    /**
     * An upload API request body: the data, and the signed-in user's token as its context; null if
     * the JSON cannot be built.
     */
    public static JSONObject createRequestData(String token, JSONObject data) {
        try {
            JSONObject contextObj = new JSONObject();
            contextObj.put("token", token);
            JSONObject request = new JSONObject();
            request.put("data", data);
            request.put("context", contextObj);
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        return getActiveNetwork(context) != null;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The image at a content, file or resource uri; null when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, String uri) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The largest power of two by which the bounds in options can be divided while both sides stay
     * at least the size asked for.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    // Downloads: service state, network, battery and the download thumbnail

    /**
     * True while a service of this class runs in this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The active network while it is connected, else null.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo : null;
    }

    /**
     * The battery level in percent from the sticky battery broadcast, -1 while it is unknown.
     */
    public static int getBatteryPercentage(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * True while the battery charges or is full on power.
     */
    public static boolean isBatteryCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Gets the thumbnail that getThumbnailInBackground loaded, on the main thread.
     */
    public interface OnThumbnailLoaded {
        void onThumbnailLoaded(Bitmap bitmap);
    }

    /**
     * Loads the row's thumbnail_url on a new thread and hands the image, or null when there is no
     * url or it cannot be read, to the callback on the main thread.
     */
    public static void getThumbnailInBackground(Context context, FileDownloads fileDownloads, OnThumbnailLoaded callback) {
        String thumbnailUrl = fileDownloads.getThumbnail_url();
        new Thread(() -> {
            Bitmap bitmap = null;
            if (isNotNull(thumbnailUrl) && !thumbnailUrl.isEmpty()) {
                try {
                    URLConnection connection = new URL(thumbnailUrl).openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getThumbnailInBackground: " + e);
                }
            }
            Bitmap thumbnail = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> callback.onThumbnailLoaded(thumbnail));
        }).start();
    }

    // The module: files, media and the gallery's folders

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The file path behind a media store content uri; null when the store has none.
     */
    public static String getFileUriUsingContentUri(Context context, String contentUri) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * The rotation in degrees that the image's EXIF orientation asks for; 0 when it has none or
     * can't be read.
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        try {
            int orientation = new ExifInterface(imagePath.replace("file://", ""))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The MIME type of the media file's first audio track, such as "audio/mp4a-latm"; null when it
     * has none.
     */
    public static String getAudioCodec(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path.replace("file://", ""));
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return mime;
                }
            }
            return null;
        } finally {
            extractor.release();
        }
    }

    /**
     * One map per folder of the gallery's images and videos: its bucket id, name, path, count and
     * its newest file as the cover. bucketId null gives every folder; limit 0 gives all of them.
     */
    public static WritableArray getGalleryFoldersData(Context context, String bucketId, int limit) {
        Map<String, WritableMap> folders = new LinkedHashMap<>();
        String selection = MEDIA_SELECTION + (bucketId == null ? "" : " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?");
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI, projection, selection,
                bucketId == null ? null : new String[]{bucketId}, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                WritableMap folder = folders.get(cursor.getString(0));
                if (folder == null) {
                    if (limit > 0 && folders.size() == limit) {
                        continue;
                    }
                    String path = cursor.getString(2);
                    folder = Arguments.createMap();
                    folder.putString("bucketId", cursor.getString(0));
                    folder.putString("name", cursor.getString(1));
                    folder.putString("path", "file://" + path.substring(0, path.lastIndexOf('/')));
                    folder.putString("cover", "file://" + path);
                    folder.putInt("count", 0);
                    folders.put(cursor.getString(0), folder);
                }
                folder.putInt("count", folder.getInt("count") + 1);
            }
        }
        WritableArray result = Arguments.createArray();
        for (WritableMap folder : folders.values()) {
            result.pushMap(folder);
        }
        return result;
    }
}
