/*
 * Shows a full-screen dialog that edits one stored integer of bit flags for the time-taken
 * decoration. onCreate reads the flags from Settings2, picks list row 1, 2 or 3 from two of the
 * bits and sets the chips from the other bits. Only after that does it attach flagListener, so
 * setup does not save anything. Picking a row rewrites only those two bits through updateFlags,
 * while toggling a chip rebuilds the chip bits with computeFlags and saves them at once. Both
 * paths set pendingChange, and onStop turns that into one analytics event.
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import app.alarm.hasFlags
import app.alarm.orFlags
import app.alarm.removeFlags
import app.settings.Settings2
import app.ui.binding.ChipsRecyclerBinding
import ui.dialog.FullScreenDialog
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger
import java.util.Locale

class DecorTimeTakenOptionsDialog(ctx: Context) : FullScreenDialog(ctx) {
    private lateinit var binding: ChipsRecyclerBinding
    /**
     * Set by both save paths; onStop reports it and clears it, so only a stop that follows a
     * change sends an event.
     */
    private var pendingChange: Boolean = false
    private val optionAdapter = AnimationOptionAdapter(ctx)

    /**
     * Holds all eight chips, including chipOne and chipTwo, so flagListener ends up on every chip.
     * It is lazy because binding exists only after onCreate.
     */
    private val dateChips: List<Chip> by lazy {
        listOf(binding.chipFive, binding.chipSeven, binding.chipEight, binding.chipThree, binding.chipFour, binding.chipSix, binding.chipOne, binding.chipTwo)
    }

    private val timeChips: List<Chip> by lazy {
        listOf(binding.chipOne, binding.chipTwo)
    }

    // chipOne and chipTwo are mutually exclusive; every change is saved right away
    private val flagListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView == binding.chipOne) {
                // The partner's listener is detached while it is set; otherwise this method would
                // run again for the partner and save a second time.
                binding.chipTwo.setOnCheckedChangeListener(null)
                binding.chipTwo.isChecked = !isChecked
                binding.chipTwo.setOnCheckedChangeListener(this)
            } else if (buttonView == binding.chipTwo) {
                binding.chipOne.setOnCheckedChangeListener(null)
                binding.chipOne.isChecked = !isChecked
                binding.chipOne.setOnCheckedChangeListener(this)
            }
            // chipSeven shows only with chipFive checked, chipFour only with both chipFive and
            // chipSeven checked, and chipThree only while chipSix is unchecked. Hidden chips keep
            // their checked state, and computeFlags still writes their bits.
            binding.chipSeven.visibility = if (binding.chipFive.isChecked) View.VISIBLE else View.GONE
            binding.chipFour.visibility = if (binding.chipFive.isChecked && binding.chipSeven.isChecked) View.VISIBLE else View.GONE
            binding.chipThree.visibility = if (binding.chipSix.isChecked) View.GONE else View.VISIBLE
            saveFlags()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ChipsRecyclerBinding.inflate(getLayoutInflater())
        setContentView(this.binding.root)
        this.optionAdapter.setClickListener { item -> onDecorItemSelected(item) }
        val recyclerList: RecyclerView = this.binding.recyclerList
        recyclerList.setLayoutManager(LinearLayoutManager(recyclerList.getContext()))
        recyclerList.setAdapter(this.optionAdapter)
        recyclerList.setNestedScrollingEnabled(false)
        this.binding.titleText.setOnClickListener { v -> onCloseClick(v) }
        // Both bits 1 and 1048576 give row 3, bit 1 alone gives row 2, and anything else gives row
        // 1. So 1048577 gives 3, 1 gives 2, and 1048576 alone gives 1.
        val flags: Int = Settings2.getDecorPhotoDetailsTimeTakenFlags().get()
        val dateEnabled: Boolean = flags hasFlags 1
        val timeEnabled: Boolean = flags hasFlags 1048576
        if (dateEnabled && timeEnabled) {
            this.optionAdapter.selectedIndex = 3
        } else {
            if (dateEnabled) {
                this.optionAdapter.selectedIndex = 2
            } else {
                this.optionAdapter.selectedIndex = 1
            }
        }
        // The chips are set before the loop below attaches the listener, so these changes do not
        // call saveFlags or set pendingChange.
        applyFlags(flags)
        for (chip: Chip in this.dateChips) {
            chip.setOnCheckedChangeListener(this.flagListener)
        }
        updateVisibility(this.optionAdapter.selectedIndex)
        this.binding.subtitleText.setText(getContext().getString(R.string.decor_time_taken_locale_hint, getLocale().getDisplayName()))
        // This overrides the subtitle visibility that updateVisibility just set.
        this.binding.subtitleText.setVisibility(if (dateEnabled || timeEnabled) View.VISIBLE else View.GONE)
    }

    /**
     * Takes the first system locale on API 24 and above and the single locale field below that,
     * falling back to Locale.getDefault. Its display name fills the subtitle hint.
     */
    private fun getLocale(): Locale {
        val locale: Locale?
        if (Build.VERSION.SDK_INT >= 24) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0)
        } else {
            locale = Resources.getSystem().getConfiguration().locale
        }
        return if (locale == null) Locale.getDefault() else locale
    }

    /**
     * Bits 2 to 64 each check one chip, and bit 2097152 checks chipTwo and unchecks chipOne, or
     * the reverse when clear, so exactly one of that pair is checked.
     */
    private fun applyFlags(flags: Int) {
        this.binding.chipFive.isChecked = flags hasFlags 2
        this.binding.chipSeven.isChecked = flags hasFlags 4
        this.binding.chipEight.isChecked = flags hasFlags 8
        this.binding.chipThree.isChecked = flags hasFlags 16
        this.binding.chipFour.isChecked = flags hasFlags 32
        this.binding.chipSix.isChecked = flags hasFlags 64
        this.binding.chipSeven.visibility = if (this.binding.chipFive.isChecked) View.VISIBLE else View.GONE
        this.binding.chipFour.visibility = if (this.binding.chipFive.isChecked && this.binding.chipSeven.isChecked) View.VISIBLE else View.GONE
        this.binding.chipThree.visibility = if (this.binding.chipSix.isChecked) View.GONE else View.VISIBLE
        this.binding.chipOne.isChecked = !(flags hasFlags 2097152)
        this.binding.chipTwo.isChecked = flags hasFlags 2097152
    }

    /**
     * Starts from the stored value so that bits no chip owns, such as 1 and 1048576, are kept.
     * Example: stored 1 with only chipFive and chipTwo checked gives 1 | 2 | 2097152 = 2097155.
     */
    private fun computeFlags(): Int {
        var flags: Int = Settings2.getDecorPhotoDetailsTimeTakenFlags().get()
        flags = if (this.binding.chipFive.isChecked) {
            flags orFlags 2
        } else {
            flags removeFlags 2
        }
        flags = if (this.binding.chipSeven.isChecked) {
            flags orFlags 4
        } else {
            flags removeFlags 4
        }
        flags = if (this.binding.chipEight.isChecked) {
            flags orFlags 8
        } else {
            flags removeFlags 8
        }
        flags = if (this.binding.chipThree.isChecked) {
            flags orFlags 16
        } else {
            flags removeFlags 16
        }
        flags = if (this.binding.chipFour.isChecked) {
            flags orFlags 32
        } else {
            flags removeFlags 32
        }
        flags = if (this.binding.chipSix.isChecked) {
            flags orFlags 64
        } else {
            flags removeFlags 64
        }
        // chipOne is not read, because flagListener keeps it opposite to chipTwo.
        return if (this.binding.chipTwo.isChecked) {
            flags orFlags 2097152
        } else {
            flags removeFlags 2097152
        }
    }

    private fun onDecorItemSelected(item: Pair<Int, *>) {
        // Tapping the selected row does nothing. Row 1 clears both row bits, row 2 sets only bit
        // 1, and row 3 sets bits 1 and 1048576; chip bits stay as stored.
        if (item.first != this.optionAdapter.selectedIndex) {
            this.pendingChange = true
            this.optionAdapter.selectedIndex = item.first
            updateVisibility(item.first)
            updateFlags(if (item.first != 1) true else false, if (item.first == 3) true else false)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun saveFlags() {
        this.pendingChange = true
        val flags = computeFlags()
        Settings2.setDecorPhotoDetailsTimeTakenFlags(flags)
        Logger.log("DecorTimeTakenOptionsDialog", "set decor time taken flags: ${flags}")
    }

    /**
     * Reads the latest stored value and changes only bits 1 and 1048576, so chip bits saved
     * earlier by saveFlags survive.
     */
    private fun updateFlags(dateEnabled: Boolean, timeEnabled: Boolean) {
        val existingFlags: Int = Settings2.getDecorPhotoDetailsTimeTakenFlags().get()
        var newFlags: Int = if (dateEnabled) existingFlags orFlags 1 else existingFlags removeFlags 1
        newFlags = if (timeEnabled)  newFlags orFlags 1048576 else newFlags removeFlags 1048576
        Settings2.setDecorPhotoDetailsTimeTakenFlags(newFlags)
        Logger.log("DecorTimeTakenOptionsDialog", "update decor time taken flags: date_enabled=${dateEnabled}, time_enabled=${timeEnabled}, flags: ${existingFlags} -> ${newFlags}")
    }

    /**
     * Row 1 hides the chip group and subtitle, row 2 shows the group without chipOne and chipTwo,
     * and row 3 shows everything. Any other index leaves visibility unchanged.
     */
    private fun updateVisibility(selectedIndex: Int) {
        when (selectedIndex) {
            1 -> {
                this.binding.chipGroup.visibility = View.GONE
                this.binding.subtitleText.visibility = View.GONE
            }
            2 -> {
                this.binding.chipGroup.visibility = View.VISIBLE
                for (chip in this.timeChips) {
                    chip.visibility = View.GONE
                }
                this.binding.subtitleText.visibility = View.VISIBLE
            }
            3 -> {
                this.binding.chipGroup.visibility = View.VISIBLE
                for (chip in this.timeChips) {
                    chip.visibility = View.VISIBLE
                }
                this.binding.subtitleText.visibility = View.VISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (this.pendingChange) {
            this.pendingChange = false
            val onStopEvent = AnalyticsEvent("Decoration Time Taken")
            // Reports the value rebuilt at stop time, not each change made along the way.
            onStopEvent.put("Item", computeFlags())
            Analytics.track(onStopEvent)
        }
    }
}
