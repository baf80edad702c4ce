/*
 * Lets the user edit the start and stop times of a ScheduleSettings with hour, minute and AM/PM
 * wheels, and hands the result back as JSON. onCreate loads the settings from the launch extra or
 * saved state, fills in default times when start or stop is missing, then fills the wheels. Each
 * wheel selection writes straight into the shared data object, keeping hours in 24-hour form. The
 * next menu item serializes data into the result intent under the same "EXTRA_ENTRY" key used for
 * input and saved state.
 */
package com.bo.fotoo.ui.settings.interval

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import wheelpicker.WheelPicker
import app.activity.ToolbarActivity
import app.alarm.GsonProvider
import app.schedule.ScheduleInfo
import app.schedule.ScheduleSettings
import app.ui.binding.TwoItemsBinding
import com.bo.fotoo.R
import java.util.Locale

class FTEditIntervalActivity : ToolbarActivity(), WheelPicker.WheelPickerListener {
  private lateinit var binding: TwoItemsBinding
  /**
   * Edited in place by every wheel callback; start.hour and stop.hour hold 24-hour values, where 0
   * is midnight.
   */
  private lateinit var data: ScheduleSettings

  /**
   * Needs data to be set already, so onCreate calls it only after loading and defaulting. For
   * example, a start of 20:05 selects hour position 7 ("08"), minute position 5 and AM/PM position
   * 1 (PM).
   */
  private fun fillPickers() {
    val hoursList = ArrayList<String>(12)
    for (hour in 1..12) {
      hoursList.add(String.format(Locale.ENGLISH, "%02d", hour))
    }
    binding.layoutWheelsStart.wpHour.data = hoursList
    binding.layoutWheelsStop.wpHour.data = hoursList


    val minutesList = ArrayList<String>(60)
    for (minute in 0 until 60) {
      minutesList.add(String.format(Locale.ENGLISH, "%02d", minute))
    }

    binding.layoutWheelsStart.wpMinute.data = minutesList
    binding.layoutWheelsStop.wpMinute.data = minutesList

    // Index 0 is AM and index 1 is PM; onItemSelected relies on this order.
    val marksList = listOf("AM", "PM")
    binding.layoutWheelsStart.wpAmPm.data = marksList
    binding.layoutWheelsStop.wpAmPm.data = marksList

    setHourPicker(binding.layoutWheelsStart.wpHour, data.start.hour)
    setHourPicker(binding.layoutWheelsStop.wpHour, data.stop.hour)

    binding.layoutWheelsStart.wpMinute.setSelectedItemPosition(data.start.minute)
    binding.layoutWheelsStop.wpMinute.setSelectedItemPosition(data.stop.minute)
    binding.layoutWheelsStart.wpAmPm.setSelectedItemPosition(if (data.start.hour < 12) 0 else 1)
    binding.layoutWheelsStop.wpAmPm.setSelectedItemPosition(if (data.stop.hour < 12) 0 else 1)
  }

  // Maps a 24-hour value onto the 12-hour wheel ("01".."12")
  private fun setHourPicker(picker: WheelPicker, hour: Int) {
    // Examples: 0 goes to 11 ("12" AM), 12 goes to 11 ("12" PM), 9 goes to 8 ("09") and 15 goes to
    // 2 ("03").
    if (hour == 0) {
      picker.setSelectedItemPosition(11)
    } else if (hour <= 12) {
      picker.setSelectedItemPosition(hour - 1)
    } else {
      picker.setSelectedItemPosition(hour - 13)
    }
  }

