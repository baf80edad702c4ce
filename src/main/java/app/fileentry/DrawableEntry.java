/*
 * An IconEntry under another type name; the constructor passes all three arguments straight up.
 */
package app.fileentry;

import android.graphics.drawable.Drawable;

public class DrawableEntry extends IconEntry {
    public DrawableEntry(String name, String path, Drawable icon) {
        super(name, path, icon);
    }
}
