package com.bo.fotoo.ui.slideshow;

import android.os.SystemClock;

/**
 * a timer to help calculate each effect's runtime progress
 *
 * progress: elapsed time divided by the duration
 */
class ProgressTimer {

    /*
        current time: startTime + progress * duration
     */

    // effect's full duration
    private long duration;

    // elapsed fraction of the duration
    private float progress;

    // set on reset and shifted on resume
    private long startTime;

    // cache the pause state
    private boolean paused;

    // cache the running state
    private boolean running;

    ProgressTimer(long duration) {
        this.duration = duration;
    }

    /**
     * Not clamped, so the value exceeds 1 once the duration has passed. For example, start 1000,
     * now 3500 and duration 5000 give 0.5.
     */
    private void updateProgress() {
        progress = (float) (SystemClock.uptimeMillis() - startTime) / duration;
    }

    float getProgress() {
        if (running && !paused) {
            updateProgress();
        }
        return progress;
    }

    long getStartTime() {
        return startTime;
    }

    void pause() {
        if (!running) {
            return;
        }
        paused = true;
        updateProgress();
    }

    /**
     * A startTime of zero or less means "now" with progress 0. A positive start recomputes
     * progress against the current time. In both cases the timer is left stopped.
     */
    void reset(long startTime) {
        paused = false;
        running = false;

        if (startTime > 0) {    // use the given one
            this.startTime = startTime;
            updateProgress();

        } else {
            this.startTime = SystemClock.uptimeMillis();
            this.progress = 0;
        }
    }

    void resume() {
        if (!running) {
            return;
        }
        // Moves the start back by the time already elapsed. For example, progress 0.4, duration
        // 5000 and now 10000 give a startTime of 8000.
        startTime = (long) (SystemClock.uptimeMillis() - (duration * progress));
        paused = false;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void start() {
        startAt(0);
    }

    void startAt(long start) {
        // A zero duration would make every progress value infinite or NaN.
        if (duration == 0) {
            throw new IllegalStateException("invalid duration: " + duration);
        }
        reset(start);
        running = true;
    }
}
