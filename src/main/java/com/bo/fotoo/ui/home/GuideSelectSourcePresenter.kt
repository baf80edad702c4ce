/*
 * Runs a first-run guide overlay that offers six source rows, each opening a setup dialog, and
 * removes itself once a source exists. show() inflates the form once, attaches it to the home
 * frame and slides the title and rows in. A click opens a dialog, and its dismissal restarts the
 * header's GravView and calls hideGuide() if PhotoEngine reports sources. Hiding runs a
 * ValueAnimator whose updater slides the rows out one by one; the root then fades, is removed and
 * reset, and the OnHideListener is told. The isAnimating flag is shared by show, hide and clicks,
 * and only the end callbacks clear it.
 */
package com.bo.fotoo.ui.home

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator

import androidx.core.view.ViewCompat

import app.activity.BaseFollower
import app.photo2.PhotoEngine
import app.permission2.PermissionHelper
import app.ui.binding.HomeScreenBinding
import app.ui.binding.ScrollableFormBinding
import com.bo.fotoo.R

import com.bo.fotoo.ui.widgets.grav.GravView


import app.gallery.setup.GallerySetupDialog
import app.googlephotos.setup.GooglePhotosSetupDialog
import app.mibevan.StreamSetupDialog
import app.dropbox.setup.DropboxSetupDialog
import app.lan.LanSetupDialog
import app.onedrive.setup.OneMibeVanDialog

import util.Dimens

import logging.Logger

/**
 * Listens to row clicks and to dismissal of the dialogs it opens. It also overrides BaseFollower's
 * onRequestPermissionsResult to finish the gallery flow after a permission prompt.
 */
