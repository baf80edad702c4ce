/*
 * Edits the saved date/time decoration flags in a settings dialog. An adapter list picks one of
 * three modes, and onModeSelected writes the two mode bits through updateFlags. The format chips
 * share one listener that rewrites every chip bit through computeFlags each time a chip changes.
 * onCreate reads the stored flags and checks the chips before it attaches that listener. Either
 * kind of change sets changed, and onStop then logs one analytics event with the merged flags.
 */
package com.bo.fotoo.ui.settings.decorations

import analytics.Analytics
import analytics.AnalyticsEvent
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bits.addFlag
import bits.hasFlag
import bits.removeFlag
import butterknife.BindView
import butterknife.ButterKnife
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import logging.Logger
import prefs.getDecorTimeTakenFlags
import prefs.setDecorTimeTakenFlags
import java.util.Locale

class DecorTimeTakenOptionsDialog(context: Context) : BaseDialog(context) {

    @BindView(R.id.list_view)
    lateinit var listView: RecyclerView

    @BindView(R.id.chip_group)
    lateinit var chipGroup: ChipGroup

    @BindView(R.id.chip_month_day)
    lateinit var chipMonthDay: Chip

    @BindView(R.id.chip_weekday)
    lateinit var chipWeekday: Chip

    @BindView(R.id.chip_year)
    lateinit var chipYear: Chip

    @BindView(R.id.chip_abbrev_month)
    lateinit var chipAbbrevMonth: Chip

    @BindView(R.id.chip_abbrev_weekday)
    lateinit var chipAbbrevWeekday: Chip

    @BindView(R.id.chip_numeric)
    lateinit var chipNumeric: Chip

    @BindView(R.id.chip_12h)
    lateinit var chip12h: Chip

    @BindView(R.id.chip_24h)
    lateinit var chip24h: Chip

    @BindView(R.id.system_locale)
    lateinit var systemLocale: TextView

    @BindView(R.id.tv_btn_dismiss)
    lateinit var tvBtnDismiss: TextView

