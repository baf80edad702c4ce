/*
 * Lays out an overlay with two blocks inside a RelativeLayout. One is a clock stamp (date text,
 * time text, weather icon and weather text) that can sit in one of six corner or edge-center
 * slots. The other is a details panel of up to four text rows, placed at the opposite vertical
 * edge. Setters change flags, sizes and texts, then re-run updateLayoutForPosition,
 * updateTextSizes or updateDetailsPadding and ask the two BreathAnimator instances to schedule an
 * update. The slot moves by drag (onTouchEvent) or D-pad (onKeyDown), and both report the new slot
 * to the DragResultListener. While attached, a runnable refreshes the clock each second, and a
 * system UI listener animates the padding by the stored insets.
 */
package com.bo.fotoo.ui.widgets.decoration

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.bo.fotoo.R

import app.ui.binding.FrameTextBinding
import app.ui.binding.ItemImageBinding

import java.util.Date

import logging.Logger

import util.DateFormatter
import util.Dimens
import util.PathUtils

import app.flowlayout.BreathAnimator
import app.flowlayout.FlowLayout

/**
 * Children are created in init. dateTimeView is added first with a uniform margin, then the
 * details layout is inflated as the second child. Every setter touches views directly, so callers
 * must stay on the UI thread, as Android views require.
 */
