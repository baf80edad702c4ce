package com.onedrive.sdk.extensions;

import java.util.Calendar;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public class Item {
    public String id;
    public String name;
    public Calendar lastModifiedDateTime;
    public ItemReference parentReference;
    public File file;
    public Image image;
    public Folder folder;
    public Item remoteItem;

    /** A file's facet. */
    public static class File {
    }

    /** An image file's facet. */
    public static class Image {
    }

    /** A folder's facet. */
    public static class Folder {
        public Integer childCount;
    }
}
