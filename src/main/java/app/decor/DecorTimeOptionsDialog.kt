/*
 * Shows a dialog for a date's decor time: a switch plus three chips, all backed by one integer
 * flags setting in Settings2. Each control change reads that setting, rebuilds it from the current
 * control state and writes it back at once, so stored flags are the only shared state besides the
 * views. The subtitle preview is formatted from the same flags through DateFormatter. onStop sends
 * one analytics event with the final chip flags if any chip changed while the dialog was open.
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
import logging.Logger
import app.settings.Settings2
import app.ui.binding.ChipFilterBinding2 as ChipFilterBinding
import util.DateFormatter
import ui.dialog.FullScreenDialog
import java.util.Date
import java.util.Locale

class DecorTimeOptionsDialog(context: Context, private val date: Date, fullScreen: Boolean) : FullScreenDialog(context, fullScreen) {

    /**
     * One listener serves all three chips. It compares the button by identity to find which chip
     * fired.
     */
    private val checkListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            // The first two options are mutually exclusive: checking one unchecks the other
            if (button === binding.chipOne) {
                // The listener is detached before the programmatic change. Otherwise setting
                // isChecked would call this listener again for the other chip, which would flip
                // the first one back and save twice.
                binding.chipTwo.setOnCheckedChangeListener(null)
                binding.chipTwo.isChecked = !isChecked
                binding.chipTwo.setOnCheckedChangeListener(this)
            } else if (button === binding.chipTwo) {
                binding.chipOne.setOnCheckedChangeListener(null)
                binding.chipOne.isChecked = !isChecked
                binding.chipOne.setOnCheckedChangeListener(this)
            }
            updateDecorTimeLabel()
            saveDateFlags()
        }
    }
    private lateinit var binding: ChipFilterBinding
    /**
     * Set by saveDateFlags and cleared in onStop, so one analytics event covers many chip changes.
     */
    private var flagsChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChipFilterBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        // `!!` throws if the setting yields null. The dialog assumes a stored value always exists.
        val savedFlags = Settings2.getDecorDateTimeFlags().get()!!
        val decorTimeEnabled = savedFlags hasFlags 1048576
        val optionsEnabled = savedFlags hasFlags 1
        // The switch stays disabled unless flag 1 is present, but its checked state still follows
        // flag 1048576.
        binding.switchItem.isEnabled = optionsEnabled
        binding.switchItem.setChecked(decorTimeEnabled, false)
        binding.switchItem.setOnSwitchCheckedChangeListener { compoundButton: CompoundButton?, shouldEnable: Boolean ->
            Logger.d("DecorTimeOptionsDialog", "set decor time enabled: " + shouldEnable)
            updateOptionsVisibility()
            updateDecorTimeLabel()
            binding.footerText.visibility = if (shouldEnable) View.VISIBLE else View.GONE
            // Settings are re-read here rather than reusing savedFlags, because chip saves may
            // have changed them since onCreate.
            val currentFlags = Settings2.getDecorDateTimeFlags().get()!!
            val flags: Int
            if (shouldEnable) {
                flags = currentFlags orFlags 1048576
            } else {
                flags = currentFlags removeFlags 1048576
            }
            Settings2.setDecorDateTimeFlags(flags)
            Logger.d("DecorTimeOptionsDialog", "decor date time flags updated: %d -> %d", currentFlags, flags)
            val event = AnalyticsEvent("Decoration Time")
            event.put("Enable", shouldEnable.toString())
            Analytics.track(event)
        }
        // Exactly one of the first two chips starts checked. chipOne is the default when 2097152
        // is absent.
        if (savedFlags hasFlags 2097152) {
            binding.chipTwo.isChecked = true
        } else {
            binding.chipOne.isChecked = true
        }
        if (savedFlags hasFlags 4194304) {
            binding.chipThree.isChecked = true
        }
        // Listeners are attached only after the initial state is set, so opening the dialog saves
        // nothing and leaves flagsChanged false.
        binding.chipOne.setOnCheckedChangeListener(checkListener)
        binding.chipTwo.setOnCheckedChangeListener(checkListener)
        binding.chipThree.setOnCheckedChangeListener(checkListener)
        updateOptionsVisibility()
        updateDecorTimeLabel()
        binding.footerText.text = context.getString(R.string.decor_time_system_locale, getSystemLocale().getDisplayName())
        binding.footerText.visibility = if (decorTimeEnabled) View.VISIBLE else View.GONE
        binding.titleText.setOnClickListener { dismiss() }
    }

    override fun onStop() {
        super.onStop()
        if (flagsChanged) {
            flagsChanged = false
            val event = AnalyticsEvent("Decoration Time")
            // Reports the flags rebuilt from the chips at close time, not the sequence of
            // intermediate changes.
            event.put("Item", computeFlags())
            Analytics.track(event)
        }
    }

    private fun computeFlags(): Int {
        // Starts from the stored value rather than zero, so flags handled elsewhere, such as the
        // switch flag, carry into the result. Only 2097152 and 4194304 are chosen here, from
        // chipTwo and chipThree. chipOne has no flag of its own.
        val currentFlags = Settings2.getDecorDateTimeFlags().get()!!
        val flags: Int
        if (binding.chipTwo.isChecked) {
            flags = currentFlags orFlags 2097152
        } else {
            flags = currentFlags removeFlags 2097152
        }
        val updatedFlags: Int
        if (binding.chipThree.isChecked) {
            updatedFlags = flags orFlags 4194304
        } else {
            updatedFlags = flags removeFlags 4194304
        }
        return updatedFlags
    }

    private fun getSystemLocale(): Locale {
        var systemLocale: Locale?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resources.getSystem() gives the device configuration, not the app's. From API 24 the
            // first entry of the locale list is used.
            systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0)
        } else {
            systemLocale = Resources.getSystem().getConfiguration().locale
        }
        // Falls back to the JVM default so callers never receive null.
        if (systemLocale == null) {
            systemLocale = Locale.getDefault()
        }
        return systemLocale
    }

    private fun saveDateFlags() {
        flagsChanged = true
        val updatedFlags = computeFlags()
        Settings2.setDecorDateTimeFlags(updatedFlags)
        Logger.d("DecorTimeOptionsDialog", "set decor date time flags: " + updatedFlags)
    }

    private fun updateOptionsVisibility() {
        if (binding.switchItem.isChecked) {
            binding.chipGroup.visibility = View.VISIBLE
        } else {
            binding.chipGroup.visibility = View.GONE
        }
    }

    private fun updateDecorTimeLabel() {
        if (binding.switchItem.isChecked) {
            binding.subtitleText.visibility = View.VISIBLE
            // Flags are computed from the current chips rather than read from storage, so the
            // preview matches the UI even before saveDateFlags runs.
            val flags = computeFlags()
            val time = DateFormatter.formatDateTime(context, date.getTime(), flags)
            binding.subtitleText.text = time
        } else {
            binding.subtitleText.visibility = View.GONE
        }
    }
}
