/*
 * Holds one row of the GalleryMetadata table that Room builds from this class, with one column per
 * field, and carries that row across to the React Native side. Room reads and writes the private
 * fields through the getters and setters whose names match each field, so renaming a field or
 * accessor changes or breaks its column mapping. The DAO in this package fills instances from raw
 * SQL queries. convertToMap then copies every column into a WritableMap under the column's own
 * name, and toString gives a one-line text dump of the same values.
 */
package com.ralvetix.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

@Entity
public class GalleryMetadata {

    @PrimaryKey
    @NonNull
    private String _id;

    private String aggregateId;

    /**
     * The date parts are separate int columns with no range check anywhere in this class, so a
     * setter accepts any value; for example, setMonth(13) is stored and exported as 13.
     */
    private int day;
    private int month;
    private int year;

    private String ext;
    /**
     * Sizes and other long columns stay exact in the database, but convertToMap hands them to
     * JavaScript through putDouble.
     */
    private long initialSize;
    private String deviceId;
    private String fileUri;

    private String name;
    /**
     * setName does not touch this column, and nothing here derives it from name. Whatever writes
     * name must also set lower_name itself if the two are to match.
     */
    private String lower_name;
    private String type;
    /**
     * Stored and exported as a single string; nothing in this class splits, parses or validates
     * its contents.
     */
    private String collections;

    /**
     * The resource_* columns form one group, and the thumbnail_* and converted_* groups below form
     * two more. Each group holds a url string, int width and height, and long sizes. Width,
     * height, duration and rotation are ints with no unit or range enforced here.
     */
    private String resource_url;
    private String resource_name;
    private int resource_width;
    private int resource_height;
    private String resource_md5Hash;
    private int resource_duration;
    private long resource_size;
    private int resource_rotation;
    private long resource_lastModified;

    /**
     * This column and the flag columns below are plain ints, because SQLite has no boolean type.
     * No code here limits them to 0 or 1, so whatever integer is stored is returned and exported
     * unchanged.
     */
    private int thumbnail_uploaded;
    private String thumbnail_url;
    private int thumbnail_width;
    private int thumbnail_height;
    private int thumbnailRequired;

    private String converted_jpeg_url;
    private int converted_width;
    private int converted_height;
    private int converted_jpeg_uploaded;
    private int converted_mp4_uploaded;
    private String converted_mp4_url;
    private long converted_mp4_size;
    private long converted_jpeg_size;


    /**
     * Each timestamp is stored as two long columns, one for seconds and one for nanoseconds, which
     * are read, written and exported independently. Nothing in this class combines or normalises
     * them, so a nanoseconds value of 1,500,000,000 stays as given instead of carrying into
     * seconds.
     */
    private long _updatedOn___seconds;
    private long _updatedOn___nanoseconds;

    private long uploadedOn___seconds;
    private long uploadedOn___nanoseconds;

    private long acceptedOn___seconds;
    private long acceptedOn___nanoseconds;

    private long postedOn___seconds;
    private long postedOn___nanoseconds;

    private long _createdOn___seconds;
    private long _createdOn___nanoseconds;

    /**
     * Creator, poster and group are kept as plain text columns on this row, with no foreign key to
     * another table. The row therefore keeps whatever values were written, even if they change
     * elsewhere.
     */
    private String _createdBy___id;
    private String _createdBy__name;
    private String _createdBy__firebaseUid;

    private String postedBy___id;
    private String postedBy__name;
    private String postedBy__firebaseUid;

    private String group___id;

    private int pictureOfDay;
    private int spaceReserved;
    private int gallery;
    private int deleted;
    private int favourite;
    private int uploaded;
    private int accepted;
    @ColumnInfo(name = "private")
    private int _private;
    private int empty;
    private int exported;

    /**
     * The accessor names follow the underscore field name because Room matches accessors to fields
     * by name; renaming get_id or set_id would stop Room from reaching the private key field.
     */
    @NonNull
    public String get_id() {
        return _id;
    }

    public void set_id(@NonNull String _id) {
        this._id = _id;
    }

    public String getAggregateId() {
        return aggregateId;
    }

