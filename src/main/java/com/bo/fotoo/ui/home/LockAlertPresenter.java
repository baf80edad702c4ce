package com.bo.fotoo.ui.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.common.analytics.Analytics;
import com.bo.fotoo.common.analytics.AnalyticsEvent;
import com.bo.fotoo.common.view.ViewHelper;
import com.bo.fotoo.core.BasePresenter;
import com.bo.fotoo.core.utils.MessageHelper;
import com.bo.fotoo.core.utils.PinHasher;
import com.bo.fotoo.data.prefs.Preferences;
import com.bo.fotoo.ui.widgets.lock.LockView;

/**
 * Shows the lock button over the home screen. Settings unlock after a matching PIN or password, or
 * at once when the lock type is none.
 */
public class LockAlertPresenter extends BasePresenter {

    LockView mLockView;

    public LockAlertPresenter(FTHomeActivity activity) {
        super(activity);
        ButterKnife.bind(this, activity);
        int padding = getContext().getResources().getDimensionPixelSize(
                R.dimen.common_padding_16);
        mLockView.setLockPadding(padding, padding, padding, padding);
        mLockView.setLockAnimationDuration(200);
        mLockView.setLockBtnBackgroundRes(R.drawable.slideshow_lock_bg);
        // Starts transparent; showLock fades it in.
        mLockView.setAlpha(0);
        mLockView.setOnLockClickListener(new LockClickListener(this, activity));
    }

    /**
     * Hides the lock 5 s after this call, fading over 200 ms.
     */
    public void autoHideLock() {
        hideLockAfter(5000);
    }

    public void hideLockAfter(final long delay) {
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(mLockView);
        animate.alpha(0);
        animate.setStartDelay(delay);
        animate.setDuration(200);
        animate.setInterpolator(new AccelerateInterpolator());
        animate.setListener(new LockHideListener(this));
        animate.start();
    }

    public void hideLock() {
        mLockView.setVisibility(View.GONE);
    }

    /**
     * The view is made visible first, then fades from its current alpha to 1 over 500 ms.
     */
    public void showLock(int msgId) {
        mLockView.setMsg(msgId);
        mLockView.setVisibility(View.VISIBLE);
        ViewHelper.prepare(mLockView);
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(mLockView);
        animate.alpha(1);
        animate.setStartDelay(0);
        animate.setDuration(500);
        animate.setInterpolator(new DecelerateInterpolator());
        animate.setListener(new LockShowListener(this));
        animate.start();
    }

    public void onLockClicked(FTHomeActivity activity) {
        int lockType = Preferences.getLockType();
        switch (lockType) {
            // With no lock type a tap unlocks at once. The "unlocked" message shows for 400 ms
            // before the fade.
            case LockOptionsDialog.LOCK_TYPE_NONE:
                Preferences.setLocked(false);
                mLockView.setMsg(R.string.unlocked);
                hideLockAfter(400);

                AnalyticsEvent event = new AnalyticsEvent("Settings Unlocked");
                event.put("Item", "None");
                Analytics.log(event);
                break;

            case LockOptionsDialog.LOCK_TYPE_PIN:
            case LockOptionsDialog.LOCK_TYPE_PASSWORD:
                // Cancels any pending hide, so the lock stays visible while the prompt is open.
                ViewCompat.animate(mLockView).cancel();

                LockPromptHelper.show(activity,
                        lockType,
                        LockPromptHelper.getTitle(lockType),
                        new LockTypeCallback(this, lockType, activity),
                        new LockTypeErrorCallback(this)
                );

                break;
        }
    }

    public g.l observeLockState() {
        return Preferences.observeLocked()
                .a()
                .a(new LockStateSubscriber(this));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        registerSubscription(new LockStateListener(this));
    }

    public void checkPin(int lockType, FTHomeActivity activity, b.a.a.f_2 d, CharSequence text) {
        // Input is trimmed before hashing, so leading and trailing spaces never count. A null hash
        // never matches.
        String pin = PinHasher.hash(text.toString().trim());
        if (pin != null && pin.equals(Preferences.getLockHash())) {
            Preferences.setLocked(false);
            mLockView.setMsg(R.string.unlocked);
            hideLockAfter(400);

            String item = lockType == LockOptionsDialog.LOCK_TYPE_PIN ?
                    "PIN" :
                    "Password";
            AnalyticsEvent event = new AnalyticsEvent("Settings Unlocked");
            event.put("Item", item);
            Analytics.log(event);
        } else {
            MessageHelper.show(
                    activity,
                    lockType == LockOptionsDialog.LOCK_TYPE_PIN ?
                            R.string.wrong_pin :
                            R.string.wrong_password
            );
            // Wrong input also hides the lock, so retrying needs another tap.
            hideLockAfter(400);
        }
    }

    /**
     * Closing the prompt hides the lock after 400 ms.
     */
    public void onDialogDismissed(DialogInterface dialog) {
        hideLockAfter(400);
    }
}
