package com.bo.fotoo.engine.fetchers.gallery;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logging.Logger;

import app.photo2.PhotoDescriptor;

import app.settings.Settings2;

/**
 * Descriptor for a photo from a gallery album.
 */

public class GalleryPhotoDescriptor extends PhotoDescriptor {

  @SerializedName("album_id")
  final String albumId;

  public GalleryPhotoDescriptor(
          String path,
          int rotation,
          String albumId,
          String name,
          String parentName) {
    super(path, rotation, name, parentName);
    this.albumId = albumId;
  }

  /**
   * Playable only while the gallery setting is on and albumId exactly equals one of the selected
   * albums; there is no prefix matching here. A null or empty album list yields false.
   */
  @Override
  public boolean isPlayable() {

    if (!Settings2.getGallery().get() // the gallery is turned off
            || TextUtils.isEmpty(albumId)) { // album id is empty
      Logger.debug(typeName, "invalid: %s (%s)", path, albumId);
      return false;
    }

    String[] fetchAlbums = Settings2.getGalleryAlbumsNow();
    if (fetchAlbums == null) {
      Logger.debug(typeName, "invalid: %s (%s)", path, albumId);
      return false;
    }

    // the photo album needs to match at lease one of the albums
    for (String album : fetchAlbums) {
      if (albumId.equals(album)) {
        // this path is valid
        Logger.info(typeName, "valid: %s (%s)", path, albumId);
        return true;
      }
    }
    Logger.debug(typeName, "invalid: %s (%s)", path, albumId);
    return false;
  }
}
