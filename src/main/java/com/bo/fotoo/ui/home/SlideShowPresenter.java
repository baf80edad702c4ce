/*
 * Runs the home-screen slideshow UI. It binds the activity's views, sends controller buttons,
 * taps, swipes and remote keys to the shared SlideShowManager and to an optional
 * PresenterListener, and animates the blur, shadow, logo, gravity, message and alert layers. The
 * state field carries playback through a cycle: pauseSlideshow sets Pausing, showBlurredBackground
 * sets Paused, resumeFromPause sets Resuming and onSlideShowResumed returns to Normal, with each
 * step guarded against re-entry. Host lifecycle callbacks start or pause playback, keep or release
 * the screen and pause the GL view. The observe methods return Subscriptions built from preference
 * and settings streams, and visibilitySubject together with introDone decides when the decoration
 * view may show.
 */
package com.bo.fotoo.ui.home;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;
import com.bo.fotoo.common.BasePresenter;
import com.bo.fotoo.common.helper.MessageHelper;
import com.bo.fotoo.common.helper.ScreenWakeHelper;
import com.bo.fotoo.common.lifecycle.LifecycleHelper;
import com.bo.fotoo.core.PhotoSources;
import com.bo.fotoo.core.SlideShowManager;
import com.bo.fotoo.core.settings.AppSettings;
import com.bo.fotoo.core.settings.Preferences;
import com.bo.fotoo.core.subscriber.ResultCallback;
import com.bo.fotoo.data.LocalPhotos;
import com.bo.fotoo.util.Dimens;
import com.bo.fotoo.util.FileUtils;
import com.bo.fotoo.util.analytics.Analytics;
import com.bo.fotoo.util.analytics.AnalyticsEvent;
import com.bo.fotoo.ui.widgets.FTLogoView;
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bo.fotoo.ui.widgets.grav.GravView;
import com.bo.slideshowview.GLImageView;
import com.bo.slideshowview.SlideEventListener;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class SlideShowPresenter extends BasePresenter implements ScreenWakeHelper.Listener, SlideEventListener {

    /**
     * Views from the activity layout; nothing in this class assigns them, and the constructor's
     * setup calls read them right after ButterKnife.bind, so that call has to run first.
     */
    RelativeLayout root;
    View shadowLayer;
    View blurLayer;
    GLImageView glImageView;
    FTDecorationView decorationView;
    SlideShowControllerView controller;
    FTLogoView logoView;
    GravView gravView;
    TextView messageView;

    private View alertView;
    private ObjectAnimator breathAnimator;
    private final ScreenWakeHelper screenWakeHelper;
    private final LifecycleHelper lifecycleHelper;
    /**
     * Starts at Normal; see PlaybackState for which method moves it to each value.
     */
    private PlaybackState state = PlaybackState.Normal;
    /**
     * Only read on devices below API 19, where the first startPlayback takes the delayed
     * keep-screen path once and clears this flag.
     */
    private boolean firstResume = true;
    /**
     * BehaviorSubject.create(false) gives new subscribers false at once; showBlurredBackground
     * passes false into it, while hideLogo and onBlurHidden pass true.
     */
    private BehaviorSubject<Boolean> visibilitySubject = BehaviorSubject.create(false);
    /**
     * Wall-clock time of the last ENTER or D-pad center press in remote mode; it is reset to 0
     * after a double press so that a third press starts a new pair.
     */
    private long lastTapTime;
    /**
     * Bound to the main looper so the delayed single tap posted from onKeyDown runs on the UI
     * thread and can be cancelled with removeCallbacks.
     */
    final Handler mainHandler;

    /**
     * Runs only when no second press arrived within the double-tap timeout, and turns the lone
     * remote press into an ordinary tap.
     */
    private final Runnable singleTapRunnable = new Runnable() {
        @Override public void run() {
            if (listener != null) {
                // generate a tap event and pass it to the listener.
                long eventTime = SystemClock.uptimeMillis();

                // The synthetic ACTION_UP sits at the view's center; for a 1080x1920 view the
                // shifts give (540, 960).
                MotionEvent event = MotionEvent.obtain(
                        eventTime,
                        eventTime,
                        MotionEvent.ACTION_UP,
                        glImageView.getWidth() >> 1,
                        glImageView.getHeight() >> 1,
                        0);

                listener.onTap(event);
            }
        }
    };

    /**
     * Set to true only in onCreateAnimations; before that, resume paths skip the logo and gravity
     * animation and pass true to visibilitySubject instead.
     */
    boolean introDone;
    long pendingDelay;
    PresenterListener listener;
    /**
     * Path read by sharePhoto; when it is null or empty, sharing does nothing.
     */
    String photoPath;

    /**
     * When this is true and introDone is false, touches reach the controller unchanged and the
     * D-pad drives previous, next and play/pause through the controller.
     */
    boolean remoteControlMode;

    /**
     * Wires wake handling, the main-thread handler and lifecycle tracking, then the controller and
     * GL view, and then all subscriptions.
     */
    public SlideShowPresenter(FTHomeActivity activity) {
        super(activity);
        ButterKnife.bind(this, activity);

        screenWakeHelper = new ScreenWakeHelper(activity.getWindow());
        screenWakeHelper.setListener(this);

        mainHandler = new Handler(Looper.getMainLooper());

        // This helper is registered with the activity and later passed to LocalPhotos.observe in
        // observeLocalPhotos.
        lifecycleHelper = new LifecycleHelper(activity);
        activity.registerLifecycleHelper(lifecycleHelper);

        setupControllerListener();
        setupGlImageView(activity);

        registerCallbacks();

        addSubscription(new k1(this));
    }

    /**
     * The controller starts disabled; its listener sends each action to SlideShowManager and logs
     * a "Control Slideshow" event with the action name.
     */
    private void setupControllerListener() {
        controller.setEnabled(false);
        controller.setOnControlEventListener(new SlideShowControllerView.OnControlEventListener() {
            @Override public void onNext() {
                // Skipping forward is allowed when the app is unlocked or AppSettings still
                // permits a skip; otherwise the skip-limit dialog opens instead of advancing.
                if (AppSettings.isUnlocked() || AppSettings.canSkip()) {
                    SlideShowManager.getInstance().next();

                    AnalyticsEvent event = new AnalyticsEvent("Control Slideshow");
                    event.put("Action", "Next");
                    Analytics.log(event);
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.b(R.layout.ft_dialog_skip_limit_reached, false);
                    final MaterialDialog dialog = builder.a();
                    View view = dialog.e();

                    // Both dialog buttons share one click listener, built with this control
                    // listener and the dialog.
                    View.OnClickListener onClickListener = new x0(this, dialog);
                    view.findViewById(R.id.iv_btn_close).setOnClickListener(onClickListener);
                    view.findViewById(R.id.tv_btn_learn_more).setOnClickListener(onClickListener);

                    dialog.show();

                    Analytics.log(new AnalyticsEvent("Skip Limit"));
                }
            }

            @Override public void onPause() {
                SlideShowManager.getInstance().setPaused(true);

                AnalyticsEvent event = new AnalyticsEvent("Control Slideshow");
                event.put("Action", "Pause");
                Analytics.log(event);
            }

            @Override public void onResume() {
                SlideShowManager.getInstance().setPaused(false);

                AnalyticsEvent event = new AnalyticsEvent("Control Slideshow");
                event.put("Action", "Resume");
                Analytics.log(event);
            }

            @Override public void onPrevious() {
                SlideShowManager.getInstance().previous();

                AnalyticsEvent event = new AnalyticsEvent("Control Slideshow");
                event.put("Action", "Previous");
                Analytics.log(event);
            }

            // Close only dismisses the dialog; learn more dismisses it and then reports the cause
            // "Skip Limit" to the presenter listener; any other view id does nothing.
            public void onDialogClick(MaterialDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.iv_btn_close: {
                        dialog.dismiss();
                        break;
                    }
                    case R.id.tv_btn_learn_more: {
                        dialog.dismiss();

                        if (listener != null) listener.onSkipLimit("Skip Limit");

                        break;
                    }
                }
            }
        });
    }

    /**
     * Asks the GL view to keep its EGL context across pause, which pairs with the
     * glImageView.onPause and onResume calls in the presenter's own onPause and onResume.
     */
    private void setupGlImageView(Activity activity) {
        glImageView.setPreserveEGLContextOnPause(true);
        glImageView.setLaunchTransitionEffect(3);

        // listen for slideshow events.
        glImageView.setOnEventListener(this);

        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            // GestureDetector drops the rest of a gesture unless onDown returns true, so single
            // taps would never be reported without this.
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            // The tap counts as consumed only when a listener is set to receive it.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onTap(e);
                    return true;
                }

                return false;
            }
        });

        glImageView.setOnTouchListener(new w1(this, gestureDetector));
    }

    private void registerCallbacks() {
        // The decoration view starts hidden whatever the layout says, and becomes visible only
        // through the visibility handling that follows.
        decorationView.setVisibility(View.GONE);

        addSubscription(new v1(this));
        addSubscription(new h1(this));
        addSubscription(new c2(this));
        addSubscription(new b1(this));
        addSubscription(new p1(this));
        addStickySubscription(new w0(this));
        addSubscription(new r1(this));
        addSubscription(new y1(this));
        addSubscription(new n1(this));
        addSubscription(new s1(this));
        addSubscription(new x1(this));
        addSubscription(new m1(this));
    }

    /**
     * Does nothing once the slideshow has started; otherwise it shows the prompt at alpha 0 and
     * lets the breath animator drive it.
     */
    private void showTapToStart() {
        if (SlideShowManager.getInstance().hasStarted()) return;

        messageView.setText(R.string.tap_to_get_started);
        messageView.setAlpha(0);
        messageView.setVisibility(View.VISIBLE);

        // restart the breathing animation
        if (breathAnimator != null) breathAnimator.cancel();
        // The resource is reloaded on each call and cast to ObjectAnimator, so R.animator.breath
        // must hold a single object animator or the cast throws.
        breathAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.breath);
        breathAnimator.setTarget(messageView);
        breathAnimator.start();
    }

    /**
     * A pause the user made (Pausing or Paused) is kept, and the method returns before touching
     * the screen; otherwise the manager is unpaused unless the controller shows paused.
     */
    private void startPlayback() {
        if (SlideShowManager.getInstance().isPlaying()) {
            if (state == PlaybackState.Pausing || state == PlaybackState.Paused) {
                return;
            }

            if (!controller.isPaused()) {
                SlideShowManager.getInstance().setPaused(false);
            }
        }

        // firstResume is cleared only on this branch, so on API 19 and above every start keeps the
        // screen on directly.
        if (firstResume && Build.VERSION.SDK_INT < 19) {
            firstResume = false;

            // first start before KitKat uses the delayed variant
            screenWakeHelper.keepScreenOnDelayed();
        } else {
            screenWakeHelper.keepScreenOn();
        }
        
        // Passes false because the screen was just kept on above; this call has no effect when
        // state is Normal or Resuming.
        resumeFromPause(false);
    }

    @Override public void onStart() {
        super.onStart();
        startPlayback();
    }

    /**
     * Pauses the manager and releases the screen but leaves state unchanged, so the next onStart
     * decides what to do from state and the controller's pause flag.
     */
    @Override public void onStop() {
        super.onStop();
        SlideShowManager.getInstance().setPaused(true);
        screenWakeHelper.releaseScreen();
    }

    /**
     * Releases the shared SlideShowManager instance, so the manager is not reused after this
     * presenter is destroyed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        SlideShowManager.getInstance().release();
        screenWakeHelper.destroy();
    }

    /**
     * Reapplies the controller's own pause choice and then completes the cycle by setting state
     * back to Normal.
     */
    @Override public void onSlideShowResumed() {
        if (!controller.isPaused()) {
            SlideShowManager.getInstance().setPaused(false);
        }

        if (listener != null) listener.onResume();
        state = PlaybackState.Normal;
    }

    @Override public void onSurfaceReady() {

    }

    @Override public void onSwipe(int direction, int distance) {
        SlideShowManager.getInstance().onSwipe(direction, distance);
    }

    @Override public void setSpeed(int speed) {
        SlideShowManager.getInstance().setSpeed(speed);
    }

    @Override public void onPause() {
        super.onPause();
        glImageView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        glImageView.onResume();
    }

    @Override public void onSurfaceReleased() {
    }

    /**
     * Registers the subscriptions that depend on the intro, marks the intro done and starts the
     * logo with a 1500 ms delay and a 1000 ms duration.
     */
    @Override public void onCreateAnimations(Bundle saveState) {
        super.onCreateAnimations(saveState);
        addSubscription(new z1(this));
        addSubscription(new e1(this));
        addSubscription(new j1(this));
        addSubscription(new a2(this));
        addSubscription(new b2(this));

        introDone = true;

        showLogoAndGravity(1500, 1000);
    }

    /**
     * When state is already Paused this only refreshes the blurred bitmap and the shadow; a null
     * bitmap is ignored there and leaves the old one in place.
     */
    @Override public void showBlurredBackground(Bitmap blurBmp, float alpha) {
        if (state == PlaybackState.Paused) {
            if (blurBmp == null) return;

            // update background
            blurLayer.setBackgroundDrawable(new BitmapDrawable(blurBmp));

            ViewCompat.a(shadowLayer).a();

            // simply update alpha
            if (alpha <= 0) {
                // Shadow opacity is the square of alpha, so alpha 0.5 gives 0.25 and any alpha of
                // 0 or less hides the shadow entirely.
                shadowLayer.setVisibility(View.GONE);
            } else {
                shadowLayer.setVisibility(View.VISIBLE);
                shadowLayer.setAlpha(alpha * alpha);
            }
            return;
        }

        // Sets Paused from any prior state, so a later call takes the refresh branch above.
        state = PlaybackState.Paused;

        // make sure that we won't show view
        visibilitySubject.b(false);

        blurLayer.setVisibility(View.VISIBLE);
        blurLayer.setAlpha(0);
        // On this first entry a null bitmap clears the blur background, unlike the refresh branch,
        // which keeps the old one.
        blurLayer.setBackgroundDrawable(blurBmp == null ? null : new BitmapDrawable(blurBmp));

        ViewPropertyAnimatorCompat vpa = ViewCompat.a(blurLayer);
        vpa.a(1f);
        vpa.a(1000L);
        vpa.a(new DecelerateInterpolator());
        vpa.a(new d1(this));
        vpa.c();

        // fading in shadow layer
        if (alpha <= 0) {
            shadowLayer.setVisibility(View.GONE);
        } else {
            shadowLayer.setVisibility(View.VISIBLE);
            shadowLayer.setAlpha(0f);

            vpa = ViewCompat.a(shadowLayer);
            vpa.a(alpha * alpha);
            vpa.a(1000L);
            vpa.a(new DecelerateInterpolator());
            vpa.c();
        }
    }

    /**
     * The listener may be null; each use in this class checks for null first.
     */
    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    // before KitKat, resume when the window gets focus back while playing
    @Override public void onFocusChanged(boolean hasFocus) {
        if (Build.VERSION.SDK_INT < 19 && hasFocus && SlideShowManager.getInstance().isPlaying()) {
            // Passes true so the screen is kept on again once the blur is gone; this has no effect
            // unless state is Pausing or Paused.
            resumeFromPause(true);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * Completes a resume once the blur is gone, doing the same steps as the else branch of
     * resumeFromPause but passing true to visibilitySubject before the intro is done.
     */
    public void onBlurHidden(boolean setKeepScreen) {
        blurLayer.setVisibility(View.GONE);

        if (introDone) {
            showLogoAndGravity(300, 0);
        } else {
            visibilitySubject.b(true);
        }

        glImageView.resume();
        if (setKeepScreen) screenWakeHelper.keepScreenOn();
    }
    
    /**
     * Moves to Resuming; state stays there until onSlideShowResumed sets Normal, so repeated calls
     * in between return at the guard.
     */
    public void resumeFromPause(boolean setKeepScreen) {
        if (state == PlaybackState.Normal || state == PlaybackState.Resuming) return;

        state = PlaybackState.Resuming;

        // A visible blur layer is animated first and the remaining resume steps run after it; with
        // no blur they run at once.
        if (blurLayer.getVisibility() == View.VISIBLE) {
            // fading out blur layer.
            ViewPropertyAnimatorCompat vpa = ViewCompat.a(blurLayer);
            vpa.a(0f);
            vpa.a(750L);
            vpa.a(new AccelerateDecelerateInterpolator());
            vpa.a(new u1(this, setKeepScreen));
            vpa.c();
        } else {
            if (introDone) showLogoAndGravity(300, 0);

            glImageView.resume();
            if (setKeepScreen) screenWakeHelper.keepScreenOn();
        }

        // anyway, we should hide the shadow
        if (shadowLayer.getVisibility() == View.VISIBLE) {
            ViewPropertyAnimatorCompat vpa = ViewCompat.a(shadowLayer);
            vpa.a(0f);
            vpa.a(1000L);
            vpa.a(new AccelerateDecelerateInterpolator());
            vpa.a(new f1(this));
            vpa.c();
        }

        if (listener != null) listener.onHidePaused();
    }
    
    /**
     * Guards against a second pause; state moves from Pausing to Paused only when
     * showBlurredBackground runs.
     */
    public void pauseSlideshow() {
        if (state == PlaybackState.Paused || state == PlaybackState.Pausing) return;
        state = PlaybackState.Pausing;

        SlideShowManager.getInstance().setPaused(true);
        
        // The logo animation runs only after the intro, so a pause during the intro leaves the
        // logo as it is.
        if (introDone) animateLogoIn(300);
        glImageView.pause();
        screenWakeHelper.releaseScreen();

        if (listener != null) listener.onPause();
    }

    /**
     * Passes a {@link MotionEvent} to the controller (as a cancel event unless remote control
     * mode is on and the intro is not done) and then to the gesture detector.
     *
     * @param gestureDetector The gesture detector that receives the event.
     * @param view The responder view.
     * @param event The motion event we need to handle.
     * @return Return true if the gestureDetector consumes the event; otherwise return false.
     */
    public boolean dispatchTouch(GestureDetector gestureDetector, View view, MotionEvent event) {
        // Remote mode before the intro gives the controller the real event; otherwise it gets a
        // cancel copy with the same times and position, so it never acts on screen touches.
        if (remoteControlMode && !introDone) {
            controller.handleTouch(event);
        } else {
            MotionEvent cancelEvent = MotionEvent.obtain(
                    event.getDownTime(), event.getEventTime(),
                    MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());

            controller.handleTouch(cancelEvent);
            // The copy is obtained here, so it is recycled here; the original event still belongs
            // to the caller.
            cancelEvent.recycle();
        }

        return gestureDetector.onTouchEvent(event);
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are consumed here only in Normal state; while pausing, paused or resuming this
        // returns false without calling super.
        if (state != PlaybackState.Normal) {
            return false;
        }

        if (remoteControlMode && !introDone) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    controller.showPrevious();
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    controller.showNext();
                    return true;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    long now = System.currentTimeMillis();

                    // For example, with a 300 ms timeout a second press 200 ms after the first
                    // toggles play/pause and cancels the pending single tap, while a press 400 ms
                    // later starts a new pair.
                    if ((now - lastTapTime) < ViewConfiguration.getDoubleTapTimeout()) {
                        // double tap is detected.
                        lastTapTime = 0;

                        // double tap cancels the pending single tap event.
                        mainHandler.removeCallbacks(singleTapRunnable);

                        controller.togglePlayPause();
                    } else {
                        lastTapTime = now;

                        // The single tap is delayed by the full timeout so that a second press can
                        // still cancel it.
                        mainHandler.postDelayed(singleTapRunnable, ViewConfiguration.getDoubleTapTimeout());
                    }
                    return true;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (listener != null) {
                        long eventTime = SystemClock.uptimeMillis();

                        // Builds the same centered ACTION_UP as singleTapRunnable, but at once,
                        // since there is no double press to wait for here.
                        MotionEvent mv = MotionEvent.obtain(
                                eventTime,
                                eventTime,
                                MotionEvent.ACTION_UP,
                                glImageView.getWidth() >> 1,
                                glImageView.getHeight() >> 1,
                                0);

                        listener.onTap(mv);
                    }

                    // Returns true even when no listener is set, so ENTER and D-pad center never
                    // reach super in this branch.
                    return true;
            }
        }

        // Keys not handled above, including D-pad left and right outside remote mode, fall through
        // to the base presenter.
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        decorationView.onConfigurationChanged(newConfig);
    }

    public void hideGravity() {
        gravView.setVisibility(View.GONE);
    }

    /**
     * The decoration view is allowed to show only when playback is in Normal state, so hiding the
     * logo during a pause or resume leaves it hidden.
     */
    public void hideLogo() {
        logoView.setVisibility(View.GONE);
        logoView.stopAnimation();

        if (state == PlaybackState.Normal) {
            // show decoration view.
            visibilitySubject.b(true);
        }
    }

    public void hideMessageView() {
        messageView.setVisibility(View.GONE);
    }

    public void showLogoIfUnlocked() {
        if (SlideShowManager.getInstance().hasStarted() && AppSettings.isUnlocked()) {
            logoView.showUnlocked();
        }
    }

    public void hideShadow() {
        shadowLayer.setVisibility(View.GONE);
    }

    /**
     * Passes the same delay to the logo, to the gravity view only if it is visible, and to the
     * message through hideMessage.
     */
    private void animateLogoIn(long delay) {
        ViewPropertyAnimatorCompat compat = ViewCompat.a(logoView);
        compat.a(0f);
        compat.a(delay);
        compat.b(0L);
        compat.a(new AccelerateInterpolator());
        compat.a(new i1(this));
        compat.c();

        if (gravView.getVisibility() == View.VISIBLE) {
            compat = ViewCompat.a(gravView);
            compat.a(0f);
            compat.a(delay);
            compat.b(0L);
            compat.a(new AccelerateInterpolator());
            compat.a(new t1(this));
            compat.c();
        }

        hideMessage(delay);
    }

    /**
     * Resets the logo to alpha 0 with its label, then animates it with the given startDelay and
     * duration; the gravity view runs duration + 1000, so (1500, 1000) gives it 2000 ms and (300,
     * 0) gives it 1000 ms.
     */
    private void showLogoAndGravity(long startDelay, long duration) {
        logoView.setVisibility(View.VISIBLE);
        logoView.reset();
        logoView.showLabel(); // show text label
        logoView.setAlpha(0);

        ViewPropertyAnimatorCompat compat = ViewCompat.a(logoView);
        compat.a(1.0f);
        compat.a(startDelay);
        compat.b(duration);
        compat.a(new DecelerateInterpolator());
        compat.b(new q1(this));
        compat.c();

        // show gravity view.
        if (!SlideShowManager.getInstance().hasStarted()) {
            gravView.setVisibility(View.VISIBLE);
            gravView.setAlpha(0f);

            compat = ViewCompat.a(gravView);
            compat.a(1f);
            compat.b(duration + 1000);
            compat.a(startDelay);
            compat.a(new AccelerateDecelerateInterpolator());
            compat.c();
        }

        showTapToStart();
    }

    private void hideMessage(long delay) {
        // The breath animator is cancelled first so that it stops driving the message while the
        // new animation runs.
        if (breathAnimator != null) breathAnimator.cancel();

        if (messageView.getVisibility() == View.VISIBLE) {
            ViewPropertyAnimatorCompat compat = ViewCompat.a(messageView);
            compat.a(0f);
            compat.a(delay);
            compat.b(0L);
            compat.a(new AccelerateInterpolator());
            compat.a(new u0(this));
            compat.c();
        }
    }

    /**
     * Creates the alert view once, four Dimens.UNIT wide and full height, re-adds it only when it
     * is detached, and restarts it from alpha 0 on each call.
     */
    final void fadeInAlert() {
        if (alertView == null) {
            alertView = new View(getContext());
            alertView.setBackgroundResource(R.drawable.skip_previous_alert_bg);
            alertView.setLayoutParams(new RelativeLayout.LayoutParams(Dimens.UNIT * 4, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (alertView.getParent() == null) {
            root.addView(alertView);
        }

        alertView.setAlpha(0f);

        ViewPropertyAnimatorCompat compat = ViewCompat.a(alertView);
        compat.a(1f);
        compat.a(100L);
        compat.a(new AccelerateInterpolator());
        compat.a(new o1(this));
        compat.c();
    }

    /**
     * A false result from FileUtils.copy becomes a RuntimeException, so a failed copy reaches the
     * caller as an error rather than as a file.
     */
    static File copyForSharing(String path) throws Exception {
        File file = new File(path);
        File shareFile = FileUtils.createShareFile();
        if (!FileUtils.copy(file, shareFile)) {
            throw new RuntimeException("failed to copy file");
        }
        return shareFile;
    }

    // keeps only available sources unless the list is unrestricted
    static List filterAvailable(List list, Boolean unrestricted) {
        // Unboxing means a null flag throws; otherwise the same list is returned and, when
        // filtered, changed in place, so its elements must be Integer.
        if (unrestricted) {
            return list;
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            int value = (Integer) iterator.next();
            if (!PhotoSources.AVAILABLE.contains(value)) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Depends on fadeInAlert having created alertView first.
     */
    public void fadeOutAlert() {
        ViewPropertyAnimatorCompat compat = ViewCompat.a(alertView);
        compat.a(0f);
        compat.a(1000L);
        compat.a(new DecelerateInterpolator());
        compat.a(new g1(this));
        compat.c();
    }

    public void removeAlertView() {
        root.removeView(alertView);
    }

    /**
     * Photo details count only when photoDetailsVisibility is above 0; for example, introDone
     * true, no weather, a photo and a setting of 0 hides the photo details and returns false.
     */
    public Boolean combineVisibility(Boolean introDone, Boolean hasWeather, Boolean hasPhoto, Integer photoDetailsVisibility) {
        decorationView.setDateTimeWeatherVisibility(hasWeather ? View.VISIBLE : View.GONE);

        hasPhoto &= photoDetailsVisibility > 0;
        if (!hasPhoto) {
            // This method only hides photo details; it never sets them visible.
            decorationView.setPhotoDetailsVisibility(View.GONE);
        }

        return introDone && (hasWeather || hasPhoto);
    }

    /**
     * photoPath is copied into a final local so that a change during the background copy does not
     * alter what is shared.
     */
    public void sharePhoto() {
        if (TextUtils.isEmpty(photoPath)) return;

        final String path = photoPath;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.a(R.string.loading);
        builder.a(true, 0);
        builder.a(false);

        final MaterialDialog dialog = builder.d();

        Observable.a(new d2(path))
                .b(Schedulers.e())
                .a(AndroidSchedulers.b())
                .a(new ResultCallback<File>() {
                    @Override public void onFinish() {
                        super.onFinish();

                        if (dialog.isShowing()) dialog.dismiss();
                    }

                    @Override public void onResult(File file) {
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // The authority is the package name plus ".fileprovider", which must
                            // match the FileProvider declared for this app or getUriForFile throws
                            // and the catch below shows the share error.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(),
                                    getContext().getPackageName() + ".fileprovider", file));
                            sendIntent.setType("image/*");
                            // The read grant lets the app picked in the chooser open the content
                            // URI without storage permission.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            getContext().startActivity(Intent.createChooser(sendIntent, getContext().getText(R.string.share)));
                        } catch (Exception e) {
                            b.d.a.a_2.a(tag, e, "failed to share photo");
                            MessageHelper.show(activity, R.string.error_share_photo);
                            Crashlytics.logException(e);
                        }
                    }

                    // A failure before any result shows the same share-error message as a failed
                    // intent in onResult.
                    @Override public void onFailure(Throwable e) {
                        super.onFailure(e);
                        MessageHelper.show(activity, R.string.error_share_photo);
                    }
                });
    }

    public Subscription observeCombinedState() {
        return Observable
                .a(
                        Preferences.observeStatus(),
                        AppSettings.observeUnlocked(),
                        l1.a
                )
                .a(new d4(this));
    }

    public Subscription observeNetworkState() {
        return Preferences.network().a()
                .a(new c4(this));
    }

    public Subscription observeBatteryState() {
        return Preferences.battery().a()
                .a(new b4(this));
    }

    public Subscription observeDateTime() {
        return Preferences.dateTime().a()
                .a(new a4(this));
    }

    public Subscription observeWeatherInfo() {
        return SlideShowManager.getInstance().weather().a()
                .a(new z3(this));
    }

    public void notifyListenerResumed() {
        if (listener != null) listener.onShowPaused();
    }

    public void logWeatherUnsubscribed() {
        b.d.a.a_2.a(tag, "weather util unsubscribed");
    }

    public void logWeatherSubscribed() {
        b.d.a.a_2.a(tag, "weather util subscribed");
    }

    public Subscription observeTimer() {
        return Preferences.timer().a()
                .a(new i4(this));
    }

    public Subscription observeSync() {
        return Preferences.sync()
                .a()
                .a(new h4(this));
    }

    public Subscription observeSource() {
        return Preferences.source().a()
                .a(new g4(this));
    }

    /**
     * Combines visibilitySubject with the date-time, photo-info and favorites preference streams,
     * so decoration visibility follows both the presenter's own signal and those settings.
     */
    public Subscription observeVisibility() {
        Observable pvs = Preferences.showDateTime().a();
        Observable avs = Preferences.showPhotoInfo().a();
        Observable fvs = Preferences.favorites().a();

        return Observable.a(
                visibilitySubject,
                pvs, avs, fvs,
                new c1(this)
        )
                .a(new f4(this));
    }

    public Subscription observeStorage() {
        return Preferences.storage().a()
                .a(new y3(this));
    }

    public Subscription observeShuffle() {
        return Preferences.shuffle().a()
                .a(new x3(this));
    }

    public Subscription observeRecent() {
        return Preferences.recent().a()
                .a(new w3(this));
    }

    public Subscription observeTags() {
        return Preferences.tags().a()
                .a(new v3(this));
    }

    public Subscription observeAlbums() {
        return Preferences.albums().a()
                .a(new u3(this));
    }

    public Subscription observeFavorites() {
        return Preferences.favorites().a()
                .a(new t3(this));
    }

    /**
     * Passes the lifecycleHelper registered with the activity in the constructor, together with
     * true, to LocalPhotos.observe.
     */
    public Subscription observeLocalPhotos() {
        return LocalPhotos.observe(lifecycleHelper, true)
                .a(new z0(this))
                .b(new a1(this))
                .a(new s3(this));
    }

    public Subscription observeSettingsChanges() {
        return SlideShowManager.getInstance().settingsChanges()
                .a(new e4(this));
    }

    public Subscription observeUserEvents() {
        return Preferences.userEvents().a()
                .a(new j4(this));
    }

    /**
     * Callbacks to the host; the presenter calls onPause from pauseSlideshow, onResume from
     * onSlideShowResumed, onHidePaused from resumeFromPause and onShowPaused from
     * notifyListenerResumed.
     */
    public interface PresenterListener {
        void onTap(MotionEvent event);
        void onSkipLimit(String cause);
        void onPause();
        void onNext();
        void onResume();
        void onShowPaused();
        void onHidePaused();
    }

    /**
     * The cycle runs Normal, then Pausing (pauseSlideshow), Paused (showBlurredBackground),
     * Resuming (resumeFromPause) and back to Normal (onSlideShowResumed).
     */
    public enum PlaybackState {
        Normal, Pausing, Paused, Resuming
    }
}
