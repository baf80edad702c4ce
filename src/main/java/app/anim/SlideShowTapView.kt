/*
 * Runs an endless demo in which a tap icon presses and holds a slideshow controller through
 * synthetic touch events. The outer view lays out the controller and the icon, and start and stop
 * drive a private Handler. Each cycle scales the icon down and sends ACTION_DOWN to the
 * controller's centre. After a 2 s hold it scales the icon up and sends ACTION_UP. One second
 * later it sends ACTION_CANCEL, resets the icon and starts over. Messages are ignored while the
 * view is detached, and the handler holds the view weakly.
 */
package app.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.alarm.AnimatorEndAdapter
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView
import util.Dimens
import logging.Logger
import java.lang.ref.WeakReference
import kotlin.math.max

class SlideShowTapView(context: Context) : FrameLayout(context), AnimatedPage {

    private val tapView: ImageView
    private val slideShowController: SlideShowControllerView

    private val animationHandler: AnimationHandler = AnimationHandler(this)
    private var attached = false

    init {
        slideShowController = SlideShowControllerView(context)
        // The controller is shown permanently at 0.8 scale around its default centre pivot.
        slideShowController.scaleX = 0.8f
        slideShowController.scaleY = 0.8f
        // Each side is 40 units, or the Dimens minimum when that is larger.
        val scParams = FrameLayout.LayoutParams(
                max(40 * Dimens.unit, Dimens.minWidth),
                max(40 * Dimens.unit, Dimens.minHeight)
        )
        scParams.gravity = Gravity.CENTER
        addView(slideShowController, scParams)

        tapView = ImageView(context).apply {
            setImageResource(R.drawable.tap_icon)
        }
        val tvParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        tvParams.gravity = Gravity.CENTER
        // With centre gravity, these margins move the icon down and to the right of the
        // controller's centre.
        tvParams.topMargin = Dimens.toolBarHeight + Dimens.margin * 2
        tvParams.leftMargin = Dimens.leftMargin
        addView(tapView, tvParams)
    }

    override fun start() {
        // The first cycle begins at SCALE_DOWN, so it skips the cancel-and-reset step.
        animationHandler.postScaleDown()
    }

    override fun stop() {
        animationHandler.cancelAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        // Stopping on detach drops queued steps, so no synthetic touches reach a detached
        // controller.
        stop()
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper; the steps, animators and
     * dispatched touches all run there.
     */
    private class AnimationHandler(view: SlideShowTapView) : Handler() {

        val viewRef: WeakReference<SlideShowTapView> = WeakReference(view)
        private var currentAnimator: Animator? = null

        fun postScaleDown() {
            sendEmptyMessage(MSG_SCALE_DOWN)
        }

        fun cancelAnimation() {
            removeCallbacksAndMessages(null)
            currentAnimator?.cancel()
        }

        override fun handleMessage(msg: Message) {
            Logger.d(TAG, "msg: %s", msg.what)
            viewRef.get()?.apply {
                if (!attached) return
            } ?: return

            // Removes every pending message and cancels the running animator before each step, so
            // only one chain of steps is active.
            cancelAnimation()

            val view: View = viewRef.get()?.tapView ?: return
            val slideShowController: SlideShowControllerView
                    = viewRef.get()?.slideShowController ?: return
            when (msg.what) {
                // cancel the pending touch and reset the tap view
                MSG_WATERMARK_TAP -> {
                    // Touches target the controller's centre in its own coordinates; a width of
                    // 400 gives x = 200.
                    val x = slideShowController.width shr 1
                    val y = slideShowController.height shr 1
                    val downTime = SystemClock.uptimeMillis()
                    val eventHide = MotionEvent.obtain(downTime,
                            downTime, MotionEvent.ACTION_CANCEL, x.toFloat(), y.toFloat(), 0)
                    // The cancel event makes the controller drop any gesture state left from the
                    // previous press.
                    slideShowController.dispatchTouchEvent(eventHide)
                    // Restores full scale with a top-centre pivot, so the next SCALE_DOWN animates
                    // from a matching 1f.
                    view.pivotX = (view.width shr 1).toFloat()
                    view.pivotY = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                    // Waits 500 ms between cycles.
                    sendEmptyMessageDelayed(MSG_SCALE_DOWN, 500)
                }

                // scale down tap view
                MSG_SCALE_DOWN -> {
                    val animSx = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.8f)
                    val animSy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.8f)
                    val animSet = AnimatorSet()
                    animSet.playTogether(animSx, animSy)
                    animSet.duration = 200
                    currentAnimator = animSet
                    // Sends the press only after the shrink finishes, so the touch lines up with
                    // the icon looking pressed.
                    animSet.addListener(TapDownListener(slideShowController, this))
                    animSet.start()
                }

                // scale up tap view
                MSG_SCALE_UP -> {
                    val animSx = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f, 1f)
                    val animSy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f, 1f)
                    val animSet = AnimatorSet()
                    animSet.playTogether(animSx, animSy)
                    animSet.duration = 300
                    animSet.addListener(object : AnimatorEndAdapter() {
                        override fun onFinished(animation: Animator) {
                            // Removes any already queued watermark step, so only the one posted
                            // below stays pending.
                            removeMessages(MSG_WATERMARK_TAP)
                            // touch up
                            val x = slideShowController.width shr 1
                            val y = slideShowController.height shr 1
                            val downTime = SystemClock.uptimeMillis()
                            val eventDown = MotionEvent.obtain(downTime,
                                    downTime, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0)
                            slideShowController.dispatchTouchEvent(eventDown)
                            // Waits 1000 ms after the release before sending the cancel and
                            // starting the next cycle.
                            sendEmptyMessageDelayed(MSG_WATERMARK_TAP, 1000)
                        }
                    })
                    currentAnimator = animSet
                    animSet.start()
                }
            }
        }

        /**
         * Holds strong references to the controller and the handler for as long as the animator
         * keeps this listener.
         */
        private class TapDownListener(private val view: SlideShowControllerView,
                                      private val handler: AnimationHandler)
            : AnimatorEndAdapter() {
            override fun onFinished(animation: Animator) {
                // do touch down
                val downTime = SystemClock.uptimeMillis()
                val x = view.width shr 1
                val y = view.height shr 1
                val eventDown = MotionEvent.obtain(downTime,
                        downTime, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0)
                // Dispatches ACTION_DOWN directly to the controller, then posts SCALE_UP two
                // seconds later to simulate a long press.
                view.dispatchTouchEvent(eventDown)
                // scale up
                handler.sendEmptyMessageDelayed(MSG_SCALE_UP, 2000)
            }
        }

        companion object {
            /**
             * These are distinct message codes; the order of the cycle comes from the listeners
             * and handleMessage, not from these values.
             */
            const val MSG_SCALE_DOWN = 2
            const val MSG_SCALE_UP = 3
            const val MSG_WATERMARK_TAP = 1
            const val TAG = "AnimHandler"
        }
    }

}
