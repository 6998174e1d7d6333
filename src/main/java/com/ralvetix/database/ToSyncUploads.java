/*
 * A Room entity for remote files that are matched to local files by MD5. convertToFileUploads
 * turns a match into a queued FileUploads, which the caller still has to insert. convertToMap
 * gives JavaScript the row's fields.
 */
package com.ralvetix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * A resource already uploaded from elsewhere that waits for its local file, found by the file's MD5
 * hash, the primary key.
 */
@Entity
public class ToSyncUploads {
  /**
   * resource must be non-null, but it is not the key, so two rows can share one resource as long
   * as their hashes differ.
   */
  @NonNull
  private String resource;
  private String name;
  private String type;
  private double size;
  /**
   * This is a float here but a double in FileUploads; convertToFileUploads widens it.
   */
  private float lastModified;
  private String createdOn;
  @NonNull
  @PrimaryKey
  private String hash;
  private float height;
  private float width;
  private double duration;
  private String album;
  private String artist;
  private String genre;
  private String title;

  public String getResource() {
    return resource;
  }

  public void setResource(String resource) {
    this.resource = resource;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public double getSize() {
    return size;
  }

  public void setSize(double size) {
    this.size = size;
  }

  public float getLastModified() {
    return lastModified;
  }

  public void setLastModified(float lastModified) {
    this.lastModified = lastModified;
  }

  public String getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(String createdOn) {
    this.createdOn = createdOn;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  public String getAlbum() {
    return album;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public String getGenre() {
    return genre;
  }

  public void setGenre(String genre) {
    this.genre = genre;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * A queued upload of the local file at filePath carrying this row's resource and media fields.
   */
  @Ignore
  public FileUploads convertToFileUploads(String filePath) {
    // The new row keeps its defaults: the flags are 0, so they are off, and orientedHeight and
    // orientedWidth are 0. path and metadata are null, so isReadyToUpload stays false until the
    // upload API fills them in. createdOn is not carried over.
    FileUploads fileUploads = new FileUploads();
    fileUploads.setResource(resource);
    fileUploads.setUri("file://" + filePath);
    fileUploads.setFileName(name);
    fileUploads.setFileType(type);
    fileUploads.setSize(size);
    fileUploads.setLastModified(lastModified);
    fileUploads.setHeight(height);
    fileUploads.setWidth(width);
    fileUploads.setDuration(duration);
    fileUploads.setAlbum(album);
    fileUploads.setArtist(artist);
    fileUploads.setGenre(genre);
    fileUploads.setTitle(title);
    // The hash that matched the local file becomes the upload's MD5.
    fileUploads.setMD5(hash);
    fileUploads.setStatus("queued");
    return fileUploads;
  }

  /**
   * A null row gives an empty map.
   */
  @Ignore
  public static WritableMap convertToMap(ToSyncUploads toSyncUpload) {
    // lastModified, height and width are floats and go out as doubles. A null resource or hash is
    // passed on as a null string.
    WritableMap map = Arguments.createMap();
    if (toSyncUpload != null) {
      map.putString("resource", toSyncUpload.getResource());
      map.putString("name", toSyncUpload.getName());
      map.putString("type", toSyncUpload.getType());
      map.putDouble("size", toSyncUpload.getSize());
      map.putDouble("lastModified", toSyncUpload.getLastModified());
      map.putString("createdOn", toSyncUpload.getCreatedOn());
      map.putString("hash", toSyncUpload.getHash());
      map.putDouble("height", toSyncUpload.getHeight());
      map.putDouble("width", toSyncUpload.getWidth());
      map.putDouble("duration", toSyncUpload.getDuration());
      map.putString("album", toSyncUpload.getAlbum());
      map.putString("artist", toSyncUpload.getArtist());
      map.putString("genre", toSyncUpload.getGenre());
      map.putString("title", toSyncUpload.getTitle());
    }
    return map;
  }
}
