/*
 * Shows a repeating swipe-left hint over a SlideShowControllerView. The image fades in at the
 * right, then slides left while fading out, and after each finished pass the controller's
 * triggerSecondary is called. AnimHandler drives the loop: start posts MSG_SHOW_NEXT, each message
 * builds and starts one animator set, and the set's end callback posts the next message one second
 * later. stop, detaching, or a newer message cancels the queued messages and the running set. The
 * attached flag turns any later message or callback into a no-op.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bo.fotoo.ui.widgets.control.SlideShowControllerView;

import com.bo.fotoo.R;

import java.lang.ref.WeakReference;

import util.Dimens;

import logging.Logger;

public class SlideShowLeftView extends FrameLayout implements AnimatedPage {

    private final ImageView image;

    private final SlideShowControllerView controller;

    /**
     * Made with Handler's no-argument constructor in the view constructor, so it posts to the
     * constructing thread's looper; it holds the loop's queued messages and current animator.
     */
    private final AnimHandler animHandler;

    /**
     * Read by handleMessage and by the end callback, so nothing restarts once the view leaves the
     * window.
     */
    private boolean attached;

    public SlideShowLeftView(Context context) {
        super(context);
        controller = new SlideShowControllerView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.bottomMargin = 4 * Dimens.marginUnit;
        addView(controller, params);

        image = new ImageView(context);
        image.setAlpha(0.0F);
        image.setImageResource(R.drawable.guide_swipe_left);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        addView(image, imageParams);

        animHandler = new AnimHandler(this);

    }

    @Override
    public void stop() {
        animHandler.cancelAnimation();
    }

    @Override
    public void start() {
        // Sent without delay, so the first pass begins on the next turn of the message loop.
        animHandler.sendEmptyMessage(AnimHandler.MSG_SHOW_NEXT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stopping here removes the delayed next message, so the loop does not keep posting after
        // the view leaves the window.
        stop();
    }

    private static class AnimHandler extends Handler {

        static int MSG_SHOW_NEXT = 1;

        /**
         * The weak reference lets the view be collected while messages are queued; once it is
         * cleared, handleMessage does nothing.
         */
        private final WeakReference<SlideShowLeftView> viewRef;

        private Animator currentAnimator;

        AnimHandler(SlideShowLeftView view) {
            this.viewRef = new WeakReference<>(view);
        }

        void cancelAnimation() {
            // A null token removes every pending callback and message of this handler, including a
            // delayed MSG_SHOW_NEXT.
            this.removeCallbacksAndMessages(null);
            if (currentAnimator != null) {
                // Cancelling an AnimatorSet calls onAnimationCancel before onAnimationEnd, so the
                // listener's cancelled flag is already set when the end callback checks it.
                currentAnimator.cancel();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log("AnimHandler", "msg: %s", msg.what);
            SlideShowLeftView view = viewRef.get();
            if (view != null && view.attached) {
                View image = view.image;
                if (msg.what == MSG_SHOW_NEXT) {
                    // Clears the previous pass first, so a start during a running loop restarts it
                    // rather than running two sets on one image.
                    cancelAnimation();
                    image.setAlpha(0);
                    image.setTranslationX(6 * Dimens.slideUnit);
                    ObjectAnimator enter = ObjectAnimator.ofFloat(image, View.ALPHA, 0, 1);
                    enter.setDuration(300);
                    ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(image, View.ALPHA, 1, 0);
                    // getTranslationX is read after the reset above, so the slide always runs from
                    // +6 to -6 slide units, a travel of 12 units.
                    ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(image, View.TRANSLATION_X, image.getTranslationX(), -6 * Dimens.slideUnit);

                    AnimatorSet setOut = new AnimatorSet();
                    setOut.playTogether(fadeOutAnimator, slideOutAnimator);
                    // The set's duration is applied to both children, so fade and slide each take
                    // 500 ms. One cycle is 300 + 500 ms of animation plus the 1000 ms gap, 1800 ms
                    // in all.
                    setOut.setDuration(500);
                    setOut.setInterpolator(new AccelerateInterpolator());

                    AnimatorSet playAnimatorSet = new AnimatorSet();
                    playAnimatorSet.playSequentially(enter, setOut);

                    playAnimatorSet.addListener(new AnimatorListenerAdapter() {

                        // Each pass gets a new listener, so a cancel only suppresses the repeat of
                        // the pass it interrupted.
                        private boolean cancelled = false;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            this.cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (view.attached) {
                                // Drops any queued message before posting, so at most one next
                                // pass is pending.
                                removeMessages(MSG_SHOW_NEXT);
                                // Repeat only when the run was not cancelled
                                if (!cancelled) {
                                    view.controller.triggerSecondary();
                                    sendEmptyMessageDelayed(MSG_SHOW_NEXT, 1000);
                                }
                            }
                        }
                    });
                    playAnimatorSet.start();
                    currentAnimator = playAnimatorSet;
                }

            }
        }
    }

}
