/*
 * Identifies a Dropbox photo by file id and Dropbox path and decides, against live settings,
 * whether it may be played. isPlayable reads the link state and the selected and excluded folders
 * at call time, so the same descriptor becomes unplayable once Dropbox is unlinked or its folder
 * is deselected or excluded.
 */
package com.bo.fotoo.engine.fetchers.dropbox;

import com.google.gson.annotations.SerializedName;

import logging.Logger;

import app.photo2.PhotoDescriptor;
import app.photo2.PhotoEngine;

import app.settings.Settings2;

/**
 * Descriptor for a photo in Dropbox.
 */

public class DropboxPhotoDescriptor extends PhotoDescriptor {

  /**
   * Gson writes and reads these fields under the SerializedName keys, not under their Java names.
   */
  @SerializedName("id")
  final String photoId;
  @SerializedName("dbx_path")
  final String dbxPath;

  DropboxPhotoDescriptor(
          String id,
          String dbxPath,
          String timelineDate,
          String name,
          String TAG) {
    super(timelineDate, name, TAG);
    photoId = id;
    this.dbxPath = dbxPath;
  }

  @Override
  public boolean isPlayable() {
    if (!PhotoEngine.getInstance().getDropboxHelper().isLinked()) {
      Logger.debug(typeName, "invalid: %s", dbxPath);
      return false;
    }

    // A null folder list makes every Dropbox photo unplayable.
    String[] fetchDirs = Settings2.getDropboxDirsNow();
    if (fetchDirs == null) {
      Logger.debug(typeName, "invalid: %s", dbxPath);
      return false;
    }

    // the photo path needs to match at lease one of the allowed paths
    for (String dir : fetchDirs) {
      if (Settings2.isUnder(dbxPath, dir)) {
        // check if the photo is in the excluded list
        String[] excludes = Settings2.getDropboxExcludeDirsNow();
        if (excludes != null) {
          boolean exclude = false;
          for (String ex : excludes) {
            if (Settings2.isUnder(dbxPath, ex)) {
              exclude = true;
              break;
            }
          }
          if (exclude) {
            continue;
          }
        }
        // this path is valid
        Logger.info(typeName, "valid: %s", dbxPath);
        return true;
      }
    }
    Logger.debug(typeName, "invalid: %s", dbxPath);
    return false;
  }

}
