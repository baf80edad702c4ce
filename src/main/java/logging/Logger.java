/*
 * Each public method ends in one android.util.Log call at verbose, debug, info, warn or error
 * level. The short names and the throwable variants only forward to those, and the overloads
 * without a tag use DEFAULT_TAG. Every message passes through format first, so callers can give
 * either a printf-style pattern with arguments or a plain string.
 */
package logging;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's one logger: static calls over android.util.Log, messages formatted with
 * String.format when arguments are given.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Fotoo";

    private Logger() {
    }

    private static String format(String format, Object... args) {
        // With no arguments the string is used as is, so a literal percent sign needs no escaping;
        // a null format becomes the text "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            // Locale.US keeps numbers in one form, e.g. 1.5 with a dot, whatever the device
            // language.
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not match its arguments, such as %d given a string, is logged
            // raw instead of throwing from the logging call.
            return format;
        }
    }

    public static void verbose(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void log(String message) {
        info(DEFAULT_TAG, message);
    }

    public static void log(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void log(String tag, Throwable throwable) {
        // Logs at error level with an empty message, so the entry consists mainly of the
        // throwable's stack trace.
        error(tag, throwable, "");
    }

    public static void logMessage(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String message) {
        warn(DEFAULT_TAG, message);
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void warn(String tag, Throwable throwable, String format, Object... args) {
        Log.w(tag, format(format, args), throwable);
    }

    public static void w(String tag, String format, Object... args) {
        warn(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void error(String tag, Throwable throwable, String format, Object... args) {
        Log.e(tag, format(format, args), throwable);
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        error(tag, throwable, format, args);
    }

    public static void exception(String tag, Throwable throwable) {
        error(tag, throwable, "");
    }

    public static void exception(String tag, Throwable throwable, String format, Object... args) {
        error(tag, throwable, format, args);
    }

    public static void logThrowable(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void logError(String tag, Throwable throwable) {
        exception(tag, throwable);
    }
}
