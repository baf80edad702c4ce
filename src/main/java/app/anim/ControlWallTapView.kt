/*
 * Runs an endless looping demo that shows a tap icon pressing down and then reveals a control wall
 * beneath it. The outer view stacks the wall and the icon, and its start and stop calls drive a
 * private Handler. Each animation step is one message; when an animator finishes, its listener
 * posts the next message, so the chain runs SHOW, SCALE_DOWN, TAP_DOWN, WALL_REVEAL, HIDE and back
 * to SHOW. The handler reaches the view only through a weak reference and does nothing while the
 * view is detached.
 */
package app.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.alarm.AnimatorEndAdapter
import com.bo.fotoo.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.bo.fotoo.ui.home.ControlWallView
import util.Dimens
import logging.Logger
import java.lang.ref.WeakReference
import kotlin.math.hypot
import kotlin.math.max

/**
 * The wall is added before the icon, so the icon draws on top of it.
 */
class ControlWallTapView(context: Context) : FrameLayout(context), AnimatedPage {

    private val tapView: ImageView
    private val controlWall: ControlWallView

    private val animationHandler: AnimationHandler = AnimationHandler(this)
    /**
     * Set by the attach and detach callbacks; handleMessage drops every message while this is
     * false.
     */
    private var attached = false

    init {
        controlWall = ControlWallView(context)
        // The wall is shown as a non-interactive preview, with its scroll bar hidden and the
        // premium state set.
        controlWall.hideScrollBar()
        controlWall.setPremium(true)
        addView(controlWall)

        tapView = ImageView(context).apply {
            setImageResource(R.drawable.wall_tap_icon)
            // The icon starts fully transparent so the first SHOW step can fade it in from 0.
            alpha = 0f
        }
        val tvParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        tvParams.gravity = Gravity.CENTER
        // With centre gravity, this left margin moves the icon right of the exact centre by
        // Dimens.margin.
        tvParams.leftMargin = Dimens.margin
        addView(tapView, tvParams)
    }

    override fun start() {
        // Starts the cycle at SHOW; every later step is posted by the previous animator's end
        // listener.
        animationHandler.postShow()
    }

