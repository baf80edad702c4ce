package util;

import java.util.concurrent.TimeUnit;

/**
 * Time helpers shared by the settings and the decorations.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * Converts a value in a settings unit to milliseconds: unit 1 is seconds, 2 minutes and 3
     * hours; any other unit reads as seconds.
     */
    public static long toMillis(int unit, int value) {
        switch (unit) {
            case 2:
                return TimeUnit.MINUTES.toMillis(value);
            case 3:
                return TimeUnit.HOURS.toMillis(value);
            default:
                return TimeUnit.SECONDS.toMillis(value);
        }
    }
}
