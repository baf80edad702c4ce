/*
 * Draws translucent white dots turning around the view's centre. One repeating animator drives
 * them: each frame stores its value as the phase and invalidates, and onDraw places every dot from
 * that phase. The animator sweeps 0 to 2π linearly every 20 seconds.
 */
package com.bo.fotoo.ui.widgets.grav

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

/**
 * Backdrop of dots circling the centre. [start] runs it, [pause] holds the dots where they are,
 * [stop] rewinds them. With [enableAutoStart] it starts itself when attached.
 */
class GravView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var enableAutoStart = true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(90, 255, 255, 255) }
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
        duration = 20000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun start() {
        // Calling this while already running does nothing, so the rotation is not restarted.
        if (animator.isPaused) animator.resume() else if (!animator.isStarted) animator.start()
    }

    fun pause() {
        animator.pause()
    }

    fun stop() {
        animator.cancel()
        phase = 0f
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (enableAutoStart) start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Rings sit at radii of 2 to 7 units and dots have radius unit/5, so the outermost dots
        // end 7.2 units out, inside the 8-unit half of the shorter side.
        val unit = minOf(width, height) / 16f
        for (i in 0 until DOTS) {
            val ring = 2 + i % 6
            // Angular speed falls as the ring grows: ring 2 turns at 5/3 of the phase, ring 6 at
            // 1/3 and ring 7 (i = 5, 11, ...) at 0, so the outer ring stays still. The i * 2.4
            // term spreads each ring's six dots apart.
            val angle = phase * (7 - ring) / 3 + i * 2.4f
            canvas.drawCircle(cx + cos(angle) * ring * unit, cy + sin(angle) * ring * unit, unit / 5, paint)
        }
    }

    private companion object {
        const val DOTS = 36
    }
}
