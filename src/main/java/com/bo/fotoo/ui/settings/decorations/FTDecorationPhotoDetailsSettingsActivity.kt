/*
 * Builds a settings form for the photo-details decoration: each control is loaded from Settings2
 * and each change is written straight back to its shared preferences with apply(). onCreate sets
 * the switches and their listeners first, then setupViews wires the auto-hide delay value and
 * unit, and then updateEnabledState disables the sub-options while the master switch is off. The
 * companion functions act as callbacks that take the activity as a parameter. File name and album
 * name are stored as bits 1 and 2 of one int, changed by read-modify-write. Summary text is
 * refreshed when each dialog closes, and the open location dialog is kept in the dialog field so
 * permission results can be passed to it.
 */
package com.bo.fotoo.ui.settings.decorations

import com.bo.fotoo.R
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import app.activity.ToolbarActivity
import app.alarm.ToastUtils
import app.decor.DecorDateAdapter
import app.decor.DecorPhotoLocationOptionsDialog
import app.decor.DecorTimeTakenOptionsDialog
import app.settings.Settings2
import app.ui.TextSpinnerAdapter
import app.ui.binding.SettingsFormBinding
import util.DateFormatter
import ui.dialog.OptionsDialog
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger

class FTDecorationPhotoDetailsSettingsActivity : ToolbarActivity() {

    /**
     * Set in createContentView; every other member reads it, so that must run before any of them.
     */
    private lateinit var binding: SettingsFormBinding
    /**
     * Holds 1 or 2 once the spinner listener runs: spinner position 1 stores 2, and any other
     * position stores 1.
     */
    private var delayUnit = 0
    /**
     * Holds the last value that parsed from the edit text; blank or unparseable input leaves it
     * unchanged.
     */
    private var delayValue = 0
    /**
     * Null until setupViews creates it, which is why updateOptionLabels uses a safe call.
     */
    private var adapter: TextSpinnerAdapter? = null
    /**
     * This same list instance backs the spinner adapter, and updateOptionLabels replaces entries 0
     * and 1 in place, so it must keep exactly two entries.
     */
    private var optionLabels = ArrayList<String>()
    /**
     * Holds the location dialog from showPositionDialog while it is open;
     * onPositionDialogDismissed sets it back to null.
     */
    private var dialog: DecorPhotoLocationOptionsDialog? = null

    /**
     * Converts unit and value with DateFormatter.toMillis and flags results under 3000 by turning
     * the text red. Callers decide whether to toast; the value is saved either way.
     */
    private fun validateDelay(): Boolean {
        return if (DateFormatter.toMillis(delayUnit, delayValue) < 3000) {
            Logger.d(
                "FTDecorationPhotoDetailsSettingsActivity",
                "auto hide delay too short: %d, unit: %d",
                delayValue,
                delayUnit
            )
            binding.delayValueEdit!!.setTextColor(Color.RED)
            false
        } else {
            binding.delayValueEdit!!.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
            true
        }
    }

