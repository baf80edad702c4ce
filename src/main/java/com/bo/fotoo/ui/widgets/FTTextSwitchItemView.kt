/*
 * Builds a settings-style row with a title, an optional subtitle and a switch, where tapping
 * anywhere on the row toggles the switch. The init block inflates and pads the row, binds the
 * views, applies the XML title and subtitle and installs the row click handler. setEnabled keeps
 * the enabled state of the row and the switch in step.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import com.bo.fotoo.R

class FTTextSwitchItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    fun setChecked(isChecked: Boolean, animated: Boolean) {
        switchView.isChecked = isChecked
        // Skips the thumb animation by jumping the drawables straight to the new state; a listener
        // set through setOnSwitchCheckedChangeListener still fires either way.
        if (!animated) {
            switchView.jumpDrawablesToCurrentState()
        }
    }

    fun setOnSwitchCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        switchView.setOnCheckedChangeListener(listener)
    }

    fun setSubtitle(subtitle: CharSequence?) {
        subtitleView.text = subtitle
        // A null or empty subtitle collapses with GONE, and a resId of 0 below does the same.
        subtitleView.visibility = if (subtitle.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setSubtitle(@StringRes resId: Int) {
        if (resId == 0) subtitleView.text = null else subtitleView.setText(resId)
        subtitleView.visibility = if (resId == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitle(@StringRes resId: Int) {
        titleView.setText(resId)
    }

    // ── Impl ─────────────────────────────────────────────────────────────────
    private val titleView: TextView
    private val subtitleView: TextView
    private val switchView: SwitchCompat

    init {
        inflate(context, R.layout.row_standard_switch_item, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.r_dimen_standard_item_row_height)

        val padding = resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin)
        setPadding(padding, paddingVertical, padding, paddingVertical)

        // get views
        titleView = findViewById(R.id.tv_title)
        subtitleView = findViewById(R.id.tv_subtitle)
        switchView = findViewById(R.id.sw)
        // The switch does not save or restore its own checked state, so the owner must set it with
        // setChecked after the view is recreated.
        switchView.isSaveEnabled = false

        // get attrs
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FTTextSwitchItemView, defStyleAttr, 0)
        setTitle(typedArray.getString(R.styleable.FTTextSwitchItemView_standardItemSwitchItemTitle))
        setSubtitle(typedArray.getString(R.styleable.FTTextSwitchItemView_standardItemSwitchItemSubtitle))
        typedArray.recycle()

        isFocusable = true
        // Row clicks go through the switch's performClick, so its change listener fires; a tap is
        // ignored while the switch is disabled.
        setOnClickListener {
            if (switchView.isEnabled) {
                switchView.performClick()
            }
        }
    }

    val isChecked: Boolean get() = switchView.isChecked

    /**
     * Disabling the row also disables the switch, which in turn makes row clicks do nothing.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        switchView.isEnabled = enabled
    }
}
