/*
 * Animates a view inside a container in one of two modes set by setMode. In mode 1 the view fades
 * out and back in every cycle, and in mode 2 it drifts to a new random offset every 12 s. Any
 * other mode puts the view back at full alpha with no offset. All animators live in one list,
 * which is cancelled before a new set starts, so only one mode runs at a time. scheduleUpdate
 * reruns the choice 500 ms later, for example while the view has no size yet.
 */
package app.flowlayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import app.alarm.AnimatorEndAdapter
import com.bo.fotoo.R
import logging.Logger
import util.Dimens
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

/**
 * When axis is 0, drift moves the view on both axes; any other value moves it only vertically.
 */
class BreathAnimator(private val container: View, private val view: View, private val axis: Int) {

  companion object {
    private val TAG = BreathAnimator::class.java.simpleName
    private val TRANS_X_MIN = -3 * Dimens.baseUnit
    private val TRANS_X_MAX = 3 * Dimens.baseUnit
    private val TRANS_Y_MIN = -2 * Dimens.baseUnit
    private val TRANS_Y_MAX = 2 * Dimens.baseUnit
  }

  private var mode: Int = 0
  /**
   * Holds the mode whose animators are running; cancelAnimations sets it back to 0 so breath can
   * start again after a cancel.
   */
  private var lastMode = mode
  private var animators: ArrayList<Animator>? = null

  private fun cancelAnimations() {
    animators?.forEach { it.cancel() }
    animators?.clear()
    lastMode = 0
  }

  private fun ensureAnimators() {
    if (animators == null) {
      animators = ArrayList()
    }
  }

  private fun updateAnimation() {
    // An invisible view is reset and nothing is rescheduled, so a later setMode or scheduleUpdate
    // is needed to start again.
    if (view.visibility != View.VISIBLE) {
      Logger.debug(TAG, "view is not visible, skip animation update")
      reset()
      return
    }

    when (mode) {
      // breath: fade out and in again
      1 -> {
        // scheduleUpdate can rerun this while breath already plays, and this check keeps the
        // running cycle from restarting.
        if (mode == lastMode) {
          Logger.debug(TAG, "breath animation already playing")
        } else {
          val fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1F, 0F)
          val fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0F, 1F)
          // The two animators start each other when they finish, so the cycle repeats.
          fadeOut.addListener(object : AnimatorEndAdapter() {
            override fun onFinished(animation: Animator) {
              fadeIn.start()
            }
          })
          fadeIn.addListener(object : AnimatorEndAdapter() {
            override fun onFinished(animation: Animator) {
              fadeOut.start()
            }
          })

          // The delay sits on fadeOut, so every cycle waits 15 s, fades out for 1 s, then fades
          // in for 1 s.
          fadeOut.startDelay = 15000
          fadeOut.duration = 1000
          fadeIn.duration = 1000

          cancelAnimations()

          ensureAnimators()
          animators!!.add(fadeOut)
          animators!!.add(fadeIn)
          fadeOut.start()

          lastMode = mode
        }
      }

      // noise: drift the view randomly within the container
      2 -> {
        // A zero size means the view has not been laid out yet, so the update is retried 500 ms
        // later.
        if (view.width == 0 || view.height == 0) {
          scheduleUpdate()
        } else {
          cancelAnimations()

          ensureAnimators()
          // The atomics act as shared holders between the update listener and the repeat listener;
          // the first leg starts from the current translation.
          val startX = AtomicInteger()
          val startY = AtomicInteger()
          val endX = AtomicInteger(view.translationX.toInt())
          val endY = AtomicInteger(view.translationY.toInt())
          val animator = ValueAnimator.ofFloat(0F, 1F).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = 12 * 1000L
            addUpdateListener {
              val fraction = it.animatedFraction
              // Example: startX 4, endX -8 and fraction 0.25 give 4 + (-12 × 0.25) = 1.
              val x = (startX.get() + (endX.get() - startX.get()) * fraction).toInt()
              val y = (startY.get() + (endY.get() - startY.get()) * fraction).toInt()
              if (axis == 0) {
                view.translationX = x.toFloat()
              }
              view.translationY = y.toFloat()
            }
            addListener(object : AnimatorListenerAdapter() {
              private val random = Random()

              private fun updateTranslation() {
                val left = view.left
                val top = view.top
                val right = view.right
                val bottom = view.bottom

                // Each leg starts where the last one ended, so the motion stays continuous across
                // repeats.
                startX.set(endX.get())
                startY.set(endY.get())

                var buffers = view.resources.getDimensionPixelSize(R.dimen.floating_view_margin)

                // Picks a value from TRANS_X_MIN up to TRANS_X_MAX; if baseUnit were 10, nextFloat
                // 0.25 gives -30 + 0.25 × 60 = -15.
                var translationX = (TRANS_X_MIN + random.nextFloat() *
                    (Math.abs(TRANS_X_MIN) + Math.abs(TRANS_X_MAX))).toInt()
                if (translationX < 0) {
                  // Keeps left + translationX at least buffers; with left 20 and buffers 16, -15
                  // is clamped to -4.
                  translationX = Math.max(translationX, buffers - left)
                } else {
                  // Keeps right + translationX at most buffers short of the container width.
                  translationX = Math.min(
                      translationX, container.width - right - buffers)
                }
                endX.set(translationX)

                var translationY = (TRANS_Y_MIN + random.nextFloat() *
                    (Math.abs(TRANS_Y_MIN) + Math.abs(TRANS_Y_MAX))).toInt()
                if (translationY < 0) {
                  translationY = Math.max(translationY, buffers - top)
                } else {
                  translationY = Math.min(
                      translationY, container.height - bottom - buffers)
                }
                endY.set(translationY)
              }

              override fun onAnimationRepeat(animation: Animator) {
                super.onAnimationRepeat(animation)
                updateTranslation()
              }

              override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                updateTranslation()
              }
            })
          }
          animator.start()

          // Unlike breath, noise has no lastMode check, so a rerun picks a fresh drift.
          lastMode = mode
          animators!!.add(animator)
        }
      }
      else -> {
        // Mode 0 and any unknown mode end here.
        reset()
      }
    }
  }

  fun reset() {
    cancelAnimations()
    view.alpha = 1F
    view.translationX = 0F
    view.translationY = 0F
  }

  private val updateRunnable = Runnable {
    updateAnimation()
  }

  fun scheduleUpdate() {
    // Removing first collapses repeated calls into one update, 500 ms after the last call.
    view.removeCallbacks(updateRunnable)
    view.postDelayed(updateRunnable, 500)
  }

  fun setMode(newMode: Int) {
    // Setting the same mode again does nothing.
    if (newMode != mode) {
      mode = newMode
      updateAnimation()
    }
  }
}
