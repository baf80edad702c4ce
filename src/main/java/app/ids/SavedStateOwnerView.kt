/*
 * Stores the given owner, or null, as this view's tag under ResourceIds.viewId.
 */
package app.ids

import android.view.View

fun View.setOwner(owner: SavedStateRegistryOwner?) = setTag(ResourceIds.viewId, owner)
