/*
 * Holds one cached OneDrive item: a row key, drive id, item id, path, parent path, a local cache
 * path, a time value and three flags. The six-argument constructor builds the key with
 * localId(driveId, id) and starts the row as not deleted, indexed and not displayed. setDriveId
 * and setId leave localId unchanged, so after either call the key matches only if it is set again
 * with localId.
 */
package model;

/**
 * Row of the "onedrive" photo cache table (greenDAO entity).
 */
public class OneDriveCache implements CachedPhoto {

    /**
     * Row key of the form driveId + "!" + id. The full constructor and setLocalId store it as
     * given, without checking it against driveId and id.
     */
    private String localId;
    private String driveId;
    private String id;
    private String path;
    private String parentPathById;
    private String cache;
    private long time;
    private boolean deleted;
    private boolean indexed;
    private boolean displayed;

    public OneDriveCache() {
    }

    public OneDriveCache(String localId, String driveId, String id, String path, String parentPathById, String cache, long time, boolean deleted, boolean indexed, boolean displayed) {
        this.localId = localId;
        this.driveId = driveId;
        this.id = id;
        this.path = path;
        this.parentPathById = parentPathById;
        this.cache = cache;
        this.time = time;
        this.deleted = deleted;
        this.indexed = indexed;
        this.displayed = displayed;
    }

    public OneDriveCache(String driveId, String id, String path, String parentPathById, String cache, long time) {
        // The key comes from a static helper because this(...) cannot use instance fields before
        // the call. For example, driveId "d1" and id "42" give localId "d1!42".
        this(localId(driveId, id), driveId, id, path, parentPathById, cache, time, false, true, false);
    }

    /** The row key: one item id can appear in several drives (shared folders). */
    public static String localId(String driveId, String id) {
        // String concatenation turns a null part into "null", so localId(null, "42") returns
        // "null!42".
        return driveId + "!" + id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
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

    public String getParentPathById() {
        return parentPathById;
    }

    public void setParentPathById(String parentPathById) {
        this.parentPathById = parentPathById;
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
}