    override fun stop() {
        // Clears every queued step and cancels the running animator, so the loop stops where it
        // is.
        animationHandler.cancelAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        // Stopping on detach keeps queued delayed steps from firing after the view leaves the
        // window.
        stop()
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so every
     * step and animator runs on that thread.
     */
    private class AnimationHandler(view: ControlWallTapView) : Handler() {

        /**
         * A weak reference keeps queued messages from holding the view alive; handleMessage
         * returns if the view has been collected.
         */
        val viewRef: WeakReference<ControlWallTapView> = WeakReference(view)
        /**
         * The one animator currently driving a step, kept so cancelAnimation can stop it.
         */
        private var currentAnimator: Animator? = null

        fun postShow() {
            sendEmptyMessage(MSG_SHOW)
        }

        fun cancelAnimation() {
            // Passing null removes every pending message and callback on this handler, including
            // delayed steps.
            removeCallbacksAndMessages(null)
            currentAnimator?.cancel()
        }

        override fun handleMessage(msg: Message) {
            Logger.d(TAG, "msg: %s", msg.what)
            viewRef.get()?.apply {
                if (!attached) return
            } ?: return

            val view: View = viewRef.get()?.tapView ?: return
            val controlWall: ControlWallView = viewRef.get()?.controlWall ?: return

            // Clearing before each step guarantees a single chain: a stale delayed message cannot
            // start a second animation running in parallel.
            cancelAnimation()

            when (msg.what) {
                // show tap
                MSG_SHOW -> {
                    // Resets the wall to hidden at 0.8 scale each cycle, so the later reveal
                    // always starts from the same state.
                    controlWall.alpha = 0f
                    // The pivot is the top centre; for a width of 1080, pivotX is 540 and pivotY
                    // is 0, so the 0.8 scale shrinks toward the top edge.
                    controlWall.pivotX = (controlWall.width shr 1).toFloat()
                    controlWall.pivotY = 0f
                    controlWall.scaleX = 0.8f
                    controlWall.scaleY = 0.8f
                    view.alpha = 0f
                    view.pivotX = (view.width shr 1).toFloat()
                    view.pivotY = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                    val animFg = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
                    animFg.duration = 300
                    animFg.setInterpolator(AccelerateDecelerateInterpolator())
                    animFg.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            // Holds the visible icon for 300 ms before the press starts.
                            sendEmptyMessageDelayed(MSG_SCALE_DOWN, 300)
                        }
                    })
                    currentAnimator = animFg
                    animFg.start()
                }
                // scale down tap view
                MSG_SCALE_DOWN -> {
                    // Shrinking the icon to 0.8 over 200 ms imitates a finger pressing down.
                    val animSx = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.8f)
                    val animSy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.8f)
                    val animSet = AnimatorSet()
                    animSet.playTogether(animSx, animSy)
                    animSet.duration = 200
                    animSet.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            sendEmptyMessage(MSG_TAP_DOWN)
                        }
                    })
                    currentAnimator = animSet
                    animSet.start()
                }
                // fade out and scale up tap view
                MSG_TAP_DOWN -> {
                    // The release grows the icon back to full size while fading it out, all within
                    // 300 ms.
                    val animSx = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f, 1f)
                    val animSy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f, 1f)
                    val animFg = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
                    val animSet = AnimatorSet()
                    animSet.playTogether(animFg, animSx, animSy)
                    animSet.duration = 300
                    animSet.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            sendEmptyMessage(MSG_WALL_REVEAL)
                        }
                    })
                    currentAnimator = animSet
                    animSet.start()
                }
                // reveal the wall, circular on Lollipop and later
                MSG_WALL_REVEAL -> {
                    val animR: Animator
                    // Circular reveal needs Lollipop; older devices fall back to a plain 1000 ms
                    // alpha fade of the wall.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animR = createRevealAnimator(this@AnimationHandler.viewRef.get()!!)
                    } else {
                        animR = createFadeAnimator(this@AnimationHandler.viewRef.get()!!)
                    }

                    animR.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            // Keeps the revealed wall on screen for 500 ms before hiding it.
                            sendEmptyMessageDelayed(MSG_HIDE, 500)
                        }
                    })
                    currentAnimator = animR
                    animR.start()
                }
                MSG_HIDE -> {
                    val animFg = ObjectAnimator.ofFloat(controlWall, View.ALPHA, 1f, 0f)
                    animFg.duration = 500
                    animFg.setInterpolator(AccelerateDecelerateInterpolator())
                    animFg.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            // Restarting at SHOW makes the demo loop until stop is called or the
                            // view detaches.
                            sendEmptyMessage(MSG_SHOW)
                        }
                    })
                    currentAnimator = animFg
                    animFg.start()
                }
            }
        }

        private fun createFadeAnimator(owner: ControlWallTapView): Animator {
            // Animates alpha from 0, which matches the value SHOW set, so no extra listener is
            // needed here.
            val animator = ObjectAnimator.ofFloat(owner.controlWall, View.ALPHA, 0f, 1f)
            animator.duration = 1000
            animator.setInterpolator(AccelerateDecelerateInterpolator())
            return animator
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun createRevealAnimator(owner: ControlWallTapView): Animator {
            val view = owner.controlWall
            // Centre and radius reach the farthest corner; for a view at left 0 sized 1080 by
            // 1920, cx is 540, cy is 960 and radius is hypot(540, 960), about 1101.
            val cx = (view.left + view.right) / 2
            val cy = (view.top + view.bottom) / 2
            val radius = hypot(
                    max(cx, view.width - cx).toDouble(),
                    max(cy, view.height - cy).toDouble()
            ).toFloat()
            val animR = ViewAnimationUtils.createCircularReveal(
                    view, cx, cy, 0f, radius
            )
            animR.setInterpolator(FastOutSlowInInterpolator())
            animR.setDuration(1000)
            animR.addListener(WallFadeInListener(view))
            return animR
        }

        /**
         * Only the start callback does anything; the other three callbacks are left empty.
         */
        private class WallFadeInListener(private val view: ControlWallView) : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                // SHOW left the wall at alpha 0, so it is made opaque when the reveal starts; the
                // growing circular clip then provides the visible transition.
                view.alpha = 1f
            }

        }


        companion object {
            /**
             * The values only need to be distinct message codes; the cycle order comes from which
             * message each end listener posts.
             */
            const val MSG_SHOW = 1
            const val MSG_HIDE = 5
            const val MSG_SCALE_DOWN = 2
            const val MSG_TAP_DOWN = 3
            const val MSG_WALL_REVEAL = 4
            const val TAG = "AnimHandler"
        }
    }
}
