/*
 * A vertical, focusable lock button built from ImageCardBinding, showing a locked or unlocked icon
 * with an optional label. Clicks on the inner frame are forwarded to this view's performClick, so
 * click listeners belong on LockView itself. setLockState switches the icon either at once or
 * through a ValueAnimator whose interpolator shrinks the icon to near zero, swaps the drawable
 * near that low point and grows it back. onAnimationEnd then sets the final drawable regardless of
 * when the swap happened.
 */
package com.bo.fotoo.ui.widgets.lock

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.ImageCardBinding
import kotlin.math.cos
import kotlin.math.sqrt
import com.bo.fotoo.R

class LockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Declared before init so the binding exists when init sizes and wires its views.
     */
    private val binding: ImageCardBinding = ImageCardBinding.inflate(LayoutInflater.from(context), this)

    private var animator: ValueAnimator? = null

    var lockAnimationDuration: Long = 380

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        isFocusable = true

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.LockView, defStyleAttr, 0)
            // -2 equals LayoutParams.WRAP_CONTENT, so an unset lockBtnSize leaves the icon at its
            // wrapped size.
            val size = a.getDimensionPixelSize(R.styleable.LockView_lockBtnSize, -2)
            setLockBtnSize(size)
            a.recycle()
        }
        binding.frame.setOnClickListener(::onLockClicked)
    }

    private fun onLockClicked(view: View?) {
        performClick()
    }

    fun setLockBtnPadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.frame.setPadding(left, top, right, bottom)
    }

    fun setLockState(locked: Boolean, animated: Boolean) {
        if (animated) {
            // A call while an animation runs reverses that animator in place instead of building a
            // new one; its listeners keep the locked value captured by the call that created it.
            animator?.let {
                if (it.isRunning) {
                    it.reverse()
                    return
                }
            }

            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = lockAnimationDuration
                interpolator = LockInterpolator()
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    private var previousValue = 0f
                    private var imageSwapped = false

                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val animValue = animation.animatedValue as Float

                        // previousValue starts at 0, so the first update seeds it from the current
                        // value and cannot count as rising.
                        if (previousValue == 0f) {
                            previousValue = animValue
                        }

                        // Swaps the drawable once, the first time the scale is rising while still
                        // below 0.5, which is just after the interpolator's low point whichever
                        // way the animator plays.
                        if (!imageSwapped && animValue < 0.5f && animValue > previousValue) {
                            imageSwapped = true
                            binding.tintImage.setImageResource(
                                if (locked) {
                                    R.drawable.ic_locked
                                } else {
                                    R.drawable.ic_unlocked
                                }
                            )
                        }

                        previousValue = animValue
                        binding.tintImage.scaleX = animValue
                        binding.tintImage.scaleY = animValue
                    }
                })
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        binding.tintImage.setImageResource(
                            if (locked) {
                                R.drawable.ic_locked
                            } else {
                                R.drawable.ic_unlocked
                            }
                        )
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }

            // Locking plays fraction 0 to 1; unlocking plays the same curve backwards from 1 to 0.
            if (locked) {
                animator?.start()
            } else {
                animator?.reverse()
            }
        } else {
            binding.tintImage.setImageResource(if (locked) R.drawable.ic_locked else R.drawable.ic_unlocked)
        }
    }

    fun setLockBtnBackgroundRes(res: Int) {
        binding.frame.setBackgroundResource(res)
    }

    fun setLockBtnSize(size: Int) {
        // Width and height get the same value, keeping the icon square; this sizes tintImage, not
        // the clickable frame.
        val lp = binding.tintImage.layoutParams
        lp.width = size
        lp.height = size
        binding.tintImage.layoutParams = lp
    }

    fun setMsg(stringRes: Int) {
        binding.labelText.setText(stringRes)
    }

    fun setMsgVisibility(visibility: Int) {
        binding.labelText.visibility = visibility
    }

    private class LockInterpolator : TimeInterpolator {
        /**
         * Maps time to scale: t=0 gives about 1.0, the cos branch peaks near 1.05 around t=0.08
         * and falls to about -0.01 at t=0.5, then the sqrt branch climbs from about 0.05 just past
         * 0.5 to about 1.0 at t=1.
         */
        override fun getInterpolation(t: Float): Float {
            return if (t <= 0.5f) {
                (1.05 * cos(t * 3.8 - 6.6)).toFloat()
            } else {
                (sqrt(0.6 * (t * 3.33 - 1.66))).toFloat()
            }
        }
    }
}