class GuideSelectSourcePresenter(
    context: Context,
    private val binding: HomeScreenBinding
) : BaseFollower(context), View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Holds the rows in animation order: second, first, third, fourth, sixth, fifth. Its last
     * element decides which view gets the show and hide end callbacks, so it must be filled before
     * any animation runs; it is emptied at teardown.
     */
    private val optionViews = arrayListOf<View>()
    override val logTag = "GuideSelectSourcePresenter"

    /**
     * Null until the first show() and null again after the fade-out ends, so the next show()
     * inflates a fresh form.
     */
    private var contentBinding: ScrollableFormBinding? = null
    /**
     * Set when a show or hide animation starts and cleared by its end callback; while set, clicks
     * are ignored and further show or hide calls are skipped.
     */
    private var isAnimating = false
    private var hideListener: OnHideListener? = null

    fun setHideListener(listener: OnHideListener?) {
        this.hideListener = listener
    }

    fun show() {
        // Inflation and listener wiring happen only when no binding is held; a reused binding
        // keeps its listeners and row list.
        var currentBinding = contentBinding

        if (currentBinding == null) {
            currentBinding = ScrollableFormBinding.inflate(LayoutInflater.from(context))

            Logger.log(logTag, "content view inflated")

            // Auto start is off so the header runs only through the explicit start, pause and stop
            // calls in this class.
            currentBinding.header.gravView.enableAutoStart = false
            currentBinding.rowSecond.setOnClickListener(this)
            currentBinding.rowFirst.setOnClickListener(this)
            currentBinding.rowThird.setOnClickListener(this)
            currentBinding.rowFourth.setOnClickListener(this)
            currentBinding.rowSixth.setOnClickListener(this)
            currentBinding.rowFifth.setOnClickListener(this)

            optionViews.clear()
            optionViews += currentBinding.rowSecond
            optionViews += currentBinding.rowFirst
            optionViews += currentBinding.rowThird
            optionViews += currentBinding.rowFourth
            optionViews += currentBinding.rowSixth
            optionViews += currentBinding.rowFifth

            contentBinding = currentBinding
        }

        // Attach only when detached, because adding a view that already has a parent throws
        // IllegalStateException.
        if (currentBinding.root.parent == null) {
            Logger.log(logTag, "content view added to view hierarchy")
            binding.frame.addView(currentBinding.root)
        }

        // Started before the isAnimating check, so calling show() again during an animation still
        // resumes the header.
        currentBinding.header.gravView.start()

        if (isAnimating) {
            Logger.log(logTag, "skip show: already animating")
            return
        }

        isAnimating = true

        // Delays step by 100 ms: the title starts at 100 and the six rows at 200 through 700. At
        // 500 ms each, the last row finishes at 1200 ms, and its end action clears isAnimating.
        val titleRowDelay = 1 * 100
        animateIn(currentBinding.title, titleRowDelay)

        var rowIndex = 2

        for (row in optionViews) {
            val delay = rowIndex * 100
            animateIn(row, delay)
            rowIndex++
        }

        Logger.log(logTag, "show animation started")
    }

    override fun onClick(v: View) {
        // Clicks do nothing while the guide is sliding in or out.
        if (isAnimating) {
            return
        }

        val currentBinding = contentBinding
        var gravView: GravView? = null

        if (currentBinding != null) {
            gravView = currentBinding.header.gravView
        }

        val id = v.id

        // The gallery row needs image permissions first. Without them only the request is made,
        // and onRequestPermissionsResult opens the dialog if access is granted.
        if (id == R.id.row_first) {
            if (!PermissionHelper.hasImagePermissions(context)) {
                // This request code must match the one checked in onRequestPermissionsResult.
                PermissionHelper.requestImagePermissions(
                    context as Activity,
                    24977,
                    R.string.image_rationale_message
                )
            } else {
                val selectSourceDialog = GallerySetupDialog(
                    context, true
                )

                // Every dialog opened here reports its dismissal to onDismiss, which restarts the
                // header and may hide the guide.
                selectSourceDialog.setOnDismissListener(this)
                selectSourceDialog.show()

                if (gravView != null) {
                    gravView.pause()
                }
            }
        } else if (id == R.id.row_second) {
            val dialog = DropboxSetupDialog(context, true)

            dialog.setOnDismissListener(this)
            dialog.show()

            if (gravView != null) {
                gravView.stop()
            }
        } else if (id == R.id.row_third) {
            val selectSourceDialog = StreamSetupDialog(
                context as Activity, true
            )

            selectSourceDialog.setOnDismissListener(this)
            selectSourceDialog.show()

            if (gravView != null) {
                gravView.pause()
            }
        } else if (id == R.id.row_fourth) {
            val selectSourceDialog = GooglePhotosSetupDialog(
                context as Activity, true
            )

            selectSourceDialog.setOnDismissListener(this)
            selectSourceDialog.show()

            if (gravView != null) {
                gravView.pause()
            }
        } else if (id == R.id.row_fifth) {
            val dialog = OneMibeVanDialog(context, true)

            dialog.setOnDismissListener(this)
            dialog.show()

            if (gravView != null) {
                gravView.pause()
            }
        } else if (id == R.id.row_sixth) {
            val dialog = LanSetupDialog(context, true)

            dialog.setOnDismissListener(this)
            dialog.show()

            if (gravView != null) {
                gravView.pause()
            }
        }

    }

    /**
     * Called for each dialog opened here, whether or not setup succeeded. The guide hides only
     * when PhotoEngine reports at least one source; otherwise it stays up for another choice.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        val binding = contentBinding

        if (binding != null) {
            val header = binding.header

            if (header != null) {
                val gravView = header.gravView

                if (gravView != null) {
                    gravView.start()
                }
            }
        }

        if (PhotoEngine.getInstance().hasSources()) {
            hideGuide()
        }
    }

    /**
     * Only the gallery request code is handled, and PermissionHelper decides from the results
     * whether access was granted. On success the gallery dialog opens with the same dismiss
     * handling as a direct click.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 24977) {
            val granted = PermissionHelper.onPermissionsResult(
                    context as Activity, permissions, grantResults
            )

            if (granted) {
                val dialog = GallerySetupDialog(context, true)

                dialog.setOnDismissListener(this)
                dialog.show()
            }
        }
    }

    /**
     * Slides the view left by its right coordinate so it ends past the left edge while it fades
     * out; a view with right = 400 moves to translationX -400.
     */
    private fun animateOut(view: View, delay: Int, duration: Int) {
        val animation = ViewCompat.animate(view)
                .setStartDelay(delay.toLong())
                .translationX(-view.right.toFloat())
                .alpha(0f)
                .setDuration(duration.toLong())
                .setInterpolator(AccelerateDecelerateInterpolator())

        // The end callback is attached only to the view matched by optionViews.last(). isAnimating
        // is cleared only through that callback.
        if (view === optionViews.last()) {
            animation.withEndAction { onHideAnimationEnd(this@GuideSelectSourcePresenter) }
        }

        animation.start()
    }

    /**
     * Resets the view to transparent and raised by Dimens.slideDistance, and sets translationX
     * back to 0 to undo an earlier slide-out. It then drops the view into place over 500 ms.
     */
    private fun animateIn(view: View, delay: Int) {
        view.alpha = 0f
        view.translationX = 0f
        view.translationY = -Dimens.slideDistance.toFloat()

        val animation = ViewCompat.animate(view)
                .setStartDelay(delay.toLong())
                .setDuration(500)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .alpha(1f)
                .translationY(0f)

        if (view === optionViews.last()) {
            animation.withEndAction { onShowAnimationEnd(this@GuideSelectSourcePresenter) }
        }

        animation.start()
    }

    /**
     * Returns if nothing is shown or an animation is running, so a dismissal during the show
     * animation does not start the hide.
     */
    private fun hideGuide() {
        val currentBinding = contentBinding

        if (currentBinding == null) {
            return
        }

        if (isAnimating) {
            Logger.log(logTag, "skip hide: already animating")
            return
        }

        isAnimating = true

        val startDelay = 1000
        val duration = 800
        // Despite its name, 300 is the final per-row slide duration in ms; the updater shrinks
        // durations from 800 toward it.
        val hiddenRows = 300
        // The value runs from -1 to the row count (6 with all rows), so row i slides out once the
        // value passes i, and the last row goes before the end.
        val from = -1.0f
        val to = optionViews.size.toFloat()

        val animator = ValueAnimator.ofFloat(from, to)

        animator.startDelay = startDelay.toLong()
        animator.duration = duration.toLong()
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener(
            HideAnimationUpdater(duration, hiddenRows, this, currentBinding)
        )

        animator.start()

        Logger.log(logTag, "hide animation started")
    }

    companion object {
        /**
         * Runs after the last row's slide-out and fades the whole form for 1000 ms before
         * teardown.
         */
        private fun onHideAnimationEnd(presenter: GuideSelectSourcePresenter) {
            Logger.log(presenter.logTag, "hide animation ended")

            val binding = presenter.contentBinding

            if (binding != null) {
                ViewCompat.animate(binding.root)
                        .alpha(0f)
                        .setDuration(1000)
                        .setInterpolator(AccelerateInterpolator())
                        .withStartAction { onFadeOutStarted(presenter) }
                        .withEndAction { onFadeOutEnded(presenter, binding) }
                        .start()
            }
        }

        private fun onFadeOutStarted(presenter: GuideSelectSourcePresenter) {
            Logger.log(presenter.logTag, "fadeout animation started")
        }

        /**
         * Clears isAnimating, stops the header and detaches the root. It then drops the binding
         * and row list so the next show() rebuilds everything, and notifies the listener last.
         */
        private fun onFadeOutEnded(
                presenter: GuideSelectSourcePresenter,
                binding: ScrollableFormBinding
        ) {
            Logger.log(presenter.logTag, "fadeout animation ended")

            presenter.isAnimating = false

            binding.header.gravView.stop()
            presenter.binding.frame.removeView(binding.root)

            Logger.log(presenter.logTag, "content view removed from view hierarchy")

            presenter.contentBinding = null
            presenter.optionViews.clear()

            Logger.log(presenter.logTag, "content view set to null")

            if (presenter.hideListener != null) {
                presenter.hideListener!!.onHidden()
            }
        }

        private fun onShowAnimationEnd(presenter: GuideSelectSourcePresenter) {
            Logger.log(presenter.logTag, "show animation ended")
            presenter.isAnimating = false
        }
    }

    /**
     * Called once the guide has fully faded and been removed from the frame.
     */
    fun interface OnHideListener {
        fun onHidden()
    }

    /**
     * from and to are durations in ms (800 and 300 as hideGuide creates it), not animated values.
     */
    private class HideAnimationUpdater(
        private val from: Int,
        private val to: Int,
        private val presenter: GuideSelectSourcePresenter,
        private val content: ScrollableFormBinding
    ) : ValueAnimator.AnimatorUpdateListener {
        private var titleAnimated: Boolean = false
        /**
         * Highest row index already sent out, so each row is animated only once across updates.
         */
        private var lastRevealedIndex = -1

        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Each row's slide-out gets shorter as the animation progresses
            val duration = (from - (from - to) * animation.animatedFraction).toInt()

            // The title goes out on the first update with the full duration. Later rows get
            // shorter ones: at fraction 0.5, 800 - (800 - 300) * 0.5 = 550 ms.
            if (!titleAnimated) {
                titleAnimated = true
                presenter.animateOut(content.title, 0, duration)
            }

            val progress = animation.animatedValue as Float

            var i = lastRevealedIndex + 1
            val count = presenter.optionViews.size

            // The scan continues past rows not yet reached. With progress 2.3, rows 0, 1 and 2
            // qualify, so a jump between frames can send several rows out in one update.
            while (i < count) {
                if (progress > i) {
                    val row = presenter.optionViews[i]
                    presenter.animateOut(row, 0, duration)
                    lastRevealedIndex = i
                }

                i++
            }
        }
    }
}
