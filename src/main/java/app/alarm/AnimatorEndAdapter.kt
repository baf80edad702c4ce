package app.alarm

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Do not override [onAnimationEnd], override [onFinished].
 * Fires only when the animation finishes, skipped if it was cancelled.
 * Put cleanup inside [onFinished].
 */
abstract class AnimatorEndAdapter: AnimatorListenerAdapter() {
    /**
     * Once set, this stays true, so onFinished is skipped for every later end this instance
     * receives.
     */
    private var cancelled = false

    // Remember the cancellation so that onFinished is skipped.
    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    // Final so that subclasses override onFinished instead.
    final override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        // The base implementation forwards to the one-argument onAnimationEnd, so ends reported
        // with isReverse still reach onFinished.
        super.onAnimationEnd(animation, isReverse)
    }

    // Calls onFinished unless the animation was cancelled.
    final override fun onAnimationEnd(animation: Animator) {
        // Android calls onAnimationCancel before onAnimationEnd, so the flag is already set here
        // after a cancel.
        if (cancelled.not()) onFinished(animation)
    }

    abstract fun onFinished(animator: Animator)
}
