/*
 * An IconEntry that reports itself as a root and cannot be selected.
 */
package app.fileentry

import android.graphics.drawable.Drawable

internal class IconItem(name: String, path: String, icon: Drawable) : IconEntry(name, path, icon) {
    override fun isSelectable(): Boolean = false
    override fun isRoot(): Boolean = true
}
