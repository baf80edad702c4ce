/*
 * Tints the drawable with a color picked from a ColorStateList for the view's current drawable
 * state, and picks again every time that state changes. A null list clears the color filter,
 * leaving the drawable untinted.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view whose drawable is tinted by a color state list, following the view's state
 * (selected, pressed, enabled...).
 */
open class TintStateImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var tintList: ColorStateList? = null

    fun setTintColorStateList(stateList: ColorStateList?) {
        tintList = stateList
        applyTint()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        applyTint()
    }

    private fun applyTint() {
        val list = tintList
        if (list == null) {
            clearColorFilter()
        } else {
            // A state with no matching entry in the list falls back to the list's default color.
            setColorFilter(list.getColorForState(drawableState, list.defaultColor))
        }
    }
}
