/*
 * Lets the user turn active hours on or off and pick a start and a stop time, each on three wheels
 * for hour (12-hour), minute and AM/PM. The switch state is written to preferences at once. The
 * times live in a ScheduleSettings that is loaded in onCreate, edited in place by onItemSelected
 * and written back only in onStop. populateWheels turns the stored 24-hour values into wheel
 * positions, and onItemSelected turns positions back, reading the current AM/PM position whenever
 * an hour changes.
 */
package com.bo.fotoo.ui.settings.activehours

import com.bo.fotoo.R
import android.os.Bundle
import android.view.View
import analytics.Analytics
import analytics.AnalyticsEvent
import app.activity.ToolbarActivity
import app.schedule.ScheduleInfo
import app.schedule.ScheduleSettings
import app.settings.Settings2
import app.ui.binding.SwitchSettingsBinding
import wheelpicker.WheelPicker
import java.util.ArrayList
import java.util.Locale

class FTActiveHoursSettingsActivity :
    ToolbarActivity(),
    WheelPicker.WheelPickerListener {
    private lateinit var binding: SwitchSettingsBinding
    private lateinit var activeHours: ScheduleSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.activeHoursTitle)

        val prefs = Settings2.getPrefs()
        val checked = prefs.getBoolean("active_hours", false)

        binding.switchItem.setChecked(checked, false)
        // Toggling shows or hides the pickers, saves the flag and records an analytics event with
        // the new value.
        binding.switchItem.setOnSwitchCheckedChangeListener { button, isChecked ->
            binding.container.visibility = if (isChecked) View.VISIBLE else View.GONE
            Settings2.getPrefs().edit().putBoolean("active_hours", isChecked).apply()
            Analytics.track(AnalyticsEvent("Dream Active Hours").put("Item", isChecked.toString()))
        }

        binding.container.visibility = if (checked) View.VISIBLE else View.GONE

        binding.firstPicker.wpHour.setOnItemSelectedListener(this)
        binding.secondPicker.wpHour.setOnItemSelectedListener(this)

        binding.firstPicker.wpMinute.setOnItemSelectedListener(this)
        binding.secondPicker.wpMinute.setOnItemSelectedListener(this)

        binding.firstPicker.wpAmPm.setOnItemSelectedListener(this)
        binding.secondPicker.wpAmPm.setOnItemSelectedListener(this)

        // This object is edited in place by every wheel change and saved in onStop.
        activeHours = Settings2.getActiveHoursInfo() ?: ScheduleSettings.createDefault()

        // A missing start or stop falls back to 08:00 or 22:00, so populateWheels always has an
        // hour to show.
        if (activeHours.start == null) {
            activeHours.start = ScheduleInfo()
            activeHours.start.hour = 8
        }

        if (activeHours.stop == null) {
            activeHours.stop = ScheduleInfo()
            activeHours.stop.hour = 22
        }

        populateWheels()
    }

    /**
     * Maps a 24-hour value to an index on a wheel holding "01" to "12": 0 goes to index 11 ("12"),
     * 1 to 12 go to hour-1, and 13 to 23 go to hour-13. For example, 22 gives index 9, shown as
     * "10".
     */
    private fun setPickerHour(picker: WheelPicker, hour: Int) {
        if (hour == 0) {
            picker.setSelectedItemPosition(11)
        } else if (hour <= 12) {
            picker.setSelectedItemPosition(hour - 1)
        } else {
            // 24 -> 11
            picker.setSelectedItemPosition(hour - 13)
        }
    }

    private fun populateWheels() {
        run {
            val values = ArrayList<String>(12)

            // Index i-1 holds hour i, which both setPickerHour and onItemSelected rely on.
            for (i in 1..12) {
                values.add(String.format(Locale.ENGLISH, "%02d", i))
            }

            binding.firstPicker.wpHour.setData(values)
            binding.secondPicker.wpHour.setData(values)
        }

        run {
            val values = ArrayList<String>(60)

            // Each index equals its minute, so minutes are stored and restored as positions with
            // no conversion.
            for (i in 0..59) {
                values.add(String.format(Locale.ENGLISH, "%02d", i))
            }

            binding.firstPicker.wpMinute.setData(values)
            binding.secondPicker.wpMinute.setData(values)
        }

        run {
            val values = ArrayList<String>(2)
            values.add("AM")
            values.add("PM")

            binding.firstPicker.wpAmPm.setData(values)
            binding.secondPicker.wpAmPm.setData(values)
        }

        setPickerHour(binding.firstPicker.wpHour, activeHours.start.hour)
        setPickerHour(binding.secondPicker.wpHour, activeHours.stop.hour)

        binding.firstPicker.wpMinute.setSelectedItemPosition(activeHours.start.minute)
        binding.secondPicker.wpMinute.setSelectedItemPosition(activeHours.stop.minute)

        // Hours 0 to 11 select AM at index 0, and hours 12 to 23 select PM at index 1.
        binding.firstPicker.wpAmPm.setSelectedItemPosition(if (activeHours.start.hour < 12) 0 else 1)
        binding.secondPicker.wpAmPm.setSelectedItemPosition(if (activeHours.stop.hour < 12) 0 else 1)
    }

    /**
     * All six wheels share this listener and are told apart by identity.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        if (picker === binding.firstPicker.wpHour) {
            // With AM, index 11 ("12") means midnight, hour 0, and other indices give position+1,
            // so index 2 gives 3.
            if (binding.firstPicker.wpAmPm.currentItemPosition == 0) {
                /* AM */
                if (position == 11) {
                    activeHours.start.hour = 0
                } else {
                    activeHours.start.hour = position + 1
                }
            } else {
                /* PM */
                if (position == 11) {
                    // With PM, index 11 means noon, hour 12, and other indices add 13, so index 9
                    // ("10") gives 22.
                    activeHours.start.hour = 12
                } else {
                    activeHours.start.hour = position + 13
                }
            }
        } else if (picker === binding.secondPicker.wpHour) {
            if (binding.secondPicker.wpAmPm.currentItemPosition == 0) {
                /* AM */
                if (position == 11) {
                    activeHours.stop.hour = 0
                } else {
                    activeHours.stop.hour = position + 1
                }
            } else {
                /* PM */
                if (position == 11) {
                    activeHours.stop.hour = 12
                } else {
                    activeHours.stop.hour = position + 13
                }
            }
        } else if (picker === binding.firstPicker.wpMinute) {
            activeHours.start.minute = position
        } else if (picker === binding.secondPicker.wpMinute) {
            activeHours.stop.minute = position
        } else if (picker === binding.firstPicker.wpAmPm) {
            // Changing AM/PM shifts the stored hour by 12 only when it lies in the other half. For
            // example, 22 becomes 10 when AM is chosen, and an hour already in the chosen half is
            // left alone.
            if (position == 0) {
                /* AM */
                if (activeHours.start.hour >= 12) {
                    activeHours.start.hour -= 12
                }
            } else {
                /* PM */
                if (activeHours.start.hour < 12) {
                    activeHours.start.hour += 12
                }
            }
        } else if (picker === binding.secondPicker.wpAmPm) {
            if (position == 0) {
                /* AM */
                if (activeHours.stop.hour >= 12) {
                    activeHours.stop.hour -= 12
                }
            } else {
                /* PM */
                if (activeHours.stop.hour < 12) {
                    activeHours.stop.hour += 12
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The times are saved only here, whenever the screen leaves view, even if the switch is
        // off.
        Settings2.setActiveHoursInfo(activeHours)
    }

    /**
     * onCreate reads binding right after super.onCreate, so this inflation must have run by then.
     */
    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = SwitchSettingsBinding.inflate(layoutInflater)
        return binding.root
    }
}
