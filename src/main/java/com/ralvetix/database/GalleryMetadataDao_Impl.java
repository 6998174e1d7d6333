/*
 * Turns the rows of a caller-built gallery query into GalleryMetadata objects. execGalleryQuery
 * runs the query on the held database and walks the cursor from first row to last. It hands each
 * row to readGalleryMetadata, which copies every column it finds into a fresh object. Columns are
 * matched by name, not position, and any column missing from the result is skipped, so one mapper
 * serves both full-row and narrow projections. The cursor is opened and closed here, so callers
 * get a plain list that does not depend on it.
 */
package com.ralvetix.database;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GalleryMetadataDao's execGalleryQuery by mapping cursor rows by column name. Apart
 * from the database handle it keeps no state between calls.
 */
public class GalleryMetadataDao_Impl implements GalleryMetadataDao {
  private final RoomDatabase __db;

  /**
   * Takes the database that every query runs against. Nothing here opens or closes the database
   * itself, only the cursors it returns.
   */
  public GalleryMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<GalleryMetadata> execGalleryQuery(SupportSQLiteQuery query) {
    // The query runs exactly as given: SQL text and bound arguments come from the caller, and the
    // selected columns are not checked before mapping.
    final Cursor _cursor = __db.query(query);
    try {
      // Sizing the list from the row count avoids regrowth. For an empty result the capacity is 0,
      // the loop never runs, and an empty list, not null, comes back.
      final List<GalleryMetadata> _result = new ArrayList<GalleryMetadata>(_cursor.getCount());
      // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and the
      // loop stops after the last row. For example, 3 rows give 3 calls to readGalleryMetadata,
      // and the list keeps them in cursor order.
      while(_cursor.moveToNext()) {
        final GalleryMetadata _item;
        _item = readGalleryMetadata(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor even when a getter or setter throws midway; in that
      // case the exception propagates and no partial list is returned.
      _cursor.close();
    }
  }

  /**
   * Builds one GalleryMetadata from the cursor's current row without moving the cursor, so the
   * caller must already have positioned it on a valid row. Column indices are looked up again on
   * every call, which makes the result independent of column order.
   */
  private GalleryMetadata readGalleryMetadata(Cursor cursor) {
    // getColumnIndex gives -1 for a name absent from the result set, and that -1 is what every
    // guard below tests. For example, SELECT _id, name gives indices 0 and 1 and -1 for all the
    // rest, so only set_id and setName run. Names must match the selected column names exactly; a
    // column renamed or aliased in the SQL leaves its field unset without error.
    final int _cursorIndexOfId = cursor.getColumnIndex("_id");
    final int _cursorIndexOfAggregateId = cursor.getColumnIndex("aggregateId");
    final int _cursorIndexOfDay = cursor.getColumnIndex("day");
    final int _cursorIndexOfMonth = cursor.getColumnIndex("month");
    final int _cursorIndexOfYear = cursor.getColumnIndex("year");
    final int _cursorIndexOfExt = cursor.getColumnIndex("ext");
    final int _cursorIndexOfInitialSize = cursor.getColumnIndex("initialSize");
    final int _cursorIndexOfDeviceId = cursor.getColumnIndex("deviceId");
    final int _cursorIndexOfFileUri = cursor.getColumnIndex("fileUri");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfLowerName = cursor.getColumnIndex("lower_name");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final int _cursorIndexOfCollections = cursor.getColumnIndex("collections");
    final int _cursorIndexOfResourceUrl = cursor.getColumnIndex("resource_url");
    final int _cursorIndexOfResourceName = cursor.getColumnIndex("resource_name");
    final int _cursorIndexOfResourceWidth = cursor.getColumnIndex("resource_width");
    final int _cursorIndexOfResourceHeight = cursor.getColumnIndex("resource_height");
    final int _cursorIndexOfResourceMd5Hash = cursor.getColumnIndex("resource_md5Hash");
    final int _cursorIndexOfResourceDuration = cursor.getColumnIndex("resource_duration");
    final int _cursorIndexOfResourceSize = cursor.getColumnIndex("resource_size");
    final int _cursorIndexOfResourceRotation = cursor.getColumnIndex("resource_rotation");
    final int _cursorIndexOfResourceLastModified = cursor.getColumnIndex("resource_lastModified");
    final int _cursorIndexOfThumbnailUploaded = cursor.getColumnIndex("thumbnail_uploaded");
    final int _cursorIndexOfThumbnailUrl = cursor.getColumnIndex("thumbnail_url");
    final int _cursorIndexOfThumbnailWidth = cursor.getColumnIndex("thumbnail_width");
    final int _cursorIndexOfThumbnailHeight = cursor.getColumnIndex("thumbnail_height");
    final int _cursorIndexOfThumbnailRequired = cursor.getColumnIndex("thumbnailRequired");
    final int _cursorIndexOfConvertedJpegUrl = cursor.getColumnIndex("converted_jpeg_url");
    final int _cursorIndexOfConvertedWidth = cursor.getColumnIndex("converted_width");
    final int _cursorIndexOfConvertedHeight = cursor.getColumnIndex("converted_height");
    final int _cursorIndexOfConvertedJpegUploaded = cursor.getColumnIndex("converted_jpeg_uploaded");
    final int _cursorIndexOfConvertedMp4Uploaded = cursor.getColumnIndex("converted_mp4_uploaded");
    final int _cursorIndexOfConvertedMp4Url = cursor.getColumnIndex("converted_mp4_url");
    final int _cursorIndexOfConvertedMp4Size = cursor.getColumnIndex("converted_mp4_size");
    final int _cursorIndexOfConvertedJpegSize = cursor.getColumnIndex("converted_jpeg_size");
    final int _cursorIndexOfUpdatedOnSeconds = cursor.getColumnIndex("_updatedOn___seconds");
    final int _cursorIndexOfUpdatedOnNanoseconds = cursor.getColumnIndex("_updatedOn___nanoseconds");
    final int _cursorIndexOfUploadedOnSeconds = cursor.getColumnIndex("uploadedOn___seconds");
    final int _cursorIndexOfUploadedOnNanoseconds = cursor.getColumnIndex("uploadedOn___nanoseconds");
    final int _cursorIndexOfAcceptedOnSeconds = cursor.getColumnIndex("acceptedOn___seconds");
    final int _cursorIndexOfAcceptedOnNanoseconds = cursor.getColumnIndex("acceptedOn___nanoseconds");
    final int _cursorIndexOfPostedOnSeconds = cursor.getColumnIndex("postedOn___seconds");
    final int _cursorIndexOfPostedOnNanoseconds = cursor.getColumnIndex("postedOn___nanoseconds");
    final int _cursorIndexOfCreatedOnSeconds = cursor.getColumnIndex("_createdOn___seconds");
    final int _cursorIndexOfCreatedOnNanoseconds = cursor.getColumnIndex("_createdOn___nanoseconds");
    final int _cursorIndexOfCreatedById = cursor.getColumnIndex("_createdBy___id");
    final int _cursorIndexOfCreatedByName = cursor.getColumnIndex("_createdBy__name");
    final int _cursorIndexOfCreatedByFirebaseUid = cursor.getColumnIndex("_createdBy__firebaseUid");
    final int _cursorIndexOfPostedById = cursor.getColumnIndex("postedBy___id");
    final int _cursorIndexOfPostedByName = cursor.getColumnIndex("postedBy__name");
    final int _cursorIndexOfPostedByFirebaseUid = cursor.getColumnIndex("postedBy__firebaseUid");
    final int _cursorIndexOfGroupId = cursor.getColumnIndex("group___id");
    final int _cursorIndexOfPictureOfDay = cursor.getColumnIndex("pictureOfDay");
    final int _cursorIndexOfSpaceReserved = cursor.getColumnIndex("spaceReserved");
    final int _cursorIndexOfGallery = cursor.getColumnIndex("gallery");
    final int _cursorIndexOfDeleted = cursor.getColumnIndex("deleted");
    final int _cursorIndexOfFavourite = cursor.getColumnIndex("favourite");
    final int _cursorIndexOfUploaded = cursor.getColumnIndex("uploaded");
    final int _cursorIndexOfAccepted = cursor.getColumnIndex("accepted");
    final int _cursorIndexOfPrivate = cursor.getColumnIndex("private");
    final int _cursorIndexOfEmpty = cursor.getColumnIndex("empty");
    final int _cursorIndexOfExported = cursor.getColumnIndex("exported");
    // The object starts from its own defaults, and fields whose columns were not selected keep
    // those defaults rather than being cleared.
    final GalleryMetadata _item = new GalleryMetadata();

    if (_cursorIndexOfId != -1) {
      _item.set_id(cursor.getString(_cursorIndexOfId));
    }
    if (_cursorIndexOfAggregateId != -1) {
      _item.setAggregateId(cursor.getString(_cursorIndexOfAggregateId));
    }

    // Each getter must match the setter's Java type: text goes through getString, counts,
    // dimensions and flags through getInt, and sizes and times through getLong. Changing a field's
    // type means changing the getter here as well.
    if (_cursorIndexOfDay != -1) {
      _item.setDay(cursor.getInt(_cursorIndexOfDay));
    }

    if (_cursorIndexOfMonth != -1) {
      _item.setMonth(cursor.getInt(_cursorIndexOfMonth));
    }

    if (_cursorIndexOfYear != -1) {
      _item.setYear(cursor.getInt(_cursorIndexOfYear));
    }

    if (_cursorIndexOfExt != -1) {
      _item.setExt(cursor.getString(_cursorIndexOfExt));
    }
    if (_cursorIndexOfInitialSize != -1) {
      // Sizes are read as long so values past the int range stay whole; for example, 3,000,000,000
      // bytes exceeds the int maximum of 2,147,483,647 but fits a long.
      _item.setInitialSize(cursor.getLong(_cursorIndexOfInitialSize));
    }

    if (_cursorIndexOfDeviceId != -1) {
      _item.setDeviceId(cursor.getString(_cursorIndexOfDeviceId));
    }

    if (_cursorIndexOfFileUri != -1) {
      _item.setFileUri(cursor.getString(_cursorIndexOfFileUri));
    }
    if (_cursorIndexOfName != -1) {
      _item.setName(cursor.getString(_cursorIndexOfName));
    }

    if (_cursorIndexOfLowerName != -1) {
      // lower_name is copied as stored and name is not lowercased here, so the two agree only if
      // whoever wrote the row kept them in step.
      _item.setLower_name(cursor.getString(_cursorIndexOfLowerName));
    }

    if (_cursorIndexOfType != -1) {
      _item.setType(cursor.getString(_cursorIndexOfType));
    }

    if (_cursorIndexOfCollections != -1) {
      _item.setCollections(cursor.getString(_cursorIndexOfCollections));
    }

    // Each resource_, thumbnail_ and converted_ column maps one-to-one onto the setter bearing the
    // same name.
    if (_cursorIndexOfResourceUrl != -1) {
      _item.setResource_url(cursor.getString(_cursorIndexOfResourceUrl));
    }

    if (_cursorIndexOfResourceName != -1) {
      _item.setResource_name(cursor.getString(_cursorIndexOfResourceName));
    }

    if (_cursorIndexOfResourceWidth != -1) {
      _item.setResource_width(cursor.getInt(_cursorIndexOfResourceWidth));
    }

    if (_cursorIndexOfResourceHeight != -1) {
      _item.setResource_height(cursor.getInt(_cursorIndexOfResourceHeight));
    }

    if (_cursorIndexOfResourceMd5Hash != -1) {
      _item.setResource_md5Hash(cursor.getString(_cursorIndexOfResourceMd5Hash));
    }

    if (_cursorIndexOfResourceDuration != -1) {
      _item.setResource_duration(cursor.getInt(_cursorIndexOfResourceDuration));
    }

    if (_cursorIndexOfResourceSize != -1) {
      _item.setResource_size(cursor.getLong(_cursorIndexOfResourceSize));
    }

    if (_cursorIndexOfResourceRotation != -1) {
      _item.setResource_rotation(cursor.getInt(_cursorIndexOfResourceRotation));
    }

    if (_cursorIndexOfResourceLastModified != -1) {
      _item.setResource_lastModified(cursor.getLong(_cursorIndexOfResourceLastModified));
    }

    // Upload and requirement markers are read as ints, not booleans, so whatever integer is stored
    // reaches the object unchanged.
    if (_cursorIndexOfThumbnailUploaded != -1) {
      _item.setThumbnail_uploaded(cursor.getInt(_cursorIndexOfThumbnailUploaded));
    }

    if (_cursorIndexOfThumbnailUrl != -1) {
      _item.setThumbnail_url(cursor.getString(_cursorIndexOfThumbnailUrl));
    }

    if (_cursorIndexOfThumbnailWidth != -1) {
      _item.setThumbnail_width(cursor.getInt(_cursorIndexOfThumbnailWidth));
    }

    if (_cursorIndexOfThumbnailHeight != -1) {
      _item.setThumbnail_height(cursor.getInt(_cursorIndexOfThumbnailHeight));
    }
    if (_cursorIndexOfThumbnailRequired != -1) {
      _item.setThumbnailRequired(cursor.getInt(_cursorIndexOfThumbnailRequired));
    }

    if (_cursorIndexOfConvertedJpegUrl != -1) {
      _item.setConverted_jpeg_url(cursor.getString(_cursorIndexOfConvertedJpegUrl));
    }

    if (_cursorIndexOfConvertedWidth != -1) {
      _item.setConverted_width(cursor.getInt(_cursorIndexOfConvertedWidth));
    }

    if (_cursorIndexOfConvertedHeight != -1) {
      _item.setConverted_height(cursor.getInt(_cursorIndexOfConvertedHeight));
    }

    if (_cursorIndexOfConvertedJpegUploaded != -1) {
      _item.setConverted_jpeg_uploaded(cursor.getInt(_cursorIndexOfConvertedJpegUploaded));
    }

    if (_cursorIndexOfConvertedMp4Uploaded != -1) {
      _item.setConverted_mp4_uploaded(cursor.getInt(_cursorIndexOfConvertedMp4Uploaded));
    }

    if (_cursorIndexOfConvertedMp4Url != -1) {
      _item.setConverted_mp4_url(cursor.getString(_cursorIndexOfConvertedMp4Url));
    }

    if (_cursorIndexOfConvertedMp4Size != -1) {
      _item.setConverted_mp4_size(cursor.getLong(_cursorIndexOfConvertedMp4Size));
    }

    if (_cursorIndexOfConvertedJpegSize != -1) {
      _item.setConverted_jpeg_size(cursor.getLong(_cursorIndexOfConvertedJpegSize));
    }

    // Each timestamp arrives as two long columns, seconds and nanoseconds, set separately and
    // never combined here. A query selecting only one of the pair leaves the other at its default.
    if (_cursorIndexOfUpdatedOnSeconds != -1) {
      _item.set_updatedOn___seconds(cursor.getLong(_cursorIndexOfUpdatedOnSeconds));
    }

    if (_cursorIndexOfUpdatedOnNanoseconds != -1) {
      _item.set_updatedOn___nanoseconds(cursor.getLong(_cursorIndexOfUpdatedOnNanoseconds));
    }

    if (_cursorIndexOfUploadedOnSeconds != -1) {
      _item.setUploadedOn___seconds(cursor.getLong(_cursorIndexOfUploadedOnSeconds));
    }

    if (_cursorIndexOfUploadedOnNanoseconds != -1) {
      _item.setUploadedOn___nanoseconds(cursor.getLong(_cursorIndexOfUploadedOnNanoseconds));
    }

    if (_cursorIndexOfAcceptedOnSeconds != -1) {
      _item.setAcceptedOn___seconds(cursor.getLong(_cursorIndexOfAcceptedOnSeconds));
    }

    if (_cursorIndexOfAcceptedOnNanoseconds != -1) {
      _item.setAcceptedOn___nanoseconds(cursor.getLong(_cursorIndexOfAcceptedOnNanoseconds));
    }

    if (_cursorIndexOfPostedOnSeconds != -1) {
      _item.setPostedOn___seconds(cursor.getLong(_cursorIndexOfPostedOnSeconds));
    }

    if (_cursorIndexOfPostedOnNanoseconds != -1) {
      _item.setPostedOn___nanoseconds(cursor.getLong(_cursorIndexOfPostedOnNanoseconds));
    }

    if (_cursorIndexOfCreatedOnSeconds != -1) {
      _item.set_createdOn___seconds(cursor.getLong(_cursorIndexOfCreatedOnSeconds));
    }

    if (_cursorIndexOfCreatedOnNanoseconds != -1) {
      _item.set_createdOn___nanoseconds(cursor.getLong(_cursorIndexOfCreatedOnNanoseconds));
    }

    // Creator, poster and group details come from separate text columns and go to separate
    // setters; no nested object is built here.
    if (_cursorIndexOfCreatedById != -1) {
      _item.set_createdBy___id(cursor.getString(_cursorIndexOfCreatedById));
    }

    if (_cursorIndexOfCreatedByName != -1) {
      _item.set_createdBy__name(cursor.getString(_cursorIndexOfCreatedByName));
    }

    if (_cursorIndexOfCreatedByFirebaseUid != -1) {
      _item.set_createdBy__firebaseUid(cursor.getString(_cursorIndexOfCreatedByFirebaseUid));
    }

    if (_cursorIndexOfPostedById != -1) {
      _item.setPostedBy___id(cursor.getString(_cursorIndexOfPostedById));
    }

    if (_cursorIndexOfPostedByName != -1) {
      _item.setPostedBy__name(cursor.getString(_cursorIndexOfPostedByName));
    }

    if (_cursorIndexOfPostedByFirebaseUid != -1) {
      _item.setPostedBy__firebaseUid(cursor.getString(_cursorIndexOfPostedByFirebaseUid));
    }

    if (_cursorIndexOfGroupId != -1) {
      _item.setGroup___id(cursor.getString(_cursorIndexOfGroupId));
    }



    // The remaining columns are integer states copied as they are; the column named private goes
    // to set_private.
    if (_cursorIndexOfPictureOfDay != -1) {
      _item.setPictureOfDay(cursor.getInt(_cursorIndexOfPictureOfDay));
    }

    if (_cursorIndexOfSpaceReserved != -1) {
      _item.setSpaceReserved(cursor.getInt(_cursorIndexOfSpaceReserved));
    }

    if (_cursorIndexOfGallery != -1) {
      _item.setGallery(cursor.getInt(_cursorIndexOfGallery));
    }

    if (_cursorIndexOfDeleted != -1) {
      _item.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
    }

    if (_cursorIndexOfFavourite != -1) {
      _item.setFavourite(cursor.getInt(_cursorIndexOfFavourite));
    }

    if (_cursorIndexOfUploaded != -1) {
      _item.setUploaded(cursor.getInt(_cursorIndexOfUploaded));
    }

    if (_cursorIndexOfAccepted != -1) {
      _item.setAccepted(cursor.getInt(_cursorIndexOfAccepted));
    }

    if (_cursorIndexOfPrivate != -1) {
      _item.set_private(cursor.getInt(_cursorIndexOfPrivate));
    }

    if (_cursorIndexOfEmpty != -1) {
      _item.setEmpty(cursor.getInt(_cursorIndexOfEmpty));
    }

    if (_cursorIndexOfExported != -1) {
      _item.setExported(cursor.getInt(_cursorIndexOfExported));
    }

    // Returned even when no column matched, in which case the object carries only default values.
    return _item;
  }

}
