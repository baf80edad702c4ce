/*
 * Lets the user create or edit one schedule entry made of an optional start time and an optional
 * stop time, each switched on by its own checkbox. loadEntry picks the working entry from saved
 * state first, then from the intent extra, else a blank one. onCreate then wires the toggles,
 * pickers, icons and save and back handling, and onResume syncs the checkboxes and row visibility
 * from startChecked and stopChecked. Index 0 in every parallel array is the start side and index 1
 * the stop side. Picker and dialog callbacks write straight into entry, and the save and back
 * paths both run prepareSave to decide what happens.
 */
package com.bo.fotoo.ui.settings.schedule

import com.bo.fotoo.R
import adapters.RepeatChoiceAdapter
import analytics.Analytics
import analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.activity.ToolbarActivity
import com.google.gson.JsonSyntaxException
import app.ui.binding.DetailRowBinding
import app.ui.binding.OptionsScrollBinding
import com.afollestad.materialdialogs.MaterialDialog
import logging.Logger
import app.schedule.ScheduleEntry
import app.schedule.ScheduleInfo
import app.schedule.StartSchedule
import ui.dialog.OptionsDialog
import app.settings.Settings2
import app.alarm.GsonProvider
import app.alarm.LaunchAppPermissionManager
import wheelpicker.WheelPicker
import java.util.Calendar
import java.util.Locale

/**
 * Implements WheelPickerListener so that this activity receives the selections of all six pickers
 * in onItemSelected.
 */
class FTScheduleEditActivity : ToolbarActivity(), WheelPicker.WheelPickerListener {

    /**
     * Result of prepareSave: NothingToSave when both schedules end up null, CreateNewEntry when a
     * blank id was just assigned, otherwise UpdateExistingEntry.
     */
    private enum class SaveResult { NothingToSave, CreateNewEntry, UpdateExistingEntry }

    private lateinit var binding: OptionsScrollBinding

    /**
     * Working copy that pickers, repeat dialogs and the charging switch mutate in place; loadEntry
     * always assigns it before anything else in onCreate reads it.
     */
    private lateinit var entry: ScheduleEntry
    /**
     * Snapshot of the entry passed in the intent, null for new or unparsable entries; the back
     * handler compares it with an edited copy.
     */
    private var originalEntry: ScheduleEntry? = null

    /**
     * Index 0 is the start toggle row and index 1 the stop toggle row, matching cbToggle and
     * layoutBinding.
     */
    private lateinit var toggle: Array<View>
    private lateinit var cbToggle: Array<CheckBox>
    private lateinit var layoutBinding: Array<DetailRowBinding>
    /**
     * Checkbox states kept across recreation through onSaveInstanceState and applied to the views
     * in onResume.
     */
    private var startChecked: Boolean = false
    private var stopChecked: Boolean = false

    /**
     * Its checkBackgroundLaunch callback gates turning the start schedule on.
     */
    private val dispatcher = LaunchAppPermissionManager(this)

    companion object Launcher {

        fun launch(context: Context) {
            val intent = Intent(context, FTScheduleEditActivity::class.java)
            context.startActivity(intent)
        }

        // entry is expected to be a ScheduleEntry in JSON; an empty or unparsable string makes
        // loadEntry fall back to a new entry.
        fun launchWithEntry(context: Context, entry: String) {
            val intent = Intent(context, FTScheduleEditActivity::class.java)
            intent.putExtra("EXTRA_ENTRY", entry)
            context.startActivity(intent)
        }

    }

