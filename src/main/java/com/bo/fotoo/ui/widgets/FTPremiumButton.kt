/*
 * Draws a button made of an inflated title view plus an optional sale tag whose text and colors
 * come from a SaleLabelConfig. The constructor styles the title from XML attributes and forwards
 * its clicks to the outer layout. setSaleLabelConfig hides the tag for a null or disabled config.
 * Otherwise it sets the text, turns each hex string into a color through the companion parsers,
 * hands the colors to applyColors and shows the tag. A color that is blank or fails to parse
 * arrives as null and leaves that part of the drawable unchanged.
 */
package com.bo.fotoo.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bo.fotoo.R
import app.ui.binding.ShimmerLoadingBinding
import logging.Logger
import app.schedule.SaleLabelConfig

class FTPremiumButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Inflated with this as parent, so the binding's views become children of the button.
     */
    private val binding = ShimmerLoadingBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The layout itself takes focus only when no child, such as the clickable title, wants it.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        // Without XML attributes the title keeps the inflated layout's own styling.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FTPremiumButton, 0, 0)
            val titleView = binding.tvBtn
            titleView.text = typedArray.getString(R.styleable.FTPremiumButton_standardButtonTitle)
            // The size is read in pixels and applied as px, so the dimension is not scaled a
            // second time.
            if (typedArray.hasValue(R.styleable.FTPremiumButton_standardButtonTitleSize)) {
                titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray.getDimensionPixelSize(
                        R.styleable.FTPremiumButton_standardButtonTitleSize,
                        titleView.resources.getDimensionPixelSize(R.dimen.r_text_size_subtitle1))
                        .toFloat())
            }
            if (typedArray.hasValue(R.styleable.FTPremiumButton_standardButtonTitleColor)) {
                titleView.setTextColor(
                    typedArray.getColor(
                    R.styleable.FTPremiumButton_standardButtonTitleColor,
                    ContextCompat.getColor(context, R.color.r_text_color_white)
                ))
            }
            // A missing or zero font resource leaves the current typeface in place.
            if (typedArray.hasValue(R.styleable.FTPremiumButton_standardButtonTitleFont)) {
                val fontId = typedArray.getResourceId(
                    R.styleable.FTPremiumButton_standardButtonTitleFont, 0)
                if (fontId != 0) {
                    ResourcesCompat.getFont(context, fontId)?.let { titleView.typeface = it }
                }
            }
            val titleDrawable = typedArray.getDrawable(R.styleable.FTPremiumButton_standardButtonTitleDrawable)
            // The drawable goes on the start side, and a null drawable removes any existing one.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(titleDrawable, null, null, null)
            titleView.background = typedArray.getDrawable(R.styleable.FTPremiumButton_standardButtonTitleBackground)

            // Each padding attribute falls back to the title's current padding, so only the sides
            // given in XML change.
            titleView.setPadding(
                typedArray.getDimensionPixelSize(
                    R.styleable.FTPremiumButton_standardButtonTitlePaddingStart, titleView.paddingLeft),
                typedArray.getDimensionPixelSize(
                    R.styleable.FTPremiumButton_standardButtonTitlePaddingTop, titleView.paddingTop),
                typedArray.getDimensionPixelSize(
                    R.styleable.FTPremiumButton_standardButtonTitlePaddingEnd, titleView.paddingRight),
                typedArray.getDimensionPixelSize(
                    R.styleable.FTPremiumButton_standardButtonTitlePaddingBottom, titleView.paddingBottom))
            // Recycled only after every attribute has been read.
            typedArray.recycle()
        }
        // The title view takes its own clicks, so each one is replayed as a click on the button
        // and listeners set on the button fire.
        binding.tvBtn.setOnClickListener { performClick() }
    }

    fun getButtonText(): TextView {
        return binding.tvBtn
    }

    fun setSaleLabelConfig(config: SaleLabelConfig?) {
        Logger.i(TAG, "set premium sale label config: $config")
        // The tag is hidden and its colors left untouched when there is nothing to show.
        if (config == null || !config.enabled) {
            setSaleLabelVisible(false)
            return
        }

        setSaleLabelText(config.labelText)

        // Parse string colors into Android color ints
        applyColors(
            labelTextColor = parseLabelTextColor(config),
            strokeColor = parseStrokeColor(config),
            bgColor = parseBgColor(config),
            shadowColor = parseShadowColor(config)
        )
        // Shown only after the text and colors are in place.
        setSaleLabelVisible(true)
    }

    fun setSaleLabelText(labelText: String) {
        binding.subtitle.text = labelText
    }

    fun setSaleLabelVisible(visible: Boolean) {
        binding.layoutSaleTag.setVisibility(if (visible) VISIBLE else GONE)
    }

    /**
     * Apply the parsed color values to the sale label text and the layers of its background drawable.
     *
     * All parameters are nullable — null means "leave the current value unchanged".
     *
     * @param labelTextColor  ARGB int for the label text color.
     * @param strokeColor     ARGB int for the stroke of layer 1, drawn 2dp wide.
     * @param bgColor         ARGB int for the fill of layer 1.
     * @param shadowColor     ARGB int for the fill of layer 0.
     */
    fun applyColors(
        labelTextColor: Int?,
        strokeColor: Int?,
        bgColor: Int?,
        shadowColor: Int?
    ) {
        // ── Label text color ──────────────────────────────────────────────────
        labelTextColor?.let { binding.subtitle.setTextColor(it) }

        // ── Drawable: fill + stroke + shadow ──────────────────────────────────
        // Only a LayerDrawable background is updated.
        val drawable = binding.subtitle.background
        if (drawable is LayerDrawable) {
            // The count checks keep getDrawable from reading a layer that does not exist; a
            // one-layer background gets only the shadow color.
            val layerCount = drawable.numberOfLayers

            if (layerCount > 0) {
                // Layer 0: shadow glow fill
                (drawable.getDrawable(0) as? GradientDrawable)?.let { glowLayer ->
                    shadowColor?.let { glowLayer.setColor(it) }
                }
            }

            if (layerCount > 1) {
                // Layer 1: main fill + stroke
                (drawable.getDrawable(1) as? GradientDrawable)?.let { mainLayer ->
                    bgColor?.let { mainLayer.setColor(it) }
                    if (strokeColor != null) {
                        // 2dp becomes whole pixels by truncation: at density 3.0 it is 6 px, and
                        // at 1.75 it is 3.5, so 3 px.
                        val strokeWidthPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics
                        ).toInt()
                        mainLayer.setStroke(strokeWidthPx, strokeColor)
                    }
                }
            }
        }
    }

    /**
     * The four parsers share one pattern. A null or blank hex returns null without logging, and
     * anything Color.parseColor rejects is logged and also returns null, so a parse failure never
     * escapes setSaleLabelConfig.
     */
    companion object {

        private const val TAG = "FTPremiumButton"

        // ── Color parsing helpers ──────────────────────────────────────────────────

        private fun parseBgColor(config: SaleLabelConfig): Int? {
            val hex = config.bgColorHex
            return if (!hex.isNullOrBlank()) {
                try {
                    // Accepts forms such as #RRGGBB or #AARRGGBB; for example, #80FF0000 gives a
                    // half-transparent red.
                    Color.parseColor(hex)
                } catch (e: Throwable) {
                    Logger.e(TAG, e, "failed to parse bg color: $hex")
                    null
                }
            } else {
                null
            }
        }

        private fun parseLabelTextColor(config: SaleLabelConfig): Int? {
            val hex = config.labelTextColorHex
            return if (!hex.isNullOrBlank()) {
                try {
                    Color.parseColor(hex)
                } catch (e: Throwable) {
                    Logger.e(TAG, e, "failed to parse label text color: $hex")
                    null
                }
            } else {
                null
            }
        }

        private fun parseShadowColor(config: SaleLabelConfig): Int? {
            val hex = config.shadowColorHex
            return if (!hex.isNullOrBlank()) {
                try {
                    Color.parseColor(hex)
                } catch (e: Throwable) {
                    Logger.e(TAG, e, "failed to parse shadow color: $hex")
                    null
                }
            } else {
                null
            }
        }

        private fun parseStrokeColor(config: SaleLabelConfig): Int? {
            val hex = config.strokeColorHex
            return if (!hex.isNullOrBlank()) {
                try {
                    Color.parseColor(hex)
                } catch (e: Throwable) {
                    Logger.e(TAG, e, "failed to parse stroke color: $hex")
                    null
                }
            } else {
                null
            }
        }
    }
}
