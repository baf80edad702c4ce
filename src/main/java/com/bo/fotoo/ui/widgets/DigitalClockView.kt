/*
 * Draws each character of the time string side by side from the font's outlines. setTime keeps the
 * old string in previous and starts a 300 ms animator whose updates invalidate the view. onDraw
 * reads the animator's fraction to morph each changed digit from its old outline to its new one.
 */
package com.bo.fotoo.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import digitfont.DigitFont

/**
 * Shows a time such as "04:59" in a DigitFont; a changed digit morphs from the old one.
 */
class DigitalClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var font: DigitFont? = null
    private var time = ""
    private var previous = ""
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener { invalidate() }
    }

    fun setFont(font: DigitFont) {
        this.font = font
        requestLayout()
    }

    fun setTime(time: String) {
        // Setting the same time again returns early, so a running morph is not restarted.
        if (time == this.time) return
        previous = this.time
        this.time = time
        // A new length can change the width measured in onMeasure, so layout is requested only
        // then.
        if (previous.length != time.length) requestLayout()
        animator.start()
        invalidate()
    }

    fun isAnimating(): Boolean = animator.isRunning

    private fun glyphWidth(font: DigitFont, c: Char): Float =
        if (c == ':') font.halfWidth else font.bounds[0]

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val font = font ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = 0f
        // The width is the sum of the glyph widths plus the spacing between glyphs. For "04:59"
        // that is four digit widths, one half width and four spacings.
        time.forEachIndexed { i, c -> width += glyphWidth(font, c) + if (i > 0) font.spacing else 0f }
        setMeasuredDimension(
            resolveSize(width.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(font.bounds[1].toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val font = font ?: return
        val fraction = animator.animatedValue as Float
        var x = paddingLeft.toFloat()
        time.forEachIndexed { i, c ->
            canvas.save()
            canvas.translate(x, paddingTop.toFloat())
            val old = previous.getOrNull(i)
            when {
                c == ':' -> font.drawColon(canvas)
                // A digit morphs only where the old string had a different character with an
                // outline at that index, and only until the animation ends. Indexes beyond the old
                // length are drawn directly.
                old != null && old != c && font.getOutline(old) != null && fraction < 1f ->
                    font.drawMorph(canvas, font.getOutline(old), font.getOutline(c), fraction)
                else -> font.drawPath(canvas, font.getOutline(c))
            }
            canvas.restore()
            x += glyphWidth(font, c) + font.spacing
        }
    }
}
