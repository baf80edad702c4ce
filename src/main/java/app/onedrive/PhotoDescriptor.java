package app.onedrive;

import com.google.gson.annotations.SerializedName;

import app.settings.FeatureGate;
import app.settings.Settings2;
import logging.Logger;

/**
 * A photo of a selected OneDrive folder, playable while OneDrive is linked and its folder, or one
 * holding it, is still selected.
 */
public class PhotoDescriptor extends app.photo2.PhotoDescriptor {
    @SerializedName("id")
    final String photoId;
    @SerializedName("root")
    final String rootPath;

    PhotoDescriptor(String id, String rootPath, String path, String folder, String file) {
        super(path, file, folder);
        this.photoId = id;
        this.rootPath = rootPath;
    }

    @Override
    public boolean isPlayable() {
        String[] dirs = Boolean.TRUE.equals(FeatureGate.oneDriveLinked().get()) ? Settings2.getOnedriveDirsNow() : null;
        if (dirs != null && rootPath != null) {
            for (String dir : dirs) {
                if (rootPath.equals(dir) || rootPath.startsWith(dir + "/")) {
                    return true;
                }
            }
        }
        Logger.debug(typeName, "invalid: %s (%s)", photoId, rootPath);
        return false;
    }
}
