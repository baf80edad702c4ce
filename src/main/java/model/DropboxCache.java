/*
 * Holds one cached photo row: its ID, path, display path, local cache path and time, plus the
 * deleted, indexed and displayed flags. getLocalPath/setLocalPath and
 * getLastModified/setLastModified are second names for the cache and time fields, so both pairs
 * read and write the same values.
 */
package model;

/**
 * Row of the "dropbox" photo cache table (greenDAO entity).
 */
public class DropboxCache implements CachedPhoto {

    private String id;
    private String path;
    private String pathDisplay;
    private String cache;
    private long time;
    private boolean deleted;
    private boolean indexed;
    private boolean displayed;

    /**
     * Leaves the strings null, time at 0 and every flag false.
     */
    public DropboxCache() {
    }

    public DropboxCache(String id, String path, String pathDisplay, String cache, long time, boolean deleted, boolean indexed, boolean displayed) {
        this.id = id;
        this.path = path;
        this.pathDisplay = pathDisplay;
        this.cache = cache;
        this.time = time;
        this.deleted = deleted;
        this.indexed = indexed;
        this.displayed = displayed;
    }

    public DropboxCache(String id, String path, String pathDisplay, String localPath, long lastModified) {
        // This form starts a row as not deleted, already indexed and not yet displayed.
        this(id, path, pathDisplay, localPath, lastModified, false, true, false);
    }

    public String getLocalPath() {
        // Same field as getCache.
        return cache;
    }

    public void setLocalPath(String localPath) {
        this.cache = localPath;
    }

    public long getLastModified() {
        // Same field as getTime; the unit is whatever the caller stored.
        return time;
    }

    public void setLastModified(long lastModified) {
        this.time = lastModified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }

    public void setPathDisplay(String pathDisplay) {
        this.pathDisplay = pathDisplay;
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
        // The only CachedPhoto method; it writes the same flag that isDisplayed reads.
        this.displayed = displayed;
    }
}
