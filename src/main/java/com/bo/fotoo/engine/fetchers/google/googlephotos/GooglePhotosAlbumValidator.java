/*
 * Decides whether a Google Photos photo descriptor can still be played. It is playable only while
 * the Google Photos helper reports a linked account and the photo's album id appears among the
 * albums currently selected in settings. The photo and album ids are Gson-serialized under the
 * keys "id" and "album_id", next to the fields the base descriptor keeps.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos;

import android.text.TextUtils;

import java.util.Arrays;

import app.photo2.PhotoDescriptor;
import app.photo2.PhotoEngine;

import logging.Logger;

import app.settings.Settings2;

public class GooglePhotosAlbumValidator extends PhotoDescriptor {
  @com.google.gson.annotations.SerializedName("id")
  final String photoId;

  @com.google.gson.annotations.SerializedName("album_id")
  final String albumId;

  GooglePhotosAlbumValidator(
      String photoId,
      String albumId,
      String typeName,
      String name,
      String parentName) {
    super(typeName, name, parentName);

    this.photoId = photoId;
    this.albumId = albumId;
  }

  @Override
  public boolean isPlayable() {
    boolean linked = PhotoEngine.getInstance().getGooglePhotosHelper().isLinked();

    // When the account is not linked, the settings lookup is skipped and selectedAlbums stays
    // null, so the method goes straight to the warning and returns false.
    String[] selectedAlbums = linked ? Settings2.getGphotosAlbumsNow() : null;
    if (selectedAlbums != null) {
      for (String id : selectedAlbums) {
        // Empty entries never match, so a null or empty albumId is never reported as valid.
        if (!TextUtils.isEmpty(id) && id.equals(albumId)) {
          Logger.debug(typeName, "valid: id=%s, name=%s, parent=%s, parent_id=%s",
              photoId, name, parentName, albumId);
          return true;
        }
      }
    }
    Logger.warn(typeName,
        "invalid: id=%s, name=%s, parent=%s, parent_id=%s, linked=%s, selected=%s",
        photoId, name, parentName, albumId, linked, Arrays.toString(selectedAlbums));
    return false;
  }
}
