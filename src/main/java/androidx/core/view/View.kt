package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** core-ktx's layout-params update (core-ktx is not in the build). */
inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParams(block: T.() -> Unit) {
    val params = layoutParams as T
    block(params)
    layoutParams = params
}
