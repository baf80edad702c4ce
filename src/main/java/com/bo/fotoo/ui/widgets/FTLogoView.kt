/*
 * A vertical, centered pair of text views: the app name and a premium label that starts out GONE.
 * One infinite animator fades the name's alpha from 1 to 0.5 and back over 1200 ms each way. The
 * alias methods all route to startAnimation, stopAnimation, showPremiumText and hidePremiumText.
 */
package com.bo.fotoo.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.bo.fotoo.R

/**
 * The app's name with a "premium" line under it. Its animation (also called shimmer) pulses the
 * name; the premium line is shown or hidden on its own.
 */
class FTLogoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameView = FTTextView(context).apply {
        setText(R.string.app_name)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f)
    }
    private val premiumView = FTTextView(context).apply {
        setText(R.string.logo_premium)
        visibility = View.GONE
    }
    private val pulse = ValueAnimator.ofFloat(1f, 0.5f).apply {
        duration = 1200
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { nameView.alpha = it.animatedValue as Float }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(nameView)
        addView(premiumView)
    }

    fun startAnimation() {
        // The isStarted guard keeps a repeated call from restarting the pulse from full opacity.
        if (!pulse.isStarted) pulse.start()
    }

    fun stopAnimation() {
        // cancel leaves the name at whatever alpha the pulse had reached, while resetAnimation
        // also restores full opacity.
        pulse.cancel()
    }

    fun resetAnimation() {
        pulse.cancel()
        nameView.alpha = 1f
    }

    fun playAnimation() = startAnimation()

    fun start() = startAnimation()

    fun stop() = stopAnimation()

    fun startShimmer() = startAnimation()

    fun stopShimmer() = stopAnimation()

    fun showPremiumText() {
        premiumView.visibility = View.VISIBLE
    }

    fun hidePremiumText() {
        premiumView.visibility = View.GONE
    }

    /**
     * show and hide affect only the premium line, not the whole view.
     */
    fun show() = showPremiumText()

    fun hide() = hidePremiumText()
}
