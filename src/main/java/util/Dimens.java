package util;

import android.content.res.Resources;

/** Fixed sizes, in pixels of the display. */
public final class Dimens {
    /** How far views slide while they fade in. */
    public static final int slideDistance = dp(24);
    /** Slideshow and decorations: paddings, margins, drift unit and slide of the details. */
    public static final int padding = dp(16);
    public static final int margin = dp(8);
    public static final int baseUnit = dp(4);
    public static final int slideOffset = dp(16);
    /** Guides, alerts, icons and dialogs. */
    public static final int unit = baseUnit;
    public static final int UNIT = baseUnit;
    public static final int alertUnit = baseUnit;
    public static final int marginUnit = dp(8);
    public static final int slideUnit = dp(8);
    public static final int offsetUnit = dp(8);
    public static final int defaultFlowSpacing = dp(8);
    public static final int leftMargin = dp(16);
    public static final int iconSize = dp(24);
    public static final int toolBarHeight = dp(56);
    public static final int minWidth = dp(120);
    public static final int minHeight = dp(120);

    // home screen and slideshow controller
    public static final int iconGrowth = dp(8);
    public static final int dialogWidth = dp(480);

    private Dimens() {
    }

    private static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
