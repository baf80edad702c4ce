package util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import logging.Logger;

/**
 * Decodes photo files: sampled down to a maximum size and turned upright.
 */
public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * The rotation to apply: the given one when set, else the one the file's EXIF asks for.
     */
    private static int rotationOf(String path, int rotation) {
        if (rotation != 0) {
            return rotation;
        }
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE or _PORTRAIT of the upright photo, or 0 for a square or
     * unreadable one.
     */
    public static int getPhotoOrientation(String path, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0 || width == height) {
            return 0;
        }
        boolean landscape = width > height;
        if (rotationOf(path, rotation) % 180 != 0) {
            landscape = !landscape;
        }
        return landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The upright photo with its longer side at most maxSize, or null when the file can't be
     * decoded.
     */
    public static Bitmap loadBitmap(String path, int rotation, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Logger.warn(TAG, "cannot decode: %s", path);
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSize > 0 && longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        float scale = maxSize > 0 ? Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight())) : 1f;
        matrix.postScale(scale, scale);
        int degrees = rotationOf(path, rotation);
        matrix.postRotate(degrees);
        if (scale == 1f && degrees % 360 == 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
