/*
 * Shows and hides a ripple view, using a circular reveal on Lollipop and later and an alpha fade
 * on older versions. setCenter supplies the centre and radius that both reveal directions use.
 * setDuration changes only the showing animation; hiding always takes 400 ms. Show and hide do
 * nothing while the view is not attached to a window.
 */
package com.bo.fotoo.ui.home;

import android.animation.Animator;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.ButterKnife;

import app.activity.BaseFollower;
import app.ui.binding.HomeScreenBinding;

public class RipplePresenter extends BaseFollower {

    View ripple;

    private int revealX;
    private int revealY;
    private int revealRadius;
    /**
     * The running reveal, kept so the next show or hide can cancel it before starting its own.
     */
    private Animator revealAnimator;
    /**
     * Milliseconds for the showing animation only; 600 unless changed.
     */
    private long animationDuration = 600;

    public RipplePresenter(FTHomeActivity activity, HomeScreenBinding binding) {
        super(activity);
        ButterKnife.bind(this, activity);
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "RipplePresenter";
    }

    /**
     * Centre and radius in pixels within the ripple view. Both show and hide use them, so set them
     * before show.
     */
    public void setCenter(int x, int y, int radius) {
        this.revealX = x;
        this.revealY = y;
        this.revealRadius = radius;
    }

    public void setDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setBackgroundRes(int backgroundRes) {
        ripple.setBackgroundResource(backgroundRes);
    }

    /**
     * The attachment check matters because a circular reveal cannot start on a detached view.
     */
    public void hide() {
        if (!ViewCompat.isAttachedToWindow(ripple)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularHideRipple();
        } else {
            fadeOutRipple();
        }
    }

    /**
     * Hides the view at once, with no animation.
     */
    public void hideRippleImmediately() {
        ripple.setVisibility(View.GONE);
    }

    /**
     * Fades to transparent over 400 ms, then sets the view GONE.
     */
    private void fadeOutRipple() {
        ViewPropertyAnimatorCompat animate = ViewCompat.animate(
                ripple);
        animate.alpha(0);
        animate.setDuration(400);
        animate.setInterpolator(new AccelerateDecelerateInterpolator());
        animate.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                ripple.setVisibility(View.GONE);
            }
        });
        animate.start();
    }

    private void circularHideRipple() {
        // Cancelling a running show calls its end callback, which is empty, so the view stays
        // visible until this shrink ends.
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        // Shrinks the circle from revealRadius to 0 around (revealX, revealY). The end callback
        // sets the view GONE, because a finished zero-radius reveal alone still leaves it VISIBLE.
        revealAnimator = ViewAnimationUtils.createCircularReveal(ripple, revealX,
                revealY, revealRadius, 0);
        revealAnimator.setInterpolator(new FastOutSlowInInterpolator());
        revealAnimator.setDuration(400);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ripple.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        revealAnimator.start();
    }

    public void show() {
        if (!ViewCompat.isAttachedToWindow(ripple)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circularShowRipple();
        } else {
            fadeInRipple();
        }
    }

    /**
     * A hidden view starts from alpha 0, and a fully shown one is reset to 0 to replay the fade. A
     * view caught mid-fade continues from its current alpha.
     */
    private void fadeInRipple() {
        if (ripple.getVisibility() != View.VISIBLE) {
            ripple.setVisibility(View.VISIBLE);
            ripple.setAlpha(0);
        } else if (ripple.getAlpha() == 1) {
            ripple.setAlpha(0);
        }

        ViewPropertyAnimatorCompat animate = ViewCompat.animate(
                ripple);
        animate.alpha(1);
        animate.setDuration(animationDuration);
        // Clears the GONE listener that fadeOutRipple may have left, so an interrupted fade-out
        // does not hide the view once this fade-in replaces it.
        animate.setListener(null);
        animate.setInterpolator(new AccelerateDecelerateInterpolator());
        animate.start();
    }

    private void circularShowRipple() {
        // Cancelling a running hide also fires its end callback, which sets the view GONE. This
        // reveal's start callback then makes it VISIBLE again straight away.
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        // Grows the circle from radius 0 to revealRadius over animationDuration.
        revealAnimator = ViewAnimationUtils.createCircularReveal(ripple, revealX,
                revealY, 0, revealRadius);
        revealAnimator.setInterpolator(new FastOutSlowInInterpolator());
        revealAnimator.setDuration(animationDuration);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only when the reveal starts, so it is not shown
                // uncovered before the circle begins.
                ripple.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        revealAnimator.start();
    }
}
