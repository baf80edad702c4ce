package image;

import android.graphics.Bitmap;

/**
 * A photo for the slideshow and its blurred background (may be null).
 */
public class BitmapSource {
    public final Bitmap bitmap;
    public final Bitmap background;

    public BitmapSource(Bitmap bitmap, Bitmap background) {
        this.bitmap = bitmap;
        this.background = background;
    }
}
