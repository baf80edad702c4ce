package util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers shared by the settings and the decorations.
 * <p>
 * Date and time flags, as the decoration dialogs store them: 1 date on, 2 weekday, 4 short
 * weekday, 32 weekday without month and day, 8 year, 16 short month, 64 numeric date; 0x100000
 * time on, 0x200000 24-hour clock, 0x400000 seconds.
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

    public static final int DATE = 1;
    public static final int TIME = 0x100000;

    private static boolean has(int flags, int bit) {
        return (flags & bit) == bit;
    }

    public static String formatDate(Context context, long millis, int flags) {
        int formatFlags = DateUtils.FORMAT_SHOW_DATE;
        if (has(flags, 2)) {
            formatFlags |= DateUtils.FORMAT_SHOW_WEEKDAY;
            if (has(flags, 4)) {
                formatFlags |= DateUtils.FORMAT_ABBREV_WEEKDAY;
                if (has(flags, 32)) {
                    formatFlags |= DateUtils.FORMAT_NO_MONTH_DAY;
                }
            }
        }
        formatFlags |= has(flags, 8) ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR;
        if (has(flags, 64)) {
            formatFlags |= DateUtils.FORMAT_NUMERIC_DATE;
        } else if (has(flags, 16)) {
            formatFlags |= DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, millis, formatFlags);
    }

    public static String formatTime(Context context, Date date, int flags) {
        String pattern = has(flags, 0x200000) ? "HH:mm" : "h:mm";
        if (has(flags, 0x400000)) {
            pattern += ":ss";
        }
        if (!has(flags, 0x200000)) {
            pattern += " a";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The date and the time the flags turn on, joined by ", ".
     */
    public static String formatDateTime(Context context, long millis, int flags) {
        StringBuilder text = new StringBuilder();
        if (has(flags, DATE)) {
            text.append(formatDate(context, millis, flags));
        }
        if (has(flags, TIME)) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(formatTime(context, new Date(millis), flags));
        }
        return text.toString();
    }

    public static String format(Context context, long millis, int flags) {
        return formatDateTime(context, millis, flags);
    }

    public static String format(Context context, Date date, int flags) {
        return formatDateTime(context, date.getTime(), flags);
    }
}
