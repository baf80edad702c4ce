package app.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its private files folder.
 */
public final class AppDirs {
    static Context context;

    private AppDirs() {
    }

    public static void init(Context context) {
        AppDirs.context = context.getApplicationContext();
    }

    /** The named folder, made if missing. */
    public static File getDir(String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The file a shared photo is written to, in the cache folder the FileProvider serves. */
    public static File shareFile() {
        return new File(context.getCacheDir(), "share.jpg");
    }

    /** A new empty file in the cache folder, named from prefix. */
    public static File createTempFile(String prefix) throws java.io.IOException {
        return File.createTempFile(prefix, null, context.getCacheDir());
    }
}
