/*
 * A top-level entry with an icon that reports itself as a root and cannot be selected. One
 * trailing slash is stripped from its name, while its path is kept as given.
 */
package app.fileentry;

import android.graphics.drawable.Drawable;

public class RootEntry extends DrawableEntry {

    public RootEntry(String name, String path, Drawable icon) {
        super(
                name.replaceAll("/$", ""),
                path,
                icon);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
