/*
 * Holds one cached gallery photo: its file path, the bucket id and name it is filed under, a time
 * value and two flags. The short constructor starts a row as indexed and not displayed, while the
 * full constructor and the setters take any combination of values.
 */
package model;

/**
 * Row of the "gallery" photo cache table (greenDAO entity).
 */
public class GalleryCache implements CachedPhoto {

    private String path;
    private String bucketId;
    private String bucketName;
    private long time;
    private boolean indexed;
    private boolean displayed;

    public GalleryCache() {
    }

    /**
     * Copies every argument as given, with no checks, so null strings and any flag combination are
     * stored unchanged.
     */
    public GalleryCache(String path, String bucketId, String bucketName, long time, boolean indexed, boolean displayed) {
        this.path = path;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.time = time;
        this.indexed = indexed;
        this.displayed = displayed;
    }

    public GalleryCache(String path, String bucketId, String bucketName, long time) {
        // Fills the flags with indexed = true and displayed = false, so GalleryCache(p, "b1",
        // "Camera", t) equals GalleryCache(p, "b1", "Camera", t, true, false).
        this(path, bucketId, bucketName, time, true, false);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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
