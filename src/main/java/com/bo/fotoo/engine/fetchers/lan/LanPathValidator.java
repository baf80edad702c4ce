/*
 * Decides whether a LAN photo path can still be played. LAN must be enabled in settings, and the
 * path must lie under one of the folders configured for its SMB server and under none of that
 * server's excluded folders. The server root is extracted from the path and used both to look up
 * the server config and as the prefix for each configured folder.
 */
package com.bo.fotoo.engine.fetchers.lan;

import com.google.gson.annotations.SerializedName;

import app.photo2.PhotoDescriptor;
import app.photo2.PhotoEngine;

import app.smb2.SmbServerConfig;

import logging.Logger;

import app.settings.Settings2;

public class LanPathValidator extends PhotoDescriptor {
  @SerializedName("lan_path")
  final String lanPath;

  LanPathValidator(String lanPath, String typeName, String name, String parentName) {
    super(typeName, name, parentName);
    this.lanPath = lanPath;
  }

  @Override
  public boolean isPlayable() {
    if (Settings2.getLan().get()) {
      String dir = PhotoEngine.getInstance().getLanHelper().extractServerRoot(lanPath);
      SmbServerConfig config = Settings2.getSmbServer(dir);
      dir = dir.replaceAll("/$", "");

      if (config != null && config.folders != null) {
        checkFolder:
        for (String folder : config.folders) {
          String path = dir + folder.replaceAll("/+", "/");

          if (Settings2.isUnder(lanPath, path)) {
            if (config.foldersExclude != null) {
              for (String exclude : config.foldersExclude) {
                // Exclude entries are appended to dir as they stand, without the slash collapsing
                // that folders get.
                if (Settings2.isUnder(lanPath, dir+exclude)) {
                  // A matching exclusion abandons only the current folder, so a later configured
                  // folder that also contains the path can still make it valid.
                  continue checkFolder;
                }
              }
            }
            Logger.debug(typeName, "valid: %s", lanPath);
            return true;
          }
        }
      }
    }
    Logger.warn(typeName, "invalid: %s", lanPath);
    return false;
  }
}
