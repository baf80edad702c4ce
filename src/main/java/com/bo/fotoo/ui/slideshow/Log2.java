/*
 * Hands out loggers through one process-wide switch. While enabled, getLogger returns a new
 * TagLogger that forwards each call, with its tag, to logging.Logger; otherwise it returns the
 * shared NoOpLogger. The switch is read only when getLogger is called, so a logger fetched earlier
 * keeps the old behaviour, and callers fetch a logger per call to follow the current setting.
 */
package com.bo.fotoo.ui.slideshow;

public class Log2 {

    public static interface Logger {
        public void verbose(String format, Object... args);
        public void debug(String format, Object... args);
        public void warn(String format, Object... args);
        public void info(String format, Object... args);
        public void error(Throwable e, String format, Object... args);
    }

    public static class NoOpLogger implements Logger {

        /**
         * One shared instance is enough because the class holds no state.
         */
        static final NoOpLogger instance = new NoOpLogger();

        @Override
        public void verbose(String format, Object... args) {}

        @Override
        public void debug(String format, Object... args) {}

        @Override
        public void warn(String format, Object... args) {}

        @Override
        public void info(String format, Object... args) {}

        @Override
        public void error(Throwable e, String format, Object... args) {}
    }

    public static class TagLogger implements Logger {

        private final String tag;

        public TagLogger(String tag) {
            // A null tag becomes the empty string, so the delegate always receives a non-null tag.
            this.tag = (tag == null) ? "" : tag;
        }

        @Override
        public void verbose(String format, Object... args) {
            logging.Logger.verbose(tag, format, args);
        }

        @Override
        public void debug(String format, Object... args) {
            logging.Logger.debug(tag, format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            logging.Logger.warn(tag, format, args);
        }

        @Override
        public void info(String format, Object... args) {
            logging.Logger.info(tag, format, args);
        }

        @Override
        public void error(Throwable e, String format, Object... args) {
            logging.Logger.error(tag, e, format, args);
        }
    }

    /**
     * Marked volatile so a change made by setEnabled on one thread is seen by getLogger on
     * another. It defaults to false, so logging stays off until setEnabled(true) is called.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        Log2.enabled = enabled;
    }

    public static Logger getLogger(String tag) {
        return enabled ? new TagLogger(tag) : NoOpLogger.instance;
    }
}
