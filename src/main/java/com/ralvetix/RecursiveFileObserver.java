/*
 * Watches a directory tree and reports file changes to JavaScript as "onFileChange" events through
 * the React Native device event emitter. startWatching walks the tree in the background and gives
 * each non-hidden directory its own SingleFileObserver, and each one forwards its events with a
 * full path to the outer onEvent. onEvent keeps five event kinds and only non-hidden paths that
 * are not existing files or whose extension maps to an image or video type. It starts watching new
 * directories and builds the payload with prepareData, which reads the MediaStore row for the
 * path. The shared observer list is null before startWatching and after stopWatching, and
 * stopWatching resets it so watching can start again.
 */
package com.ralvetix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetix.Helpers.Utils;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The FileObserver base gets the root path and mask, but its startWatching is overridden without
 * calling super, so events arrive only through the SingleFileObserver instances.
 */
public class RecursiveFileObserver extends FileObserver {

  private static final String TAG = "RecursiveFileObserver";
  /**
   * One observer per watched directory, shared by the background walk, addObserver and
   * stopWatching; null means not watching.
   */
  private List<SingleFileObserver> mObservers;
  private String mPath;
  /**
   * Every per-directory observer gets this same mask, including those added later by addObserver.
   */
  private int mMask;
  /**
   * Used both to emit events and to get the ContentResolver that prepareData queries.
   */
  private ReactContext context;

  public RecursiveFileObserver(ReactContext reactContext, String path) {
    // ALL_EVENTS is only the watch mask; onEvent still drops every kind but five.
    this(reactContext, path, FileObserver.ALL_EVENTS);
  }

  public RecursiveFileObserver(ReactContext reactContext, String path, int mask) {
    super(path, mask);
    context = reactContext;
    mPath = path;
    mMask = mask;
  }

