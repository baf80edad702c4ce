/*
 * Runs an overlay "control wall" on top of the home slideshow and keeps a shutdown countdown,
 * background music and lock settings in step with it. hide() fades the overlay and ControlWallView
 * in and sets locked; unlock() fades them out, then restarts the shutdown countdown and notifies
 * the ControlWallCallback. The constructor binds views through ButterKnife, builds the MusicPlayer
 * from saved state and wires touch and interaction handlers. onCreate subscribes to preference and
 * slideshow streams that push their values into the view or the player. The countdown survives
 * pauses because stopTimer charges elapsed time to ShutdownTimer and startTimer re-posts delayed
 * runnables on a main-thread handler.
 */
package com.bo.fotoo.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.base.BaseActivity;
import com.bo.fotoo.base.BasePresenter;
import com.bo.fotoo.base.util.HashUtils;
import com.bo.fotoo.base.util.ToastUtils;
import com.bo.fotoo.data.SlideshowManager;
import com.bo.fotoo.data.prefs.AppSettings;
import com.bo.fotoo.data.prefs.Preferences;
import com.bo.fotoo.music.MusicPlayer;
import com.bo.fotoo.stats.events.TrackEvent;
import com.bo.fotoo.stats.events.Tracker;
import com.bo.fotoo.ui.settings.FTSettingsActivity;
import com.bo.fotoo.ui.settings.timer.ShutdownTimer;

/**
 * Lifecycle hooks come from BasePresenter, so the host activity must forward its callbacks here,
 * plus onStop2 for releasing the player.
 */
public class ControlWallPresenter extends BasePresenter {

    /**
     * These view fields are filled by ControlWallPresenter_ViewBinding during ButterKnife.bind and
     * set back to null on unbind.
     */
    View overlay;

    FrameLayout layoutFitSystem;

    ControlWallView controlWall;

    View layoutShutdownCountDown;

    TextView tvShutdownCountDown;

    /**
     * Posted by startTimer with the full remaining time; finishing the activity is what ends the
     * slideshow when the timer runs out.
     */
    private final Runnable shutdownRunnable = new Runnable() {
        @Override
        public void run() {
            b.d.a.a_2.a(tag, "timer shutdown");
            ToastUtils.show(activity, R.string.toast_timer_shutdown);
            activity.finish();
        }
    };

    /**
     * Posted by startTimer to fire 30 seconds before shutdownRunnable, so its fixed 30-second
     * countdown ends together with the shutdown.
     */
    private final Runnable reminderRunnable = new Runnable() {
        @Override
        public void run() {
            showDefaultShutdownReminder();
        }
    };

    private final Activity activity;
    private final Handler handler;

    final MusicPlayer music;

    private final ControlWallInteractListener interactListener;

    private CountDownTimer shutdownTimer;

    /**
     * True from hide() until unlock(), while the wall is on screen; it gates touch handling, music
     * start and whether onResume runs the countdown.
     */
    private boolean locked;
    /**
     * Records an explicit pause from onMusicToggle, kept apart from the player's own state so
     * onResume and the music preference do not restart music the user stopped.
     */
    private boolean musicPaused;

    private ControlWallCallback listener;
    private Animator showHideAnimator;
    /**
     * Wall-clock time at which the running countdown began; 0 means none is running, which
     * stopTimer checks before charging elapsed time.
     */
    private long timerStartMillis;

    public ControlWallPresenter(FTHomeActivity activity, Bundle restoredState) {
        super(activity);

        this.activity = activity;

        // Must come before any use of controlWall below, since binding is what assigns the view
        // fields.
        ButterKnife.bind(this, activity);

        GestureDetector gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(e);

                    return true;
                }

