package timer

import app.settings.Settings2

/**
 * The sleep timer of the running slideshow: the time set in Settings2 less the time already shown.
 */
object TimerState {
    private var elapsedMillis = 0L
    private var cancelled = false

    /** Zero or less means no timer is running. */
    fun remainingMillis(): Long {
        return if (cancelled) 0L else Settings2.getTimerDelayMillis() - elapsedMillis
    }

    fun recordElapsed(millis: Long) {
        elapsedMillis += millis
    }

    /** Cancels the timer for this run of the slideshow: no time is left. */
    fun resetTimer() {
        cancelled = true
    }

    /** Leaving the slideshow: the next run starts with the full time again. */
    fun clearTimer() {
        elapsedMillis = 0L
        cancelled = false
    }
}
