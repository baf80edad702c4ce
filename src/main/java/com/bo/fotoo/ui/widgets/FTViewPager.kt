/*
 * Gates ViewPager's touch handling on one flag, which is on by default.
 */
package com.bo.fotoo.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose swiping can be turned off. */
class FTViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    private var enableSwipe = true

    fun setEnableSwipe(enable: Boolean) {
        enableSwipe = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With swiping off, the pager neither intercepts touches nor handles them itself, so they
        // reach the child pages.
        return enableSwipe && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return enableSwipe && super.onTouchEvent(ev)
    }
}
