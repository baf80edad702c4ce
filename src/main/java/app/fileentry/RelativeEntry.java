/*
 * A path entry tied to a RootEntry, with one trailing slash stripped from its name and path, that
 * can report its path relative to that root.
 */
package app.fileentry;

public class RelativeEntry extends PathEntry {

    public final RootEntry root;

    public RelativeEntry(String name, String path, RootEntry root) {
        super(
                name.replaceAll("/$", ""),
                path.replaceAll("/$", "")
        );
        this.root = root;
    }

    /**
     * Cuts the root's path off the front: root "/mnt/usb/" and path "/mnt/usb/Photos" give "/" +
     * "Photos" = "/Photos". A path without that prefix is returned whole.
     */
    public String relativePath() {
        if (path.startsWith(root.path)) {
            return "/" + path.substring(root.path.length());
        }
        return path;
    }
}
