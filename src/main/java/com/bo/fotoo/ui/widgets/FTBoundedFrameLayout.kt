/*
 * Caps the height spec passed to FrameLayout's measuring whenever maxHeight is positive, and the
 * setter triggers a new layout.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Frame layout that never grows taller than [maxHeight] (0: no bound).
 */
open class FTBoundedFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var maxHeight: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeight > 0) {
            val size = View.MeasureSpec.getSize(heightMeasureSpec)
            // An UNSPECIFIED parent gives no size, so the cap alone applies. Otherwise the smaller
            // value is used: a parent size of 800 with a cap of 500 gives AT_MOST 500.
            val bound = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                maxHeight
            } else {
                minOf(size, maxHeight)
            }
            // AT_MOST lets the content be shorter than the bound, and it also replaces an EXACTLY
            // spec.
            heightSpec = View.MeasureSpec.makeMeasureSpec(bound, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