  /**
   * The parameter data shadows the field, so the field is written through this.data. The hour is
   * rebuilt from the current AM/PM wheel. With PM, position 2 gives 15 and position 11 gives 12.
   * With AM, position 11 gives 0.
   */
  override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
    // Position 11 of the hour wheel is "12"
    if (picker == binding.layoutWheelsStart.wpHour) {
      if (binding.layoutWheelsStart.wpAmPm.currentItemPosition == 0) {
        if (position == 11) this.data.start.hour = 0
        else this.data.start.hour = position + 1
      } else {
        if (position == 11) this.data.start.hour = 12
        else this.data.start.hour = position + 13
      }
    } else if (picker == binding.layoutWheelsStop.wpHour) {
      if (binding.layoutWheelsStop.wpAmPm.currentItemPosition == 0) {
        if (position == 11) this.data.stop.hour = 0
        else this.data.stop.hour = position + 1
      } else {
        if (position == 11) this.data.stop.hour = 12
        else this.data.stop.hour = position + 13
      }
    } else if (picker == binding.layoutWheelsStart.wpMinute) {
      // Minute positions match their labels exactly, 0 to 59.
      this.data.start.minute = position
    } else if (picker == binding.layoutWheelsStop.wpMinute) {
      this.data.stop.minute = position
    } else if (picker == binding.layoutWheelsStart.wpAmPm) {
      // Switching half-days moves the hour by 12 and leaves the hour wheel as it is, so 15 becomes
      // 3 under AM. The guard stops a value from being shifted twice.
      if (position == 0) {
        if (this.data.start.hour >= 12) this.data.start.hour -= 12
      } else {
        if (this.data.start.hour < 12) this.data.start.hour += 12
      }
    } else if (picker == binding.layoutWheelsStop.wpAmPm) {
      if (position == 0) {
        if (this.data.stop.hour >= 12) this.data.stop.hour -= 12
      } else {
        if (this.data.stop.hour < 12) this.data.stop.hour += 12
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.title_edit_interval)

    binding.layoutWheelsStart.wpHour.setOnItemSelectedListener(this)
    binding.layoutWheelsStop.wpHour.setOnItemSelectedListener(this)

    binding.layoutWheelsStart.wpMinute.setOnItemSelectedListener(this)
    binding.layoutWheelsStop.wpMinute.setOnItemSelectedListener(this)

    binding.layoutWheelsStart.wpAmPm.setOnItemSelectedListener(this)
    binding.layoutWheelsStop.wpAmPm.setOnItemSelectedListener(this)


    // Load settings
    data = if (savedInstanceState == null) {
      val entryJson = intent.getStringExtra("EXTRA_ENTRY")
      if (entryJson.isNullOrEmpty()) null
      else GsonProvider.get().fromJson(entryJson, ScheduleSettings::class.java)
    } else {
      val entryJson = savedInstanceState.getString("EXTRA_ENTRY")
      if (!TextUtils.isEmpty(entryJson))
        GsonProvider.get().fromJson<ScheduleSettings>(
          entryJson,
          ScheduleSettings::class.java
        )
      else null
    } ?: ScheduleSettings()

    // Default times are 08:00 for start and 22:00 for stop.
    if (data.start == null) {
      data.start = ScheduleInfo()
      data.start.hour = 8
      data.start.minute = 0
    }

    if (data.stop == null) {
      data.stop = ScheduleInfo()
      data.stop.hour = 22
      data.stop.minute = 0
    }

    fillPickers()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.edit_schedule, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.next) {
      val returnIntent = Intent()
      // Sends the whole edited object back, so the caller receives the same JSON shape it passed
      // in.
      val entryJson = GsonProvider.get().toJson(data)
      returnIntent.putExtra("EXTRA_ENTRY", entryJson)
      setResult(Activity.RESULT_OK, returnIntent)
      finish()
      return true
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Keeps unsaved wheel edits, which the saved-state branch of onCreate reads back.
    outState.putString("EXTRA_ENTRY", GsonProvider.get().toJson(data))
  }

  override fun createContentView(bundle: Bundle?): View {
    binding = TwoItemsBinding.inflate(layoutInflater)
    return binding.root
  }

  companion object launcher {
    fun start(activity: Activity, requestCode: Int, interval: ScheduleSettings?) {
      val starter = Intent(activity, FTEditIntervalActivity::class.java)
      // With a null interval no extra is added, so the editor opens with the default times.
      if (interval != null) {
        starter.putExtra(
          "EXTRA_ENTRY",
          GsonProvider.get().toJson(interval)
        )
      }
      activity.startActivityForResult(starter, requestCode)
    }
  }
}
