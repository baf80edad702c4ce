/*
 * Turns touches and direct calls into play/pause, next and previous events for a listener. The
 * buttons are drawn by a ButtonRenderer, which also holds the playing flag and which button is
 * active. A long press schedules the buttons to appear where the finger went down; later moves
 * drag the highlight, and lifting performs the highlighted button. The showing flag and the
 * pending Runnables are shared between touch handling and the flash calls. Every hide goes through
 * hideIfPlaying, so the buttons only disappear while playing.
 */
package com.bo.fotoo.ui.widgets.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Play/pause, next and previous buttons that spring out around a long-pressed point; dragging onto
 * one and lifting picks it. While paused from here the buttons stay on screen.
 */
public class SlideShowControllerView extends View {

    public interface OnControlEventListener {
        void onPrimaryOff();

        void onPrimaryOn();

        void onSecondary();

        void onTertiary();
    }

    private final ButtonRenderer renderer = new ButtonRenderer(this);
    /**
     * The Runnables are kept in fields so that removeCallbacks can cancel the exact instance that
     * was posted.
     */
    private final Runnable longPress = this::showAtTouch;
    private final Runnable hide = this::hideIfPlaying;
    private OnControlEventListener listener;
    private boolean showing;
    private float downX;
    private float downY;

    public SlideShowControllerView(Context context) {
        this(context, null);
    }

    public SlideShowControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as playing, so the first primary action pauses.
        renderer.setPlaying(true);
    }

    public void setOnControlEventListener(OnControlEventListener listener) {
        this.listener = listener;
    }

    /** True while the buttons are on screen, which includes a pause made from them. */
    public boolean isVisible() {
        return showing;
    }

    /** Feeds a touch on the slideshow: a long press shows the buttons, lifting picks one. */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A new touch cancels a pending timed hide from flash, so the buttons do not
                // vanish under the finger.
                removeCallbacks(hide);
                if (showing) {
                    renderer.handleDrag(downX, downY);
                } else {
                    // If the finger lifts or slides away before the long-press timeout, the
                    // callback is removed and the buttons never show.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (showing) {
                    renderer.handleDrag(event.getX(), event.getY());
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                // Moves are consumed only while the buttons are up.
                return showing;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (showing) {
                    perform(renderer.getActiveState());
                    // Runs after perform, so if the pick just paused the slideshow the buttons
                    // stay shown.
                    hideIfPlaying();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                hideIfPlaying();
                return false;
            default:
                return showing;
        }
    }

    /** Toggles play/pause, showing the buttons for a moment (or for as long as paused). */
    public void flashPrimary() {
        flash(1);
    }

    /** Next photo. */
    public void triggerSecondary() {
        flash(2);
    }

    /** Previous photo. */
    public void triggerTertiary() {
        flash(3);
    }

    private void flash(int state) {
        if (!showing) {
            // When triggered without a touch, the buttons appear at the view's centre.
            showAt(getWidth() / 2f, getHeight() / 2f);
        }
        renderer.setActiveState(state);
        perform(state);
        removeCallbacks(hide);
        // Any earlier pending hide is removed first, so repeated calls keep the buttons up until
        // one second after the last call.
        postDelayed(hide, 1000);
    }

    private void perform(int state) {
        if (listener == null) {
            // With no listener nothing happens, not even the play/pause toggle.
            return;
        }
        // Any other state value, such as no active button, falls through with no effect.
        switch (state) {
            case 1:
                boolean playing = !renderer.isPlaying();
                renderer.setPlaying(playing);
                if (playing) {
                    listener.onPrimaryOn();
                } else {
                    listener.onPrimaryOff();
                }
                invalidate();
                break;
            case 2:
                listener.onSecondary();
                break;
            case 3:
                listener.onTertiary();
                break;
        }
    }

    private void showAtTouch() {
        showAt(downX, downY);
    }

    private void showAt(float x, float y) {
        showing = true;
        renderer.setControllerPosition(x, y);
        renderer.showWithAnimation(null);
        invalidate();
    }

    private void hideIfPlaying() {
        if (showing && renderer.isPlaying()) {
            showing = false;
            renderer.reset();
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        renderer.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view handles nothing and leaves the touch unconsumed.
        return isEnabled() && handleTouch(event);
    }
}