class FTDecorationView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    companion object {
        private const val TAG = "FTDecorationView"
    }

    /**
     * The order matches detailsItemViews (name, parent, time taken, location).
     * setEnableDetailsLegendIcons pairs the two by index, so both must keep the same length and
     * order.
     */
    private val legendIcons = intArrayOf(
        R.drawable.ic_watermark,
        R.drawable.ic_folder,
        R.drawable.ic_clock,
        R.drawable.ic_place
    )

    /**
     * The id is assigned in code because this view is built here rather than inflated from a
     * layout.
     */
    private val dateTimeView = FlowLayout(context).apply {
        id = R.id.root_container_time
    }
    private val dateTimeBinding = ItemImageBinding.bind(dateTimeView)

    // Positions 1, 2 and 3 are top left, top center and top right; 7, 8 and 9 the same at the bottom.
    private var timePosition = 9
    /**
     * This default feeds adjustedSizeFactor as 0.5 + 0.33 * 1.5 = 0.995, so every dimension is
     * used at just under its resource size.
     */
    private var sizeFactor = 0.33f
    /**
     * It is lateinit because init assigns it only after dateTimeView is added. Any read before
     * that point would throw.
     */
    private lateinit var detailsBinding: FrameTextBinding
    /**
     * Built in init around dateTimeView and the details container. Setters call scheduleUpdate on
     * them after changing content, and setMode selects the animation.
     */
    private val dateTimeTransition: BreathAnimator
    private var detailsTransition: BreathAnimator
    /**
     * When false, the details frame has no background whatever the slot. When true,
     * updateLayoutForPosition picks the top or bottom drawable to match the slot.
     */
    private var detailsBackgroundEnabled = false
    /**
     * Created once by updateDateTimeText and then reused on every tick, with only its time
     * changed.
     */
    private var date: Date? = null

    /**
     * Bit 0x100000 drives the time line and bit 1 the date line. The whole value is also passed to
     * DateFormatter on every tick.
     */
    private var dateTimeFlags = 0

    /**
     * It reposts itself every 1000 ms only while the view is attached, so detaching ends the loop
     * after at most one more tick. onAttachedToWindow starts it.
     */
    private val updateTimeRunnable = object : Runnable {

        override fun run() {
            updateDateTimeText()
            if (ViewCompat.isAttachedToWindow(this@FTDecorationView)) {
                postDelayed(this, 1000)
            }
        }

    }

    /**
     * scheduleHideDetails posts it on contentFrame, and showDetailsAnimated removes it from the
     * same view, so a new show cancels a pending hide.
     */
    private val hideDetailsRunnable = Runnable { fadeOutPhotoDetails() }

    /**
     * 0 selects the base dimension resources, and any other value selects the _alt ones in every
     * size lookup.
     */
    private var displayMode = 0

    /**
     * Null until fitSystemWindows first runs. The system UI listener ignores changes while it is
     * null or all zero.
     */
    private var systemInsets: Rect? = null
    /**
     * These hold the padding without insets. The system UI animation adds a fraction of
     * systemInsets on top of these values.
     */
    private var basePaddingLeft = 0
    private var basePaddingTop = 0
    private var basePaddingRight = 0
    private var basePaddingBottom = 0

    /**
     * These hold the user's choices from applyPhotoInfoFlags. Each setPhoto* method hides its row
     * when its text is empty and otherwise uses the matching value here.
     */
    private var photoNameVisibility = View.VISIBLE
    private var photoParentVisibility = View.VISIBLE
    private var photoTimeVisibility = View.VISIBLE
    private var photoLocationVisibility = View.VISIBLE

    /**
     * The array is built fresh on each read, in the order name, parent, time taken, location,
     * which legendIcons depends on.
     */
    private val detailsItemViews: Array<TextView>
        get() = arrayOf(
            detailsBinding.tvPhotoName,
            detailsBinding.tvPhotoParent,
            detailsBinding.tvPhotoTimeTaken,
            detailsBinding.tvPhotoLocation
        )

    /**
     * When bit 0x100000 is clear, the date text gets the date-only size, both of its vertical
     * margins are zeroed and the layout is not re-run. When the bit is set,
     * updateLayoutForPosition re-places the date line above or below the time and the date uses
     * the secondary size. Example: a 40 px resource at the default factor gives 40 * 0.995 = 39.8
     * px.
     */
    private fun updateTimeTextSize() {
        if (dateTimeFlags and 0x100000 !=
            0x100000
        ) {
            val params = dateTimeBinding.titleView.layoutParams
                    as LinearLayout.LayoutParams
            params.bottomMargin = 0
            params.topMargin = 0
            dateTimeBinding.titleView.layoutParams = params

            val size = resources.getDimensionPixelSize(
                if (displayMode == 0) {
                    R.dimen.decoration_date_only_text_size
                } else {
                    R.dimen.decoration_date_only_text_size_alt
                }
            )
            dateTimeBinding.titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, size * adjustedSizeFactor,
            )
            return
        }
        updateLayoutForPosition()
        val size = resources.getDimensionPixelSize(
            if (displayMode == 0) {
                R.dimen.decoration_secondary_text_size
            } else {
                R.dimen.decoration_secondary_text_size_alt
            }
        )
        dateTimeBinding.titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, size * adjustedSizeFactor,
        )
    }

    /**
     * Works in two passes. The first counts the visible rows; the second gives every visible row
     * except the last a bottom padding of decoration_details_spacing and clears it on the last.
     * Example: name visible, parent GONE, time and location visible → name and time get the
     * spacing, location gets 0 and parent is skipped. This must run after any row's visibility
     * changes.
     */
    private fun updateDetailsPadding() {
        val count = detailsBinding.contentContainerDetails.childCount
        val space = resources.getDimensionPixelSize(R.dimen.decoration_details_spacing)

        var visibleCount = 0
        for (i in 0 until count) {
            val child = detailsBinding.contentContainerDetails.getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                ++visibleCount
            }
        }

        var index = 0
        for (i in 0 until count) {
            val child = detailsBinding.contentContainerDetails.getChildAt(i)
            if (child.visibility != View.VISIBLE) {
                continue
            }
            if (index < visibleCount - 1) {
                child.setPadding(0, 0, 0, space)
            } else {
                child.setPadding(0, 0, 0, 0)
            }
            ++index
        }
    }

    /**
     * Each size is a pixel dimension scaled by adjustedSizeFactor and applied with
     * COMPLEX_UNIT_PX, so no further density scaling is added. It covers the stamp's minimum
     * height, the date (through updateTimeTextSize), the time, the weather text and all four
     * detail rows. It is called from init, onConfigurationChanged and the display mode and size
     * factor setters.
     */
    private fun updateTextSizes() {
        var size = resources.getDimensionPixelSize(
            if (displayMode == 0) {
                R.dimen.decoration_min_height
            } else {
                R.dimen.decoration_min_height_alt
            }
        )
        // toInt truncates, so a 100 px minimum height at factor 0.995 becomes 99.
        dateTimeView.minimumHeight = (size * adjustedSizeFactor).toInt()
        updateTimeTextSize()

        size = resources.getDimensionPixelSize(
            if (displayMode == 0) {
                R.dimen.decoration_time_text_size
            } else {
                R.dimen.decoration_time_text_size_alt
            }
        )
        dateTimeBinding.subtitleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, size * adjustedSizeFactor
        )

        size = resources.getDimensionPixelSize(
            if (displayMode == 0) {
                R.dimen.decoration_secondary_text_size
            } else {
                R.dimen.decoration_secondary_text_size_alt
            }
        )
        dateTimeBinding.detailView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, size * adjustedSizeFactor
        )

        size = resources.getDimensionPixelSize(
            if (displayMode == 0) {
                R.dimen.decoration_details_text_size
            } else {
                R.dimen.decoration_details_text_size_alt
            }
        )
        val sizePixels = size * adjustedSizeFactor
        val views = detailsItemViews
        for (view in views) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels)
        }
    }

    /**
     * Only width, height and margins are copied, not the RelativeLayout rules, so
     * updateLayoutForPosition starts each slot from a rule-free copy. Reusing the old params would
     * keep, for example, ALIGN_PARENT_TOP beside a new ALIGN_PARENT_BOTTOM.
     */
    private fun copyLayoutParams(params: LayoutParams): LayoutParams {
        val copied = LayoutParams(params.width, params.height)
        copied.setMargins(
            params.leftMargin, params.topMargin,
            params.rightMargin, params.bottomMargin
        )
        return copied
    }

    /**
     * Moves the date-time stamp for a D-pad key.
     *
     * @return `true` if moved, `false` if consumed without moving, `null` if not handled.
     */
    private fun onKeyToTimePosition(keyCode: Int): Boolean? {
        // Slots 4, 5 and 6 have no case, so every key returns null there. UP from a bottom slot
        // jumps to the top slot in the same column; LEFT from 1 or 7 and RIGHT from 3 or 9 return
        // null. Only UP in the top row returns false, while DOWN in the bottom row returns null
        // and falls through to the superclass.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                when (timePosition) {
                    1, 2, 3 -> {
                        return false
                    }
                    7 -> {
                        setTimePosition(1)
                    }
                    8 -> {
                        setTimePosition(2)
                    }
                    9 -> {
                        setTimePosition(3)
                    }
                    else -> {
                        return null
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                when (timePosition) {
                    1 -> {
                        setTimePosition(7)
                    }
                    2 -> {
                        setTimePosition(8)
                    }
                    3 -> {
                        setTimePosition(9)
                    }
                    else -> return null
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                when (timePosition) {
                    2 -> {
                        setTimePosition(1)
                    }
                    3 -> {
                        setTimePosition(2)
                    }
                    8 -> {
                        setTimePosition(7)
                    }
                    9 -> {
                        setTimePosition(8)
                    }
                    else -> {
                        return null
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                when (timePosition) {
                    1 -> {
                        setTimePosition(2)
                    }
                    2 -> {
                        setTimePosition(3)
                    }
                    7 -> {
                        setTimePosition(8)
                    }
                    8 -> {
                        setTimePosition(9)
                    }
                    else -> {
                        return null
                    }
                }
            }
            else -> {
                return null
            }
        }
        // Reached only after setTimePosition, which has already re-run the layout.
        return true
    }

    /**
     * Does nothing unless the time bit is set. Otherwise it moves the date text to index 0 of
     * dateTimeContainer, above the time, with a bottom margin. The index check avoids removing and
     * re-adding a view that is already in place.
     */
    private fun placeDateAtTop() {
        if (dateTimeFlags and 0x100000 !=
            0x100000
        ) {
            return
        }

        if (dateTimeBinding.titleView != dateTimeBinding.dateTimeContainer.getChildAt(0)) {
            dateTimeBinding.dateTimeContainer.removeView(dateTimeBinding.titleView)
            dateTimeBinding.dateTimeContainer.addView(dateTimeBinding.titleView, 0)
        }
        val params = dateTimeBinding.titleView.layoutParams as LinearLayout.LayoutParams
        params.bottomMargin = resources.getDimensionPixelOffset(R.dimen.decoration_date_margin)
        params.topMargin = 0
        dateTimeBinding.titleView.layoutParams = params
    }

    /**
     * The mirror of placeDateAtTop: the date text is appended last in dateTimeContainer and given
     * a top margin. With two children, the index-1 check means it is already last.
     */
    private fun placeDateAtBottom() {
        if (dateTimeFlags and 0x100000 !=
            0x100000
        ) {
            return
        }

        if (dateTimeBinding.titleView != dateTimeBinding.dateTimeContainer.getChildAt(1)) {
            dateTimeBinding.dateTimeContainer.removeView(dateTimeBinding.titleView)
            dateTimeBinding.dateTimeContainer.addView(dateTimeBinding.titleView)
        }
        val params = dateTimeBinding.titleView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.decoration_date_margin)
        params.bottomMargin = 0
        dateTimeBinding.titleView.layoutParams = params
    }

    /**
     * Moves detailView, which holds the weather text set by setWeatherInfo, to the front of
     * weatherContainer with a bottom margin. Unlike the date placement, this runs whatever
     * dateTimeFlags holds.
     */
    private fun placeTimeAtTop() {
        if (dateTimeBinding.detailView != dateTimeBinding.weatherContainer.getChildAt(0)) {
            dateTimeBinding.weatherContainer.removeView(dateTimeBinding.detailView)
            dateTimeBinding.weatherContainer.addView(dateTimeBinding.detailView, 0)
        }
        val params = dateTimeBinding.detailView.layoutParams as LinearLayout.LayoutParams
        params.bottomMargin = resources.getDimensionPixelOffset(R.dimen.decoration_date_margin)
        params.topMargin = 0
        dateTimeBinding.detailView.layoutParams = params
    }

    /**
     * Appends detailView last in weatherContainer with a top margin, again without any flag check.
     */
    private fun placeTimeAtBottom() {
        if (dateTimeBinding.detailView != dateTimeBinding.weatherContainer.getChildAt(1)) {
            dateTimeBinding.weatherContainer.removeView(dateTimeBinding.detailView)
            dateTimeBinding.weatherContainer.addView(dateTimeBinding.detailView)
        }
        val params = dateTimeBinding.detailView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.decoration_date_margin)
        params.bottomMargin = 0
        dateTimeBinding.detailView.layoutParams = params
    }

    /**
     * The stamp is aligned to the chosen edge and the details frame to the opposite vertical edge,
     * always at the left. Any value other than 1, 2, 3, 7 or 8 falls into the else branch and is
     * laid out as 9. Example: slot 2 puts the stamp top-center with centered text, the date and
     * weather text first in their containers, details at bottom-left, and frt_bg_top as the
     * candidate background.
     */
    private fun updateLayoutForPosition() {
        val params = copyLayoutParams(dateTimeView.layoutParams as LayoutParams)
        val paramsDetails = copyLayoutParams(
            detailsBinding.contentFrame.layoutParams as LayoutParams
        )
        var background: Int
        when (timePosition) {
            1 -> {
                params.addRule(ALIGN_PARENT_TOP)
                params.addRule(ALIGN_PARENT_LEFT)
                placeDateAtTop()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.LEFT
                placeTimeAtTop()
                paramsDetails.addRule(ALIGN_PARENT_BOTTOM)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_top
            }
            2 -> {
                params.addRule(ALIGN_PARENT_TOP)
                params.addRule(CENTER_HORIZONTAL)
                placeDateAtTop()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.CENTER
                placeTimeAtTop()
                paramsDetails.addRule(ALIGN_PARENT_BOTTOM)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_top
            }
            3 -> {
                params.addRule(ALIGN_PARENT_TOP)
                params.addRule(ALIGN_PARENT_RIGHT)
                placeDateAtTop()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.RIGHT
                placeTimeAtTop()
                paramsDetails.addRule(ALIGN_PARENT_BOTTOM)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_top
            }
            7 -> {
                params.addRule(ALIGN_PARENT_BOTTOM)
                params.addRule(ALIGN_PARENT_LEFT)
                placeDateAtBottom()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.LEFT
                placeTimeAtBottom()
                paramsDetails.addRule(ALIGN_PARENT_TOP)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_bottom
            }
            8 -> {
                params.addRule(ALIGN_PARENT_BOTTOM)
                params.addRule(CENTER_HORIZONTAL)
                placeDateAtBottom()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.CENTER
                placeTimeAtBottom()
                paramsDetails.addRule(ALIGN_PARENT_TOP)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_bottom
            }
            else -> {
                params.addRule(ALIGN_PARENT_BOTTOM)
                params.addRule(ALIGN_PARENT_RIGHT)
                placeDateAtBottom()
                dateTimeBinding.dateTimeContainer.gravity = Gravity.RIGHT
                placeTimeAtBottom()
                paramsDetails.addRule(ALIGN_PARENT_TOP)
                paramsDetails.addRule(ALIGN_PARENT_LEFT)
                background = R.drawable.frt_bg_bottom
            }
        }
        // Assigning the new params objects makes the views request a layout pass with the new
        // rules.
        dateTimeView.layoutParams = params
        detailsBinding.contentFrame.layoutParams = paramsDetails

        if (detailsBackgroundEnabled) {
            detailsBinding.contentFrame.setBackgroundResource(background)
        } else {
            detailsBinding.contentFrame.background = null
        }
    }

    /**
     * The clock is read once, so the time and date lines come from the same instant. Both are
     * formatted with dateTimeFlags, so a flag change shows in the text only from the next tick.
     */
    private fun updateDateTimeText() {
        val now = System.currentTimeMillis()
        if (date == null) {
            date = Date(now)
        }
        date!!.time = now
        dateTimeBinding.subtitleView.text = DateFormatter.formatTime(context, date!!, dateTimeFlags)
        dateTimeBinding.titleView.text = DateFormatter.formatDate(context, date!!.time, dateTimeFlags)
    }

    /**
     * Order matters here. dateTimeView and detailsBinding must both exist before
     * updateLayoutForPosition and updateTextSizes read them. setupSystemUiListener then records
     * the padding as it stands at this point as the base. Both transitions start in mode 0.
     */
    init {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        val margin = resources.getDimensionPixelSize(R.dimen.decoration_margin)
        params.bottomMargin = margin
        params.rightMargin = margin
        params.topMargin = margin
        params.leftMargin = margin
        addView(dateTimeView, params)

        // Passing this as the parent with attach set to true adds the inflated frame as this
        // layout's second child.
        detailsBinding = FrameTextBinding.inflate(LayoutInflater.from(context), this, true)
        dateTimeTransition = BreathAnimator(this, dateTimeView, 0)
        detailsTransition = BreathAnimator(this, detailsBinding.contentContainerDetails, 0)
        updateLayoutForPosition()

        updateTextSizes()
        setupSystemUiListener()

        setDateTimeDisplayAnimation(0)
        setDetailsDisplayAnimation(0)
    }

    /**
     * A copy of the insets is kept so the system UI listener can later animate the padding by
     * them. The call still falls through to the default handling.
     */
    override fun fitSystemWindows(insets: Rect): Boolean {
        Logger.log(TAG, "fit system windows: %s", insets)
        systemInsets = Rect(insets)
        return super.fitSystemWindows(insets)
    }

    /**
     * Refreshes the text at once, then clears any pending tick before posting, so reattaching
     * never leaves two loops running.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateDateTimeText()
        removeCallbacks(updateTimeRunnable)
        postDelayed(updateTimeRunnable, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updateTimeRunnable)
    }

    /**
     * Acts only in drag mode once the view has a size. ACTION_DOWN is claimed only inside the
     * stamp's bounds; a false return there means later events of that gesture do not reach this
     * view. MOVE clamps the finger to the view and maps the x fraction to left (≤0.3), right
     * (≥0.7) or center, and the y fraction to top (≤0.5) or bottom. Example: (100, 800) in a
     * 1000×1000 view gives 0.1 and 0.8, so slot 7.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableDragMode || width == 0 || height == 0) {
            return super.onTouchEvent(event)
        }
        var x = event.x
        var y = event.y
        if (event.action == MotionEvent.ACTION_DOWN) {
            return x <= dateTimeView.right && x >= dateTimeView.left &&
                    y <= dateTimeView.bottom && y >= dateTimeView.top
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (x < 0) {
                x = 0f
            } else if (x > width) {
                x = width.toFloat()
            }
            if (y < 0) {
                y = 0f
            } else if (y > height) {
                y = height.toFloat()
            }
            val xr = x / width
            val xy = y / height
            val posLeft = xr <= 0.3
            val posRight = xr >= 0.7
            val posTop = xy <= 0.5
            dragPosition = if (posTop) {
                if (posLeft) {
                    1
                } else if (posRight) {
                    3
                } else {
                    2
                }
            } else {
                if (posLeft) {
                    7
                } else if (posRight) {
                    9
                } else {
                    8
                }
            }
            setTimePosition(dragPosition)
            return true
        } else if (event.action == MotionEvent.ACTION_UP ||
            event.action == MotionEvent.ACTION_CANCEL
        ) {
            // dragPosition stays 0 unless a MOVE happened, so a tap without movement reports
            // nothing. It is reset so the next gesture starts clean.
            if (dragPosition > 0) {
                dragResultListener?.onDragResult(dragPosition)
                dragPosition = 0
            }
            return true
        }
        return false
    }

    /**
     * The listener hears only of real moves. A false result still consumes the key, while null
     * hands it to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val pos = timePosition
        val handled = onKeyToTimePosition(keyCode)
        if (handled != null) {
            if (handled) {
                val newPos = timePosition
                if (newPos != pos) {
                    dragResultListener?.onDragResult(newPos)
                }
            }
            return handled
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Orientation feeds adjustedSizeFactor, so the sizes are recomputed and both transitions
     * refreshed.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateTextSizes()
        dateTimeTransition.scheduleUpdate()
        detailsTransition.scheduleUpdate()
    }

    /**
     * Enabling makes the view focusable for D-pad keys and installs a LayoutTransition with
     * CHANGING enabled, so slot changes animate. Disabling drops the transition but leaves
     * focusability as it was.
     */
    fun setEnableDragMode(enabed: Boolean) {
        this.enableDragMode = enabed

        if (enabed) {
            isFocusable = true
            val layoutTransition = LayoutTransition()
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            this.layoutTransition = layoutTransition
        } else {
            this.layoutTransition = null
        }
    }

    /**
     * Skips GONE rows and fades in the rest while sliding them down from -slideOffset, each over
     * 300 ms, with start delays of 300, 400, 500 ms and so on. A positive duration resets
     * detailsTransition and schedules the hide that many milliseconds later; 0 or less leaves the
     * panel shown.
     */
    private fun animateDetailsChildren(duration: Long) {
        val count = detailsBinding.contentContainerDetails.childCount
        var delay = 300L
        for (i in 0 until count) {
            val child = detailsBinding.contentContainerDetails.getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            child.translationY = -Dimens.slideOffset.toFloat()
            child.alpha = 0f
            ViewCompat.animate(child)
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            delay += 100
        }

        if (duration > 0) {
            detailsTransition.reset()
            scheduleHideDetails(duration)
        }
    }

    /**
     * Stores the current padding as the base. On each visibility change it animates a ratio over
     * 250 ms, from 0 to 1 when the fullscreen flag is clear and from 1 to 0 when it is set. The
     * padding becomes base plus ratio times each inset. A running animator is cancelled first, so
     * only one drives the padding. Example: base top 10, inset top 60, ratio 0.5 → top padding 40.
     */
    private fun setupSystemUiListener() {
        basePaddingLeft = paddingLeft
        basePaddingTop = paddingTop
        basePaddingRight = paddingRight
        basePaddingBottom = paddingBottom
        setOnSystemUiVisibilityChangeListener(object : OnSystemUiVisibilityChangeListener {

            private var currentAnimator: ValueAnimator? = null

            override fun onSystemUiVisibilityChange(visibility: Int) {
                Logger.log(TAG, "system ui visibility: %d", visibility)
                val insets = systemInsets
                if (insets == null || !(insets.top != 0 || insets.bottom != 0 ||
                            insets.left != 0 || insets.right != 0)
                ) {
                    Logger.log(TAG, "no system ui insets, ignored")
                    return
                }
                currentAnimator?.cancel()
                val valueAnimator = if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    ValueAnimator.ofFloat(0f, 1f)
                } else {
                    ValueAnimator.ofFloat(1f, 0f)
                }
                currentAnimator = valueAnimator
                valueAnimator.duration = 250
                valueAnimator.interpolator = AccelerateDecelerateInterpolator()
                valueAnimator.addUpdateListener {
                    val ratio = it.animatedValue as Float
                    val current = systemInsets!!
                    val left = (basePaddingLeft + current.left * ratio).toInt()
                    val top = (basePaddingTop + current.top * ratio).toInt()
                    val right = (basePaddingRight + current.right * ratio).toInt()
                    val bottom = (basePaddingBottom + current.bottom * ratio).toInt()
                    // Calls the superclass directly, so the override below does not store these
                    // animated values as the new base.
                    super@FTDecorationView.setPadding(left, top, right, bottom)
                }
                valueAnimator.start()
            }

        })
    }

    /**
     * Records top and bottom as the new base, so the inset animation adds to them. The left and
     * right bases keep the values recorded in init.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        basePaddingTop = top
        basePaddingBottom = bottom
    }

    fun interface DragResultListener {

        /**
         * Called when the user changes the position of the date-time stamp.
         *
         * @param position New placement of the date-time stamp.
         */
        fun onDragResult(position: Int)
    }

    /**
     * Maps sizeFactor to a multiplier of 0.5 + 1.5 * sizeFactor. In landscape, every 0.5 of
     * sizeFactor above 0.5 adds 2 more. Examples: 0.33 gives 0.995 in both orientations; 0.75
     * gives 1.625 in portrait and 1.625 + 0.25 / 0.5 * 2 = 2.625 in landscape.
     */
    private val adjustedSizeFactor: Float
        get() {
            return if (resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
            ) {
                val diff = sizeFactor - 0.5f
                0.5f + sizeFactor * 1.5f + 0f.coerceAtLeast(diff) / 0.5f * 2
            } else {
                0.5f + sizeFactor * 1.5f
            }
        }

    /**
     * These are declared after init, and Kotlin runs initializers in source order, so a value
     * assigned to them from init would be overwritten here. dragPosition is 0 between gestures and
     * holds the last slot computed during a MOVE.
     */
    private var dragPosition = 0
    private var enableDragMode = false
    private var dragResultListener: DragResultListener? = null

    /**
     * Sets a new date-time stamp layout flags.
     * Bit 0x100000 shows the time, bit 1 shows the date.
     *
     * @param flags Date-time stamp layout flags.
     */
    @Suppress("unused")
    fun setDateTimeFlags(flags: Int) {
        // The flags are stored before the two setters run, because setEnableTime reads
        // dateTimeFlags through updateTimeTextSize. Example: 0x100001 shows both lines, while
        // 0x100000 shows only the time.
        dateTimeFlags = flags
        setEnableTime(flags and 0x100000 == 0x100000)
        setEnableDate(flags and 1 == 1)
    }

    /**
     * Sets whether to display the date in the date-time stamp.
     *
     * @param enabled Desired mode to set.
     */
    fun setEnableDate(enabled: Boolean) {
        dateTimeBinding.titleView.visibility = if (enabled) View.VISIBLE else View.GONE

        dateTimeTransition.scheduleUpdate()
    }

    /**
     * Sets a new display mode to inner information texts.
     *
     * @param displayMode New display mode.
     */
    @Suppress("unused")
    fun setDisplayMode(displayMode: Int) {
        // The equality check skips the resize work when the mode is unchanged.
        if (displayMode != this.displayMode) {
            this.displayMode = displayMode
            updateTextSizes()
        }
    }

    /**
     * Sets whether to enable display of the weather in decoration.
     *
     * @param enabled   Desired mode to set.
     */
    fun setEnableWeather(enabled: Boolean) {
        dateTimeBinding.divider.visibility = if (enabled) View.VISIBLE else View.GONE
        dateTimeBinding.weatherContainer.visibility = if (enabled) View.VISIBLE else View.GONE

        detailsTransition.scheduleUpdate()
    }

    fun setEnableDetailsBackground(enabled: Boolean) {
        // Repeated calls with the same value do nothing. Enabling re-runs the layout to pick the
        // top or bottom drawable, while disabling only clears the background.
        if (detailsBackgroundEnabled == enabled) {
            return
        }
        detailsBackgroundEnabled = enabled
        Logger.log(TAG, "enable details background: %s", enabled)

        if (enabled) {
            updateLayoutForPosition()
        } else {
            detailsBinding.contentFrame.background = null
        }
    }

    fun setEnableDateTimeBackground(enabled: Boolean) {
        if (enabled) {
            dateTimeView.setBackgroundResource(R.drawable.frt_bg_date_time)
        } else {
            dateTimeView.background = null
        }
    }

    /**
     * Sets whether to enable display of the time in the date-time stamp.
     *
     * @param enabled   Desired mode to set.
     */
    fun setEnableTime(enabled: Boolean) {
        // updateTimeTextSize is re-run so the date line's size and placement follow dateTimeFlags.
        // It reads the flag bit, not this argument.
        dateTimeBinding.subtitleView.visibility = if (enabled) View.VISIBLE else View.GONE

        updateTimeTextSize()
        dateTimeTransition.scheduleUpdate()
    }

    /**
     * Indexes detailsItemViews with the same i as legendIcons. A drawable id of 0 clears the icon.
     */
    fun setEnableDetailsLegendIcons(enabled: Boolean) {
        val views = detailsItemViews
        for (i in legendIcons.indices) {
            val view = views[i]
            if (enabled) {
                view.setCompoundDrawablesWithIntrinsicBounds(legendIcons[i], 0, 0, 0)
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    /**
     * Sets an implementation of [DragResultListener] to notify
     * user input.
     *
     * @param dragResultListener Implementation of listener to set.
     */
    fun setOnDragResultListener(dragResultListener: DragResultListener?) {
        this.dragResultListener = dragResultListener
    }

    /**
     * Sets a new date-time stamp placement.
     *
     * @param timePosition Placement of the date-time stamp; 0 is ignored.
     */
    @Suppress("unused")
    fun setTimePosition(timePosition: Int) {
        // 0 and the current slot are both ignored, so repeated MOVE events within one slot do not
        // redo the layout.
        if (timePosition == 0 || this.timePosition == timePosition) {
            return
        }
        this.timePosition = timePosition
        updateLayoutForPosition()

        dateTimeTransition.scheduleUpdate()
    }

    /**
     * Sets a new photo details layout size factor.
     *
     * @param factor New size factor.
     */
    @Suppress("unused")
    fun setSizeFactor(factor: Float) {
        if (sizeFactor != factor) {
            sizeFactor = factor
            updateTextSizes()
        }
    }

    fun setWeatherInfo(icon: Int, location: String?) {
        dateTimeBinding.icon.setImageResource(icon)
        dateTimeBinding.detailView.text = location

        detailsTransition.scheduleUpdate()
    }

    /**
     * An empty or null location always hides the row; otherwise the row follows
     * photoLocationVisibility. The padding is recomputed only when the visibility actually
     * changes.
     */
    fun setPhotoLocation(location: String?) {
        detailsBinding.tvPhotoLocation.text = location
        val visibility = if (TextUtils.isEmpty(location)) {
            View.GONE
        } else {
            photoLocationVisibility
        }
        if (detailsBinding.tvPhotoLocation.visibility != visibility) {
            detailsBinding.tvPhotoLocation.visibility = visibility
            updateDetailsPadding()
        }
        detailsTransition.scheduleUpdate()
    }

    fun setPhotoName(name: String?) {
        // The row shows the file name taken from the path, but emptiness is tested on the argument
        // as given.
        detailsBinding.tvPhotoName.text = PathUtils.getFileName(name)
        val visibility = if (TextUtils.isEmpty(name)) View.GONE else photoNameVisibility
        if (detailsBinding.tvPhotoName.visibility != visibility) {
            detailsBinding.tvPhotoName.visibility = visibility
            updateDetailsPadding()
        }
        detailsTransition.scheduleUpdate()
    }

    fun setPhotoParentName(parent: String?) {
        detailsBinding.tvPhotoParent.text = parent
        val visibility = if (TextUtils.isEmpty(parent)) View.GONE else photoParentVisibility
        if (detailsBinding.tvPhotoParent.visibility != visibility) {
            detailsBinding.tvPhotoParent.visibility = visibility
            updateDetailsPadding()
        }
        detailsTransition.scheduleUpdate()
    }

    fun setPhotoTimeTaken(timeTaken: String?) {
        detailsBinding.tvPhotoTimeTaken.text = timeTaken
        val visibility = if (TextUtils.isEmpty(timeTaken)) View.GONE else photoTimeVisibility
        if (detailsBinding.tvPhotoTimeTaken.visibility != visibility) {
            detailsBinding.tvPhotoTimeTaken.visibility = visibility
            updateDetailsPadding()
        }
        detailsTransition.scheduleUpdate()
    }

    fun setDateTimeDisplayAnimation(animation: Int) {
        dateTimeTransition.setMode(animation)
    }

    fun setDetailsDisplayAnimation(animation: Int) {
        detailsTransition.setMode(animation)
    }

    /**
     * Cancels a pending hide and any running row animations, and sets the rows to alpha 0 so
     * animateDetailsChildren can fade them in. If no row is visible, the frame is hidden and
     * nothing animates. Otherwise the frame fades to alpha 1 over 500 ms after the delay, then the
     * rows stagger in, and duration is passed on to schedule the hide.
     */
    fun showDetailsAnimated(delay: Long, duration: Long) {
        detailsBinding.contentFrame.removeCallbacks(hideDetailsRunnable)
        val count = detailsBinding.contentContainerDetails.childCount
        for (i in 0 until count) {
            val child = detailsBinding.contentContainerDetails.getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            ViewCompat.animate(child).cancel()
            child.alpha = 0f
        }

        if (!hasVisibleDetails()) {
            detailsBinding.contentFrame.visibility = View.GONE
            return
        }

        detailsBinding.contentFrame.visibility = View.VISIBLE
        ViewCompat.animate(detailsBinding.contentFrame)
            .alpha(1f)
            .setStartDelay(delay)
            .setDuration(500)
            .setInterpolator(LinearInterpolator())
            .withEndAction { animateDetailsChildren(duration) }
            .start()
    }

    /**
     * A row counts only when it is VISIBLE, so INVISIBLE rows are treated as hidden here.
     */
    private fun hasVisibleDetails(): Boolean {
        return detailsBinding.tvPhotoName.visibility == View.VISIBLE ||
                detailsBinding.tvPhotoParent.visibility == View.VISIBLE ||
                detailsBinding.tvPhotoTimeTaken.visibility == View.VISIBLE ||
                detailsBinding.tvPhotoLocation.visibility == View.VISIBLE
    }

    /**
     * A delay of 0 or less posts nothing, so the panel stays until something else hides it.
     */
    fun scheduleHideDetails(delay: Long) {
        if (delay <= 0) {
            return
        }
        detailsBinding.contentFrame.postDelayed(hideDetailsRunnable, delay)
    }

    private fun hidePhotoDetailsContainer() {
        detailsBinding.contentFrame.visibility = View.GONE
    }

    /**
     * Fades the frame to 0 and then sets it GONE. The alpha stays at 0, which is why
     * showDetailsAnimated and setPhotoDetailsVisibility raise it again.
     */
    private fun fadeOutPhotoDetails() {
        ViewCompat.animate(detailsBinding.contentFrame)
            .alpha(0f)
            .setStartDelay(0)
            .setDuration(500)
            .setInterpolator(LinearInterpolator())
            .withEndAction { hidePhotoDetailsContainer() }
            .start()
    }

    /**
     * Alpha is reset to 1 so a view left transparent earlier shows fully once it is made visible.
     */
    fun setDateTimeWeatherVisibility(visibility: Int) {
        dateTimeView.alpha = 1f
        dateTimeView.visibility = visibility
        dateTimeTransition.scheduleUpdate()
    }

    fun setPhotoDetailsVisibility(visibility: Int) {
        detailsBinding.contentFrame.alpha = 1f
        detailsBinding.contentFrame.visibility = visibility
        detailsTransition.scheduleUpdate()
    }

    /**
     * Bit 1 shows the name, bit 2 the parent row and bit 8 or 0x10 the location; captureTimeFlags
     * bit 1 shows the time taken. Example: photoInfoFlags 0x12 with captureTimeFlags 0 shows only
     * the parent and location. The choices are stored for the setPhoto* methods and applied to the
     * rows at once, whether or not the rows hold text.
     */
    fun applyPhotoInfoFlags(photoInfoFlags: Int, captureTimeFlags: Int) {
        photoNameVisibility = if (photoInfoFlags and
            1 == 1
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        photoParentVisibility = if (photoInfoFlags and
            2 == 2
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        photoTimeVisibility = if (captureTimeFlags and
            1 == 1
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        photoLocationVisibility = if (photoInfoFlags and
            8 == 8 ||
            photoInfoFlags and 0x10 ==
            0x10
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        detailsBinding.tvPhotoName.visibility = photoNameVisibility
        detailsBinding.tvPhotoParent.visibility = photoParentVisibility
        detailsBinding.tvPhotoTimeTaken.visibility = photoTimeVisibility
        detailsBinding.tvPhotoLocation.visibility = photoLocationVisibility
        updateDetailsPadding()
        detailsTransition.scheduleUpdate()
    }

}
