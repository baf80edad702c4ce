/*
 * A PathEntry that also carries a Drawable, stored as given in a mutable public field.
 */
package app.fileentry;

import android.graphics.drawable.Drawable;

public class IconEntry extends PathEntry {
    public Drawable icon;

    public IconEntry(String name, String path, Drawable icon) {
        super(name, path);
        this.icon = icon;
    }
}
