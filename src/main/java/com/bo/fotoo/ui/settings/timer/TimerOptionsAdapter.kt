/*
 * Shows a list of timer choices: an Off row, five fixed durations stored in milliseconds, and a
 * last row where the user types a custom value and picks a unit. The starting selection comes from
 * the Settings2 timer mode: 0 selects Off, 1 selects the preset matching the saved preset
 * duration, and 2 selects the custom row. Taps on any row go through the shared clickListener,
 * which marks that option as the only selected one, rebinds every row and reports the choice to
 * TimerListener. The custom row's holder saves typed values and unit changes to preferences as
 * they happen. Holders find their option through itemView.tag, which onBindViewHolder sets.
 */
package com.bo.fotoo.ui.settings.timer

import ui.dialog.ItemClickAdapter
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EditSpinnerBinding
import app.ui.binding.ImageTextBinding
import com.bo.fotoo.R
import logging.Logger
import app.settings.Settings2
import app.alarm.ToastUtils
import app.ui.TextSpinnerAdapter

class TimerOptionsAdapter(ctx: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_PRESET = 1
        private const val TYPE_CUSTOM = 2
    }

    var listener: TimerListener? = null

    private val options = ArrayList<Option>()
    /**
     * Compares by identity, so only the tapped instance stays selected. notifyDataSetChanged
     * rebinds every row, which refreshes each row's selected state and the custom row's editable
     * state. With no listener set, the selection still changes but nothing is reported.
     */
    private val clickListener = OnOptionClickListener { option ->
        options.forEach { it.selected = it === option }
        notifyDataSetChanged()

        val timerListener = listener ?: return@OnOptionClickListener
        when (option) {
            is PresetOption -> {
                val duration = option.duration
                when {
                    // The Off row has duration 0, so it calls onOffSelected. The 5-minute row
                    // passes 300000 to onDurationSelected.
                    duration <= 0L -> timerListener.onOffSelected()
                    else -> timerListener.onDurationSelected(duration)
                }
            }
            is CustomOption -> timerListener.onCustomSelected()
        }
    }

    init {
        val timer = Settings2.getTimer().get()!!
        // Off is selected only in mode 0. Otherwise timerValue is -1, which matches no duration.
        options.add(createPresetOption(0, ctx.getString(R.string.off), if (timer == 0) 0 else -1))

        // Outside mode 1, timerValue is 0, which none of the positive preset durations equal, so
        // no preset is selected. For example, mode 2 leaves all presets unselected. If mode 1
        // stores a duration that is not in this list, no row is selected at all.
        val timerValue = if (timer == 1) Settings2.getTimerPreset().get()!! else 0L
        options.add(createPresetOption(300000L, "5 ${ctx.getString(R.string.minutes)}", timerValue))
        options.add(createPresetOption(900000L, "15 ${ctx.getString(R.string.minutes)}", timerValue))
        options.add(createPresetOption(1800000L, "30 ${ctx.getString(R.string.minutes)}", timerValue))
        options.add(createPresetOption(3600000L, "1 ${ctx.getString(R.string.hour)}", timerValue))
        options.add(createPresetOption(7200000L, "2 ${ctx.getString(R.string.hours)}", timerValue))

        val unit = Settings2.getTimerCustomUnit().get()!!
        val value = Settings2.getTimerCustomValue().get()!!
        // The custom row is always added last and is selected only in mode 2.
        options.add(CustomOption(value, unit).apply { selected = timer == 2 })
    }

    override fun getItemCount(): Int = options.size

    /**
     * Row types come from the option class, so only the final row uses the custom layout.
     */
    override fun getItemViewType(position: Int): Int = if (options[position] is PresetOption) {
        TYPE_PRESET
    } else {
        TYPE_CUSTOM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = options[position]
        // Both holders' click handlers read this tag to find the option they act on.
        holder.itemView.tag = item

        if (holder is PresetViewHolder) {
            holder.bind(item as PresetOption)
        } else {
            (holder as CustomViewHolder).bind(item as CustomOption)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_CUSTOM) {
            val binding = EditSpinnerBinding.inflate(inflater, parent, false)
            CustomViewHolder(binding, clickListener)
        } else {
            val binding = ImageTextBinding.inflate(inflater, parent, false)
            PresetViewHolder(binding, clickListener)
        }
    }

    /**
     * The option starts selected only when its duration equals timerValue exactly.
     */
    private fun createPresetOption(duration: Long, display: String, timerValue: Long) = PresetOption(
        duration = duration,
        display = display,
    ).apply { selected = duration == timerValue }

    open class Option {
        var selected: Boolean = false
    }

    class PresetOption(
        val duration: Long,
        val display: String,
    ) : Option()

    class CustomOption(
        var value: Int,
        var unit: Int,
    ) : Option()

    fun interface OnOptionClickListener {
        fun onOptionSelected(option: Option)
    }

    class PresetViewHolder(
        binding: ImageTextBinding,
        clickListener: OnOptionClickListener?,
    ) : ItemClickAdapter.ItemViewHolder(binding) {

        init {
            itemView.setOnClickListener { view ->
                val option = view.tag as? PresetOption ?: return@setOnClickListener
                clickListener?.onOptionSelected(option)
            }
        }

        fun bind(item: PresetOption) {
            binding.labelText.text = item.display
            binding.secondImage.isSelected = item.selected
        }
    }

    /**
     * One object serves as the custom row's holder, text watcher and unit spinner listener, so all
     * three act on the option in itemView.tag.
     */
    class CustomViewHolder(
        private val binding: EditSpinnerBinding,
        clickListener: OnOptionClickListener?,
    ) : RecyclerView.ViewHolder(binding.root),
        TextWatcher,
        AdapterView.OnItemSelectedListener {

        /**
         * Index 0 is minutes and index 1 is hours. updateUnitLabels changes the labels in place
         * and notifies unitAdapter.
         */
        private val units = mutableListOf(
            itemView.resources.getString(R.string.minutes),
            itemView.resources.getString(R.string.hours),
        )

        private val unitAdapter = TextSpinnerAdapter(itemView.context, units)

        init {
            itemView.setOnClickListener { view -> onItemClicked(clickListener, view) }
        }

        /**
         * The tap always reports the selection first. A value of 0 still selects the row but also
         * shows a toast.
         */
        private fun onItemClicked(clickListener: OnOptionClickListener?, view: View) {
            val option = view.tag as? CustomOption ?: return
            clickListener?.onOptionSelected(option)

            if (!validateCustomValue(option)) {
                ToastUtils.showResource(itemView.context, R.string.timer_custom_invalid)
            }
        }

        private fun validateCustomValue(option: CustomOption): Boolean {
            Logger.d("TimerOptionsAdapter", "timer custom value: %d, unit: %d", option.value, option.unit)
            // Only 0 counts as invalid. It turns the input red, and any other value restores the
            // primary text color.
            return if (option.value == 0) {
                Logger.d("TimerOptionsAdapter", "timer custom too short")
                binding.input.setTextColor(Color.RED)
                false
            } else {
                binding.input.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
                true
            }
        }

        /**
         * Set on the input while the row is unselected, so tapping the non-focusable field selects
         * the row as a row tap would.
         */
        private fun performItemClick(@Suppress("UNUSED_PARAMETER") view: View) {
            itemView.performClick()
        }

        private fun updateUnitLabels(carry: Int) {
            // Values of 1 or less use singular labels. For example, 1 gives "minute" and "hour",
            // and 5 gives the plural forms.
            if (carry <= 1) {
                units[0] = itemView.resources.getString(R.string.minute)
                units[1] = itemView.resources.getString(R.string.hour)
            } else {
                units[0] = itemView.resources.getString(R.string.minutes)
                units[1] = itemView.resources.getString(R.string.hours)
            }

            unitAdapter.notifyDataSetChanged()
        }

        override fun afterTextChanged(s: Editable) {
            // Characters up to and including space are stripped. Empty text returns early, so
            // clearing the field keeps the last saved value.
            val text = s.toString().trim { it <= ' ' }
            if (text.isEmpty()) return

            try {
                val value = text.toInt()
                // Labels update even when the tag is missing or the value has not changed.
                updateUnitLabels(value)

                val option = itemView.tag
                if (option !is CustomOption) return
                // An unchanged value skips the preference write and the validation toast.
                if (option.value == value) return

                option.value = value
                // Saved with apply, so each accepted edit persists right away.
                Settings2.getPrefs().edit().putInt("timer_custom_value", value).apply()

                if (!validateCustomValue(option)) {
                    ToastUtils.showResource(binding.input.context, R.string.timer_custom_too_short)
                }
            } catch (e: NumberFormatException) {
                // Non-numeric text, or a number outside the Int range, is logged and leaves the
                // option and preferences unchanged.
                Logger.e("TimerOptionsAdapter", e, "failed to parse custom timer value")
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        fun bind(item: CustomOption) {
            itemView.tag = item

            // The watcher is detached while the saved value is written into the field, so
            // rebinding does not run afterTextChanged. It is reattached afterwards.
            binding.input.removeTextChangedListener(this@CustomViewHolder)
            binding.input.setText(item.value.toString())
            binding.input.addTextChangedListener(this@CustomViewHolder)

            updateUnitLabels(item.value)

            // The listener is detached while the adapter and selection are set. Once reattached, a
            // later report of the same position writes nothing for units 2 and 3, because
            // onItemSelected only saves changes.
            binding.spinner.onItemSelectedListener = null
            binding.spinner.adapter = unitAdapter
            // unit 3 is shown at spinner position 1 (hours), anything else at position 0 (minutes)
            when (item.unit) {
                3 -> binding.spinner.setSelection(1)
                else -> binding.spinner.setSelection(0)
            }

            binding.spinner.onItemSelectedListener = this@CustomViewHolder

            // When selected, the input is editable and focused and the unit spinner is enabled.
            // When unselected, the input forwards taps to the row click and the spinner is
            // disabled.
            if (item.selected) {
                binding.icon.isSelected = true
                binding.input.setOnClickListener(null)
                binding.input.isFocusable = true
                binding.input.isFocusableInTouchMode = true
                binding.input.requestFocus()
                binding.spinner.isEnabled = true
            } else {
                binding.icon.isSelected = false
                binding.input.setOnClickListener(this@CustomViewHolder::performItemClick)
                binding.input.isFocusable = false
                binding.input.isFocusableInTouchMode = false
                binding.input.clearFocus()
                binding.spinner.isEnabled = false
            }
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val item = itemView.tag
            if (item is CustomOption) {
                // This reverses bind's mapping: position 1 stores unit 3 and position 0 stores
                // unit 2.
                val newUnit = if (position == 1) {
                    3
                } else {
                    2
                }

                // Only real changes are saved and revalidated. An invalid value turns red here but
                // shows no toast.
                if (item.unit != newUnit) {
                    item.unit = newUnit
                    Settings2.getPrefs().edit().putInt("timer_custom_unit", item.unit).apply()
                    validateCustomValue(item)
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }

    /**
     * Called from clickListener once the selection has changed.
     */
    interface TimerListener {

        fun onOffSelected()

        fun onDurationSelected(duration: Long)

        fun onCustomSelected()
    }
}
