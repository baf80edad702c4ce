package app.storage;

import java.io.File;

import app.settings.Settings2;

/**
 * The app's cache folder, where downloaded photos are kept.
 */
public final class AppCache {
    public static final AppCache instance = new AppCache();

    private AppCache() {
    }

    /** Deletes every file in the cache folder, the one the user picked when one is set. */
    public void clear() {
        File[] children = AppDirs.resolve(Settings2.getCacheDir().get()).listFiles();
        if (children != null) {
            for (File child : children) {
                AppDirs.delete(child);
            }
        }
    }
}