    /**
     * The adapter's selectedMode is the single record of the current mode, and onModeSelected
     * compares new picks against it.
     */
    private val adapter: DecorTimeTakenAdapter = DecorTimeTakenAdapter(context)
    /**
     * All eight chips share this listener. Around each programmatic change to the partner clock
     * chip, the partner's listener is detached so that change does not call back in. Each tap
     * therefore saves once; for example, checking 12h unchecks 24h, and computeFlags then clears
     * bit 2097152.
     */
    private val checkedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(chip: CompoundButton, isChecked: Boolean) {
            // 12h and 24h chips are mutually exclusive
            when (chip) {
                chip12h -> {
                    chip24h.setOnCheckedChangeListener(null)
                    chip24h.isChecked = !isChecked
                    chip24h.setOnCheckedChangeListener(this)
                }
                chip24h -> {
                    chip12h.setOnCheckedChangeListener(null)
                    chip12h.isChecked = !isChecked
                    chip12h.setOnCheckedChangeListener(this)
                }
            }
            // Weekday is shown only with month-day, and abbreviated weekday needs both. Hidden
            // chips keep their checked state, so their bits are still saved.
            chipWeekday.visibility = if (chipMonthDay.isChecked) View.VISIBLE else View.GONE
            chipAbbrevWeekday.visibility = if (chipMonthDay.isChecked && chipWeekday.isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }
            chipAbbrevMonth.visibility = if (chipNumeric.isChecked) View.GONE else View.VISIBLE
            saveDecorFlags()
        }
    }

    /**
     * Any mode or chip change sets this, and onStop clears it after logging, so each stop logs at
     * most one event.
     */
    private var changed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ft_dialog_decor_time_taken_options)
        ButterKnife.bind(this)

        listView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemSelectedListener { item -> onModeSelected(item) }
        listView.adapter = adapter
        listView.isNestedScrollingEnabled = false

        tvBtnDismiss.setOnClickListener { onDismissClicked(it) }

        // The !! throws if the preference yields null.
        val flags = getDecorTimeTakenFlags().get()!!
        // bit 1: date enabled, bit 1048576: time enabled
        val hasDate = flags.hasFlag(1)
        val hasTime = flags.hasFlag(1048576)

        // Date and time give mode 3, and date alone gives mode 2. Every other case gives mode 1,
        // including the time bit set without the date bit.
        if (hasDate && hasTime) {
            adapter.selectedMode = 3
        } else if (hasDate) {
            adapter.selectedMode = 2
        } else {
            adapter.selectedMode = 1
        }

        // Chips are checked before any listener is attached, so restoring state neither saves
        // flags nor marks the dialog changed.
        applyFlags(flags)
        for (chip in allChips) {
            chip.setOnCheckedChangeListener(checkedListener)
        }
        updateVisibility(adapter.selectedMode)

        systemLocale.text = context.getString(R.string.system_locale, deviceLocale.displayName)
        systemLocale.visibility = if (hasDate || hasTime) View.VISIBLE else View.GONE
    }

    override fun onStop() {
        super.onStop()
        if (changed) {
            changed = false
            AnalyticsEvent("Decoration Time Taken").apply {
                // computeFlags starts from the stored value, so the payload also carries the mode
                // bits.
                put("Item", computeFlags())
                Analytics.logEvent(this)
            }
        }
    }

    /**
     * The chip bits 2 through 64 map one-to-one onto chips.
     */
    private fun applyFlags(flags: Int) {
        chipMonthDay.isChecked = flags.hasFlag(2)
        chipWeekday.isChecked = flags.hasFlag(4)
        chipYear.isChecked = flags.hasFlag(8)
        chipAbbrevMonth.isChecked = flags.hasFlag(16)
        chipAbbrevWeekday.isChecked = flags.hasFlag(32)
        chipNumeric.isChecked = flags.hasFlag(64)

        chipWeekday.visibility = if (chipMonthDay.isChecked) View.VISIBLE else View.GONE
        chipAbbrevWeekday.visibility = if (chipMonthDay.isChecked && chipWeekday.isChecked) {
            View.VISIBLE
        } else {
            View.GONE
        }
        chipAbbrevMonth.visibility = if (chipNumeric.isChecked) View.GONE else View.VISIBLE

        // Both clock chips come from one bit, so exactly one of them starts checked.
        chip12h.isChecked = !flags.hasFlag(2097152)
        chip24h.isChecked = flags.hasFlag(2097152)
    }

    private val deviceLocale: Locale
        get() {
            // From API 24 the system configuration holds a locale list, and its first entry is the
            // primary one. A null result falls back to the default locale.
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                Resources.getSystem().configuration.locale
            }
            return locale ?: Locale.getDefault()
        }

    /**
     * These lists are lazy because the lateinit chips are bound only in onCreate. The first
     * access, after binding, fixes the references.
     */
    private val allChips: List<Chip> by lazy {
        listOf(chipMonthDay, chipWeekday, chipYear, chipAbbrevMonth, chipAbbrevWeekday,
            chipNumeric, chip12h, chip24h)
    }

    private val clockChips: List<Chip> by lazy {
        listOf(chip12h, chip24h)
    }

    private fun onModeSelected(item: Pair<Int, String>) {
        // Picking the mode that is already selected writes nothing and does not set changed.
        if (item.first == adapter.selectedMode) return

        changed = true
        adapter.selectedMode = item.first
        updateVisibility(item.first)
        // Mode 1 clears both bits, mode 2 sets date only, and mode 3 sets date and time.
        updateFlags(
                item.first != 1,
                item.first == 3)
    }

    private fun onDismissClicked(view: View) {
        dismiss()
    }

    private fun saveDecorFlags() {
        changed = true
        val flags = computeFlags()
        setDecorTimeTakenFlags(flags)
        Logger.d(TAG, "set decor time taken flags: $flags")
    }

    /**
     * Bits the chips do not own, such as 1 and 1048576, pass through unchanged. For example,
     * stored 1|1048576|2 with month-day unchecked and 24h checked yields 1|1048576|2097152.
     */
    private fun computeFlags(): Int {
        val current = getDecorTimeTakenFlags().get()!!
        var flags = if (chipMonthDay.isChecked) current.addFlag(2) else current.removeFlag(2)
        flags = if (chipWeekday.isChecked) flags.addFlag(4) else flags.removeFlag(4)
        flags = if (chipYear.isChecked) flags.addFlag(8) else flags.removeFlag(8)
        flags = if (chipAbbrevMonth.isChecked) flags.addFlag(16) else flags.removeFlag(16)
        flags = if (chipAbbrevWeekday.isChecked) flags.addFlag(32) else flags.removeFlag(32)
        flags = if (chipNumeric.isChecked) flags.addFlag(64) else flags.removeFlag(64)
        flags = if (chip24h.isChecked) flags.addFlag(2097152) else flags.removeFlag(2097152)
        return flags
    }

    /**
     * Only the date and time bits change here, and the chip format bits are kept as stored.
     */
    private fun updateFlags(dateEnabled: Boolean, timeEnabled: Boolean) {
        val oldFlags = getDecorTimeTakenFlags().get()!!
        val withDate = if (dateEnabled) oldFlags.addFlag(1) else oldFlags.removeFlag(1)
        val newFlags = if (timeEnabled) withDate.addFlag(1048576) else withDate.removeFlag(1048576)
        setDecorTimeTakenFlags(newFlags)
        Logger.d(TAG, "update decor time taken flags: date_enabled=$dateEnabled, time_enabled=$timeEnabled, "
                + "flags: $oldFlags -> $newFlags")
    }

    // Mode 1: disabled, 2: date only, 3: date and time
    private fun updateVisibility(mode: Int) {
        // Mode 1 leaves the clock chips' own visibility alone because their whole group is hidden.
        // Any other value changes nothing.
        when (mode) {
            3 -> {
                chipGroup.visibility = View.VISIBLE
                clockChips.forEach { it.visibility = View.VISIBLE }
                systemLocale.visibility = View.VISIBLE
            }
            2 -> {
                chipGroup.visibility = View.VISIBLE
                clockChips.forEach { it.visibility = View.GONE }
                systemLocale.visibility = View.VISIBLE
            }
            1 -> {
                chipGroup.visibility = View.GONE
                systemLocale.visibility = View.GONE
            }
        }
    }

    companion object {

        private const val TAG = "DecorTimeTakenOptionsDialog"
    }
}
