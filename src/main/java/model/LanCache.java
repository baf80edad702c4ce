/*
 * Holds one cached LAN photo: its path, a local cache path, a time value and three flags. The
 * three-argument constructor starts a row as not deleted, indexed and not displayed. The
 * six-argument constructor and the setters accept any values, nulls included.
 */
package model;

/**
 * Row of the "lan" photo cache table (greenDAO entity).
 */
public class LanCache implements CachedPhoto {

    private String path;
    private String cache;
    private long time;
    private boolean deleted;
    private boolean indexed;
    private boolean displayed;

    public LanCache() {
    }

    public LanCache(String path, String cache, long time, boolean deleted, boolean indexed, boolean displayed) {
        this.path = path;
        this.cache = cache;
        this.time = time;
        this.deleted = deleted;
        this.indexed = indexed;
        this.displayed = displayed;
    }

    public LanCache(String path, String cache, long time) {
        // The flags become deleted = false, indexed = true and displayed = false, so LanCache(p,
        // c, t) equals LanCache(p, c, t, false, true, false).
        this(path, cache, time, false, true, false);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
