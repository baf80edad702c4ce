package com.bo.fotoo.ui.home

import analytics.Analytics
import analytics.AnalyticsEvent
import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import app.ui.binding.HomeScreenBinding
import util.Dimens
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import premium.PremiumPresenter
import app.activity.BaseFollower
import remoteconfig.RemoteConfigManager
import com.bo.fotoo.R
import app.settings.FeatureGate

/** Schedules and shows the count down overlay on the home screen. */
class CountDownPresenter(
    activity: Activity,
    private val binding: HomeScreenBinding,
) : BaseFollower(activity),
    CountDownView.CountDownViewListener,
    PremiumPresenter.PremiumListener {
    interface CountDownPresenterCallback {
        fun onCountDownShown()
        fun onCountDownClicked()
        fun onCountDownStarting()
        fun onCountDownStopped()
    }

    private var callback: CountDownPresenterCallback? = null
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    /** Stored count down start time, read once on creation. */
    private val startTime: Long = FeatureGate.countDownStart().get()!!

    private var resumed = false
    private var countDownView: CountDownView? = null
    private var resumeTime: Long = 0L
    private var pausedDuration = 0L
    private var countDownJob: Job? = null

    /** Shows the count down view when it runs. */
    private val tickRunnable = Runnable { tick() }

    override val logTag = "CountDownPresenter"

    private fun tick() {
        // Elapsed time since the stored start. A stored 0 always lands in the restart branch.
        // Example: started 120_000 ms ago with a 300_000 ms threshold gives 180_000 ms left.
        val diff = System.currentTimeMillis() - startTime
        val threshold = getRestartThresholdMs()

        if (diff < threshold) {
            // The last count down started less than the threshold ago. We continue
            // with the rest of it
            startCountDown(threshold - diff)
        } else {
            // The last count down started longer ago than the threshold. The timer should be
            // restarted from now. We update the timestamp and start the count down now.
            FeatureGate
                .preferences()
                .edit()
                .putLong("count_down_start", System.currentTimeMillis())
                .apply()
            startCountDown(threshold)
        }
    }

    /** Returns the restart threshold in milliseconds. */
    private fun getRestartThresholdMs(): Long = 300_000L

    /** Returns how long the home screen has to be resumed before the count down shows. */
    private fun getTotalDurationMs(): Long = 1_200_000L

    /** Returns whether the countdown is currently running. */
    fun isRunning(): Boolean = running

    /**
     * Pauses the countdown scheduling and adds the time spent resumed.
     */
    fun pauseCountDown() {
        // Makes pause a no-op unless a matching resume ran, so the same resumed span is never
        // added twice.
        if (!resumed) {
            return
        }

        resumed = false
        // Only accumulate if we have a valid resume time
        if (resumeTime > 0) {
            // Despite its name, this adds up the time spent resumed, which counts toward the total
            // duration.
            pausedDuration += System.currentTimeMillis() - resumeTime
        }
        // Pause the countdown
        handler.removeCallbacks(tickRunnable)
    }

    // Schedules the count down when the home screen is resumed.
    fun resumeCountDown() {
        // While the overlay is shown nothing is scheduled, and resumed stays false, so the next
        // pause is a no-op.
        if (isRunning()) {
            return
        }

        if (resumed) {
            return
        }

        resumed = true
        // Remember when the count down was resumed
        resumeTime = System.currentTimeMillis()

        // Clears any pending tick so at most one is queued.
        handler.removeCallbacks(tickRunnable)

        // The stored count down start is recent, e.g. the app was restarted.
        if (System.currentTimeMillis() - startTime + 10_000L <= getRestartThresholdMs()) {
            Logger.log(
                logTag,
                "show count down in %dms (app restarted)",
                3000,
            )
            handler.postDelayed(tickRunnable, 3000L)
        } else {
            // Example: resumed for 900_000 ms in total gives 1_200_000 - 900_000 = 300_000 ms to
            // wait.
            val delay = getTotalDurationMs() - pausedDuration
            if (delay <= 0) {
                // The required time has already passed, we show the count down now
                Logger.log(logTag, "show count down now")
                // Runs synchronously on the calling thread instead of through the handler.
                tickRunnable.run()
            } else {
                // We wait for the rest of the required time.
                Logger.log(logTag, "show count down in %dms", delay)
                handler.postDelayed(tickRunnable, delay)
            }
        }
    }

    /**
     * Stops the countdown timer and resets all state. Called when user cancels or when countdown
     * ends.
     */
    fun stopCountDown() {
        // Nothing, including the accumulated resumed time, is reset unless a count down was
        // actually started.
        if (!running) {
            return
        }
        running = false
        resumeTime = 0L
        pausedDuration = 0L
        // A stored 0 makes the start time read by the next presenter fall into the restart branch.
        FeatureGate.preferences().edit().putLong("count_down_start", 0L).apply()

        // Stop showing the count down view
        val view = countDownView
        if (view != null) {
            // Cancelled before the fade so the timer cannot finish and call stopCountDown again
            // mid-animation.
            view.cancelTimer()
            ViewCompat
                .animate(binding.overlay)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(300)
                .withEndAction {
                    hideLabel()
                }.start()
            ViewCompat
                .animate(view)
                .alpha(0f)
                .setStartDelay(0)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { hideCountDownView() }
                .start()
        }
        callback?.onCountDownStopped()
        countDownJob?.cancel()
    }

    /** Hides the overlay background after fade-out animation completes. */
    private fun hideLabel() {
        binding.overlay.visibility = View.GONE
    }

    /** Hides and resets the countdown view after fade-out animation completes. */
    private fun hideCountDownView() {
        // Only reached from an end action that is scheduled when countDownView is non-null, and
        // the field is never cleared.
        val countDown = countDownView!!
        countDown.stopAnimation()
        countDown.visibility = View.GONE
    }

    /** Starts the countdown display with fade-in animations and timer initialization. */
    private fun startCountDown(remindDelay: Long) {
        // Returns before running is set, so a later resume can schedule the count down again.
        if (FeatureGate.isCountDownDisabled()) {
            return
        }
        if (running) {
            return
        }
        // Set before any callback so a re-entrant call returns early.
        running = true
        callback?.onCountDownStarting()

        // Initialize the count view when needed
        val view =
            countDownView ?: CountDownView(context).also {
                it.listener = this
                countDownView = it
                binding.frame.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }

        // Fade in the overlay
        binding.overlay.alpha = 0f
        // The overlay is shared with the gesture guide, so its background is set on every start.
        binding.overlay.setBackgroundResource(R.color.countDownBackground)
        binding.overlay.visibility = View.VISIBLE
        ViewCompat
            .animate(binding.overlay)
            .alpha(1f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(3000)
            .start()

        // Actually show the count down view
        view.alpha = 0f
        view.translationY = (Dimens.slideOffset * 2).toFloat()
        view.visibility = View.VISIBLE
        // The 3000 ms start delay matches the overlay fade. The timer starts when this slide-in
        // begins, not when startCountDown is called.
        ViewCompat
            .animate(view)
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(3000)
            .setDuration(1000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withStartAction { startCountDownView(view, remindDelay) }
            .start()

        // Notify the callback that count down has started
        callback?.onCountDownShown()
        // Cancels the previous collector so only one updates the sale label.
        countDownJob?.cancel()
        countDownJob =
            scope.launch {
                RemoteConfigManager.observeConfig().collect { config ->
                    view.setPremiumSaleLabelConfig(config.saleLabelConfig)
                }
            }

        val event = AnalyticsEvent("Count Down")
        // Remaining milliseconds, not the full threshold when the count down resumes.
        event.put("Duration", remindDelay)
        Analytics.track(event)
    }

    /** Starts the actual countdown animation and timer. */
    private fun startCountDownView(
        view: CountDownView,
        remindDelay: Long,
    ) {
        view.startAnimation()
        view.startTimer(remindDelay)
    }

    /** Sets the callback for count down events. */
    fun setCallback(callback: CountDownPresenterCallback?) {
        this.callback = callback
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tick so it cannot show the overlay after destroy.
        handler.removeCallbacks(tickRunnable)
    }


    override fun onResume() {
        super.onResume()
        // The header animation is restarted only while the count down is on screen.
        countDownView?.let { view ->
            if (view.visibility == View.VISIBLE) {
                view.startAnimation()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        countDownView?.let { view ->
            if (view.visibility == View.VISIBLE) {
                view.pauseAnimation()
            }
        }
    }

    override fun onProductsLoaded(productDetailsList: ProductInfo?) {}

    override fun onPurchaseResult(resultCode: Int) {
        if (resultCode == 0) {
            stopCountDown()
        }
    }

    override fun onPremiumChanged(purchase: PurchaseInfo?) {
        // A purchase ends a count down that is showing; otherwise nothing happens.
        if (purchase != null && isRunning()) {
            stopCountDown()
        }
    }

    override fun onBillingError(resultCode: Int) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        countDownView?.onConfigurationChanged(newConfig)
    }

    /** Called when countdown completes naturally. */
    override fun onCountDownEnd() {
        stopCountDown()
        val event = AnalyticsEvent("Count Down End")
        Analytics.track(event)
    }

    /** Called when the sale label is tapped. */
    override fun onCountDownClick() {
        callback?.onCountDownClicked()
    }
}
