/*
 * Lets the user turn the time decoration on, choose a 12- or 24-hour clock and decide whether
 * seconds show. It shares one flag word in DecorSettings with the date options. onCreate restores
 * the switch and chips before attaching the chip listener, so the restore saves nothing. Each chip
 * change runs through checkedChangeListener, which keeps the two clock chips in opposite states,
 * refreshes the preview and writes the rebuilt flags. The switch toggles only bit 1048576 through
 * onEnabledChanged. Chip edits reach analytics once in onStop, and switch changes are sent at
 * once.
 */
package com.bo.fotoo.ui.settings.decorations

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import util.BitFlags

import java.util.Date
import java.util.Locale

import prefs.DecorSettings

import formatting.DecorFormatter

import analytics.Analytics
import analytics.AnalyticsEvent

import logging.AppLog

class DecorTimeOptionsDialog(
    context: Context,
    private val date: Date,
    supportDialogueFragment: Boolean
) : BaseDialog(context, supportDialogueFragment) {

    @BindView(R.id.item_enable)
    lateinit var itemEnable: FTTextSwitchItemView
    @BindView(R.id.chip_group)
    lateinit var chipGroup: ChipGroup
    @BindView(R.id.chip_12_hr)
    lateinit var chip12h: Chip
    @BindView(R.id.chip_24_hr)
    lateinit var chip24h: Chip
    @BindView(R.id.chip_second)
    lateinit var chipSecond: Chip
    @BindView(R.id.tv_preview)
    lateinit var preview: TextView
    @BindView(R.id.tv_sys_locale)
    lateinit var systemLocale: TextView

    /**
     * Set by applyTimeFlags so that onStop reports the final chip flags once per visit.
     */
    private var flagsDirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ft_dialog_decor_time_options)

        ButterKnife.b(this)

        // Throws if the stored flags are null.
        val flags = DecorSettings.getDecorDateTimeFlags().get()!!

        val isEnabled = BitFlags.has(flags, 1048576)
        // The switch is only usable while the date decoration flag is set
        val isAvailable = BitFlags.has(flags, 1)

        itemEnable.isEnabled = isAvailable
        itemEnable.setChecked(isEnabled, false)
        itemEnable.setOnSwitchCheckedChangeListener { button, b ->
            onEnabledChanged(button, b)
        }

        // Only one clock chip is checked here, and a clear bit 2097152 means 12-hour.
        if (BitFlags.has(flags, 2097152)) {
            chip24h.isChecked = true
        } else {
            chip12h.isChecked = true
        }
        if (BitFlags.has(flags, 4194304)) {
            chipSecond.isChecked = true
        }

        // Listeners are attached only after the restore, so the assignments above neither save
        // flags nor flip the partner chip.
        chip12h.setOnCheckedChangeListener(checkedChangeListener)
        chip24h.setOnCheckedChangeListener(checkedChangeListener)
        chipSecond.setOnCheckedChangeListener(checkedChangeListener)

        updateChipGroupVisibility()
        updatePreview()
        systemLocale.text = context.getString(
            R.string.system_locale,
            getDeviceLocale().displayName
        )
        systemLocale.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Reset before sending so that a later onStop doesn't repeat the event.
        if (flagsDirty) {
            flagsDirty = false
            AnalyticsEvent("Decoration Time")
                .apply {
                    put("Item", buildTimeFlags())
                }
                .also {
                    Analytics.send(it)
                }
        }
    }

    @OnClick(R.id.ft_tv_btn_dismiss)
    fun onClickDismiss() {
        dismiss()
    }

    /**
     * No chip here depends on another chip, so only the group as a whole is shown or hidden.
     */
    private fun updateChipGroupVisibility() {
        if (itemEnable.isChecked) {
            chipGroup.visibility = View.VISIBLE
        } else {
            chipGroup.visibility = View.GONE
        }
    }

    private fun updatePreview() {
        if (itemEnable.isChecked) {
            preview.visibility = View.VISIBLE

            val flags = buildTimeFlags()
            preview.text = DecorFormatter.formatTime(context, date.time, flags)
        } else {
            preview.visibility = View.GONE
        }
    }

    private fun buildTimeFlags(): Int {
        // Starts from the stored word so that bit 1 and the enable bit pass through. chip12h is
        // not read, because 12-hour is simply bit 2097152 left clear. Example: stored 1 with
        // 24-hour and seconds checked gives 1 | 2097152 | 4194304 = 6291457.
        var flags = DecorSettings.getDecorDateTimeFlags().get()!!
        flags = if (chip24h.isChecked) {
            BitFlags.set(flags, 2097152)
        } else {
            BitFlags.clear(flags, 2097152)
        }
        flags = if (chipSecond.isChecked) {
            BitFlags.set(flags, 4194304)
        } else {
            BitFlags.clear(flags, 4194304)
        }
        return flags
    }

    private fun getDeviceLocale(): Locale {
        val locale: Locale?
        if (Build.VERSION.SDK_INT >= 24) {
            // API 24 and above take the first system locale, and older releases use the single
            // deprecated field. A null result falls back to Locale.getDefault.
            locale = Resources.getSystem().configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            locale = Resources.getSystem().configuration.locale
        }
        return locale ?: Locale.getDefault()
    }

    private fun onEnabledChanged(button: CompoundButton, isEnabled: Boolean) {
        AppLog.debug(TAG, "set decor time enabled: $isEnabled")

        updateChipGroupVisibility()
        updatePreview()

        systemLocale.visibility = if (isEnabled) View.VISIBLE else View.GONE

        val flags = DecorSettings.getDecorDateTimeFlags().get()!!
        // Only the enable bit changes, so the chip choices survive turning the decoration off and
        // on.
        val newFlags = if (isEnabled) {
            BitFlags.set(flags, 1048576)
        } else {
            BitFlags.clear(flags, 1048576)
        }
        DecorSettings.setDecorDateTimeFlags(newFlags)

        AppLog.debug(TAG, "decor date time flags updated: %d -> %d", flags, newFlags)

        // Reported immediately and without setting flagsDirty, so switch toggles are counted apart
        // from chip edits.
        AnalyticsEvent("Decoration Time")
            .apply {
                put("Enable", isEnabled.toString())
            }
            .also {
                Analytics.send(it)
            }
    }

    private fun applyTimeFlags() {
        // Marks the visit dirty before saving.
        flagsDirty = true
        val flags = buildTimeFlags()
        DecorSettings.setDecorDateTimeFlags(flags)
        AppLog.debug(TAG, "set decor date time flags: $flags")
    }

    // Keeps the 12h and 24h chips mutually exclusive
    private val checkedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        // The listener object is built during construction, so it exists by the time onCreate
        // attaches it. The partner's listener is removed while the partner is set to the opposite
        // state, so that change doesn't call back into this method, and the listener is then put
        // back. Example: checking chip24h sets chip12h to false, and unchecking chip24h checks
        // chip12h. Either way the preview and save run once per tap.
        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            if (button == chip12h) {
                chip24h.setOnCheckedChangeListener(null)
                chip24h.isChecked = !checked
                chip24h.setOnCheckedChangeListener(this)
            } else if (button == chip24h) {
                chip12h.setOnCheckedChangeListener(null)
                chip12h.isChecked = !checked
                chip12h.setOnCheckedChangeListener(this)
            }

            // Preview and save run after the partner update, so both see the final pair of chip
            // states.
            updatePreview()
            applyTimeFlags()
        }
    }

    companion object {
        private const val TAG = "DecorTimeOptionsDialog"
    }
}
