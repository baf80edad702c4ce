/*
 * Adds D-pad navigation to WheelPicker: up and down move one item with wrap-around, and the
 * selected-item listener is called directly because the move is made here rather than by
 * scrolling. The listener is captured in setOnItemSelectedListener, so key moves only report to a
 * listener set through that method.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import wheelpicker.WheelPicker

class FTWheelPicker(context: Context, attrs: AttributeSet?) : WheelPicker(context, attrs) {
    private var itemSelectedListener: WheelPicker.WheelPickerListener? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val size = data?.size ?: 0
        // With no items, keys fall through to WheelPicker; size above 0 also means data is
        // non-null for the data!! lookups below.
        if (size > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val currentItemPosition = this.currentItemPosition
                // Up from the first item wraps to the last: with 5 items, position 0 goes to 4.
                val targetItemPosition = if (currentItemPosition > 0) {
                    currentItemPosition - 1
                } else {
                    size - 1
                }
                setCurrentItem(targetItemPosition, false)
                itemSelectedListener?.onItemSelected(this, data!![targetItemPosition], targetItemPosition)
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                val currentItemPosition = this.currentItemPosition
                // Down from the last item wraps to the first: with 5 items, position 4 goes to 0.
                val targetItemPosition = if (currentItemPosition < size - 1) {
                    currentItemPosition + 1
                } else {
                    0
                }
                setCurrentItem(targetItemPosition, false)
                itemSelectedListener?.onItemSelected(this, data!![targetItemPosition], targetItemPosition)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setOnItemSelectedListener(listener: WheelPicker.WheelPickerListener?) {
        super.setOnItemSelectedListener(listener)
        // Stored after the base call so onKeyDown can notify the same listener the base class
        // holds.
        itemSelectedListener = listener
    }
}
