/*
 * Describes one Google Drive photo for the photo engine, holding the Drive file id and a
 * normalized parent folder path, which Gson serializes under the names shown. isPlayable decides
 * on each call whether the photo may be shown, by checking the Drive helper's link state and the
 * current include and exclude folder settings against parentPath.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logging.Logger;
import app.photo2.PhotoDescriptor;
import app.photo2.PhotoEngine;
import app.settings.Settings2;

public class DriveFileRecord extends PhotoDescriptor {
    @SerializedName("file_id")
    final String fileId;

    @SerializedName("parent_path")
    final String parentPath;

    DriveFileRecord(String fileId, String parentPath, String path, String filename, String source) {
        super(path, filename, source);

        this.fileId = fileId;
        this.parentPath = normalizePath(parentPath);
    }

    /**
     * Paths that already start with /root/ or /___share___/ are kept as they are. Any other path
     * gets its first slash replaced, so "/Photos/Trip" becomes "/root/Photos/Trip". Null passes
     * through unchanged.
     */
    private String normalizePath(String path) {
        if (path != null && !path.startsWith("/root/") && !path.startsWith("/___share___/")) {
            path = path.replaceFirst("/", "/root/");
        }
        return path;
    }

    @Override
    public boolean isPlayable() {
        GoogleDriveHelper helper = PhotoEngine.getInstance().getGoogleDriveHelper();
        boolean flag = false;

        // The result is true only when the helper is linked, parentPath is non-empty, and the path
        // is under some included prefix but under no excluded prefix. A null include list means
        // nothing plays.
        if (helper.isLinked() && !TextUtils.isEmpty(parentPath)) {
            String[] validPrefixes = Settings2.getGdriveDirsNow();
            String[] invalidPrefixes;
            if (validPrefixes != null) {
                for (String prefix : validPrefixes) {
                    if (Settings2.isUnder(parentPath, prefix)) {
                        // this folder seems valid
                        // check if it's excluded
                        invalidPrefixes = Settings2.getGdriveDirsExcludeNow();
                        flag = true;
                        if (invalidPrefixes != null) {
                            for (String invalidPrefix : invalidPrefixes) {
                                if (Settings2.isUnder(parentPath, invalidPrefix)) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }
                }
            }
        }

        if (flag) {
            Logger.debug(typeName, "valid: %s (%s)", fileId, parentPath);
            return true;
        }

        Logger.warn(typeName, "invalid: %s (%s)", fileId, parentPath);
        return false;
    }
}
