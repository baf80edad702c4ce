/*
 * Holds one Google Photos album row: its id, title, item count and two time values. Unlike the
 * photo rows it does not implement CachedPhoto, and every field is set only through the
 * constructor or a setter.
 */
package model;

/**
 * Row of the "googlephotos_album" photo cache table (greenDAO entity).
 */
public class GooglePhotosAlbumCache {

    private String id;
    private String title;
    /**
     * Stored as given, with no range check.
     */
    private int itemCount;
    private long updatedAt;
    private long indexTime;

    public GooglePhotosAlbumCache() {
    }

    public GooglePhotosAlbumCache(String id, String title, int itemCount, long updatedAt, long indexTime) {
        this.id = id;
        this.title = title;
        this.itemCount = itemCount;
        this.updatedAt = updatedAt;
        this.indexTime = indexTime;
    }

    /**
     * Returns the same id field as getId, so both names always give the same value and setId
     * changes both.
     */
    public String getAlbumId() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getIndexTime() {
        return indexTime;
    }

    public void setIndexTime(long indexTime) {
        this.indexTime = indexTime;
    }
}
