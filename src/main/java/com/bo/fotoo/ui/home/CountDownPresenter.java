/*
 * Schedules and shows a count-down panel on the home screen. scheduleCountDown posts
 * showCountDownTask on a Handler, and the task calls showCountDown, which adds a CountDownView
 * into mContainer, shows mOverlay and passes the duration to StartTimerAction. The view's timer
 * end (onCountDownFinished), a purchase event, or state 0 from onStateChanged leads to
 * hideCountDown, which resets the session timing and the "count_down_start" preference. isActive,
 * resumeTime and elapsedTime record how long scheduling has been active, so that pauseTimer and
 * scheduleCountDown can split the wait across pauses. isShowing stops a second show or hide, and
 * CountDownStateListener is told about each stage.
 */
package com.bo.fotoo.ui.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.billing.PurchaseEvent;
import com.bo.fotoo.billing.PurchaseUpdate;
import com.bo.fotoo.core.BasePresenter;
import com.bo.fotoo.core.purchase.PurchaseObserver;
import com.bo.fotoo.data.prefs.AppSettings;
import com.bo.fotoo.util.Dimens;
import com.bo.fotoo.util.analytics.Analytics;
import com.bo.fotoo.util.analytics.AnalyticsEvent;

import lib.debug.log.Logger;

public class CountDownPresenter extends BasePresenter
        implements CountDownView.CountDownViewListener, PurchaseObserver.ObserverCallback {

    /**
     * Created in the constructor, so it posts to that thread's Looper; showCountDownTask is only
     * posted to and removed from this handler.
     */
    private final Handler handler;

    /**
     * Read once at construction; showCountDownTask and scheduleCountDown measure the time since
     * launch from it.
     */
    private final long launchTime;
    /**
     * Wall-clock milliseconds when scheduling last became active; set back to 0 by hideCountDown,
     * and pauseTimer only adds to elapsedTime while it is above 0.
     */
    private long resumeTime;
    /**
     * Active scheduling time in milliseconds, summed across pauses and subtracted from the repeat
     * delay.
     */
    private long elapsedTime;
    /**
     * True from scheduleCountDown until pauseTimer, so a repeated call to either of them returns
     * at once.
     */
    private boolean isActive;
    private boolean isShowing;

    View mOverlay;

    /**
     * Built on the first show and then reused for later shows.
     */
    private CountDownView countDownView;

    FrameLayout mContainer;

    public CountDownPresenter(Activity activity) {
        super(activity);
        // Fills mOverlay and mContainer from the activity's views through
        // CountDownPresenter_ViewBinding; showing and hiding both need these fields set.
        ButterKnife.bind(this, activity);
        handler = new Handler();
        launchTime = AppSettings.getLaunchTime().get();
    }

    private void showCountDown(long duration) {
        if (AppSettings.isCountDownDisabled()) {
            return;
        }

        // A second show request while the panel is up is dropped, so the timer is not restarted.
        if (isShowing) {
            return;
        }

        isShowing = true;

        // The field is read once, so the null check and the call use the same listener.
        CountDownStateListener listener = this.listener;
        if (listener != null) {
            listener.onCountDownStarting();
        }

        if (countDownView == null) {
            countDownView = new CountDownView(getActivity());
            countDownView.setCountDownListener(this);
            // -1 for both sizes is MATCH_PARENT, so the panel fills the container.
            mContainer.addView(countDownView, new FrameLayout.LayoutParams(-1, -1));
        }

        // Alpha is reset to 0 and the view made visible before the animator is set up, so every
        // show starts from transparent, even after hideOverlay.
        mOverlay.setAlpha(0);
        mOverlay.setBackgroundResource(R.color.ft_count_down_bg);
        mOverlay.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat overlayAnim = ViewCompat.a(mOverlay);
        overlayAnim.a(1.0F);
        overlayAnim.a(new AccelerateDecelerateInterpolator());
        overlayAnim.a(3000L);
        overlayAnim.c();

        countDownView.setAlpha(0);
        // Starts the panel twice Dimens.slideDistance below its resting place.
        countDownView.setTranslationY(Dimens.slideDistance * 2);
        countDownView.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat anim = ViewCompat.a(countDownView);
        anim.a(1.0F);
        anim.e(0.0F);
        anim.b(3000L);
        anim.a(1000L);
        anim.a(new AccelerateDecelerateInterpolator());
        // The timer is not started here; the duration goes to StartTimerAction together with this
        // presenter.
        anim.b(new StartTimerAction(this, duration));
        anim.c();

        // Called straight after the animator setup, not when any animation ends.
        if (this.listener != null) {
            this.listener.onCountDownShown();
        }

        AnalyticsEvent event = new AnalyticsEvent("Count Down");
        event.putParam("Duration", duration);
        Analytics.track(event);
    }

    private void hideCountDown() {
        if (!isShowing) {
            return;
        }
        isShowing = false;

        // Clearing both values means the next schedule waits the full repeat delay again.
        resumeTime = 0;
        elapsedTime = 0;

        // Writes 0 over the start time that showCountDownTask stores in the same key.
        AppSettings.getPrefs().edit().putLong("count_down_start", 0).apply();

        if (countDownView != null) {
            // Stopping the timer keeps its onFinish from calling back into this presenter after
            // the hide.
            countDownView.cancelTimer();

            ViewPropertyAnimatorCompat overlayAnim = ViewCompat.a(mOverlay);
            overlayAnim.a(0.0F);
            overlayAnim.a(new AccelerateInterpolator());
            overlayAnim.a(300L);
            overlayAnim.a(new HideOverlayListener(this));
            overlayAnim.c();

            ViewPropertyAnimatorCompat anim = ViewCompat.a(countDownView);
            anim.a(0.0F);
            anim.b(0L);
            anim.a(300L);
            anim.a(new AccelerateInterpolator());
            anim.a(new HideCountDownListener(this));
            anim.c();
        }

        if (listener != null) {
            listener.onCountDownHidden();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 0 hides the panel; all other states are ignored.
        if (state == 0) {
            hideCountDown();
        }
    }

    /**
     * Needs countDownView, which showCountDown creates; startTimer cancels any running timer
     * before it starts a new one.
     */
    public void startCountDown(long duration) {
        countDownView.resumeGravity();
        countDownView.startTimer(duration);
    }

    @Override
    public void onPurchaseUpdate(PurchaseUpdate update) {
        // ignore
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
        // Any non-null purchase event hides a visible count-down, whatever kind of event it is.
        if (event != null && isShowing()) {
            hideCountDown();
        }
    }

    @Override
    public void onSelectionChanged(int category) {
        // ignore
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background is paused only while the panel is visible, and onResume uses the same
        // check.
        if (countDownView != null && countDownView.getVisibility() == View.VISIBLE) {
            countDownView.pauseGravity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countDownView != null && countDownView.getVisibility() == View.VISIBLE) {
            countDownView.resumeGravity();
        }
    }

    @Override
    public void onCountDownFinished() {
        hideCountDown();
        Analytics.track(new AnalyticsEvent("Count Down End"));
    }

    /**
     * 5 × 60 × 1000 = 300000 ms; also the full count-down length.
     */
    public long getInitialDelay() {
        return 5 * 60 * 1000L;
    }

    /**
     * 20 × 60 × 1000 = 1200000 ms of active time between count-downs.
     */
    public long getRepeatDelay() {
        return 20 * 60 * 1000L;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void hideOverlay() {
        // Sets only the visibility; showCountDown resets alpha itself on the next show.
        mOverlay.setVisibility(View.GONE);
    }

    public void setCountDownListener(CountDownStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClickPremium() {
        CountDownStateListener listener = this.listener;
        if (listener != null) {
            listener.onPremiumRequested();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (countDownView != null) {
            countDownView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Stops the background and hides the panel without changing isShowing or the timer; needs
     * countDownView to exist.
     */
    public void dismissCountDownView() {
        countDownView.stopGravity();
        countDownView.setVisibility(View.GONE);
    }

    public void pauseTimer() {
        if (!isActive) {
            return;
        }

        isActive = false;
        if (resumeTime > 0) {
            // Example: resumed at t=1000 and paused at t=61000, so elapsedTime grows by 60000.
            elapsedTime += System.currentTimeMillis() - resumeTime;
        }
        // Removing the pending task means nothing fires while paused.
        handler.removeCallbacks(showCountDownTask);
    }

    public void scheduleCountDown() {
        if (isShowing()) {
            return;
        }

        if (isActive) {
            return;
        }
        isActive = true;

        resumeTime = System.currentTimeMillis();

        handler.removeCallbacks(showCountDownTask);
        // Example: 240000 ms after launch, 240000 + 10000 ≤ 300000, so the task runs after 3000
        // ms; at 295000 ms the sum is 305000 and the repeat branch is used.
        if (System.currentTimeMillis() - launchTime + 10000 <= getInitialDelay()) {
            Logger.log(TAG, "show count down in %dms (app restarted)", 3000);
            handler.postDelayed(showCountDownTask,3000);
        } else {
            // Example: 900000 ms already elapsed gives 1200000 − 900000 = 300000 ms.
            long delay = getRepeatDelay() - elapsedTime;
            if (delay <= 0) {
                Logger.log(TAG, "show count down now");
                // Runs at once on the caller's thread instead of through the handler.
                showCountDownTask.run();
            } else {
                Logger.log(TAG, "show count down in %dms", delay);
                handler.postDelayed(showCountDownTask, delay);
            }
        }
    }

    private final Runnable showCountDownTask = new Runnable() {
        @Override
        public void run() {
            final long current = System.currentTimeMillis();
            // Example: 120000 ms into the session, the panel counts down the remaining 180000 ms;
            // after 300000 ms it stores the current time and counts the full 300000 ms.
            long timeInSession = current - launchTime;

            long timeDuration = getInitialDelay();
            if (timeInSession < timeDuration) {
                showCountDown(timeDuration - timeInSession);
            } else {
                AppSettings.getPrefs().edit().putLong("count_down_start",
                        System.currentTimeMillis()).apply();
                showCountDown(getInitialDelay());
            }
        }
    };

    private CountDownStateListener listener;

    /**
     * onCountDownStarting comes before the view is created, onCountDownShown after the animator
     * setup, onCountDownHidden after the hide starts, and onPremiumRequested from the panel's
     * premium button.
     */
    public interface CountDownStateListener {
        void onCountDownStarting();

        void onCountDownShown();

        void onCountDownHidden();

        void onPremiumRequested();
    }

}