    /**
     * Restored state wins over the intent, so edits survive recreation; if the saved JSON is
     * missing, empty or fails to parse, the intent extra is tried, then a blank ScheduleEntry.
     */
    private fun loadEntry(savedInstanceState: Bundle?) {
        savedInstanceState?.let { state ->
            state.getString("EXTRA_ENTRY")?.let { stateValue ->
                if (stateValue.isNotEmpty()) {
                    try {
                        entry = GsonProvider.get().fromJson(stateValue, ScheduleEntry::class.java)
                        // originalEntry is always re-read from the intent, not from saved state,
                        // so after recreation the back check still compares against what was first
                        // passed in; a parse failure leaves it null.
                        originalEntry = intent.getStringExtra("EXTRA_ENTRY")
                            ?.takeIf { it.isNotEmpty() }
                            ?.let {
                                try {
                                    GsonProvider.get().fromJson(it, ScheduleEntry::class.java)
                                } catch (e: JsonSyntaxException) {
                                    null
                                }
                            }
                        // Returning here keeps the intent branch below from overwriting the
                        // restored edits.
                        return
                    } catch (e: JsonSyntaxException) {
                        Logger.error("FTScheduleEditActivity", "", e)
                    }
                }
            }
        }
        intent.getStringExtra("EXTRA_ENTRY")?.let { intentValue ->
            if (intentValue.isNotEmpty()) {
                try {
                    // Parsing twice yields two separate objects, so edits to entry never change
                    // the snapshot.
                    originalEntry =
                        GsonProvider.get().fromJson(intentValue, ScheduleEntry::class.java)
                    entry = GsonProvider.get().fromJson(intentValue, ScheduleEntry::class.java)
                    return
                } catch (e: JsonSyntaxException) {
                    Logger.error("FTScheduleEditActivity", "", e)
                }
            }
        }
        // A fresh entry; if its id is null or empty, prepareSave treats it as new and assigns one.
        entry = ScheduleEntry()
    }

    /**
     * repeat is a bit mask: checking an item ORs item.first into it and unchecking clears those
     * bits, e.g. repeat 3 with item.first 2 unchecked becomes 1.
     */
    private fun showStartRepeatDialog() {
        var selected = 0
        entry.startSchedule?.let { selected = it.repeat }
        val adapter = RepeatChoiceAdapter(this, selected)
        adapter.setCheckedListener { item, checked ->
            if (entry.startSchedule == null) entry.startSchedule = StartSchedule()
            if (checked) {
                entry.startSchedule!!.repeat = entry.startSchedule!!.repeat or item.first
            } else {
                entry.startSchedule!!.repeat =
                    entry.startSchedule!!.repeat and (item.first.inv())
            }
            // Refresh the start row label after each change so it stays in step with the dialog.
            updateRepeatLabel(0)
        }
        val dialog = OptionsDialog(this, false)
        dialog.setAdapter(adapter)
        dialog.setShowDismiss(true)
        dialog.show()
    }

    /**
     * Same bit-mask editing as the start dialog, but it creates a plain ScheduleInfo and refreshes
     * the stop row label.
     */
    private fun showStopRepeatDialog() {
        var selected = 0
        entry.stopSchedule?.let { selected = it.repeat }
        val adapter = RepeatChoiceAdapter(this, selected)
        adapter.setCheckedListener { item, checked ->
            if (entry.stopSchedule == null) entry.stopSchedule = ScheduleInfo()
            if (checked) {
                entry.stopSchedule!!.repeat = entry.stopSchedule!!.repeat or item.first
            } else {
                entry.stopSchedule!!.repeat = entry.stopSchedule!!.repeat and (item.first.inv())
            }
            updateRepeatLabel(1)
        }
        val dialog = OptionsDialog(this, false)
        dialog.setAdapter(adapter)
        dialog.setShowDismiss(true)
        dialog.show()
    }

    // Drops unchecked schedules and gives new entries an id.
    private fun prepareSave(saved: ScheduleEntry): SaveResult {
        // This mutates its argument, which is why the back handler passes a JSON copy rather than
        // entry itself.
        if (!cbToggle[0].isChecked) saved.startSchedule = null
        if (!cbToggle[1].isChecked) saved.stopSchedule = null
        if (saved.startSchedule == null && saved.stopSchedule == null) return SaveResult.NothingToSave
        return if (saved.id.isNullOrEmpty()) {
            // New ids are the current time in milliseconds as a decimal string.
            saved.id = System.currentTimeMillis().toString()
            SaveResult.CreateNewEntry
        } else {
            SaveResult.UpdateExistingEntry
        }
    }

