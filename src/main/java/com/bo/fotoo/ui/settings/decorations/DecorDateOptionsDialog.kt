/*
 * Lets the user turn the date decoration on and choose which parts of the date it shows, saving
 * every change straight into the shared date/time flag word in DecorSettings. onCreate reads the
 * stored word, sets the switch and restores the chips, and only then refreshes chip visibility,
 * the preview and the locale label. Chip changes go through onCheckedChanged, which rebuilds the
 * whole word from the chips and writes it back. The switch goes through onEnabledChanged, which
 * toggles only bit 1. Chip edits are reported to analytics once in onStop, while switch changes
 * are reported at once.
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
import butterknife.OnCheckedChanged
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

class DecorDateOptionsDialog(
    context: Context,
    private val date: Date,
    supportDialogueFragment: Boolean
) : BaseDialog(context, supportDialogueFragment) {

    @BindView(R.id.item_enable)
    lateinit var itemEnable: FTTextSwitchItemView
    @BindView(R.id.chip_group)
    lateinit var chipGroup: ChipGroup
    @BindView(R.id.chip_month_day)
    lateinit var chipMonthDay: Chip
    @BindView(R.id.chip_weekday)
    lateinit var chipWeekday: Chip
    @BindView(R.id.chip_year)
    lateinit var chipYear: Chip
    @BindView(R.id.chip_numeric)
    lateinit var chipNumeric: Chip
    @BindView(R.id.chip_abbrev_month)
    lateinit var chipAbbrevMonth: Chip
    @BindView(R.id.chip_abbrev_weekday)
    lateinit var chipAbbrevWeekday: Chip
    @BindView(R.id.tv_preview)
    lateinit var preview: TextView
    @BindView(R.id.tv_sys_locale)
    lateinit var systemLocale: TextView

    /**
     * Set by any chip edit so that onStop reports the final chip flags once, rather than once per
     * tap.
     */
    private var flagsDirty = false

    /** True while onCreate restores the chips from the stored flags. */
    private var restoring = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ft_dialog_decor_date_options)

        ButterKnife.b(this)

        // Throws if the stored flags are null. The same word also holds the bits the time dialog
        // manages, which the chips here must leave as they are.
        val flags = DecorSettings.getDecorDateTimeFlags().get()!!

        // The switch is only usable while the time decoration flag is set
        val isAvailable = BitFlags.has(
            flags,
            1048576
        )
        val isEnabled = BitFlags.has(flags, 1)

        itemEnable.isEnabled = isAvailable
        itemEnable.setChecked(isEnabled, false)
        itemEnable.setOnSwitchCheckedChangeListener { button, b ->
            onEnabledChanged(button, b)
        }

        // Chips are only ever checked here, never unchecked, so a chip whose bit is clear keeps
        // whatever state the layout gives it.
        restoring = true
        if (BitFlags.has(flags, 2)) {
            chipMonthDay.isChecked = true
        }
        if (BitFlags.has(flags, 4)) {
            chipWeekday.isChecked = true
        }
        if (BitFlags.has(flags, 8)) {
            chipYear.isChecked = true
        }
        if (BitFlags.has(flags, 16)) {
            chipAbbrevMonth.isChecked = true
        }
        if (BitFlags.has(flags, 32)) {
            chipAbbrevWeekday.isChecked = true
        }
        if (BitFlags.has(flags, 64)) {
            chipNumeric.isChecked = true
        }
        restoring = false

        // Visibility and preview both read the restored chips and switch, so they must run after
        // the restore block.
        updateChipVisibility()
        updatePreview()
        systemLocale.text = context.getString(
            R.string.system_locale,
            getDeviceLocale().displayName
        )
        systemLocale.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Clearing the flag before sending stops a later onStop from reporting the same edits
        // again.
        if (flagsDirty) {
            flagsDirty = false
            AnalyticsEvent("Decoration Date")
                .apply {
                    put("Item", buildDateFlags())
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

    @OnCheckedChanged
    fun onCheckedChanged() {
        // Skips the restore in onCreate, where writing back would only re-save the flags that were
        // just read.
        if (restoring) return
        updateChipVisibility()
        updatePreview()
        // Saving comes last, and the flags it writes are rebuilt from the chips rather than taken
        // from the preview.
        applyDateFlags()
    }

    private fun updateChipVisibility() {
        if (itemEnable.isChecked) {
            chipGroup.visibility = View.VISIBLE
            // Weekday depends on month-day, and abbreviated weekday depends on both. A hidden chip
            // keeps its checked state, so buildDateFlags still writes its bit.
            chipWeekday.visibility = if (chipMonthDay.isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }
            chipAbbrevWeekday.visibility = if (chipMonthDay.isChecked && chipWeekday.isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Abbreviated month is hidden whenever numeric is checked.
            chipAbbrevMonth.visibility = if (chipNumeric.isChecked) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            chipGroup.visibility = View.GONE
        }
    }

    private fun updatePreview() {
        if (itemEnable.isChecked) {
            preview.visibility = View.VISIBLE

            val flags = buildDateFlags()
            preview.text = DecorFormatter.formatDate(context, date.time, flags)
        } else {
            preview.visibility = View.GONE
        }
    }

    private fun buildDateFlags(): Int {
        // Starts from the stored word so that bits no chip owns, such as bit 1 and the time
        // dialog's bits, pass through unchanged. Example: stored 1048577 with only month-day and
        // year checked gives 1048577 | 2 | 8 = 1048587.
        var flags = DecorSettings.getDecorDateTimeFlags().get()!!
        flags = if (chipMonthDay.isChecked) {
            BitFlags.set(flags, 2)
        } else {
            BitFlags.clear(flags, 2)
        }
        flags = if (chipWeekday.isChecked) {
            BitFlags.set(flags, 4)
        } else {
            BitFlags.clear(flags, 4)
        }
        flags = if (chipYear.isChecked) {
            BitFlags.set(flags, 8)
        } else {
            BitFlags.clear(flags, 8)
        }
        flags = if (chipAbbrevMonth.isChecked) {
            BitFlags.set(flags, 16)
        } else {
            BitFlags.clear(flags, 16)
        }
        flags = if (chipAbbrevWeekday.isChecked) {
            BitFlags.set(flags, 32)
        } else {
            BitFlags.clear(flags, 32)
        }
        flags = if (chipNumeric.isChecked) {
            BitFlags.set(flags, 64)
        } else {
            BitFlags.clear(flags, 64)
        }
        return flags
    }

    private fun getDeviceLocale(): Locale {
        val locale: Locale?
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the first entry of the system locale list is used, and older releases
            // fall back to the single deprecated field. Locale.getDefault covers a null result.
            locale = Resources.getSystem().configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            locale = Resources.getSystem().configuration.locale
        }
        return locale ?: Locale.getDefault()
    }

    private fun onEnabledChanged(button: CompoundButton, isEnabled: Boolean) {
        AppLog.debug(TAG, "set decor date enabled: $isEnabled")

        updateChipVisibility()
        updatePreview()

        systemLocale.visibility = if (isEnabled) View.VISIBLE else View.GONE

        // Only bit 1 changes here and the chip bits stay as stored, so turning the decoration back
        // on restores the earlier chip choices.
        val flags = DecorSettings.getDecorDateTimeFlags().get()!!
        val newFlags = if (isEnabled) {
            BitFlags.set(flags, 1)
        } else {
            BitFlags.clear(flags, 1)
        }
        DecorSettings.setDecorDateTimeFlags(newFlags)

        AppLog.debug(TAG, "decor date time flags updated: %d -> %d", flags, newFlags)

        // Sent immediately and without touching flagsDirty, so switch toggles are reported
        // separately from chip edits.
        AnalyticsEvent("Decoration Date")
            .apply {
                put("Enable", isEnabled.toString())
            }
            .also {
                Analytics.send(it)
            }
    }

    private fun applyDateFlags() {
        // Marks the visit dirty before saving so that onStop sends one summary event.
        flagsDirty = true
        val flags = buildDateFlags()
        DecorSettings.setDecorDateTimeFlags(flags)
        AppLog.debug(TAG, "set decor date time flags: $flags")
    }

    companion object {
        private const val TAG = "DecorDateOptionsDialog"
    }
}
