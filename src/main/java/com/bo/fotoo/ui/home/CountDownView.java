/*
 * Full-screen count-down panel that inflates a GravView background and a DigitalClockView, which
 * shows the remaining time from an Android CountDownTimer. The presenter drives it through
 * startTimer, cancelTimer and the pause, resume and stop gravity methods. The view reports the
 * timer's end and premium-button taps through CountDownViewListener. Detaching from the window
 * stops both the background and the timer.
 */
package com.bo.fotoo.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.clock.DigitalClockView;
import com.bo.fotoo.ui.widgets.clock.font.DigitalClockFont;
import com.bo.fotoo.ui.widgets.grav.GravView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CountDownView extends FrameLayout {

    private boolean finished;

    /**
     * These views are set by CountDownView_ViewBinding when initViews calls ButterKnife.bind.
     */
    GravView mGravView;

    TextView mTvTitle;

    DigitalClockView mClock;

    TextView mBtnGoPremium;

    View mBottomPadding;

    private CountDownViewListener listener;

    public CountDownView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Both layouts are added to this FrameLayout in this order, so the second draws over the
        // first; binding has to come after inflation so the ids can be found.
        inflate(getContext(), R.layout.ft_view_bubble_anim, this);
        inflate(getContext(), R.layout.ft_view_countdown, this);
        ButterKnife.bind(this);
        final int fontSize = getResources().getDimensionPixelSize(R.dimen.count_down_text_size);
        mClock.setFont(new DigitalClockFont(fontSize, 10, ContextCompat.a(
                getContext(), R.color.text_color_gray)));
        // With auto start off, the background runs only once resumeGravity is called.
        mGravView.setEnableAutoStart(false);
    }

    public void pauseGravity() {
        mGravView.pause();
    }

    private CountDownTimer timer;

    public void startTimer(long duration) {
        // Cancelling the old timer stops two timers from writing to the clock.
        if (timer != null) {
            timer.cancel();
        }
        // onTick comes about once every 1000 ms until duration has passed.
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 185000 ms left gives toMinutes 3 % 60 = 3 and toSeconds 185 % 60 = 5,
                // shown as "03:05".
                int minutesToSeconds =
                        (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                int hour = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                // While the clock is busy this tick is skipped; the next tick writes a fresh
                // value.
                if (!mClock.isBusy()) {
                    mClock.setTime(String.format(Locale.ENGLISH, "%02d:%02d", minutesToSeconds, hour));
                }
            }

            @Override
            public void onFinish() {
                finished = false;
                // Sets zero directly, because the last tick may not have shown it.
                mClock.setTime("00:00");
                if (listener != null) {
                    listener.onCountDownFinished();
                }
            }
        };
        timer.start();
    }

    public void resumeGravity() {
        mGravView.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void stopGravity() {
        mGravView.stop();
    }

    /** Called when the user taps on the Go Premium button */
    void onClickGoPremium() {
        CountDownViewListener listener = this.listener;
        if (listener != null) {
            listener.onClickPremium();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizes are read again from resources so that values chosen by the new configuration take
        // effect; the bottom spacer's height matches the title's top margin.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.count_down_padding);
        // The cast requires the parent layouts to give these children MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mTvTitle.getLayoutParams();
        layoutParams.topMargin = paddingTop;
        mTvTitle.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) mClock.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.count_down_clock_margin_top);
        mClock.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) mBottomPadding.getLayoutParams();
        layoutParams.height = paddingTop;
        mBottomPadding.setLayoutParams(layoutParams);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the background and the timer so neither keeps running once the view is off screen.
        mGravView.stop();
        cancelTimer();
    }

    public void setCountDownListener(CountDownViewListener listener) {
        this.listener = listener;
    }

    /**
     * The presenter implements this: onCountDownFinished comes from the timer's onFinish,
     * onClickPremium from the premium button.
     */
    public interface CountDownViewListener {
        void onCountDownFinished();

        void onClickPremium();
    }
}