    /**
     * type 0 targets the start row and 1 the stop row. Named groups are checked in order
     * (everyday, workdays, weekends); otherwise the selected day names are listed from Sunday to
     * Saturday and joined with single spaces, and an empty mask clears the text.
     */
    private fun updateRepeatLabel(type: Int) {
        val timeTv = layoutBinding[type].tvRepeatValue
        val info: ScheduleInfo? =
            if (type == 0) entry.startSchedule else entry.stopSchedule
        if (info == null || !info.hasRepeat()) {
            timeTv.text = null
            return
        }
        if (info.isEveryday()) {
            timeTv.setText(R.string.everyday)
            return
        }
        if (info.isWorkday()) {
            timeTv.setText(R.string.workdays)
            return
        }
        if (info.isWeekend()) {
            timeTv.setText(R.string.weekends)
            return
        }
        val builder = ArrayList<String>()
        if (info.isRepeatSun()) builder.add(getString(R.string.sunday))
        if (info.isRepeatMon()) builder.add(getString(R.string.monday))
        if (info.isRepeatTue()) builder.add(getString(R.string.tuesday))
        if (info.isRepeatWed()) builder.add(getString(R.string.wednesday))
        if (info.isRepeatThu()) builder.add(getString(R.string.thursday))
        if (info.isRepeatFri()) builder.add(getString(R.string.friday))
        if (info.isRepeatSat()) builder.add(getString(R.string.saturday))
        timeTv.text = builder.joinToString(" ")
    }

    /**
     * The title view acts as the save button, so it is disabled and drawn at 30% opacity when
     * neither side is checked.
     */
    private fun refreshToggleState() {
        val enabled = cbToggle[0].isChecked || cbToggle[1].isChecked
        binding.titleView.isEnabled = enabled
        binding.titleView.alpha = if (enabled) 1f else 0.3f
    }

    private fun setupToggles() {
        for (i in 0..1) {
            toggle[i].setOnClickListener {
                val cb = cbToggle[i]
                val inc = layoutBinding[i]
                // Unchecking start applies at once, but checking it waits for
                // checkBackgroundLaunch and happens only if the result is true.
                if (it === toggle[0]) {
                    if (cb.isChecked) {
                        cb.toggle()
                        startChecked = cb.isChecked
                        inc.root.visibility = if (cb.isChecked) View.VISIBLE else View.GONE
                        refreshToggleState()
                    } else {
                        dispatcher.checkBackgroundLaunch { result ->
                            if (result) {
                                cb.toggle()
                                startChecked = cb.isChecked
                                inc.root.visibility =
                                    if (cb.isChecked) View.VISIBLE else View.GONE
                                refreshToggleState()
                            }
                        }
                    }
                } else if (it === toggle[1]) {
                    // The stop side has no permission gate and toggles right away.
                    cb.toggle()
                    stopChecked = cb.isChecked
                    inc.root.visibility = if (cb.isChecked) View.VISIBLE else View.GONE
                    refreshToggleState()
                }
            }
            // Points left D-pad focus from the hour wheel back to its toggle row.
            layoutBinding[i].pickers.wpHour.setNextFocusLeftId(toggle[i].id)
        }
        layoutBinding[0].secondSection.setOnClickListener { showStartRepeatDialog() }
        val chargingCb = layoutBinding[0].swChargingOnly
        // The switch is preset before its listener is attached, so this initial state is not
        // written back into entry; jumpDrawablesToCurrentState skips the check animation.
        entry.startSchedule?.let {
            if (it.chargingOnly) {
                chargingCb.isChecked = true
                chargingCb.jumpDrawablesToCurrentState()
            }
        }
        chargingCb.setOnCheckedChangeListener { _, checked ->
            if (entry.startSchedule == null) entry.startSchedule = StartSchedule()
            entry.startSchedule!!.chargingOnly = checked
        }
        // A tap anywhere on the first section clicks the charging switch.
        layoutBinding[0].firstSection.setOnClickListener { chargingCb.performClick() }

        layoutBinding[1].secondSection.setOnClickListener { showStopRepeatDialog() }
        // The stop row has no charging option, so its first section and the divider above it are
        // hidden.
        layoutBinding[1].firstSection.visibility = View.GONE
        layoutBinding[1].topDivider.visibility = View.GONE

        layoutBinding[0].tvRepeatValue.setNextFocusRightId(toggle[1].id)
    }

