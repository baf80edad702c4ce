package app.storage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.settings.Settings2;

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

    /** A new empty file in the photo cache folder ("image" under the chosen cache folder), named from prefix. */
    public static File createTempFile(String prefix) throws java.io.IOException {
        File dir = dirFor("image");
        ensureDir(dir);
        return File.createTempFile(prefix, null, dir);
    }

    /** The cache folder the user picked (a path), or the app's cache folder when none is set. */
    public static File resolve(String path) {
        return path == null || path.isEmpty() ? context.getCacheDir() : new File(path);
    }

    /** The named folder under the chosen cache folder (not made). */
    public static File dirFor(String name) {
        return new File(resolve(Settings2.getCacheDir().get()), name);
    }

    public static void ensureDir(File dir) {
        if (dir != null) {
            dir.mkdirs();
        }
    }

    /** Bytes of all files under file. */
    public static long sizeOf(File file) {
        long size = 0;
        for (File f : listFiles(file, new ArrayList<>())) {
            size += f.length();
        }
        return size;
    }

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Deletes file, and all under it if it is a folder. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Deletes the oldest photos in the photo cache until it holds at most limitMb megabytes. */
    public static void trimCache(int limitMb) {
        List<File> files = listFiles(dirFor("image"), new ArrayList<>());
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        long limit = limitMb * 1024L * 1024L;
        for (int i = 0; i < files.size() && size > limit; i++) {
            size -= files.get(i).length();
            files.get(i).delete();
        }
    }

    private static List<File> listFiles(File file, List<File> out) {
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                listFiles(child, out);
            }
        } else if (file != null && file.isFile()) {
            out.add(file);
        }
        return out;
    }
}
