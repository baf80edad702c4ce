/*
 * Two thin wrappers over Toast.makeText, one for a string resource id and one for text. Each
 * returns the toast without showing it, so the caller must call show().
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts.
 */
public final class Toasts {
    private Toasts() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeTextToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
