/*
 * Static helpers: one wraps a throwable in a RuntimeException whose message joins a prefix and the
 * cause's message, the other drops the sub-second part of a Date.
 */
package app.format;

import java.util.Date;

public class CommonUtils {
    public static RuntimeException wrapException(String message, Throwable e) {
        RuntimeException e2 = new RuntimeException(message + ": " + e.getMessage());
        e2.initCause(e);
        return e2;
    }

    public static Date truncateToSecond(Date date) {
        if (date != null) {
            long millis = date.getTime();
            long seconds = millis % 1000L;

            date = new Date(millis - seconds);
        }

        return date;
    }
}
