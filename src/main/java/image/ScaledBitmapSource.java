package image;

import android.graphics.Bitmap;

/**
 * A photo with the focus point (0..1 of its width and height) the pan effects move towards.
 */
public class ScaledBitmapSource extends BitmapSource {
    public final float offsetX;
    public final float offsetY;

    public ScaledBitmapSource(Bitmap bitmap, Bitmap background, float offsetX, float offsetY) {
        super(bitmap, background);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