    private fun setupSaveAndBack() {
        binding.titleView.setOnClickListener {
            val saveResult = prepareSave(entry)
            // With both sides unchecked the tap is ignored and the activity stays open.
            if (saveResult == SaveResult.NothingToSave) return@setOnClickListener
            // enableTime is stamped only when the entry goes from disabled to enabled, so
            // re-saving an enabled entry keeps its earlier time.
            if (!entry.enabled) {
                entry.enabled = true
                entry.enableTime = System.currentTimeMillis()
            }
            Settings2.saveSchedule(entry)
            ScheduleManager.scheduleEntry(this, entry)
            finish()
            // Create events carry a Repeat flag that is true if either remaining schedule has any
            // repeat bit; edit events carry no properties.
            val scheduleEvent: AnalyticsEvent = if (saveResult == SaveResult.CreateNewEntry) {
                val hasRepeat = entry.startSchedule?.hasRepeat() == true ||
                    entry.stopSchedule?.hasRepeat() == true
                AnalyticsEvent("Schedule Create")
                    .put("Repeat", hasRepeat.toString())
            } else {
                AnalyticsEvent("Schedule Edit")
            }
            Analytics.track(scheduleEvent)
        }
        // Sets the save button's initial enabled state from the checkboxes.
        refreshToggleState()
        // prepareSave runs here too and clears unchecked schedules on a copy of entry before it is
        // compared with originalEntry.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            val pending: ScheduleEntry =
                GsonProvider.get().fromJson(GsonProvider.get().toJson(entry), ScheduleEntry::class.java)
            val saveResult: SaveResult = prepareSave(pending)
            // A new entry with something to save always asks before discarding; an existing one
            // asks only when the stripped copy differs from originalEntry; NothingToSave leaves
            // without asking.
            if (saveResult == SaveResult.CreateNewEntry ||
                (saveResult == SaveResult.UpdateExistingEntry && originalEntry != pending)
            ) {
                MaterialDialog.Builder(this@FTScheduleEditActivity)
                    .title(R.string.discard_changes)
                    .positiveText(R.string.discard)
                    .negativeText(R.string.cancel)
                    .onPositive { _, _ -> finish() }
                    .show()
            } else {
                // Disabling this callback first makes the re-dispatched back press go to the next
                // handler instead of coming back here.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
          }
        })
    }

    /**
     * Each row gets hour labels 01 to 12, minutes 00 to 59 and AM/PM, and each wheel is positioned
     * from the schedule's 24-hour time.
     */
    private fun setupPickers() {
        val digitFont = ResourcesCompat.getFont(this, R.font.digit_font)
        for (type in 0..1) {
            val pickerInclude: DetailRowBinding = layoutBinding[type]
            pickerInclude.pickers.wpHour.setOnItemSelectedListener(this)
            pickerInclude.pickers.wpMinute.setOnItemSelectedListener(this)
            pickerInclude.pickers.wpAmPm.setOnItemSelectedListener(this)
            pickerInclude.pickers.wpHour.setTypeface(digitFont)
            pickerInclude.pickers.wpMinute.setTypeface(digitFont)
            pickerInclude.pickers.wpAmPm.setTypeface(digitFont)
            var hour = 0
            var minute = 0
            var isPm = false
            val hourList = ArrayList<String>(12)
            for (i in 1..12) hourList.add(String.format(Locale.ENGLISH, "%02d", i))
            pickerInclude.pickers.wpHour.setData(hourList)
            val minuteList = ArrayList<String>(60)
            for (i in 0..59) minuteList.add(String.format(Locale.ENGLISH, "%02d", i))
            pickerInclude.pickers.wpMinute.setData(minuteList)
            val amPmList = listOf("AM", "PM")
            pickerInclude.pickers.wpAmPm.setData(amPmList)
            val info: ScheduleInfo? =
                if (type == 0) entry.startSchedule else entry.stopSchedule
            if (info != null) {
                hour = info.hour
                minute = info.minute
            } else {
                // A missing schedule is created with the current time, so both schedules exist
                // after setup even when unchecked; prepareSave later drops the unchecked ones.
                val c = Calendar.getInstance()
                hour = c.get(Calendar.HOUR_OF_DAY)
                minute = c.get(Calendar.MINUTE)
                if (type == 0) {
                    entry.startSchedule = StartSchedule()
                    entry.startSchedule!!.hour = hour
                    entry.startSchedule!!.minute = minute
                } else {
                    entry.stopSchedule = ScheduleInfo()
                    entry.stopSchedule!!.hour = hour
                    entry.stopSchedule!!.minute = minute
                }
            }
            when {
                // 24-hour to wheel index: hour 0 goes to index 11, which shows 12 AM; hours 1 to
                // 12 go to hour - 1; hours 13 to 23 go to hour - 13, e.g. 15 gives index 2, which
                // shows 03 PM.
                hour == 0 -> pickerInclude.pickers.wpHour.setCurrentItem(11, false)
                hour <= 12 -> pickerInclude.pickers.wpHour.setCurrentItem(hour - 1, false)
                else -> pickerInclude.pickers.wpHour.setCurrentItem(hour - 13, false)
            }
            pickerInclude.pickers.wpMinute.setCurrentItem(minute, false)
            // Hour 12 lands on index 11 with PM, i.e. 12 PM.
            isPm = hour >= 12
            pickerInclude.pickers.wpAmPm.setCurrentItem(if (isPm) 1 else 0, false)
        }
    }

    /**
     * One mutated, tinted copy of the repeat indicator is shared by both rows' repeat labels.
     */
    private fun tintIcons() {
        val arrow = ContextCompat.getColor(this, R.color.icon_tint)
        val ic = ContextCompat.getDrawable(this, R.drawable.repeat_indicator)
        val newIc = DrawableCompat.wrap(ic!!).mutate()
        DrawableCompat.setTint(newIc, arrow)
        for (type in 0..1) {
            val timeTv: TextView = layoutBinding[type].tvRepeatValue
            timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, newIc, null)
        }
    }

    /**
     * Maps each wheel change back into the 24-hour hour or minute of the matching schedule,
     * creating that schedule if it is null.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        var modified = -1
        if (picker === layoutBinding[0].pickers.wpHour) {
            if (entry.startSchedule == null) entry.startSchedule = StartSchedule()
            // The hour is read against the current AM/PM position: in AM, index 11 is hour 0 and
            // others are index + 1; in PM, index 11 is hour 12 and others are index + 13, e.g.
            // index 2 in PM gives 15.
            if (layoutBinding[0].pickers.wpAmPm.currentItemPosition == 0) {
                if (position == 11) {
                    entry.startSchedule!!.hour = 0
                } else {
                    entry.startSchedule!!.hour = position + 1
                }
            } else {
                if (position == 11) {
                    entry.startSchedule!!.hour = 12
                } else {
                    entry.startSchedule!!.hour = position + 13
                }
            }
            modified = 0
        } else if (picker === layoutBinding[1].pickers.wpHour) {
            if (entry.stopSchedule == null) entry.stopSchedule = ScheduleInfo()
            if (layoutBinding[1].pickers.wpAmPm.currentItemPosition == 0) {
                if (position == 11) {
                    entry.stopSchedule!!.hour = 0
                } else {
                    entry.stopSchedule!!.hour = position + 1
                }
            } else {
                if (position == 11) {
                    entry.stopSchedule!!.hour = 12
                } else {
                    entry.stopSchedule!!.hour = position + 13
                }
            }
            modified = 1
        } else if (picker === layoutBinding[0].pickers.wpMinute) {
            if (entry.startSchedule == null) entry.startSchedule = StartSchedule()
            entry.startSchedule!!.minute = position
            modified = 0
        } else if (picker === layoutBinding[1].pickers.wpMinute) {
            if (entry.stopSchedule == null) entry.stopSchedule = ScheduleInfo()
            entry.stopSchedule!!.minute = position
            modified = 1
        } else if (picker === layoutBinding[0].pickers.wpAmPm) {
            // Switching AM/PM shifts the hour by 12 only when it is on the other half of the day,
            // e.g. 15 switched to AM becomes 3, and 0 switched to PM becomes 12.
            if (entry.startSchedule == null) entry.startSchedule = StartSchedule()
            if (position == 0) {
                if (entry.startSchedule!!.hour >= 12) {
                    entry.startSchedule!!.hour = entry.startSchedule!!.hour - 12
                }
            } else {
                if (entry.startSchedule!!.hour < 12) {
                    entry.startSchedule!!.hour = entry.startSchedule!!.hour + 12
                }
            }
            modified = 0
        } else if (picker === layoutBinding[1].pickers.wpAmPm) {
            if (entry.stopSchedule == null) entry.stopSchedule = ScheduleInfo()
            if (position == 0) {
                if (entry.stopSchedule!!.hour >= 12) {
                    entry.stopSchedule!!.hour = entry.stopSchedule!!.hour - 12
                }
            } else {
                if (entry.stopSchedule!!.hour < 12) {
                    entry.stopSchedule!!.hour = entry.stopSchedule!!.hour + 12
                }
            }
            modified = 1
        }
        // modified stays -1 for an unknown picker, so nothing is logged.
        if (modified == 0) {
            Logger.debug("FTScheduleEditActivity", "start: " + entry.startSchedule)
        } else if (modified == 1) {
            Logger.debug("FTScheduleEditActivity", "stop: " + entry.stopSchedule)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entry must be loaded before the checked flags, because on a fresh start their
        // defaults come from it.
        loadEntry(savedInstanceState)
        if (savedInstanceState != null) {
            startChecked = savedInstanceState.getBoolean("EXTRA_IS_START_CHECKED")
            stopChecked = savedInstanceState.getBoolean("EXTRA_IS_STOP_CHECKED")
        } else {
            // On a fresh start a side begins checked only if the loaded entry already has that
            // schedule.
            startChecked = entry.startSchedule != null
            stopChecked = entry.stopSchedule != null
        }
        setTitle(R.string.edit_schedule)
        // The three arrays must be filled before setupToggles, setupPickers and tintIcons, which
        // index into them.
        toggle = arrayOf<View>(this.binding.layoutStartBtn, this.binding.layoutStopBtn)
        cbToggle = arrayOf(this.binding.cbStart, this.binding.cbStop)
        layoutBinding = arrayOf(this.binding.layoutStart, this.binding.layoutStop)
        setupToggles()
        setupPickers()
        tintIcons()
        setupSaveAndBack()
    }

    override fun onResume() {
        super.onResume()
        // A side shows as checked only when its flag is set and its schedule exists; otherwise its
        // checkbox is cleared and its row hidden.
        if (startChecked && entry.startSchedule != null) {
            cbToggle[0].isChecked = true
            layoutBinding[0].root.visibility = View.VISIBLE
            updateRepeatLabel(0)
        } else {
            cbToggle[0].isChecked = false
            layoutBinding[0].root.visibility = View.GONE
        }
        if (stopChecked && entry.stopSchedule != null) {
            cbToggle[1].isChecked = true
            layoutBinding[1].root.visibility = View.VISIBLE
            updateRepeatLabel(1)
        } else {
            cbToggle[1].isChecked = false
            layoutBinding[1].root.visibility = View.GONE
        }
        refreshToggleState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key as the intent extra, which loadEntry tries first on
        // recreation.
        val json = GsonProvider.get().toJson(entry)
        outState.putString("EXTRA_ENTRY", json)
        outState.putBoolean("EXTRA_IS_START_CHECKED", startChecked)
        outState.putBoolean("EXTRA_IS_STOP_CHECKED", stopChecked)
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        // Keeps the binding for later use by onCreate and the setup methods, and returns its root
        // as the content view.
        binding = OptionsScrollBinding.inflate(layoutInflater)
        return binding.root
    }

}
