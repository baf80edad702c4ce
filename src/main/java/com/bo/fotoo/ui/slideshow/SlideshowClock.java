/*
 * Keeps three progress timers for one slide cycle: display time, the display effect's motion, and
 * the transition between images. Display and effect share a duration. Callers drive them with
 * onPreTransition, onStartTransition and onPostTransition in that order, while reset and onResume
 * freeze and thaw all three.
 */
package com.bo.fotoo.ui.slideshow;

public class SlideshowClock {
    private final String tag = getClass().getSimpleName();

    private final ProgressTimer displayTimer = new ProgressTimer(5000);

    private final ProgressTimer effectTimer = new ProgressTimer(5000);

    private boolean crossFading;

    private final ProgressTimer transitionTimer = new ProgressTimer(1000);

    public float getDisplayProgress() {
        return displayTimer.getProgress();
    }

    public float getEffectProgress() {
        return effectTimer.getProgress();
    }

    public float getTransitionProgress() {
        return transitionTimer.getProgress();
    }

    /**
     * Freezes each running timer at its current progress; a timer that was never started ignores
     * the call.
     */
    public void reset() {
        transitionTimer.pause();
        displayTimer.pause();
        effectTimer.pause();
    }

    public void onPostTransition() {
        Log2.getLogger(tag).debug("on post transition: cross=%s", crossFading);
        if (!crossFading) {
            displayTimer.start();
        }
    }

    public void onPreTransition(boolean crossFading, boolean launching) {
        Log2.getLogger(tag).debug("on pre transition: cross=%s", crossFading);
        this.crossFading = crossFading;
        // Cross-fading keeps the effect moving from when the current image began showing. Example:
        // display started at 10000 ms, so at 13000 with a 5000 ms duration the effect reads 0.6.
        // Unless launching, display time restarts now. If the display timer never started, its
        // start time is 0, so the effect starts now.
        if (crossFading) {
            long effectStartTime = displayTimer.getStartTime();
            effectTimer.startAt(effectStartTime);
            if (!launching) {
                displayTimer.start();
            }
        } else {
            // Without cross-fading, the effect is stopped at its progress so far: started at 10000
            // and reset at 14000 with 5000 ms, it holds 0.8. Display is zeroed here and started in
            // onPostTransition.
            effectTimer.reset(displayTimer.getStartTime());
            displayTimer.reset(0);
        }
    }

    public void onResume() {
        Log2.getLogger(tag).debug("on resume");
        transitionTimer.resume();
        displayTimer.resume();
        effectTimer.resume();
    }

    public void onStartTransition() {
        Log2.getLogger(tag).debug("on start transition");
        // Throws IllegalStateException if the transition duration was set to 0.
        transitionTimer.start();
    }

    public void setDisplayDuration(long duration) {
        Log2.getLogger(tag).debug("set display duration: " + duration);
        displayTimer.setDuration(duration);
        effectTimer.setDuration(duration);
    }

    public void setTransitionDuration(long duration) {
        Log2.getLogger(tag).debug("set transition duration: " + duration);
        transitionTimer.setDuration(duration);
    }
}
