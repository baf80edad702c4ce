package util;

import android.content.res.Resources;

/** Fixed sizes, in pixels of the display. */
public final class Dimens {
    /** How far views slide while they fade in. */
    public static final int slideDistance = dp(24);

    private Dimens() {
    }

    private static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
