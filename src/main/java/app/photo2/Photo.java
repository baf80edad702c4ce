/*
 * Holds one displayable photo. The id, title and two bitmaps are fixed at construction, while
 * public mutable fields such as source, name, scale, parent name, time taken, selection flag and
 * path are filled in by callers later.
 */
package app.photo2;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicLong;

public class Photo {

    public static final Photo EMPTY = new Photo(0, null, null, null);

    /**
     * Starts at 1, so ids handed out by the three-argument constructor do not collide with EMPTY's
     * id 0; getAndIncrement keeps them distinct across threads.
     */
    private static final AtomicLong idSequence = new AtomicLong(1);

    public final long id;
    public final String title;
    public final Bitmap thumbnail;
    public final Bitmap fullBitmap;
    public String source;
    public String name;
    public float scaleX, scaleY;
    public String parentName;
    public String timeTaken;
    public boolean selected;
    public String path;

    public Photo(String title, Bitmap thumbnail, Bitmap fullBitmap) {
        this(idSequence.getAndIncrement(), title, thumbnail, fullBitmap);
    }

    public Photo(long id, String title, Bitmap thumbnail, Bitmap fullBitmap) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.fullBitmap = fullBitmap;
    }
}
