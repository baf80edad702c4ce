/*
 * Screen for choosing a countdown timer delay and watching its progress. Picking an option in the
 * dialog writes the timer mode, and for presets the length, into Settings2's preferences.
 * TimerSubscriber receives later values from Settings2's delay observable, clears TimerState and
 * redraws the screen. transitionCountdownView fades the countdown panel in or out,
 * updateCountdownText reads the live remaining time from TimerState, and animateProgress drives
 * the progress bar through setCountdownProgress. Only one ObjectAnimator is kept in
 * countdownAnimator, and each new progress animation cancels the previous one.
 */
package com.bo.fotoo.ui.settings.timer

import com.bo.fotoo.R
import app.activity.ToolbarActivity
import analytics.Analytics
import analytics.AnalyticsEvent
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import app.alarm.AnimatorEndAdapter
import timer.TimerState
import app.ui.binding.ProgressItemBinding
import ui.dialog.OptionsDialog
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import logging.Logger
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers
import ui.dialog.FullScreenDialog

class FTTimerSettingsActivity : ToolbarActivity() {
    /**
     * The configured delay, not the live remaining time. In this class the remaining time is
     * always read from TimerState.remainingMillis().
     */
    private var remainingMillis: Long = 0
    private var countdownAnimator: ObjectAnimator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.timerTitle)
        binding.itemView.setOnClickListener {
            val dialog = OptionsDialog(this, false)
            val picker = TimerOptionsAdapter(this)
            picker.listener = TimerPickerCallback(dialog)
            dialog.setAdapter(picker)
            dialog.show()
        }
        // Once the timer has run out, tapping titleView clears TimerState and redraws the panel
        // from the configured delay.
        binding.titleView.setOnClickListener {
            if ((TimerState.remainingMillis() <= 0)) {
                TimerState.clearTimer()
                transitionCountdownView(remainingMillis)
            }
        }
        // The panel stays hidden until transitionCountdownView decides whether to fade it in.
        binding.relativeLayout.visibility = View.GONE
        initTimer()
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = ProgressItemBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun initTimer() {
        remainingMillis = Settings2.getTimerDelayMillis()
        setDurationText(remainingMillis)
        transitionCountdownView(remainingMillis)
        // skip(1) drops the observable's first emission, because the value from
        // getTimerDelayMillis has already been drawn above. observeOn keeps TimerSubscriber's view
        // updates on the main thread.
        trackSubscription {
            Settings2.getTimerDelayObservable().skip(1).observeOn(AndroidSchedulers.mainThread()).subscribe(TimerSubscriber(this))
        }
    }

    /**
     * Updates the countdown text and progress.
     */
    private fun updateCountdownText(millis: Long) {
        // Progress is the elapsed share of millis in percent, floored at 0. Example: millis 600000
        // with 150000 left gives 75, and an animation length of 500 + 0.75 × 1500 = 1625 ms, so a
        // larger elapsed share animates longer.
        val progress: Float
        val finished = (TimerState.remainingMillis() <= 0)
        val animDurationMs: Long
        if (!finished) {
            val delay = TimerState.remainingMillis()
            progress = ((millis - delay).toFloat() / millis * 100).coerceAtLeast(0f)
            animDurationMs = (500 + progress / 100 * 1500).toLong()

            // Update text.
            val hours = (delay / 3600000L).toInt()
            val minutes = (delay % 3600000L / 60000L).toInt()
            val seconds = (delay % 60000L / 1000L).toInt()
            // Hours appear only when non-zero. Example: 3725000 ms left gives "01:02:05", and
            // 125000 ms gives "02:05".
            val text: String = if (hours > 0) {
                String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            }
            binding.subtitleView.text = text

            binding.valueView.visibility = View.VISIBLE
            binding.titleView.visibility = View.GONE
        } else {
            // When the timer has expired, the bar goes to 0 with no animation, and titleView,
            // whose tap handler resets the timer, replaces the value.
            progress = 0f
            animDurationMs = 0L
            binding.subtitleView.setText(R.string.timerExpired)
            binding.valueView.visibility = View.GONE
            binding.titleView.visibility = View.VISIBLE
        }

        // Run animations.
        animateProgress(progress, animDurationMs, object : AnimatorEndAdapter() {
            // After the bar settles, linearLayout fades in from fully transparent over one second.
            override fun onFinished(animation: Animator) {
                binding.linearLayout.alpha = 0f
                binding.linearLayout.visibility = View.VISIBLE
                ViewCompat.animate(binding.linearLayout)
                        .alpha(1f)
                        .setDuration(1000)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
            }
        })
    }

    /**
     * Setter for the "countdownProgress" property driven by the progress animator.
     */
    @Keep
    fun setCountdownProgress(progress: Float) {
        // ObjectAnimator finds this setter by reflection from the property name
        // "countdownProgress". @Keep stops code shrinking from removing or renaming it, which
        // would stop the animation from reaching the bar.
        Logger.debug("FTTimerSettingsActivity", "progress: %.2f", progress)
        binding.progressBar.progress = progress
    }

    private fun stopCountdownAnimation() {
        if (countdownAnimator != null) {
            countdownAnimator!!.cancel()
            countdownAnimator = null
        }
        binding.subtitleView.text = null
    }

    /**
     * Any running progress animation is stopped first. A non-positive delay fades the panel out
     * over 500 ms and then removes it from layout. Otherwise linearLayout's pending fade is
     * cancelled and the view hidden, and the panel fades in after a 500 ms delay. The countdown
     * text and progress are computed only when that fade starts.
     */
    private fun transitionCountdownView(millis: Long) {
        stopCountdownAnimation()
        if (millis <= 0) {
            ViewCompat.animate(binding.relativeLayout)
                    .alpha(0f)
                    .setStartDelay(0)
                    .setDuration(500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction { binding.relativeLayout.visibility = View.GONE }
                    .start()
        } else {
            ViewCompat.animate(binding.linearLayout).cancel()
            binding.linearLayout.visibility = View.GONE
            binding.relativeLayout.visibility = View.VISIBLE
            binding.relativeLayout.alpha = 0f
            ViewCompat.animate(binding.relativeLayout)
                    .alpha(1f)
                    .setStartDelay(500)
                    .setDuration(1000)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withStartAction { updateCountdownText(millis) }
                    .start()
        }
    }

    /**
     * Animates the countdown progress from its current value to the given one.
     */
    private fun animateProgress(progress: Float, duration: Long, listener: Animator.AnimatorListener?) {
        // The new animation starts from the bar's current progress. Cancelling the old animator
        // first keeps two animators from writing the same property.
        if (countdownAnimator != null) {
            countdownAnimator!!.cancel()
        }
        val animator = ObjectAnimator.ofFloat(
                this,
                "countdownProgress",
                binding.progressBar.progress,
                progress
        )
        animator.duration = duration
        animator.interpolator = FastOutSlowInInterpolator()
        if (listener != null) {
            animator.addListener(listener)
        }
        animator.start()
        countdownAnimator = animator
    }

    /**
     * Whole hours are shown with any leftover minutes, and below one hour only minutes appear.
     * Example: 5400000 ms becomes 1 with the hour string and 30 with the minutes string, while
     * 7200000 ms gives 2 hours and no minute part. Non-positive values show the off label.
     */
    private fun setDurationText(millis: Long) {
        if (millis <= 0) {
            binding.itemView.setContent(R.string.off)
        } else {
            var title: String
            if (millis >= 3600000L) {
                var value = millis / 3600000L
                title = "$value " + getString(
                        if (value > 1) R.string.hours else R.string.hour
                )
                value = millis % 3600000L / 60000L
                if (value > 0) {
                    title += " $value " + getString(
                            if (value > 1) R.string.minutes else R.string.minute
                    )
                }
            } else {
                val value = millis / 60000L
                title = "$value " + getString(
                        if (value > 1) R.string.minutes else R.string.minute
                )
            }
            binding.itemView.setContent(title)
        }
    }

    /**
     * Assigned in createContentView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ProgressItemBinding

    private class TimerSubscriber(activity: FTTimerSettingsActivity) : LoggingSubscriber<Any>("FTTimerSettingsActivity") {
        private val activity: FTTimerSettingsActivity

        init {
            this.activity = activity
        }

        override fun onNext(o: Any) {
            // Each emission is cast to Number, so an emission of any other type throws
            // ClassCastException here.
            saveTimer((o as Number).toLong())
        }

        /**
         * remainingMillis is stored and TimerState cleared before the views are redrawn, so the
         * redraw works from the new delay. The analytics event records the chosen length in
         * millis.
         */
        fun saveTimer(millis: Long) {
            activity.remainingMillis = millis
            TimerState.clearTimer()
            activity.setDurationText(millis)
            activity.transitionCountdownView(millis)

            // log analytics event
            val event = AnalyticsEvent("Timer")
            event.put("Item", millis)
            Analytics.track(event)
        }
    }

    private class TimerPickerCallback(private val dialog: FullScreenDialog) : TimerOptionsAdapter.TimerListener {
        override fun onDurationSelected(millis: Long) {
            Logger.debug("FTTimerSettingsActivity", "updated timer (predefined): %d", millis)
            // Mode 1 and the preset length are written through one editor, so they are saved
            // together. apply() writes them asynchronously.
            Settings2.getPrefs()
                    .edit()
                    .putInt("timer", 1)
                    .putLong("timer_preset", millis)
                    .apply()
            dialog.dismiss()
        }

        override fun onCustomSelected() {
            Logger.debug("FTTimerSettingsActivity", "updated timer (custom)")
            // Mode 2 is stored without any length, and this callback leaves the dialog open.
            Settings2.getPrefs()
                    .edit()
                    .putInt("timer", 2)
                    .apply()
        }

        override fun onOffSelected() {
            Logger.debug("FTTimerSettingsActivity", "updated timer: off")
            Settings2.getPrefs().edit().putInt("timer", 0).apply()
            dialog.dismiss()
        }
    }
}
