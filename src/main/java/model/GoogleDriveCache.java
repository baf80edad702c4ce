/*
 * Holds one cached Google Drive file: its file id, parent path, a local copy path, a time value,
 * three flags and the file and folder names. The cache field has two pairs of accessors,
 * getCache/setCache and getLocalPath/setLocalPath, and both pairs read and write that same field.
 * The short constructor starts a row as not deleted, indexed and not displayed.
 */
package model;

/**
 * Row of the "googledrive" photo cache table (greenDAO entity).
 */
public class GoogleDriveCache implements CachedPhoto {

    private String fid;
    private String parentPath;
    /**
     * The only storage behind both getCache and getLocalPath, so a write through either setter is
     * seen by both getters.
     */
    private String cache;
    private long time;
    private boolean deleted;
    private boolean indexed;
    private boolean displayed;
    private String name;
    private String folderName;

    public GoogleDriveCache() {
    }

    public GoogleDriveCache(String fid, String parentPath, String cache, long time, boolean deleted, boolean indexed, boolean displayed, String name, String folderName) {
        this.fid = fid;
        this.parentPath = parentPath;
        this.cache = cache;
        this.time = time;
        this.deleted = deleted;
        this.indexed = indexed;
        this.displayed = displayed;
        this.name = name;
        this.folderName = folderName;
    }

    public GoogleDriveCache(String fid, String parentPath, String localPath, long time, String name, String folderName) {
        // The localPath argument lands in the cache field, and the flags become deleted = false,
        // indexed = true and displayed = false. The other five values pass through in order.
        this(fid, parentPath, localPath, time, false, true, false, name, folderName);
    }

    /**
     * Reads the same field as getCache; there is no separate local path field.
     */
    public String getLocalPath() {
        return cache;
    }

    /**
     * Overwrites the value getCache returns as well.
     */
    public void setLocalPath(String localPath) {
        this.cache = localPath;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
