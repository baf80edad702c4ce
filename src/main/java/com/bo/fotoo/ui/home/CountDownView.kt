/*
 * Shows a full-screen countdown overlay made of a header animation, a clock and a tappable sale
 * label. The owner starts the header animation and the timer separately. A one-second
 * CountDownTimer writes the minutes and seconds left to the clock. When it finishes, it sets the
 * clock to zero and reports the end through the listener, which also receives label taps.
 * Detaching from the window stops the animation and cancels the timer.
 */
package com.bo.fotoo.ui.home

import android.content.Context
import android.content.res.Configuration
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import databinding.ClockBinding
import app.ui.binding.HeaderBinding
import app.digits.CurvedDigitRenderer
import app.schedule.SaleLabelConfig
import com.bo.fotoo.R

import java.util.Locale
import java.util.concurrent.TimeUnit

/** Count down overlay with an animated header, a clock and a sale label. */
class CountDownView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : FrameLayout(context, attrs) {
        interface CountDownViewListener {
            fun onCountDownEnd()

            fun onCountDownClick()
        }

        private val topBinding: HeaderBinding
        private val binding: ClockBinding
        private var timer: CountDownTimer? = null
        private var timerActive = false
        var listener: CountDownViewListener? = null

        init {
            // Both layouts inflate into this FrameLayout with attachToParent true, so the header
            // is added first and the clock layout is drawn above it.
            topBinding = HeaderBinding.inflate(LayoutInflater.from(context), this, true)
            binding = ClockBinding.inflate(LayoutInflater.from(context), this, true)
            val clockSize = resources.getDimensionPixelSize(R.dimen.clockDigitSize)
            binding.clock.setFont(
                CurvedDigitRenderer(
                    clockSize,
                    10,
                    ContextCompat.getColor(context, R.color.clockDigits),
                ),
            )
            // Auto start is off, so the header animation runs only when startAnimation is called.
            topBinding.gravView.enableAutoStart = false
            binding.saleLabel.setOnClickListener { onLabelClick(it) }
        }

        private fun onLabelClick(
            @Suppress("UNUSED_PARAMETER") v: View,
        ) {
            listener?.onCountDownClick()
        }

        fun pauseAnimation() {
            topBinding.gravView.pause()
        }

        fun startTimer(millis: Long) {
            // Cancelling the earlier timer first keeps two timers from ticking into the same clock
            // and calling onCountDownEnd twice.
            if (timer != null) timer?.cancel()
            timerActive = true
            timer = CountDownViewTimer(millis)
            timer?.start()
        }

        fun startAnimation() {
            topBinding.gravView.start()
        }

        fun cancelTimer() {
            timerActive = false
            timer?.cancel()
        }

        fun stopAnimation() {
            topBinding.gravView.stop()
        }

        public override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            // Dimensions are read again from resources, so the margins take the values for the new
            // configuration; the top spacer's margin and the bottom spacer's height share one
            // value.
            val verticalMargin = resources.getDimensionPixelSize(R.dimen.countDownSpacing)
            binding.topSpacer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = verticalMargin
            }
            binding.clock.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = resources.getDimensionPixelSize(R.dimen.clockTopMargin)
            }
            binding.bottomSpacer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                height = verticalMargin
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            topBinding.gravView.stop()
            // Cancelling here stops further ticks and the onFinish listener call once the view has
            // left the window.
            cancelTimer()
        }

        fun setPremiumSaleLabelConfig(config: SaleLabelConfig?) {
            binding.saleLabel.setSaleLabelConfig(config)
        }

        private inner class CountDownViewTimer(
            millions: Long,
        ) : CountDownTimer(millions, 1000) {
            override fun onFinish() {
                timerActive = false
                binding.clock.setTime("00:00")
                listener?.onCountDownEnd()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Minutes wrap at 60, so hours are not shown. For example, 3,725,000 ms is 62
                // minutes and 5 seconds, which displays as "02:05".
                val minutesLeft = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60).toInt()
                val secondsLeft = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60).toInt()
                // A tick that arrives while the clock is still animating is dropped, and the next
                // tick shows the later time.
                if (binding.clock.isAnimating()) {
                    return
                }
                binding.clock.setTime(
                    String.format(
                        Locale.ENGLISH,
                        "%02d:%02d",
                        minutesLeft,
                        secondsLeft,
                    ),
                )
            }
        }
    }