    public void setAggregateId(String aggregateId) {
        this.aggregateId = aggregateId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(long initialSize) {
        this.initialSize = initialSize;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLower_name() {
        return lower_name;
    }

    public void setLower_name(String lower_name) {
        this.lower_name = lower_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCollections() {
        return collections;
    }

    public void setCollections(String collections) {
        this.collections = collections;
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public int getResource_width() {
        return resource_width;
    }

    public void setResource_width(int resource_width) {
        this.resource_width = resource_width;
    }

    public int getResource_height() {
        return resource_height;
    }

    public void setResource_height(int resource_height) {
        this.resource_height = resource_height;
    }

    public String getResource_md5Hash() {
        return resource_md5Hash;
    }

    public void setResource_md5Hash(String resource_md5Hash) {
        this.resource_md5Hash = resource_md5Hash;
    }

    public int getResource_duration() {
        return resource_duration;
    }

    public void setResource_duration(int resource_duration) {
        this.resource_duration = resource_duration;
    }

    public long getResource_size() {
        return resource_size;
    }

    public void setResource_size(long resource_size) {
        this.resource_size = resource_size;
    }

    public int getResource_rotation() {
        return resource_rotation;
    }

    public void setResource_rotation(int resource_rotation) {
        this.resource_rotation = resource_rotation;
    }

    public long getResource_lastModified() {
        return resource_lastModified;
    }

    public void setResource_lastModified(long resource_lastModified) {
        this.resource_lastModified = resource_lastModified;
    }

    public int getThumbnail_uploaded() {
        return thumbnail_uploaded;
    }

    public void setThumbnail_uploaded(int thumbnail_uploaded) {
        this.thumbnail_uploaded = thumbnail_uploaded;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public int getThumbnail_width() {
        return thumbnail_width;
    }

    public void setThumbnail_width(int thumbnail_width) {
        this.thumbnail_width = thumbnail_width;
    }

    public int getThumbnail_height() {
        return thumbnail_height;
    }

    public void setThumbnail_height(int thumbnail_height) {
        this.thumbnail_height = thumbnail_height;
    }

    public int getThumbnailRequired() {
        return thumbnailRequired;
    }

    public void setThumbnailRequired(int thumbnailRequired) {
        this.thumbnailRequired = thumbnailRequired;
    }

    public String getConverted_jpeg_url() {
        return converted_jpeg_url;
    }

    public void setConverted_jpeg_url(String converted_jpeg_url) {
        this.converted_jpeg_url = converted_jpeg_url;
    }

    public int getConverted_width() {
        return converted_width;
    }

    public void setConverted_width(int converted_width) {
        this.converted_width = converted_width;
    }

    public int getConverted_height() {
        return converted_height;
    }

    public void setConverted_height(int converted_height) {
        this.converted_height = converted_height;
    }

    public int getConverted_jpeg_uploaded() {
        return converted_jpeg_uploaded;
    }

    public void setConverted_jpeg_uploaded(int converted_jpeg_uploaded) {
        this.converted_jpeg_uploaded = converted_jpeg_uploaded;
    }

    public int getConverted_mp4_uploaded() {
        return converted_mp4_uploaded;
    }

    public void setConverted_mp4_uploaded(int converted_mp4_uploaded) {
        this.converted_mp4_uploaded = converted_mp4_uploaded;
    }

    public String getConverted_mp4_url() {
        return converted_mp4_url;
    }

    public void setConverted_mp4_url(String converted_mp4_url) {
        this.converted_mp4_url = converted_mp4_url;
    }

    public long getConverted_mp4_size() {
        return converted_mp4_size;
    }

    public void setConverted_mp4_size(long converted_mp4_size) {
        this.converted_mp4_size = converted_mp4_size;
    }

    public long getConverted_jpeg_size() {
        return converted_jpeg_size;
    }

    public void setConverted_jpeg_size(long converted_jpeg_size) {
        this.converted_jpeg_size = converted_jpeg_size;
    }

    public long get_updatedOn___seconds() {
        return _updatedOn___seconds;
    }

    public void set_updatedOn___seconds(long _updatedOn___seconds) {
        this._updatedOn___seconds = _updatedOn___seconds;
    }

    public long get_updatedOn___nanoseconds() {
        return _updatedOn___nanoseconds;
    }

    public void set_updatedOn___nanoseconds(long _updatedOn___nanoseconds) {
        this._updatedOn___nanoseconds = _updatedOn___nanoseconds;
    }

    public long getUploadedOn___seconds() {
        return uploadedOn___seconds;
    }

    public void setUploadedOn___seconds(long uploadedOn___seconds) {
        this.uploadedOn___seconds = uploadedOn___seconds;
    }

    public long getUploadedOn___nanoseconds() {
        return uploadedOn___nanoseconds;
    }

    public void setUploadedOn___nanoseconds(long uploadedOn___nanoseconds) {
        this.uploadedOn___nanoseconds = uploadedOn___nanoseconds;
    }

    public long getAcceptedOn___seconds() {
        return acceptedOn___seconds;
    }

    public void setAcceptedOn___seconds(long acceptedOn___seconds) {
        this.acceptedOn___seconds = acceptedOn___seconds;
    }

    public long getAcceptedOn___nanoseconds() {
        return acceptedOn___nanoseconds;
    }

    public void setAcceptedOn___nanoseconds(long acceptedOn___nanoseconds) {
        this.acceptedOn___nanoseconds = acceptedOn___nanoseconds;
    }

    public long getPostedOn___seconds() {
        return postedOn___seconds;
    }

    public void setPostedOn___seconds(long postedOn___seconds) {
        this.postedOn___seconds = postedOn___seconds;
    }

    public long getPostedOn___nanoseconds() {
        return postedOn___nanoseconds;
    }

    public void setPostedOn___nanoseconds(long postedOn___nanoseconds) {
        this.postedOn___nanoseconds = postedOn___nanoseconds;
    }

    public long get_createdOn___seconds() {
        return _createdOn___seconds;
    }

    public void set_createdOn___seconds(long _createdOn___seconds) {
        this._createdOn___seconds = _createdOn___seconds;
    }

    public long get_createdOn___nanoseconds() {
        return _createdOn___nanoseconds;
    }

    public void set_createdOn___nanoseconds(long _createdOn___nanoseconds) {
        this._createdOn___nanoseconds = _createdOn___nanoseconds;
    }

    public String get_createdBy___id() {
        return _createdBy___id;
    }

    public void set_createdBy___id(String _createdBy___id) {
        this._createdBy___id = _createdBy___id;
    }

    public String get_createdBy__name() {
        return _createdBy__name;
    }

    public void set_createdBy__name(String _createdBy__name) {
        this._createdBy__name = _createdBy__name;
    }

    public String get_createdBy__firebaseUid() {
        return _createdBy__firebaseUid;
    }

    public void set_createdBy__firebaseUid(String _createdBy__firebaseUid) {
        this._createdBy__firebaseUid = _createdBy__firebaseUid;
    }

    public String getPostedBy___id() {
        return postedBy___id;
    }

    public void setPostedBy___id(String postedBy___id) {
        this.postedBy___id = postedBy___id;
    }

    public String getPostedBy__name() {
        return postedBy__name;
    }

    public void setPostedBy__name(String postedBy__name) {
        this.postedBy__name = postedBy__name;
    }

    public String getPostedBy__firebaseUid() {
        return postedBy__firebaseUid;
    }

    public void setPostedBy__firebaseUid(String postedBy__firebaseUid) {
        this.postedBy__firebaseUid = postedBy__firebaseUid;
    }

    public String getGroup___id() {
        return group___id;
    }

    public void setGroup___id(String group___id) {
        this.group___id = group___id;
    }

    public int getPictureOfDay() {
        return pictureOfDay;
    }

    public void setPictureOfDay(int pictureOfDay) {
        this.pictureOfDay = pictureOfDay;
    }

    public int getSpaceReserved() {
        return spaceReserved;
    }

    public void setSpaceReserved(int spaceReserved) {
        this.spaceReserved = spaceReserved;
    }

    public int getGallery() {
        return gallery;
    }

    public void setGallery(int gallery) {
        this.gallery = gallery;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    /**
     * These accessors follow the Java field name _private rather than the column name, and Room
     * links them to the column through the field.
     */
    public int get_private() {
        return _private;
    }

    public void set_private(int _private) {
        this._private = _private;
    }

    public int getEmpty() {
        return empty;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    public int getExported() {
        return exported;
    }

    public void setExported(int exported) {
        this.exported = exported;
    }

    /**
     * Builds a new React Native WritableMap with one entry per column, keyed by the column name,
     * so JavaScript sees the same names as the table. String columns go in as strings, int columns
     * as ints, and long columns as doubles, because WritableMap has no long setter.
     */
    public static WritableMap convertToMap(GalleryMetadata metadata) {
        WritableMap map = Arguments.createMap();
        // A null argument is allowed and yields an empty map instead of an exception, so a lookup
        // that found no row can be passed straight through.
        if (metadata != null) {
            // _id is non-null for any row Room loaded, but an instance built with new and never
            // given an id exports null here.
            map.putString("_id", metadata.get_id());
            map.putString("aggregateId", metadata.getAggregateId());
            // putInt is used only for int fields, so these copies keep their full range.
            map.putInt("day", metadata.getDay());
            map.putInt("month", metadata.getMonth());
            map.putInt("year", metadata.getYear());
            map.putString("ext", metadata.getExt());
            // A double holds every integer exactly up to 2^53. A size such as 5,000,000,000 bytes
            // therefore arrives unchanged, whereas putInt would overflow past 2,147,483,647.
            map.putDouble("initialSize", metadata.getInitialSize());
            map.putString("deviceId", metadata.getDeviceId());
            map.putString("fileUri", metadata.getFileUri());
            map.putString("name", metadata.getName());
            map.putString("lower_name", metadata.getLower_name());
            map.putString("type", metadata.getType());
            map.putString("collections", metadata.getCollections());
            map.putString("resource_url", metadata.getResource_url());
            map.putString("resource_name", metadata.getResource_name());
            map.putInt("resource_width", metadata.getResource_width());
            map.putInt("resource_height", metadata.getResource_height());
            map.putString("resource_md5Hash", metadata.getResource_md5Hash());
            map.putInt("resource_duration", metadata.getResource_duration());
            map.putDouble("resource_size", metadata.getResource_size());
            map.putInt("resource_rotation", metadata.getResource_rotation());
            map.putDouble("resource_lastModified", metadata.getResource_lastModified());
            map.putInt("thumbnail_uploaded", metadata.getThumbnail_uploaded());
            map.putString("thumbnail_url", metadata.getThumbnail_url());
            map.putInt("thumbnail_width", metadata.getThumbnail_width());
            map.putInt("thumbnail_height", metadata.getThumbnail_height());
            map.putInt("thumbnailRequired", metadata.getThumbnailRequired());
            map.putString("converted_jpeg_url", metadata.getConverted_jpeg_url());
            map.putString("converted_mp4_url", metadata.getConverted_mp4_url());
            map.putInt("converted_width", metadata.getConverted_width());
            map.putInt("converted_height", metadata.getConverted_height());
            map.putInt("converted_jpeg_uploaded", metadata.getConverted_jpeg_uploaded());
            map.putInt("converted_mp4_uploaded", metadata.getConverted_mp4_uploaded());
            map.putDouble("converted_mp4_size", metadata.getConverted_mp4_size());
            map.putDouble("converted_jpeg_size", metadata.getConverted_jpeg_size());
            // Both halves of every timestamp are exported as separate entries; the map carries no
            // combined instant, so the reader must join seconds and nanoseconds itself.
            map.putDouble("_updatedOn___seconds", metadata.get_updatedOn___seconds());
            map.putDouble("_updatedOn___nanoseconds", metadata.get_updatedOn___nanoseconds());
            map.putDouble("uploadedOn___seconds", metadata.getUploadedOn___seconds());
            map.putDouble("uploadedOn___nanoseconds", metadata.getUploadedOn___nanoseconds());
            map.putDouble("acceptedOn___seconds", metadata.getAcceptedOn___seconds());
            map.putDouble("acceptedOn___nanoseconds", metadata.getAcceptedOn___nanoseconds());
            map.putDouble("postedOn___seconds", metadata.getPostedOn___seconds());
            map.putDouble("postedOn___nanoseconds", metadata.getPostedOn___nanoseconds());
            map.putDouble("_createdOn___seconds", metadata.get_createdOn___seconds());
            map.putDouble("_createdOn___nanoseconds", metadata.get_createdOn___nanoseconds());
            map.putString("_createdBy___id", metadata.get_createdBy___id());
            map.putString("_createdBy__name", metadata.get_createdBy__name());
            map.putString("_createdBy__firebaseUid", metadata.get_createdBy__firebaseUid());
            map.putString("postedBy___id", metadata.getPostedBy___id());
            map.putString("postedBy__name", metadata.getPostedBy__name());
            map.putString("postedBy__firebaseUid", metadata.getPostedBy__firebaseUid());
            map.putString("group___id", metadata.getGroup___id());
            map.putInt("pictureOfDay", metadata.getPictureOfDay());
            map.putInt("spaceReserved", metadata.getSpaceReserved());
            map.putInt("gallery", metadata.getGallery());
            map.putInt("deleted", metadata.getDeleted());
            map.putInt("favourite", metadata.getFavourite());
            map.putInt("uploaded", metadata.getUploaded());
            map.putInt("accepted", metadata.getAccepted());
            // The key is private, not _private, so it matches the column name set by @ColumnInfo
            // rather than the Java field.
            map.putInt("private", metadata.get_private());
            map.putInt("empty", metadata.getEmpty());
            map.putInt("exported", metadata.getExported());
        }
        // A new map is created on each call, so changes the caller makes to it never reach this
        // object.
        return map;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. String values are wrapped in single quotes, so a
        // null String prints as name='null', which looks the same as the text null. The private
        // flag is labelled _private here, unlike the map key.
        return "GalleryMetadata{" +
                "_id='" + _id + '\'' +
                ", aggregateId='" + aggregateId + '\'' +
                ", day=" + day +
                ", month=" + month +
                ", year=" + year +
                ", ext='" + ext + '\'' +
                ", initialSize=" + initialSize +
                ", deviceId='" + deviceId + '\'' +
                ", fileUri='" + fileUri + '\'' +
                ", name='" + name + '\'' +
                ", lower_name='" + lower_name + '\'' +
                ", type='" + type + '\'' +
                ", collections='" + collections + '\'' +
                ", resource_url='" + resource_url + '\'' +
                ", resource_name='" + resource_name + '\'' +
                ", resource_width=" + resource_width +
                ", resource_height=" + resource_height +
                ", resource_md5Hash='" + resource_md5Hash + '\'' +
                ", resource_duration=" + resource_duration +
                ", resource_size=" + resource_size +
                ", resource_rotation=" + resource_rotation +
                ", resource_lastModified=" + resource_lastModified +
                ", thumbnail_uploaded=" + thumbnail_uploaded +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", thumbnail_width=" + thumbnail_width +
                ", thumbnail_height=" + thumbnail_height +
                ", thumbnailRequired=" + thumbnailRequired +
                ", converted_jpeg_url='" + converted_jpeg_url + '\'' +
                ", converted_width=" + converted_width +
                ", converted_height=" + converted_height +
                ", converted_jpeg_uploaded=" + converted_jpeg_uploaded +
                ", converted_mp4_uploaded=" + converted_mp4_uploaded +
                ", converted_mp4_url='" + converted_mp4_url + '\'' +
                ", converted_mp4_size=" + converted_mp4_size +
                ", converted_jpeg_size=" + converted_jpeg_size +
                ", _updatedOn___seconds=" + _updatedOn___seconds +
                ", _updatedOn___nanoseconds=" + _updatedOn___nanoseconds +
                ", uploadedOn___seconds=" + uploadedOn___seconds +
                ", uploadedOn___nanoseconds=" + uploadedOn___nanoseconds +
                ", acceptedOn___seconds=" + acceptedOn___seconds +
                ", acceptedOn___nanoseconds=" + acceptedOn___nanoseconds +
                ", postedOn___seconds=" + postedOn___seconds +
                ", postedOn___nanoseconds=" + postedOn___nanoseconds +
                ", _createdOn___seconds=" + _createdOn___seconds +
                ", _createdOn___nanoseconds=" + _createdOn___nanoseconds +
                ", _createdBy___id='" + _createdBy___id + '\'' +
                ", _createdBy__name='" + _createdBy__name + '\'' +
                ", _createdBy__firebaseUid='" + _createdBy__firebaseUid + '\'' +
                ", postedBy___id='" + postedBy___id + '\'' +
                ", postedBy__name='" + postedBy__name + '\'' +
                ", postedBy__firebaseUid='" + postedBy__firebaseUid + '\'' +
                ", group___id='" + group___id + '\'' +
                ", pictureOfDay=" + pictureOfDay +
                ", spaceReserved=" + spaceReserved +
                ", gallery=" + gallery +
                ", deleted=" + deleted +
                ", favourite=" + favourite +
                ", uploaded=" + uploaded +
                ", accepted=" + accepted +
                ", _private=" + _private +
                ", empty=" + empty +
                ", exported=" + exported +
                '}';
    }
}
