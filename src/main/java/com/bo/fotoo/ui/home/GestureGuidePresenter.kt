package com.bo.fotoo.ui.home

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.core.view.ViewCompat
import app.ui.binding.HomeScreenBinding
import app.anim.OnboardingView
import app.activity.BaseFollower
import com.bo.fotoo.R

/**
 * Shows the gesture guide over the home screen.
 */
class GestureGuidePresenter(
    activity: Activity,
    private val binding: HomeScreenBinding,
) : BaseFollower(activity) {
    fun interface GestureGuideListener {
        fun onGuideHidden()
    }

    private var listener: GestureGuideListener? = null
    private var guideView: OnboardingView? = null

    override val logTag = "GestureGuidePresenter"


    /**
     * Hides the gesture guide with fade-out animation.
     */
    fun hideGuide() {
        val view = guideView ?: return
        // Cleared first so a second hide during the fade returns early and back presses are no
        // longer consumed.
        guideView = null
        ViewCompat
            .animate(view)
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { dismissGuideView(view) }
            .start()
        // Fades alongside the guide. Its visibility is set to GONE only in the guide's end action.
        ViewCompat
            .animate(binding.overlay)
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    private fun dismissGuideView(view: OnboardingView) {
        binding.frame.removeView(view)
        binding.overlay.visibility = View.GONE
        // Notified only after the view is removed and the overlay is gone.
        listener?.onGuideHidden()
    }

    private fun onGuideComplete() {
        hideGuide()
    }

    fun setListener(listener: GestureGuideListener?) {
        this.listener = listener
    }

    /**
     * Shows the gesture guide overlay with optional fade-in animation.
     *
     * @param animate Whether to animate the appearance
     */
    fun showGuide(animate: Boolean) {
        val held = guideView
        if (held?.parent != null) {
            binding.frame.removeView(held)
            binding.frame.addView(held)
        }

        // A new guide view is created and added only when none is held.
        val view = guideView ?: OnboardingView(context).also {
            it.setOnGuideCompleteListener { onGuideComplete() }
            guideView = it
            binding.frame.addView(it)
        }

        // Prepare overlay background
        binding.overlay.setBackgroundResource(R.color.guideBackground)
        // Alpha starts at 0 so the animated path fades in from transparent.
        binding.overlay.alpha = 0f
        binding.overlay.visibility = View.VISIBLE

        // Show gesture guide
        if (animate) {
            view.alpha = 0f
            ViewCompat
                .animate(view)
                .alpha(1f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(800)
                .start()

            // The overlay fades in over 300 ms while the guide takes 800 ms.
            ViewCompat
                .animate(binding.overlay)
                .alpha(1f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start()
        } else {
            // Cancels a running fade so it cannot override the alpha set here.
            ViewCompat.animate(view).cancel()
            view.alpha = 1f
            binding.overlay.alpha = 1f
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Refresh guide view to adapt to configuration changes
        if (guideView?.parent != null) {
            showGuide(false) // Re-show without animation
        }
    }

    override fun handlesBackPress(): Boolean {
        val view = guideView ?: return false
        // Back first steps to the previous page, and hides the guide on the first and the last
        // page. It is consumed while a guide is held.
        if (view.goToPreviousPage()) {
            return true
        }
        hideGuide()
        return true
    }
}
