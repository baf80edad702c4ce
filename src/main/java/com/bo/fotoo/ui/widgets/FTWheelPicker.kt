package com.bo.fotoo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import d1.d_2

class FTWheelPicker(context: Context, attrs: AttributeSet?) : d_2(context, attrs) {
    private var itemSelectedListener: d_2.a_2? = null

    /**
     * Up and down wrap around the ends. With 5 items, UP at 0 goes to 4 and DOWN at 4 goes to 0.
     * Other keys, or an empty list, fall through to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val size = data?.size ?: 0
        if (size > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val currentItemPosition = selectedItemPosition
                val targetItemPosition = if (currentItemPosition > 0) {
                    currentItemPosition - 1
                } else {
                    size - 1
                }
                k(targetItemPosition, false)
                // The listener is called here directly, on the same selection that k received.
                itemSelectedListener?.d(this, data!![targetItemPosition], targetItemPosition)
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                val currentItemPosition = selectedItemPosition
                val targetItemPosition = if (currentItemPosition < size - 1) {
                    currentItemPosition + 1
                } else {
                    0
                }
                k(targetItemPosition, false)
                itemSelectedListener?.d(this, data!![targetItemPosition], targetItemPosition)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A copy of the listener is kept so onKeyDown can call it for DPAD moves.
     */
    override fun setOnItemSelectedListener(listener: d_2.a_2?) {
        super.setOnItemSelectedListener(listener)
        itemSelectedListener = listener
    }
}
