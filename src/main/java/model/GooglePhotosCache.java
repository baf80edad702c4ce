/*
 * Holds one cached Google Photos item: its id, album id and album name, a url, a local cache path,
 * the file name, three time values and three flags. The full constructor sets all twelve fields.
 * The short one leaves downloadTime at 0 and starts the row as not deleted, indexed and not
 * displayed. time, refreshTime and downloadTime are separate fields, and each setter changes only
 * its own.
 */
package model;

/**
 * Row of the "googlephotos_v2" photo cache table (greenDAO entity).
 */
public class GooglePhotosCache implements CachedPhoto {

    private String id;
    private String albumId;
    private String url;
    private String cache;
    private long time;
    private long refreshTime;
    /**
     * Starts at 0 when the eight-argument constructor is used. It changes only through
     * setDownloadTime or the full constructor.
     */
    private long downloadTime;
    private boolean deleted;
    private boolean indexed;
    private boolean displayed;
    private String name;
    private String albumName;

    public GooglePhotosCache() {
    }

    public GooglePhotosCache(String id, String albumId, String url, String cache, long time, long refreshTime, long downloadTime, boolean deleted, boolean indexed, boolean displayed, String name, String albumName) {
        this.id = id;
        this.albumId = albumId;
        this.url = url;
        this.cache = cache;
        this.time = time;
        this.refreshTime = refreshTime;
        this.downloadTime = downloadTime;
        this.deleted = deleted;
        this.indexed = indexed;
        this.displayed = displayed;
        this.name = name;
        this.albumName = albumName;
    }

    public GooglePhotosCache(String id, String albumId, String url, String cache, long time, long refreshTime, String name, String albumName) {
        // For example, GooglePhotosCache(i, a, u, c, t, r, n, an) sets downloadTime 0, deleted
        // false, indexed true and displayed false. The other eight arguments keep their order,
        // with name and albumName moved to the end of the full argument list.
        this(id, albumId, url, cache, time, refreshTime, 0, false, true, false, name, albumName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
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

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
