// Stand-in for Firebase Crashlytics (not served here): custom keys and non-fatal exceptions go to
// the log; nothing is sent.
package com.google.firebase.crashlytics;

import logging.Logger;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        Logger.debug("Crashlytics", "key %s = %s", key, value);
    }

    public void recordException(Throwable throwable) {
        Logger.exception("Crashlytics", throwable);
    }
}
