package util;

/**
 * Helpers for '/'-separated paths of every photo source.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The last segment of path: "/a/b.jpg" gives "b.jpg". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }
}
