/*
 * Shows and hides the slideshow lock indicator and unlocks it when tapped. A tap reads the lock
 * type from Settings2: type 3 unlocks at once, while types 1 and 2 open a PIN or password dialog
 * whose entry checkPin hashes and compares with the stored key. Every path ends with
 * hideLockAfter, which fades the view out and then sets it GONE; showMessage fades it back in.
 * onPostCreate subscribes to the locked preference, so the view follows every change.
 */
package com.bo.fotoo.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.lock.LockView;
import com.afollestad.materialdialogs.MaterialDialog;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.activity.BaseFollower;
import app.alarm.ToastUtils;
import app.home.dialogs.PinDialogs;
import app.settings.Settings2;
import app.subscriber.LoggingSubscriber;
import app.ui.binding.HomeScreenBinding;
import rx.Subscription;

public class LockAlertPresenter extends BaseFollower {

    /**
     * Bound from the activity layout's lock_view by ButterKnife in the constructor.
     */
    LockView mLockView;

    public LockAlertPresenter(FTHomeActivity activity, HomeScreenBinding binding) {
        super(activity);
        ButterKnife.bind(this, activity);
        int padding = getContext().getResources().getDimensionPixelSize(
                R.dimen.common_padding_16);
        mLockView.setLockBtnPadding(padding, padding, padding, padding);
        mLockView.setLockAnimationDuration(200);
        mLockView.setLockBtnBackgroundRes(R.drawable.slideshow_lock_bg);
        // Starts transparent, so it stays invisible until showMessage fades it in.
        mLockView.setAlpha(0);
        mLockView.setOnClickListener(v -> onLockClicked(activity));
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "LockAlertPresenter";
    }

    public void autoHideLock() {
        hideLockAfter(5000);
    }

    /**
     * Waits delay ms, fades out over 200 ms, then runs hideLock from the end listener to take the
     * view out of layout.
     */
    public void hideLockAfter(final long delay) {
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(mLockView);
        animate.alpha(0);
        animate.setStartDelay(delay);
        animate.setDuration(200);
        animate.setInterpolator(new AccelerateInterpolator());
        animate.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                hideLock();
            }
        });
        animate.start();
    }

    public void hideLock() {
        mLockView.setVisibility(View.GONE);
    }

    /**
     * Sets the message and fades in over 500 ms from the current alpha. Clearing the listener
     * stops a pending hideLockAfter end callback from hiding the view when this animation replaces
     * it.
     */
    public void showMessage(int msgId) {
        mLockView.setMsg(msgId);
        mLockView.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(mLockView);
        animate.alpha(1);
        animate.setStartDelay(0);
        animate.setDuration(500);
        animate.setInterpolator(new DecelerateInterpolator());
        animate.setListener(null);
        animate.start();
    }

    public void onLockClicked(FTHomeActivity activity) {
        // These values match LockOptionsDialog's constants: 1 is PIN, 2 is password, 3 is none.
        // Any other value does nothing.
        int lockType = Settings2.getControlWallLockType();
        switch (lockType) {
            case 3:
                Settings2.setControlWallLocked(false);
                mLockView.setMsg(R.string.unlocked);
                hideLockAfter(400);

                AnalyticsEvent event = new AnalyticsEvent("Settings Unlocked");
                event.put("Item", "None");
                Analytics.track(event);
                break;

            case 1:
            case 2:
                // Clears the hide listener before cancelling, so a pending auto-hide neither fades
                // the view nor sets it GONE while the dialog is open. The dialog's dismissal
                // schedules the hide instead.
                ViewCompat.animate(mLockView).setListener(null).cancel();

                PinDialogs.createDialog(activity,
                        lockType,
                        PinDialogs.titleRes(lockType),
                        (d, text) -> {
                            checkPin(lockType, activity, d, text);
                            // The callback is a Kotlin function type returning Unit, so it must
                            // return Unit.INSTANCE.
                            return kotlin.Unit.INSTANCE;
                        }
                ).setOnDismissListener(this::onDialogDismissed);

                break;
        }
    }

    /**
     * Pushes every emitted locked value into the view through setLockState. The caller owns the
     * returned subscription.
     */
    public Subscription observeLockState() {
        return Settings2.getControlWallLocked()
                .asObservable()
                .subscribe(new LoggingSubscriber<Boolean>(getLogTag()) {
                    @Override
                    public void onNext(Boolean locked) {
                        mLockView.setLockState(locked, true);
                    }
                });
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // The method reference is handed to trackSubscription rather than subscribing directly
        // here.
        trackSubscription(this::observeLockState);
    }

    public void checkPin(int lockType, FTHomeActivity activity, MaterialDialog d, CharSequence text) {
        // Whitespace is trimmed before hashing, so an entry with trailing spaces still matches. A
        // null hash counts as a wrong entry.
        String pin = PinDialogs.hash(text.toString().trim());
        if (pin != null && pin.equals(Settings2.getControlWallLockKey())) {
            Settings2.setControlWallLocked(false);
            mLockView.setMsg(R.string.unlocked);
            hideLockAfter(400);

            String item = lockType == 1 ?
                    "PIN" :
                    "Password";
            AnalyticsEvent event = new AnalyticsEvent("Settings Unlocked");
            event.put("Item", item);
            Analytics.track(event);
        } else {
            // A wrong entry shows the toast for its lock type and still fades the lock view out.
            ToastUtils.showResource(
                    activity,
                    lockType == 1 ?
                            R.string.wrong_pin :
                            R.string.wrong_password
            );
            hideLockAfter(400);
        }
    }

    public void onDialogDismissed(DialogInterface dialog) {
        hideLockAfter(400);
    }
}