  @Override
  public void startWatching() {
    // A second call while already watching does nothing.
    if (mObservers != null) return;
    // Observers are added from the observer thread while other threads walk the list, so the list
    // is copied on each write.
    final List<SingleFileObserver> observers = mObservers = new CopyOnWriteArrayList<SingleFileObserver>();

    // The tree walk runs off the main thread on its own reference to the list. Observers are
    // started only in onPostExecute, once the whole list is built, and not if stopWatching came
    // first.
    new AsyncTask<Void, Void, List<SingleFileObserver>>() {
      @Override
      protected List<SingleFileObserver> doInBackground(Void... voids) {
        // Depth-first walk with an explicit stack instead of recursion; the root is always
        // observed, even if it is hidden.
        Stack<String> stack = new Stack<String>();
        stack.push(mPath);

        while (!stack.empty()) {
          String parent = stack.pop();
          observers.add(new SingleFileObserver(parent, mMask));
          File path = new File(parent);
          File[] files = path.listFiles();
          // listFiles gives null for a path that is not a readable directory; that path has still
          // been given an observer above.
          if (files == null) continue;
          for (File file : files) {
            // Hidden directories are never pushed, so their whole subtree goes unwatched, e.g. a
            // ".thumbnails" folder and everything below it.
            if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..") && !file.isHidden()) {
              stack.push(file.getPath());
            }
          }
        }
        return observers;
      }

      @Override
      protected void onPostExecute(List<SingleFileObserver> res) {
        super.onPostExecute(res);
        // If stopWatching ran, or stopWatching and then startWatching made a new list, this walk's
        // list is stale and none of its observers start.
        if (res != mObservers) return;
        for (SingleFileObserver singleFileObserver : res) {
          singleFileObserver.startWatching();
        }
      }
    }.execute();
  }

  /**
   * The new observer starts on the calling thread right away, as do those of the non-hidden
   * directories below it.
   */
  private void addObserver(String path) {
    SingleFileObserver observer = new SingleFileObserver(path, mMask);
    // Added to the shared list so that stopWatching also stops it.
    mObservers.add(observer);
    observer.startWatching();
    File[] files = new File(path).listFiles();
    if (files == null) return;
    for (File file : files) {
      // Recursing here covers a directory that arrives already holding subdirectories.
      if (file.isDirectory() && !file.isHidden()) addObserver(file.getPath());
    }
  }

  @Override
  public void stopWatching() {
    if (mObservers == null) return;

    for (SingleFileObserver singleFileObserver : mObservers) {
      singleFileObserver.stopWatching();
    }
    // Clearing and then nulling lets a pending onPostExecute see the mismatch and lets
    // startWatching begin again.
    mObservers.clear();
    mObservers = null;
  }

  /**
   * Uses contains, so "image/jpeg" and "video/mp4" pass, while "audio/mpeg" and a null type from
   * an unknown extension do not.
   */
  private boolean isImageOrVideo(String mimeType) {
    if (mimeType == null) {
      return false;
    }
    return mimeType.contains("image/") || mimeType.contains("video/");
  }

  @Override
  public void onEvent(int event, String path) {
    if (path == null) {
      return;
    }
    // Keeps only event bits, so flag bits set alongside an event don't break the exact match in
    // getEventType.
    event &= FileObserver.ALL_EVENTS;
    String eventName = getEventType(event);
    // Events such as ACCESS or OPEN, or several event bits at once, give null and are dropped.
    if (eventName == null) {
      return;
    }

    // The type comes from the extension alone, not from the file's content.
    String mimeType = getMimeType(path);
    File file = new File(path);
    // "/DCIM/a.txt" that still exists is dropped as text/plain, and "/DCIM/.nomedia" is dropped as
    // hidden. A deleted "/DCIM/a.txt" passes, because isFile is false once the file is gone.
    if (!file.isHidden() && (!file.isFile() || isImageOrVideo(mimeType))) {
      WritableMap map = Arguments.createMap();
      // Deleted or moved-away paths no longer exist, so they get no "bucket" key.
      if (!eventName.equals("deleted") && !eventName.equals("movedFrom")) {
        if (file.isDirectory()) {
          // Directory -> creation or renamed
          if (eventName.equals("created")) {
            // Creating a directory only adds watchers and sends nothing; files made inside it
            // later are reported through the new observers.
            addObserver(path);
            return;
          } else if (eventName.equals("modified") || eventName.equals("movedTo")) {
            // A directory moved in from elsewhere is watched from then on, and is still sent.
            if (eventName.equals("movedTo")) addObserver(path);
            // "bucket" true marks a directory, false a file.
            map.putBoolean("bucket", true);
          }
        } else if (file.isFile()) {
          // File -> created, modified or renamed
          map.putBoolean("bucket", false);
        }
      }

      map.putString("event", eventName);

      WritableMap mapData = Arguments.createMap();
      mapData.putMap("file://" + path, RecursiveFileObserver.prepareData(context, path));
      map.putMap("data", mapData);
      fireEvent(map);
    }
  }

  private void fireEvent(WritableMap params) {
    // Runs on the thread that delivered the event, not the main thread.
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onFileChange", params);
  }

  /**
   * A non-static inner class, so each instance can call back into the outer onEvent.
   */
  private class SingleFileObserver extends FileObserver {

    private String mPath;

    public SingleFileObserver(String path, int mask) {
      super(path, mask);
      mPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
      // path is relative to this observer's directory. Joining it with mPath gives the full
      // path that the outer onEvent expects.
      String newPath = mPath + "/" + path;
      // For example, mPath "/sdcard/DCIM" and path "a.jpg" give "/sdcard/DCIM/a.jpg".
      RecursiveFileObserver.this.onEvent(event, newPath);
    }
  }

  /**
   * Looks up the MediaStore Files row whose DATA column equals the path. It returns a map with
   * "_id", "type" and, when the MIME type is known, "node". Gaps in the row are filled from the
   * file itself, with MediaMetadataRetriever for video and audio and BitmapFactory for images.
   */
  public static WritableMap prepareData(Context context, String uri) {
    WritableMap imageMap = Arguments.createMap();
    WritableMap dataMap = Arguments.createMap();
    WritableMap nodeMap = Arguments.createMap();
    ContentResolver resolver = context.getContentResolver();
    String fileName;
    double width, height, size;
    String mimeType, bucketId, bucketName;
    long dateModified, dateTaken;
    Cursor cursor = null;
    String pathname = "" + uri;
    try {
      cursor = resolver.query(
        MediaStore.Files.getContentUri("external"),
        null,
        MediaStore.Files.FileColumns.DATA + "= ?",
        new String[]{uri},
        null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    File file = new File(pathname);

    // The map stays empty unless the query worked, found a row and the file exists on disk.
    if (cursor != null && cursor.moveToFirst() && file.exists()) {
      try {
        // Any absent column makes getColumnIndexOrThrow throw; the finally below still closes the
        // cursor.
        int fileTitleColIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
        int sizeColIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
        int mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
        int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
        int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
        int dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
        int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

        int albumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
        int genreIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
        int artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        int dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

        int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
        int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

        fileName = cursor.getString(fileTitleColIndex);
        // Falls back to the last path segment when MediaStore has no display name.
        if (fileName == null) {
          try {
            fileName = file.getName();
          } catch (Exception iox) {
            iox.printStackTrace();
          }
        }
        size = cursor.getLong(sizeColIndex);
        mimeType = cursor.getString(mimeTypeIndex);
        height = cursor.getInt(heightIndex);
        width = cursor.getInt(widthIndex);
        dateModified = cursor.getLong(dateModifiedIndex);
        dateTaken = dateTakenIndex < 0 ? 0 : cursor.getLong(dateTakenIndex);
        bucketId = (bucketIdIndex < 0 ? "" : cursor.getString(bucketIdIndex));
        bucketName = (bucketNameIndex < 0 ? "" : cursor.getString(bucketNameIndex));

        // Orientation from Utils, replaced below by the rotation a video reports.
        int orientation = Utils.getCameraPhotoOrientation(uri);

        String album = albumIndex < 0 ? "" : cursor.getString(albumIndex);
        String genre = genreIndex < 0 ? "" : cursor.getString(genreIndex);
        String artist = artistIndex < 0 ? "" : cursor.getString(artistIndex);
        String title = titleIndex < 0 ? "" : cursor.getString(titleIndex);
        double duration = durationIndex < 0 ? 0 : cursor.getDouble(durationIndex);
        long dateAdded = dateAddedIndex < 0 ? 0 : cursor.getLong(dateAddedIndex);

        if (mimeType != null) {
          if (mimeType.startsWith("video")) {
            try {
              AssetFileDescriptor assetFileDescriptor = resolver.openAssetFileDescriptor(Uri.parse("file://" + uri), "r");
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              try {
                retriever.setDataSource(assetFileDescriptor.getFileDescriptor());
                // The retriever's size is used only when MediaStore gave no positive width or
                // height.
                if (width <= 0 || height <= 0) {
                  width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                  height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
                // Milliseconds to whole seconds, e.g. 12345 gives 12.
                int playableDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                imageMap.putInt("playableDuration", playableDuration);
                String orientString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (orientString != null) {
                  orientation = Integer.parseInt(orientString);
                }
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                try {
                  retriever.release();
                  if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                  }
                } catch (Exception ignored) {
                }
              }
            } catch (Exception ignored) {
            }
          }

          if (mimeType.startsWith("image") && (width <= 0 || height <= 0)) {
            try {
              AssetFileDescriptor assetFileDescriptor = resolver.openAssetFileDescriptor(Uri.parse("file://" + uri), "r");
              try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions, so no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
                width = options.outWidth;
                height = options.outHeight;
              } catch (Exception iox) {
                iox.printStackTrace();
              } finally {
                if (assetFileDescriptor != null) {
                  assetFileDescriptor.close();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          if (mimeType.startsWith("audio")) {
            try {
              AssetFileDescriptor assetFileDescriptor = resolver.openAssetFileDescriptor(Uri.parse("file://" + uri), "r");
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              try {
                retriever.setDataSource(assetFileDescriptor.getFileDescriptor());
                // Only null fields are filled; an empty string from a missing column stays as it
                // is.
                if (album == null) {
                  album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                }
                if (artist == null) {
                  artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                }
                if (genre == null) {
                  genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                }
                if (duration <= 0) {
                  // Audio duration stays in milliseconds, unlike the video's playableDuration in
                  // seconds.
                  duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
                if (title == null) {
                  title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                }
              } catch (Exception iox) {
                iox.printStackTrace();
              } finally {
                if (assetFileDescriptor != null) {
                  assetFileDescriptor.close();
                }
                retriever.release();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        double h = height;
        double w = width;
        // Quarter turns swap the sides, e.g. 4000x3000 at 90 gives orientedWidth 3000 and
        // orientedHeight 4000, while width and height stay raw.
        if (orientation == 90 || orientation == 270) {
          h = width;
          w = height;
        }

        // dateTaken is divided by 1000, e.g. 1500 gives 1.5.
        nodeMap.putDouble("timestamp", dateTaken / 1000d);
        nodeMap.putString("type", mimeType); // mimetype
        nodeMap.putString("group_name", bucketName);
        nodeMap.putString("groupId", bucketId);

        if (mimeType != null) {
          // Images and videos nest their details under "image". dateModified is multiplied by
          // 1000, e.g. 1700 gives 1700000.
          if (mimeType.contains("image/") || mimeType.contains("video/")) {
            imageMap.putString("fileName", fileName);
            imageMap.putDouble("height", height);
            imageMap.putDouble("width", width);
            imageMap.putString("name", fileName);
            imageMap.putDouble("size", size);
            imageMap.putString("uri", "file://" + uri);
            imageMap.putInt("orientation", orientation);
            imageMap.putDouble("orientedHeight", h);
            imageMap.putDouble("orientedWidth", w);
            nodeMap.putMap("image", imageMap);
            dataMap.putDouble("resource_lastModified", (dateModified * 1000L));
          } else {
            // Audio puts the raw dateModified under "lastModified" and every other type under
            // "mTime", without scaling.
            String mTime = mimeType.contains("audio/") ? "lastModified" : "mTime";
            nodeMap.putString("name", fileName);
            nodeMap.putString("path", "file://" + uri);
            nodeMap.putString("album", album);
            nodeMap.putString("author", artist);
            nodeMap.putDouble("duration", duration);
            nodeMap.putString("genre", genre);
            nodeMap.putString("title", title);
            nodeMap.putDouble("size", size);
            nodeMap.putDouble(mTime, dateModified);
          }

          dataMap.putMap("node", nodeMap);
        }

        // A fresh UUID on every call, so the same file gets a different "_id" with each event.
        dataMap.putString("_id", Utils.generateUUID());
        dataMap.putString("type", mimeType); // mimetype
      } finally {
        cursor.close();
      }
    } else {
      if (cursor != null) cursor.close();
    }
    return dataMap;
  }

  /**
   * Takes the text after the last dot of the last path segment. "/x/clip.mp4" gives "mp4",
   * "/x/a.b.jpg" gives "jpg", and a name with no dot leaves the extension null.
   */
  private static String getMimeType(String url) {
    try {
      int slashIndex = url.lastIndexOf('/');
      if (slashIndex >= 0) {
        url = url.substring(slashIndex + 1);
      }
      String extension = null;
      int ix = url.lastIndexOf('.');
      if (ix >= 0) {
        extension = url.substring(ix + 1);
      }
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      return mime.getMimeTypeFromExtension(extension);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only an exact match of a single event constant maps to a name; anything else returns null.
   */
  private String getEventType(int event) {
    String eventName = null;
    switch (event) {
      case FileObserver.CREATE:
        eventName = "created";
        break;
      case FileObserver.DELETE:
        eventName = "deleted";
        break;
      case FileObserver.MODIFY:
        eventName = "modified";
        break;
      case FileObserver.MOVED_TO:
        eventName = "movedTo";
        break;
      case FileObserver.MOVED_FROM:
        eventName = "movedFrom";
        break;
    }
    return eventName;
  }
}
