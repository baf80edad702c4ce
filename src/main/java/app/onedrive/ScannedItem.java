package app.onedrive;

import model.OneDriveCache;

/**
 * An image found under a selected OneDrive folder.
 */
public class ScannedItem {
    public final String localId;
    public final String drive;
    public final String id;
    /** Path of names below the selected folder. */
    public final String path;
    /** The path of ids of the folder holding it (the selected folder or one below). */
    public final String name;
    public final long lastModified;

    public ScannedItem(String driveId, String itemId, String relativePath, String rootPath, long lastModified) {
        this.localId = OneDriveCache.localId(driveId, itemId);
        this.drive = driveId;
        this.id = itemId;
        this.path = relativePath;
        this.name = rootPath;
        this.lastModified = lastModified;
    }

    @Override
    public String toString() {
        return "ScannedItem{" + localId + ", " + path + ", " + lastModified + "}";
    }
}
