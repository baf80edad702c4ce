/*
 * Lists six preset display intervals in milliseconds, followed by one editable custom row, for a
 * RecyclerView. Each option object holds its own selected flag. Every row click goes through
 * onOptionClick to selectOption, which selects exactly that option, rebinds all rows and tells the
 * IntervalListener either the preset's millis or that custom was chosen. The custom row's holder
 * edits the value and the unit (1 seconds, 2 minutes, 3 hours), writes each change straight to
 * preferences and checks the result against a minimum, turning the input red when it falls short.
 */
package app.options

import com.bo.fotoo.R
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
import app.alarm.ToastUtils
import app.settings.Settings2
import app.ui.TextSpinnerAdapter
import app.ui.binding.EditSpinnerBinding
import app.ui.binding.ImageTextBinding
import logging.Logger
import ui.dialog.ItemClickAdapter

class DisplayIntervalOptionsAdapter(ctx: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The order of insertion fixes the adapter positions: the presets are at 0 to 5 and the custom
     * row is last, at 6.
     */
    private val options: ArrayList<IntervalOption> = ArrayList<IntervalOption>()
    private var listener: IntervalListener? = null
    /**
     * A single listener instance is shared by every view holder; it sends each click back to this
     * adapter through selectOption.
     */
    private val onOptionClick: OptionClickListener =
        OptionClickListener { option -> selectOption(this, option) }

    init {
        // This raw string is either a decimal millisecond count or "custom"; it decides which
        // option starts out selected.
        val interval = Settings2.getDisplayIntervalRaw()

        options.add(
            createOption(
                10000,
                ("10 " + ctx.getString(R.string.unit_seconds)),
                interval
            )
        )
        options.add(
            createOption(
                15000,
                ("15 " + ctx.getString(R.string.unit_seconds)),
                interval
            )
        )
        options.add(
            createOption(
                30000,
                ("30 " + ctx.getString(R.string.unit_seconds)),
                interval
            )
        )
        options.add(
            createOption(
                60000,
                ("1 " + ctx.getString(R.string.unit_minute)),
                interval
            )
        )
        options.add(
            createOption(
                300000,
                ("5 " + ctx.getString(R.string.unit_minutes)),
                interval
            )
        )
        options.add(
            createOption(
                600000,
                ("10 " + ctx.getString(R.string.unit_minutes)),
                interval
            )
        )


        // The custom value and unit are loaded even when a preset is selected, so the custom row
        // always shows the last saved values.
        val customUnit = Settings2.getDisplayIntervalCustomUnit()
        val customValue = Settings2.getDisplayIntervalCustomValue()
        val customOption = CustomInterval(customValue, customUnit)
        if (("custom" == interval)) {
            customOption.setSelected(true)
        }
        options.add(customOption)
    }

    private fun createOption(millis: Long, display: String, rawInterval: String): PresetInterval {
        val option = PresetInterval(millis, display)
        // The comparison is on strings: 30000L becomes "30000" and matches a stored "30000". Any
        // other spelling of the same number matches no preset.
        if ((millis.toString() == rawInterval)) {
            option.setSelected(true)
        }
        return option
    }

    override fun getItemCount(): Int {
        return options.size
    }


    override fun getItemViewType(position: Int): Int {
        // Type 1 is a preset and type 2 is the custom row; onCreateViewHolder depends on these
        // same two numbers.
        return if (options[position] is PresetInterval) 1 else 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = options[position]

        // The click handlers find their option through this view tag instead of through an adapter
        // position.
        holder.itemView.setTag(option)
        if (holder is PresetViewHolder) {
            holder.bind(option as PresetInterval)
        } else {
            (holder as CustomIntervalViewHolder).bind(option as CustomInterval)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than 2 falls through to a preset holder.
        if (viewType == 2) {
            val binding = EditSpinnerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
            )
            holder = CustomIntervalViewHolder(binding, onOptionClick)
        } else {
            val binding = ImageTextBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
            )
            holder = PresetViewHolder(binding, onOptionClick)
        }
        return holder
    }

    fun setListener(listener: IntervalListener?) {
        this.listener = listener
    }

    /**
     * Base type for the rows, with only a selection flag; selectOption keeps at most one option
     * selected at a time.
     */
    open class IntervalOption {
        private var selected = false

        fun isSelected(): Boolean {
            return selected
        }

        fun setSelected(selected: Boolean) {
            this.selected = selected
        }
    }

    class PresetInterval(private val millis: Long, private val display: String) :
        IntervalOption() {
        fun getMillis(): Long {
            return millis
        }

        fun getDisplay(): String {
            return display
        }
    }

    /**
     * Unlike the presets, the value and unit are mutable, because the custom row's holder edits
     * them in place.
     */
    class CustomInterval(value: Int, unit: Int) : IntervalOption() {
        private var value: Int
        private var unit: Int

        init {
            this.value = value
            this.unit = unit
        }

        fun getValue(): Int {
            return value
        }

        fun getUnit(): Int {
            return unit
        }

        fun setValue(value: Int) {
            this.value = value
        }

        fun setUnit(unit: Int) {
            this.unit = unit
        }
    }

    private fun interface OptionClickListener {
        fun onOptionClick(option: IntervalOption)
    }

    private class CustomIntervalViewHolder(
        private val binding: EditSpinnerBinding,
        onOptionClick: OptionClickListener?
    ) :
        RecyclerView.ViewHolder(binding.getRoot()), AdapterView.OnItemSelectedListener,
        TextWatcher {
        /**
         * Three labels at positions 0, 1 and 2 for seconds, minutes and hours, matching the
         * spinner positions that bind and onItemSelected translate to and from the unit codes.
         */
        private val unitLabels: ArrayList<String> = ArrayList<String>()
        private val unitAdapter: TextSpinnerAdapter

        init {
            itemView.setOnClickListener(View.OnClickListener { v: View ->
                onRowClick(
                    onOptionClick,
                    this@CustomIntervalViewHolder,
                    v
                )
            })

            unitLabels.add(itemView.getResources().getString(R.string.unit_seconds))
            unitLabels.add(itemView.getResources().getString(R.string.unit_minutes))
            unitLabels.add(itemView.getResources().getString(R.string.unit_hours))

            unitAdapter = TextSpinnerAdapter(itemView.getContext(), unitLabels)
        }

        // Unit 1 (seconds) needs a value of at least 3; zero is never accepted.
        private fun applyCustomInterval(custom: CustomInterval): Boolean {
            var applied = false
            Logger.debug(
                "DisplayIntervalOptionsAdapter", "display interval custom value: %d, unit: %d",
                custom.getValue(), custom.getUnit()
            )
            // Examples: value 2 with unit 1 is rejected and turns red; value 2 with unit 2 passes;
            // value 0 fails with any unit. Only the unit 1 case checks the size of the number. The
            // result is only a colour and a boolean; nothing is saved here.
            if (!((custom.getValue() != 0) && ((custom.getValue() >= 3) || (custom.getUnit() != 1)))) {
                Logger.debug("DisplayIntervalOptionsAdapter", "display interval custom too short")
                binding.input.setTextColor(Color.RED)
            } else {
                binding.input.setTextColor(
                    ContextCompat.getColor(
                        itemView.getContext(),
                        R.color.interval_input_text
                    )
                )
                applied = true
            }
            return applied
        }

        private fun updateUnitLabels(value: Int) {
            // Values of 1 or less, including 0 and negative numbers, get the singular unit labels.
            if ((value <= 1)) {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_second))
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_minute))
                unitLabels.set(2, itemView.getResources().getString(R.string.unit_hour))
            } else {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_seconds))
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_minutes))
                unitLabels.set(2, itemView.getResources().getString(R.string.unit_hours))
            }
            unitAdapter.notifyDataSetChanged()
        }

        fun bind(option: CustomInterval) {
            itemView.setTag(option)

            // The watcher is detached while the stored value is written into the field, so this
            // programmatic text does not run afterTextChanged.
            binding.input.removeTextChangedListener(this)
            binding.input.setText(option.getValue().toString())
            binding.input.addTextChangedListener(this)
            updateUnitLabels(option.getValue())

            // Removing the listener keeps setAdapter and setSelection from reporting a selection.
            // If onItemSelected still fires for the stored unit, its equality check returns early.
            binding.spinner.setOnItemSelectedListener(null)

            binding.spinner.setAdapter(unitAdapter)
            // Turns the unit code into a spinner position, the reverse of the mapping in
            // onItemSelected; an unknown unit shows seconds.
            when (option.getUnit()) {
                2 -> binding.spinner.setSelection(1)
                3 -> binding.spinner.setSelection(2)
                else -> binding.spinner.setSelection(0)
            }
            binding.spinner.setOnItemSelectedListener(this)

            // Only the selected custom row can be edited. When it is not selected, the input
            // cannot take focus, and tapping it calls onEditClick, which clicks the whole row and
            // so selects the custom option.
            if ((option.isSelected())) {
                binding.icon.setSelected(true)
                binding.input.setOnClickListener(null)
                binding.input.setFocusable(true)
                binding.input.setFocusableInTouchMode(true)
                binding.input.requestFocus()
                binding.spinner.setEnabled(true)
            } else {
                binding.icon.setSelected(false)
                binding.input.setOnClickListener(View.OnClickListener { v: View? ->
                    onEditClick(
                        this,
                        v
                    )
                })
                binding.input.setFocusable(false)
                binding.input.setFocusableInTouchMode(false)
                binding.input.clearFocus()
                binding.spinner.setEnabled(false)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // trim characters up to and including the space from both ends
            var first = 0
            val text: CharSequence = s.toString()
            var end = text.length - 1
            var leadingWhiteSpaceFlag = false
            // The loop has two phases. It first advances first past leading characters at or below
            // the space code. Once it finds another character, it flips the flag and moves end
            // back past the trailing ones. For "  12 ", first ends at 2 and end at 3, giving "12".
            // For all-whitespace input first passes end and the result is empty.
            while (first <= end) {
                val c = text.get(if (leadingWhiteSpaceFlag) end else first)
                val isWhiteSpace = c <= '\u0020'
                if (leadingWhiteSpaceFlag) {
                    if (!isWhiteSpace) {
                        break
                    }
                    end--
                } else if (!isWhiteSpace) {
                    leadingWhiteSpaceFlag = true
                } else {
                    first++
                }
            }
            val trimmed = text.subSequence(first, end + 1).toString()
            // Empty text returns without saving, so clearing the field keeps the previous custom
            // value.
            if (trimmed.length == 0) {
                return
            }

            try {
                // toInt throws NumberFormatException for non-digit text or for a number outside
                // the Int range; the catch below logs it and changes nothing.
                val value = trimmed.toInt()
                // The labels switch between singular and plural on every parse, even when the
                // value has not changed.
                updateUnitLabels(value)

                val tag = (itemView.getTag() as? CustomInterval) ?: return
                // An unchanged value returns before the preference write.
                if (tag.getValue() == value) {
                    return
                }

                tag.setValue(value)
                // The new value is saved before it is checked, so a value that is too short is
                // still stored and only a toast follows.
                Settings2.getPrefs().edit()
                    .putInt("display_interval_custom_value", value).apply()
                if (!applyCustomInterval(tag)) {
                    ToastUtils.showResource(
                        itemView.getContext(),
                        R.string.display_interval_too_short
                    )
                }
            } catch (e: NumberFormatException) {
                Logger.error("DisplayIntervalOptionsAdapter", e, "failed to parse custom display interval value")
            }
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
            val tag = (itemView.getTag() as? CustomInterval) ?: return
            // Spinner position 1 maps to unit 2, position 2 to unit 3, and anything else to unit
            // 1.
            val unit = when (pos) {
                1 -> 2
                2 -> 3
                else -> 1
            }

            if (tag.getUnit() == unit) {
                return
            }

            tag.setUnit(unit)
            // The unit is saved and then checked. This path recolours the input but, unlike the
            // text path, shows no toast.
            Settings2.getPrefs().edit().putInt("display_interval_custom_unit", tag.getUnit()).apply()
            applyCustomInterval(tag)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        companion object {
            /**
             * The row is selected through the listener first and only then checked, so the custom
             * option becomes selected even when its value is too short.
             */
            private fun onRowClick(
                onOptionClick: OptionClickListener?,
                holder: CustomIntervalViewHolder,
                v: View
            ) {
                val option = v.getTag() as? CustomInterval
                if (option == null) {
                    return
                }

                if (onOptionClick != null) {
                    onOptionClick.onOptionClick(option)
                }
                if (!holder.applyCustomInterval(option)) {
                    ToastUtils.showResource(
                        holder.itemView.getContext(),
                        R.string.display_interval_too_short
                    )
                }
            }

            private fun onEditClick(holder: CustomIntervalViewHolder, v: View?) {
                // A tap on the input that cannot take focus is forwarded as a row click, so it
                // reaches onRowClick.
                holder.itemView.performClick()
            }
        }
    }

    private class PresetViewHolder(
        binding: ImageTextBinding,
        onOptionClick: OptionClickListener?
    ) : ItemClickAdapter.ItemViewHolder(binding) {
        init {
            itemView.setOnClickListener(View.OnClickListener { view: View ->
                onPresetClick(
                    onOptionClick,
                    view
                )
            })
        }

        fun bind(item: PresetInterval) {
            binding().labelText.setText(item.getDisplay())
            binding().secondImage.setSelected(item.isSelected())
        }

        companion object {
            private fun onPresetClick(onOptionClick: OptionClickListener?, view: View) {
                val itemTag = view.getTag()
                // Clicks on rows whose tag is not a PresetInterval, or that have no listener, are
                // ignored.
                if ((itemTag is PresetInterval) && onOptionClick != null) {
                    onOptionClick.onOptionClick(itemTag as PresetInterval)
                }
            }
        }
    }

    /**
     * Receives the result of each selection: presets report their millisecond count, while custom
     * reports no value.
     */
    interface IntervalListener {
        fun onIntervalSelected(millis: Long)

        fun onCustomSelected()
    }

    companion object {
        /**
         * The identity comparison leaves exactly the clicked option selected and clears all the
         * others; notifyDataSetChanged then rebinds every row so the icons and the editable state
         * follow. The listener is optional.
         */
        private fun selectOption(adapter: DisplayIntervalOptionsAdapter, option: IntervalOption) {
            for (opt in adapter.options) {
                opt.setSelected(opt === option)
            }
            adapter.notifyDataSetChanged()
            if (option is PresetInterval) {
                if (adapter.listener != null) {
                    adapter.listener!!.onIntervalSelected((option as PresetInterval).getMillis())
                }
            } else if (option is CustomInterval) {
                if (adapter.listener != null) {
                    adapter.listener!!.onCustomSelected()
                }
            }
        }

    }

}
