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

    /** The parent path: "/a/b.jpg" gives "/a", "/b.jpg" gives ""; null when path has no '/'. */
    public static String dirPath(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? null : path.substring(0, i);
    }

    /** The name of the folder holding path: "/a/b.jpg" gives "a". */
    public static String extractFolderName(String path) {
        return getFileName(dirPath(path));
    }
}