    private fun setupViews() {
        delayUnit = Settings2.getDecorPhotoDetailsAutoHideDelayUnit().get()
        delayValue = Settings2.getDecorPhotoDetailsAutoHideDelayValue().get()
        // The text is set before the watcher is attached, so loading the saved value does not
        // trigger a save.
        binding.delayValueEdit!!.setText(delayValue.toString())
        // Places the cursor after the loaded digits.
        binding.delayValueEdit!!.setSelection(binding.delayValueEdit!!.length())
        binding.delayValueEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            // On each edit, the text is trimmed, parsed, saved, the unit labels are updated, and
            // the result is validated.
            override fun afterTextChanged(s: Editable) {
                val str = s.toString()

                var leadingDone = false

                var first = 0
                var last = str.length - 1

                // Trim leading and trailing characters up to and including the space
                while (first <= last) {
                    // Any char with code at or below a space counts as blank. leadingDone stays false while
                    // the leading end is trimmed, then flips so only the trailing end is trimmed.
                    // Example: " 12 " gives first=1, last=2, "12".
                    val match = str[if (!leadingDone) first else last].code <= ' '.code

                    if (!leadingDone) {
                        if (match) {
                            first++
                        } else {
                            leadingDone = true
                        }
                    } else {
                        if (match) {
                            last--
                        } else {
                            break
                        }
                    }
                }

                val trimmedStr = str.subSequence(first, last + 1).toString()
                // Input that is empty or all blank leaves first > last, which gives an empty substring.
                // Nothing is saved, so the last parsed delayValue stays in effect.
                if (trimmedStr.isEmpty()) {
                    return
                }

                // toInt throws for non-digit or overflowing text, such as "12a" or "99999999999".
                // The catch only logs, so nothing is saved and delayValue keeps its previous
                // value.
                try {
                    delayValue = trimmedStr.toInt()
                    updateOptionLabels(delayValue)
                    // The value is stored even when validateDelay then fails, so a too-short delay
                    // is kept and only shown in red with a toast.
                    Settings2.getPrefs().edit()
                        .putInt(
                            "decor_photo_details_auto_hide_delay_value",
                            delayValue
                        )
                        .apply()
                    if (!validateDelay()) {
                        ToastUtils.showResource(
                            this@FTDecorationPhotoDetailsSettingsActivity,
                            R.string.auto_hide_delay_too_short
                        )
                    }
                } catch (e: NumberFormatException) {
                    Logger.e(
                        "FTDecorationPhotoDetailsSettingsActivity",
                        e,
                        "failed to parse auto hide delay value"
                    )
                }
            }
        })
        // Index 0 is the unit-1 label and index 1 is the unit-2 label, matching the position
        // mapping used below.
        optionLabels = ArrayList()
        optionLabels.add(getString(R.string.delay_unit_1_plural))
        optionLabels.add(getString(R.string.delay_unit_2_plural))
        adapter = TextSpinnerAdapter(this, optionLabels)
        binding.delayUnitSpinner!!.setAdapter(adapter)

        // Unit 2 is shown at spinner position 1, unit 1 at position 0
        if (delayUnit == 2) {
            binding.delayUnitSpinner!!.setSelection(1)
        } else {
            binding.delayUnitSpinner!!.setSelection(0)
        }

        // A change of unit alone can move the same number across the 3000 limit, so the delay is
        // checked again after saving.
        binding.delayUnitSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                delayUnit = if (position == 1) 2 else 1
                Settings2.getPrefs().edit().putInt(
                    "decor_photo_details_auto_hide_delay_unit", delayUnit
                ).apply()
                if (!validateDelay()) {
                    ToastUtils.showResource(
                        this@FTDecorationPhotoDetailsSettingsActivity,
                        R.string.auto_hide_delay_too_short
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        // Brings the labels and text colour in line with the loaded value; no toast is shown on
        // open.
        updateOptionLabels(delayValue)
        validateDelay()
    }

    /**
     * Focusability is removed too, so a disabled edit text cannot take keyboard input. Focus is
     * cleared only when disabling.
     */
    private fun setDelayControlsEnabled(enabled: Boolean) {
        binding.delayValueEdit!!.setEnabled(enabled)
        binding.delayValueEdit!!.setFocusable(enabled)
        binding.delayValueEdit!!.setFocusableInTouchMode(enabled)
        binding.delayUnitSpinner!!.setEnabled(enabled)
        if (!enabled) {
            binding.delayValueEdit!!.clearFocus()
        }
    }

    /**
     * The delay controls need both the master switch and the auto-hide switch to be on. With the
     * master switch off, all controls are disabled; with it on but auto-hide off, only the delay
     * controls are disabled.
     */
    private fun updateEnabledState() {
        val enabled = binding.photoDetailsSwitch!!.isChecked
        binding.fileNameSwitch!!.setEnabled(enabled)
        binding.albumNameSwitch!!.setEnabled(enabled)
        binding.timeTakenItem!!.setEnabled(enabled)
        binding.locationItem!!.setEnabled(enabled)
        binding.backgroundSwitch!!.setEnabled(enabled)
        binding.legendIconsSwitch!!.setEnabled(enabled)
        binding.autoHideSwitch!!.setEnabled(enabled)
        if (enabled) {
            setDelayControlsEnabled(binding.autoHideSwitch!!.isChecked())
        } else {
            setDelayControlsEnabled(false)
        }
        binding.animationItem!!.setEnabled(enabled)
    }

    /**
     * Inflates the form and keeps the binding for the rest of the class.
     */
    override fun createContentView(bundle: Bundle?): View {
        binding = SettingsFormBinding.inflate(getLayoutInflater())
        return binding.root
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTitle(R.string.photo_details_settings_title)
        // Each switch is set from saved state before its listener is attached, so loading does not
        // save again or send analytics.
        binding.photoDetailsSwitch!!.setChecked(Settings2.getDecorPhotoDetails().get(), false)
        binding.photoDetailsSwitch!!.setOnSwitchCheckedChangeListener { button, isChecked ->
            onPhotoDetailsToggled(
                this,
                button,
                isChecked
            )
        }
        val flags = Settings2.getDecorPhotoDetailsFlags().get()
        Logger.d("FTDecorationPhotoDetailsSettingsActivity", "flags: %d", flags)
        // Infix and binds tighter than ==, so each bit is tested on its own. For example, flags 3
        // shows both names, and flags 2 shows only the album name.
        val fileNameShown = flags and 1 == 1
        Logger.d(
            "FTDecorationPhotoDetailsSettingsActivity",
            "filename: %s",
            fileNameShown
        )
        binding.fileNameSwitch!!.setChecked(fileNameShown, false)
        binding.fileNameSwitch!!.setOnSwitchCheckedChangeListener { button, isChecked ->
            onFileNameToggled(
                button,
                isChecked
            )
        }
        val albumNameShown = flags and 2 == 2
        Logger.d(
            "FTDecorationPhotoDetailsSettingsActivity",
            "album name: %s",
            albumNameShown
        )
        binding.albumNameSwitch!!.setChecked(albumNameShown, false)
        binding.albumNameSwitch!!.setOnSwitchCheckedChangeListener { button, isChecked ->
            onAlbumNameToggled(
                button,
                isChecked
            )
        }
        // The time-taken summary reads its own flags, while the location summary reuses the flags
        // read above.
        updateIconContent()
        updatePositionContent(flags)
        binding.backgroundSwitch!!.setChecked(Settings2.getDecorDetailsBg().get(), false)
        binding.backgroundSwitch!!.setOnSwitchCheckedChangeListener { button, isChecked ->
            onBackgroundToggled(
                button,
                isChecked
            )
        }
        binding.legendIconsSwitch!!.setChecked(Settings2.getDecorDetailsLegendIcons().get(), false)
        binding.legendIconsSwitch!!.setOnSwitchCheckedChangeListener { button, isChecked ->
            onLegendIconsToggled(
                button,
                isChecked
            )
        }

        binding.autoHideSwitch!!.setChecked(Settings2.getDecorPhotoDetailsAutoHide().get())
        // Shows the restored state without playing the toggle animation.
        binding.autoHideSwitch!!.jumpDrawablesToCurrentState()
        binding.autoHideSwitch!!.setOnCheckedChangeListener { button, isChecked ->
            onAutoHideToggled(
                this,
                button,
                isChecked
            )
        }

        // Runs after autoHideSwitch is restored, because updateEnabledState below reads its
        // checked state.
        setupViews()

        binding.delayValueEdit!!.clearFocus()
        updateAnimationContent(Settings2.getDecorDetailsAnimation().get())
        // Must come after every switch is loaded, since it reads the master and auto-hide states.
        updateEnabledState()

        binding.timeTakenItem!!.setOnClickListener { view -> showIconDialog(this, view) }
        binding.locationItem!!.setOnClickListener { view -> showPositionDialog(this, view) }
        // Tapping the row clicks the switch, which toggles it and so runs onAutoHideToggled.
        binding.autoHideRow!!.setOnClickListener { view -> clickAutoHideSwitch(this, view) }
        binding.animationItem!!.setOnClickListener { view -> showAnimationPicker(this, view) }
    }

    /**
     * Results are forwarded only while the location dialog is showing; otherwise nothing beyond
     * the superclass handles them here.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    /**
     * Bit 1 enables the date, and bit 1048576 (1 shl 20) selects the option form. With bit 1 off
     * the summary is none, with only bit 1 it is time_taken, and with both it is
     * time_taken_with_option. For example, 1048577 gives the option form, and 1048576 alone gives
     * none.
     */
    private fun updateIconContent() {
        val flags = Settings2.getDecorPhotoDetailsTimeTakenFlags().get()
        val dateEnabled = flags and 1 == 1
        if (!dateEnabled || flags and 1048576 != 1048576) {
            if (dateEnabled) {
                binding.timeTakenItem!!.setContent(R.string.time_taken)
                return
            } else {
                binding.timeTakenItem!!.setContent(R.string.option_none)
                return
            }
        }
        binding.timeTakenItem!!.setContent(R.string.time_taken_with_option)
    }

    /**
     * Bit 8 wins over bit 16, so flags 24 shows location_flag_8.
     */
    private fun updatePositionContent(flags: Int) {
        if (flags and 8 == 8) {
            binding.locationItem!!.setContent(R.string.location_flag_8)
        } else if (flags and 16 == 16) {
            binding.locationItem!!.setContent(R.string.location_flag_16)
        } else {
            binding.locationItem!!.setContent(R.string.option_none)
        }
    }

    /**
     * Any mode other than 1 or 2, including 0, shows none.
     */
    private fun updateAnimationContent(animationMode: Int) {
        if (animationMode == 1) {
            binding.animationItem!!.setContent(R.string.animation_mode_1)
        } else if (animationMode == 2) {
            binding.animationItem!!.setContent(R.string.animation_mode_2)
        } else {
            binding.animationItem!!.setContent(R.string.option_none)
        }
    }

    /**
     * Values of 1 or less, including 0 and negatives, take the singular labels, and 2 or more take
     * the plural ones. The adapter is notified so the spinner redraws the changed text.
     */
    private fun updateOptionLabels(delay: Int) {
        if (delay <= 1) {
            optionLabels[0] = getString(R.string.delay_unit_1_singular)
            optionLabels[1] = getString(R.string.delay_unit_2_singular)
        } else {
            optionLabels[0] = getString(R.string.delay_unit_1_plural)
            optionLabels[1] = getString(R.string.delay_unit_2_plural)
        }
        adapter?.notifyDataSetChanged()
    }

    companion object {
        //region Callbacks
        private fun onPhotoDetailsToggled(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            button: CompoundButton,
            isChecked: Boolean
        ) {
            // The value is saved before the enabled state is refreshed. Analytics are recorded for
            // both on and off.
            Settings2.getPrefs().edit().putBoolean("decor_photo_details", isChecked).apply()
            activity.updateEnabledState()

            val analyticsEvent = AnalyticsEvent("Decorations")
            analyticsEvent.put("Photo Details Enabled", isChecked.toString())
            Analytics.track(analyticsEvent)
        }

        private fun onFileNameToggled(button: CompoundButton, isChecked: Boolean) {
            // Reads the saved flags rather than a cached copy, so bits written elsewhere survive
            // and only bit 1 changes. For example, 3 unchecked gives 2.
            var flags = Settings2.getDecorPhotoDetailsFlags().get()
            flags = if (isChecked) {
                flags or 1
            } else {
                flags and 1.inv()
            }
            Logger.d(
                "FTDecorationPhotoDetailsSettingsActivity",
                "saving flags on filename=%s: %d",
                isChecked,
                flags
            )
            Settings2.getPrefs()
                .edit()
                .putInt("decor_photo_details_flags", flags)
                .apply()
            // Analytics are recorded only when the name is turned on.
            if (isChecked) {
                val analyticsEvent = AnalyticsEvent("Decorations")
                analyticsEvent.put("Photo Details", "File Name")
                Analytics.track(analyticsEvent)
            }
        }

        private fun onAlbumNameToggled(button: CompoundButton, isChecked: Boolean) {
            var flags = Settings2.getDecorPhotoDetailsFlags().get()
            // Only bit 2 changes; for example, 1 checked gives 3.
            flags = if (isChecked) {
                flags or 2
            } else {
                flags and 2.inv()
            }
            Logger.d(
                "FTDecorationPhotoDetailsSettingsActivity",
                "saving flags on album_name=%s: %d",
                isChecked,
                flags
            )
            Settings2.getPrefs().edit().putInt("decor_photo_details_flags", flags).apply()
            if (isChecked) {
                val analyticsEvent = AnalyticsEvent("Decorations")
                analyticsEvent.put("Photo Details", "Album Name")
                Analytics.track(analyticsEvent)
            }
        }

        private fun onBackgroundToggled(button: CompoundButton, isChecked: Boolean) {
            // Saves the flag and records analytics on each change.
            Settings2.getPrefs().edit().putBoolean("decor_details_bg", isChecked).apply()
            val analyticsEvent = AnalyticsEvent("Decorations")
            analyticsEvent.put("Photo Details Background", isChecked.toString())
            Analytics.track(analyticsEvent)
        }

        private fun onLegendIconsToggled(button: CompoundButton, isChecked: Boolean) {
            Settings2.getPrefs().edit().putBoolean("decor_details_legend_icons", isChecked).apply()
            val analyticsEvent = AnalyticsEvent("Decorations")
            analyticsEvent.put("Photo Details Legend Icons", isChecked.toString())
            Analytics.track(analyticsEvent)
        }

        private fun onAutoHideToggled(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            button: CompoundButton,
            isChecked: Boolean
        ) {
            // The delay controls follow this switch at once; the preference is written afterwards.
            activity.setDelayControlsEnabled(isChecked)
            Settings2.getPrefs().edit().putBoolean("decor_photo_details_auto_hide", isChecked).apply()
            val analyticsEvent = AnalyticsEvent("Decorations")
            analyticsEvent.put("Photo Details Auto Hide", isChecked.toString())
            Analytics.track(analyticsEvent)
        }

        /**
         * A new dialog is made on each tap and is not stored; the summary is re-read from
         * Settings2 when it closes.
         */
        private fun showIconDialog(activity: FTDecorationPhotoDetailsSettingsActivity, view: View) {
            val dialog = DecorTimeTakenOptionsDialog(activity)
            dialog.setOnDismissListener {
                onIconDialogDismissed(
                    activity,
                    it!!
                )
            }
            dialog.show()
        }

        private fun onIconDialogDismissed(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            dialogInterface: DialogInterface
        ) {
            activity.updateIconContent()
        }

        private fun clickAutoHideSwitch(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            view: View
        ) {
            activity.binding.autoHideSwitch!!.performClick()
        }

        private fun showPositionDialog(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            view: View
        ) {
            // Dismissing a still-open dialog runs its dismiss listener, which clears
            // activity.dialog before the new one is stored.
            if (activity.dialog != null && activity.dialog!!.isShowing()) {
                activity.dialog!!.dismiss()
            }
            val dialog = DecorPhotoLocationOptionsDialog(activity)
            dialog.setOnDismissListener {
                onPositionDialogDismissed(
                    activity,
                    it!!
                )
            }
            dialog.show()
            // Stored after showing so onRequestPermissionsResult can reach it.
            activity.dialog = dialog
        }

        private fun onPositionDialogDismissed(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            dialogInterface: DialogInterface
        ) {
            // Reads the flags from Settings2 again instead of using the copy read in onCreate.
            val flags = Settings2.getDecorPhotoDetailsFlags().get()
            activity.updatePositionContent(flags)
            activity.dialog = null
        }

        private fun showAnimationPicker(
            activity: FTDecorationPhotoDetailsSettingsActivity,
            view: View
        ) {
            val dialog = OptionsDialog(activity, false)
            val adapter = DecorDateAdapter(activity)
            // Preselects the saved mode so the current choice is marked.
            adapter.selected = Settings2.getDecorDetailsAnimation().get()
            adapter.setClickListener { option ->
                onAnimationSelected(
                    adapter,
                    activity,
                    dialog,
                    option
                )
            }
            dialog.setAdapter(adapter)
            dialog.show()
        }

        private fun onAnimationSelected(
            adapter: DecorDateAdapter,
            activity: FTDecorationPhotoDetailsSettingsActivity,
            dialog: OptionsDialog,
            option: Pair<Int, String>
        ) {
            val pickedMode = option!!.first
            val currentMode = adapter.selected
            // Picking the mode already selected only closes the dialog. A different pick saves it,
            // updates the summary and records analytics.
            if (pickedMode == null || pickedMode != currentMode) {
                adapter.selected = option.first!!
                activity.updateAnimationContent(option.first!!)
                val prefs = Settings2.getPrefs().edit()
                prefs.putInt("decor_details_animation", option.first!!)
                    .apply()
                // Dismissal is posted to the view's message queue, so it runs after the current
                // click handling returns.
                activity.binding.animationItem!!.post { dialog.dismiss() }

                val analyticsEvent = AnalyticsEvent("Decorations")
                Analytics.track(analyticsEvent.put("Details Animation", option.first))
            } else {
                dialog.dismiss()
            }
        }
    }
    //endregion
}