                return false;
            }

            // The touch listener reports the down event as handled only while the wall is locked,
            // so when it is not locked this view does not claim the touch.
            @Override
            public boolean onDown(MotionEvent e) {
                return locked;
            }
        });

        // Restored before the player is built so onResume and observeMusicState honour a pause
        // made before recreation.
        if (restoredState != null) {
            musicPaused = restoredState.getBoolean("KEY_MUSIC_PAUSED");
        }

        music = new MusicPlayer(getContext(), restoredState);
        music.prepare();

        controlWall.setMusicPaused(music.isPaused());

        controlWall.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));

        interactListener = new ControlWallInteractListener(activity, true);

        controlWall.setOnInteractListener(interactListener);

        // Main-looper handler so the posted runnables can touch views and finish the activity.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A true value shows the wall through hide(); false is ignored, so the stream never dismisses
     * it.
     */
    public g.l observeAppState() {
        return Preferences.appStatePref()
                .a()
                .a(hide -> {
                    if (hide) {
                        hide();
                    }
                });
    }

    /**
     * On true, music starts only when the user has not paused it and the wall is not locked; on
     * false it pauses without touching musicPaused, so turning the preference back on resumes
     * playback.
     */
    public g.l observeMusicState() {
        return Preferences.musicPref()
                .a()
                .a(play -> {
                    if (play) {
                        if (!musicPaused && !locked) {
                            music.play();
                            controlWall.setMusicPaused(false);
                        }
                    } else {
                        music.pause();
                        controlWall.setMusicPaused(true);
                    }
                });
    }

    public g.l observeLockPrefs() {
        return Preferences.lockStatePref()
                .a()
                .a(settingsLocked -> controlWall.setLocked(settingsLocked));
    }

    /**
     * Scheduling counts as enabled when either setting is on, e.g. autoTurnOn false and dimScreen
     * true gives true.
     */
    public g.l observeSettingsState() {
        return g.e_2.a(
                AppSettings.autoTurnOnPref().a(),
                AppSettings.dimScreenPref().a(),
                (autoTurnOn, dimScreen) -> autoTurnOn || dimScreen)
                .a(enabled -> controlWall.setScheduleEnabled(enabled));
    }

    /**
     * Each emitted value is passed to unlock as byUser; unlock returns at once when the wall is
     * not locked.
     */
    public g.l observeLockState() {
        return AppSettings.lockStateChanges().a(this::unlock);
    }

    public g.l observeMusicPause() {
        return music.playingChanges().a(playing -> controlWall.setMusicPaused(!playing));
    }

    public g.l observeMusicPlayback() {
        return music.trackChanges()
                .a(controlWall::setMusicTrack);
    }

    public g.l observeLockOptions() {
        return Preferences.lockTypeChanges().a(
                lockType -> controlWall.setLockType(lockType));
    }

    public g.l observeWallState() {
        return AppSettings.wallStatePref().a().a(on -> controlWall.setMessageVisibility(on));
    }

    public g.l observeWallChanges() {
        return Preferences.wallPref().a().a(wall -> controlWall.setWall(wall));
    }

    public g.l observeSlideshowState() {
        return SlideshowManager.getInstance().slideshowStateChanges().e()
                .a(state -> controlWall.setSlideshowState(state));
    }

    public g.l observeSlideshowLoad() {
        return SlideshowManager.getInstance().slideshowLoads()
                .l().a(slideshow -> controlWall.setSlideshowImages(slideshow));
    }

    public g.l observeSlideshowStatus() {
        return SlideshowManager.getInstance().slideshowStatusChanges()
                .l().a(status -> controlWall.setSlideshowStatus(status));
    }

    public g.l observeSlideshowEvents() {
        return SlideshowManager.getInstance().slideshowEvents()
                .l().a(controlWall::onSlideshowEvents);
    }

    /**
     * Every observer is registered through on(...) here, once per creation, before the wall is
     * started in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        on(this::observeAppState);
        on(this::observeMusicState);
        on(this::observeLockPrefs);
        on(this::observeSettingsState);
        on(this::observeLockState);
        on(this::observeMusicPause);
        on(this::observeMusicPlayback);
        on(this::observeLockOptions);
        on(this::observeWallState);
        on(this::observeWallChanges);
        on(this::observeSlideshowState);
        on(this::observeSlideshowLoad);
        on(this::observeSlideshowStatus);
        on(this::observeSlideshowEvents);
    }

    @Override
    public void onStart() {
        super.onStart();

        controlWall.start();
    }

    /**
     * The countdown runs only while the wall is hidden; while it is shown the wall just displays
     * the remaining time, and unlock restarts the countdown after its fade-out.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!locked) {
            startTimer();
        } else {
            refreshTimerReminder();
        }

        if (!musicPaused) {
            music.play();
        }
    }

    /**
     * stopTimer charges the elapsed time so the remaining time carries over, and music pauses
     * without setting musicPaused, so onResume plays again.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopTimer();

        music.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        controlWall.stop();
    }

    /**
     * Releases the player; it is not used again after this call.
     */
    public void onStop2() {
        music.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        controlWall.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        interactListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A first back press while the wall is shown dismisses it and is consumed; otherwise the
     * shutdown timer is reset and false lets the activity handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (locked) {
            unlock(true);

            return true;
        }

        b.d.a.a_2.a(tag, "exiting slideshow, reset timer");

        ShutdownTimer.reset();

        return false;
    }

    /**
     * Freezes the countdown and shows the frozen remaining time on the wall instead.
     */
    public void stopAndRefreshTimer() {
        stopTimer();

        refreshTimerReminder();
    }

    /**
     * Despite its name, this makes the overlay and wall visible and sets locked; the early return
     * keeps a repeated call from restarting the animation.
     */
    public void hide() {
        if (locked) {
            return;
        }

        locked = true;

        // Listeners are removed before cancelling so the end handler of a running fade-out cannot
        // set the views GONE and restart the timer after this show.
        if (showHideAnimator != null) {
            showHideAnimator.removeAllListeners();
            showHideAnimator.cancel();
        }

        if (listener != null) {
            listener.onWillShow();
        }

        overlay.setBackgroundResource(R.drawable.control_wall_bg);

        overlay.setVisibility(View.VISIBLE);
        controlWall.setVisibility(View.VISIBLE);
        // The wall's lock indicator follows the stored settings-lock preference each time it is
        // shown.
        controlWall.setLocked(Preferences.settingsLockedPref().b());

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(overlay, View.ALPHA, 0f, 1f);
        animator1.setDuration(500);
        animator1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(controlWall, View.ALPHA, 0f, 1f);
        animator2.setDuration(500);
        animator2.setInterpolator(new AccelerateInterpolator());

        // The wall's own entrance animation runs alongside the two 500 ms fades, and onShown fires
        // when the whole set ends.
        Animator animator3 = controlWall.getStartShowAnimator();

        AnimatorSet animator = new AnimatorSet();
        animator.play(animator1).with(animator2).with(animator3);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onShown();
                }
            }
        });

        animator.start();

        // Kept so a later unlock or hide can cancel this animation.
        showHideAnimator = animator;
    }

    /**
     * Returns when the wall is not shown, so repeated back presses or lock-state events do
     * nothing.
     */
    public void unlock(boolean byUser) {
        if (!locked) {
            return;
        }

        locked = false;

        if (showHideAnimator != null) {
            showHideAnimator.cancel();
        }

        if (listener != null) {
            listener.onWillHide(byUser);
        }

        AnimatorSet animator = new AnimatorSet();

        // Fades start from the current alpha, so cancelling a fade-in at 0.4 leads to a 0.4 to 0
        // fade over 300 ms without a jump.
        animator.play(ObjectAnimator.ofFloat(overlay, View.ALPHA, overlay.getAlpha(), 0f))
                .with(ObjectAnimator.ofFloat(controlWall, View.ALPHA, controlWall.getAlpha(), 0f));

        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());

        // Views go GONE, the wall is reset and the countdown restarts only once the fade has
        // finished.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                overlay.setVisibility(View.GONE);

                controlWall.reset();

                controlWall.setVisibility(View.GONE);

                startTimer();

                if (listener != null) {
                    listener.onHidden(byUser);
                }
            }
        });

        animator.start();

        showHideAnimator = animator;
    }

    /**
     * Re-reads ShutdownTimer and schedules both runnables from it. With 120000 ms left, the
     * reminder is posted for 90000 ms and shutdown for 120000 ms; with 20000 ms left, the delay is
     * -10000, so a 20-second countdown is shown at once.
     */
    private void startTimer() {
        long milliseconds = ShutdownTimer.getRemaining();

        b.d.a.a_2.a(tag, "starting timer, remaining: %d", milliseconds);

        if (milliseconds > 0) {
            timerStartMillis = System.currentTimeMillis();

            // Earlier posts are removed first so a second call does not leave two shutdowns or
            // reminders queued.
            handler.removeCallbacks(shutdownRunnable);
            handler.postDelayed(shutdownRunnable, milliseconds);

            handler.removeCallbacks(reminderRunnable);

            // The reminder shows up 30 seconds before the shutdown
            long delayed = milliseconds - 30 * 1000;

            // Exactly 30000 ms left gives a delay of 0, which takes the immediate branch with a
            // 30-second countdown.
            if (delayed > 0) {
                b.d.a.a_2.a(tag, "delayed showing shutdown reminder in %dms", delayed);

                handler.postDelayed(reminderRunnable, delayed);
            } else {
                b.d.a.a_2.a(tag, "showing shutdown reminder immediately");

                showShutdownReminder(milliseconds);
            }
        } else {
            // Zero or negative remaining time clears both posts and hides any visible countdown;
            // timerStartMillis is left as it was.
            b.d.a.a_2.a(tag, "no timer set");

            handler.removeCallbacks(shutdownRunnable);
            handler.removeCallbacks(reminderRunnable);

            hideShutdownCountDown();
        }
    }

    /**
     * Acts only while a countdown is running. Started with 120000 ms left and stopped 50000 ms
     * later, it charges 50000 ms to ShutdownTimer; zeroing timerStartMillis keeps a second call
     * from charging again.
     */
    private void stopTimer() {
        if (timerStartMillis > 0) {
            ShutdownTimer.consume(System.currentTimeMillis() - timerStartMillis);

            b.d.a.a_2.a(tag, "stopping timer, remaining: %d", ShutdownTimer.getRemaining());

            timerStartMillis = 0;

            handler.removeCallbacks(shutdownRunnable);
            handler.removeCallbacks(reminderRunnable);

            hideShutdownCountDown();
        }
    }

    /**
     * Shows the remaining time on the wall as a static value, or hides that reminder when none is
     * left.
     */
    private void refreshTimerReminder() {
        long remaining = ShutdownTimer.getRemaining();

        if (remaining > 0) {
            controlWall.setTimerCountdown(remaining);
            controlWall.setTimerReminderVisibility(View.VISIBLE);
        } else {
            controlWall.setTimerReminderVisibility(View.GONE);
        }
    }

    /**
     * Fades the countdown in from 0 and clears its text until the first tick; any earlier
     * CountDownTimer is cancelled so two timers never write the same label.
     */
    private void showShutdownReminder(long milliseconds) {
        layoutShutdownCountDown.setVisibility(View.VISIBLE);
        layoutShutdownCountDown.setAlpha(0f);

        ViewCompat.animate(layoutShutdownCountDown)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        tvShutdownCountDown.setText(null);

        if (shutdownTimer != null) {
            shutdownTimer.cancel();
        }

        shutdownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are truncated, e.g. 29999 ms shows as 29s.
                int seconds = (int) (millisUntilFinished / 1000);

                tvShutdownCountDown.setText(getContext().getString(R.string.timer_reminder_countdown, seconds + "s"));
            }

            @Override
            public void onFinish() {
                tvShutdownCountDown.setText(getContext().getString(R.string.timer_reminder_countdown, "0s"));
            }
        };

        shutdownTimer.start();
    }

    /**
     * The layout is set GONE at the end of the fade only if no new countdown started meanwhile;
     * shutdownTimer is nulled right after the fade starts, so a fresh showShutdownReminder during
     * the fade keeps it visible.
     */
    private void hideShutdownCountDown() {
        ViewCompat.animate(layoutShutdownCountDown)
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        if (shutdownTimer == null) {
                            layoutShutdownCountDown.setVisibility(View.GONE);
                        }
                    }
                })
                .start();

        if (shutdownTimer != null) {
            shutdownTimer.cancel();
            shutdownTimer = null;
        }
    }

    /**
     * Fixed at 30 seconds to match the lead time used by startTimer for reminderRunnable.
     */
    public void showDefaultShutdownReminder() {
        showShutdownReminder(30 * 1000);
    }

    /**
     * Hides the countdown at once without animation and leaves any running CountDownTimer alone.
     */
    public void hideShutdownReminder() {
        tvShutdownCountDown.setText(null);

        layoutShutdownCountDown.setVisibility(View.GONE);
    }

    /**
     * Wired by the view binding to the cancel button; startTimer then re-reads ShutdownTimer, so
     * the posted runnables and the countdown follow whatever the cancel left.
     */
    void onClickShutdownCancel() {
        ShutdownTimer.cancel();

        startTimer();
    }

    public void setListener(ControlWallCallback listener) {
        this.listener = listener;
    }

    /**
     * hide() calls onWillShow then onShown, unlock calls onWillHide then onHidden, the request
     * methods forward view requests, and onSingleTap receives real and simulated taps.
     */
    public interface ControlWallCallback {
        void requestShow();

        void onSingleTap(MotionEvent event);

        void onHidden(boolean byUser);

        void onShown();

        void onWillHide(boolean byUser);

        void requestHide();

        void onWillShow();
    }

    /**
     * Inner class so it can reach the presenter's listener, music player and wall while turning
     * ControlWallView interactions into presenter actions.
     */
    class ControlWallInteractListener extends BaseInteractListener implements ControlWallView.OnInteractListener {

        ControlWallInteractListener(BaseActivity basePresenter, boolean showSnackbar) {
            super(basePresenter, showSnackbar);
        }

        @Override
        protected void onSwipeUp() {
            controlWall.handleSwipeUp();
        }

        @Override
        protected void onSwipeDown() {
            controlWall.handleSwipeDown();
        }

        /**
         * Nothing happens without a callback. Without a lock view the wall is unlocked directly;
         * otherwise an ACTION_UP event at the lock view's top-left screen position is handed to
         * onSingleTap so the callback treats it as a real tap.
         */
        @Override
        public void onLockClick() {
            if (listener != null) {
                View lockView = controlWall.getLockView();

                if (lockView == null) {
                    unlock(true);
                } else {
                    // Simulate a tap on the lock view
                    int[] location = new int[2];
                    lockView.getLocationOnScreen(location);

                    long uptimeMillis = SystemClock.uptimeMillis();

                    listener.onSingleTap(MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_UP,
                            location[0], location[1], 0));
                }
            }
        }

        /**
         * Cancels ShutdownTimer and hides only the wall's static reminder.
         */
        @Override
        public void onTimerCancel() {
            ShutdownTimer.cancel();

            controlWall.setTimerReminderVisibility(View.GONE);
        }

        @Override
        public void onShowRequested() {
            if (listener != null) {
                listener.requestShow();
            }
        }

        @Override
        public void onHideRequested() {
            if (listener != null) {
                listener.requestHide();
            }
        }

        @Override
        public void onMusicInit() {
            music.init();
        }

        /**
         * musicPaused records the user's choice; a player that is neither paused nor playing is
         * left untouched.
         */
        @Override
        public void onMusicToggle() {
            if (music.isPaused()) {
                musicPaused = false;

                music.play();

                controlWall.setMusicPaused(false);
            } else if (music.isPlaying()) {
                musicPaused = true;

                music.pause();

                controlWall.setMusicPaused(true);
            }
        }

        @Override
        public void onSettingsOpen() {
            FTSettingsActivity.start(activity);

            Tracker.track(new TrackEvent("Settings Entry"));
        }

        /**
         * Returns when settings are already locked. Options 1 and 2 go through a two-step password
         * prompt, option 3 asks for confirmation and locks without a password, and other values do
         * nothing.
         */
        @Override
        public void onLockSetup() {
            if (Preferences.settingsLockedPref().b()) {
                return;
            }

            LockOptionsFragment dialog = new LockOptionsFragment();
            dialog.setHost(getHost());
            dialog.setListener(new LockOptionsDialog.OnOptionSelectedListener() {
                // The first prompt's input is carried into confirmPassword, which asks for it a
                // second time.
                private void showLockPrompt(int lockOption) {
                    LockPromptHelper.show(activity, lockOption, LockPromptHelper.getTitle(lockOption),
                            (promptDialog, input) -> confirmPassword(lockOption, promptDialog, input));
                }

                @Override
                public void onOptionSelected(int option) {
                    if (option != 1 && option != 2) {
                        if (option == 3) {
                            b.a.a.f_2.d_2 builder = new b.a.a.f_2.d_2(activity);

                            builder.a(R.string.confirm_lock_slideshow);
                            builder.e(R.string.ok);
                            builder.d(R.string.cancel);

                            builder.b((confirmDialog, which) -> lockWithoutPassword(option, confirmDialog, which));

                            builder.d();
                        }
                    } else {
                        showLockPrompt(option);
                    }
                }

                // Starts again from onOptionSelected, so both entries must be typed again.
                public void retryLockPrompt(int option, b.a.a.f_2 f, b.a.a.b_2 which) {
                    onOptionSelected(option);
                }

                public void confirmPassword(int option, b.a.a.f_2 f, CharSequence password) {
                    LockPromptHelper.show(activity, option, R.string.confirm,
                            (confirmDialog, confirm) -> checkPassword(password, option, confirmDialog, confirm));
                }

                // Both inputs are trimmed before comparing, so "1234 " matches "1234". On a match,
                // the lock type, the hash of the trimmed password and the locked flag are stored;
                // on a mismatch a dialog offers to retry.
                public void checkPassword(CharSequence password, int option, b.a.a.f_2 f, CharSequence confirm) {
                    String sPassword = password.toString().trim();
                    String sConfirm = confirm.toString().trim();

                    if (sConfirm.equals(sPassword)) {
                        // Pwd confirmed
                        Preferences.setLockType(option);
                        Preferences.setLockPassword(HashUtils.hash(sPassword));
                        Preferences.setSettingsLocked(true);

                        controlWall.setLocked(true);

                        // Option 1 is tracked as a PIN and option 2 as a password.
                        String itemName = (option == 1) ? "PIN" : "Password";
                        TrackEvent analyticsEvent = new TrackEvent("Settings Locked");
                        analyticsEvent.put("Item", itemName);
                        Tracker.track(analyticsEvent);
                    } else {
                        // Nvm, not equal
                        b.a.a.f_2.d_2 builder = new b.a.a.f_2.d_2(activity);

                        builder.a(R.string.input_mismatched);
                        builder.e(R.string.ok);
                        builder.d(R.string.cancel);

                        builder.b((mismatchDialog, which) -> retryLockPrompt(option, mismatchDialog, which));

                        builder.d();
                    }
                }

                // Locks with a null password, so option 3 needs no input to lock settings.
                public void lockWithoutPassword(int option, b.a.a.f_2 f, b.a.a.b_2 which) {
                    Preferences.setLockType(option);
                    Preferences.setLockPassword(null);
                    Preferences.setSettingsLocked(true);

                    controlWall.setLocked(true);

                    TrackEvent analyticsEvent = new TrackEvent("Settings Locked");
                    analyticsEvent.put("Item", "None");
                    Tracker.track(analyticsEvent);
                }
            });

            showDialog(dialog);
        }
    }
}
