/*
 * Lets the user turn the photo date decoration on or off and pick which parts it shows through six
 * chips, keeping an integer of bit flags in Settings2 in step with the UI. Each toggle rereads the
 * stored flags, changes only its own bits and writes them back at once, then refreshes chip
 * visibility and a live preview of the dialog's date. onCreate must run first, since every handler
 * reads the inflated binding. Chip changes are tracked once, with the final flags, when the dialog
 * stops.
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.alarm.hasFlags
import app.alarm.orFlags
import app.alarm.removeFlags
import analytics.Analytics
import analytics.AnalyticsEvent
import util.DateFormatter
import logging.Logger
import app.settings.Settings2
import app.ui.binding.ChipFilterBinding
import ui.dialog.FullScreenDialog
import java.util.Date
import java.util.Locale

class DecorDateOptionsDialog(context: Context, private val date: Date, fullScreen: Boolean) :
  FullScreenDialog(context, fullScreen) {

  /**
   * Set by any chip change and cleared in onStop, so a visit sends at most one chip event however
   * many chips were toggled.
   */
  private var flagsPending = false
  private lateinit var binding: ChipFilterBinding

  // Each chip sets or clears one bit of the stored date/time flags.
  private fun currentFlags(): Int {
    // Starting from the stored value keeps bits no chip owns, such as 1 from the switch. Example:
    // stored 1 with only chipThird and chipSixth checked gives 1 | 2 | 8 = 11.
    var flags = Settings2.getDecorDateTimeFlags().get()!!
    flags =
      if (binding.chipThird.isChecked) flags.orFlags(2) else
        flags.removeFlags(2)
    flags =
      if (binding.chipFifth.isChecked) flags.orFlags(4) else
        flags.removeFlags(4)
    flags =
      if (binding.chipSixth.isChecked) flags.orFlags(8) else
        flags.removeFlags(8)
    flags =
      if (binding.chipFirst.isChecked) flags.orFlags(16) else
        flags.removeFlags(16)
    flags =
      if (binding.chipSecond.isChecked) flags.orFlags(32) else
        flags.removeFlags(32)
    flags =
      if (binding.chipFourth.isChecked) flags.orFlags(64) else
        flags.removeFlags(64)
    return flags
  }

  private fun currentLocale(): Locale {
    var locale: Locale? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = Resources.getSystem().configuration.locales.get(0)
    } else {
      @Suppress("DEPRECATION")
      locale = Resources.getSystem().configuration.locale
    }
    // Covers an empty system locale list or a null legacy field.
    if (locale == null) {
      locale = Locale.getDefault()
    }
    return locale
  }

  private fun onDecorEnabledChanged(button: CompoundButton, enabled: Boolean) {
    Logger.log("DecorDateOptionsDialog", "set decor date enabled: $enabled")

    // The switch is already in its new state here, so both refreshes show or hide the chips and
    // preview to match it.
    updateVisibility()
    updateDateText()
    binding.labelSecond.visibility = if (enabled) View.VISIBLE else View.GONE

    var flags = Settings2.getDecorDateTimeFlags().get()!!
    val oldFlags = flags
    // Only bit 1 changes; the chip bits stay as stored, so turning the switch back on restores the
    // earlier choices.
    flags = if (enabled) flags.orFlags(1) else
      flags.removeFlags(1)
    Settings2.setDecorDateTimeFlags(flags)
    Logger.log("DecorDateOptionsDialog", "decor date time flags updated: %d -> %d",
      oldFlags, flags)

    val event = AnalyticsEvent("Decoration Date")
    event.put("Enable", enabled.toString())
    Analytics.track(event)
  }

  private fun onOptionChanged(button: CompoundButton, checked: Boolean) {
    updateVisibility()
    updateDateText()
    applyFlags()
  }

  private fun onCloseClicked(view: View) {
    dismiss()
  }

  private fun applyFlags() {
    flagsPending = true

    val flags = currentFlags()
    Settings2.setDecorDateTimeFlags(flags)
    Logger.log("DecorDateOptionsDialog", "set decor date time flags: $flags")
  }

  private fun updateVisibility() {
    if (binding.switchItem.isChecked) {
      binding.chipGroup.visibility = View.VISIBLE
      // Hiding a chip does not uncheck it, so its bit still counts in currentFlags and in the
      // preview.
      binding.chipFifth.visibility =
        if (binding.chipThird.isChecked) View.VISIBLE else View.GONE
      binding.chipSecond.visibility =
        if (binding.chipThird.isChecked && binding.chipFifth.isChecked) View.VISIBLE else View.GONE
      binding.chipFirst.visibility =
        if (binding.chipFourth.isChecked) View.GONE else View.VISIBLE
    } else {
      binding.chipGroup.visibility = View.GONE
    }
  }

  private fun updateDateText() {
    if (binding.switchItem.isChecked) {
      binding.labelFirst.visibility = View.VISIBLE

      // Chip bits come from the checkboxes, so the preview matches them even before applyFlags
      // saves.
      val flags = currentFlags()
      binding.labelFirst.text = DateFormatter.format(context, date.time, flags)
    } else {
      binding.labelFirst.visibility = View.GONE
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ChipFilterBinding.inflate(layoutInflater)
    setContentView(binding.root)

    val flags = Settings2.getDecorDateTimeFlags().get()!!
    val enableDate = flags.hasFlags(1048576)
    val enableTime = flags.hasFlags(1)

    // The switch can be toggled only while bit 1048576 is set; its checked state comes from bit 1.
    binding.switchItem.isEnabled = enableDate
    binding.switchItem.setChecked(enableTime, false)
    // Attached after the stored state is applied, so setting up the switch does not run
    // onDecorEnabledChanged.
    binding.switchItem.setOnSwitchCheckedChangeListener { button, enabled ->
      onDecorEnabledChanged(button, enabled)
    }

    if (flags.hasFlags(2)) {
      binding.chipThird.isChecked = true
    }
    if (flags.hasFlags(4)) {
      binding.chipFifth.isChecked = true
    }
    if (flags.hasFlags(8)) {
      binding.chipSixth.isChecked = true
    }
    if (flags.hasFlags(16)) {
      binding.chipFirst.isChecked = true
    }
    if (flags.hasFlags(32)) {
      binding.chipSecond.isChecked = true
    }
    if (flags.hasFlags(64)) {
      binding.chipFourth.isChecked = true
    }

    // Listeners go on only after the chips are restored from storage, so the checks above neither
    // save flags nor set flagsPending.
    arrayOf(binding.chipThird, binding.chipFifth, binding.chipSixth,
      binding.chipFirst, binding.chipSecond, binding.chipFourth)
      .toList().forEach {
        it.setOnCheckedChangeListener { button, checked -> onOptionChanged(button, checked) }
      }

    updateVisibility()
    updateDateText()

    val locale = currentLocale()
    // Names the first system locale from currentLocale; like in onDecorEnabledChanged, the note is
    // shown only while bit 1 is set.
    binding.labelSecond.text = context.getString(R.string.decorDateLocaleNote, locale.displayName)
    binding.labelSecond.visibility = if (enableTime) View.VISIBLE else View.GONE

    binding.title.setOnClickListener { view -> onCloseClicked(view) }
  }

  override fun onStop() {
    super.onStop()

    if (flagsPending) {
      flagsPending = false

      val event = AnalyticsEvent("Decoration Date")
      // Records the flags as they stand at stop time, read from the chips, not each change along
      // the way.
      event.put("Item", currentFlags())
      Analytics.track(event)
    }
  }
}
