package util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Display measurements.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** The physical size of the default display in pixels, system bars included. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
