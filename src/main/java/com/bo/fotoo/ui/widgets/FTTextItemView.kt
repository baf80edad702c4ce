/*
 * Builds a settings-style row from an inflated layout holding a title, an optional subtitle, a
 * right-hand content text and an arrow icon. The init block inflates the layout, sets the padding
 * and binds the four views. It then applies the XML attributes through the same public setters
 * that callers use later, so both paths follow the same visibility rules.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.bo.fotoo.R

class FTTextItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The end padding depends on the arrow: the icon-size dimension when it is shown, and the
     * content margin when it is hidden, which matches the padding set in init.
     */
    fun setArrowVisible(isVisible: Boolean) {
        arrowView.visibility = if (isVisible) View.VISIBLE else View.GONE
        setPadding(paddingLeft, paddingTop, if (isVisible) {
            resources.getDimensionPixelSize(R.dimen.r_dimen_primary_icon_size)
        } else {
            resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin)
        }, paddingBottom)
    }

    fun setContent(content: CharSequence?) {
        contentView.text = content
        // Empty content is hidden with INVISIBLE and keeps its space in the row, unlike the
        // subtitle, which collapses with GONE.
        contentView.visibility = if (content.isNullOrEmpty()) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    fun setContent(@StringRes resId: Int) {
        // A resId of 0 clears the text and hides the view instead of being looked up.
        if (resId == 0) contentView.text = null else contentView.setText(resId)
        contentView.visibility = if (resId == 0) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    fun setSubtitle(subtitle: CharSequence?) {
        subtitleView.text = subtitle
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
    private val contentView: TextView
    private val arrowView: ImageView

    /**
     * The views are found before any setter runs, since the setters read these fields.
     */
    init {
        inflate(context, R.layout.row_standard_text_item, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.r_dimen_standard_item_row_height)

        val padding = resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin)
        setPadding(padding, paddingVertical, padding, paddingVertical)

        // get views
        titleView = findViewById(R.id.tv_title)
        subtitleView = findViewById(R.id.tv_subtitle)
        contentView = findViewById(R.id.tv_content)
        arrowView = findViewById(R.id.iv_arrow_right)

        // attrs may be null when the view is built in code; the lookups then return their
        // defaults, so the arrow stays hidden and the empty subtitle and content stay hidden too.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FTTextItemView, defStyleAttr, 0)
        setTitle(typedArray.getString(R.styleable.FTTextItemView_standardItemTextItemTitle))
        setSubtitle(typedArray.getString(R.styleable.FTTextItemView_standardItemTextItemSubtitle))
        setContent(typedArray.getString(R.styleable.FTTextItemView_standardItemTextItemContent))
        setArrowVisible(typedArray.getBoolean(
                R.styleable.FTTextItemView_standardItemTextItemArrowVisible, false))
        typedArray.recycle()
    }
}
