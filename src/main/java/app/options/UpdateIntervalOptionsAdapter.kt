/*
 * Shows a two-row picker for the update interval: an automatic row and a custom row with a number
 * field and a unit spinner. At construction the adapter builds both options from Settings2 and
 * marks one selected. Each view holder gets an internal listener that flips the selection flags,
 * rebinds every row and then forwards to the outer Listener. The custom row writes its number and
 * unit to shared preferences as the user edits them. Its handlers read the bound CustomOption from
 * itemView's tag, so bind must set that tag before any input arrives.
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
import app.ui.binding.IconRowBinding
import app.ui.binding.SpinnerRowBinding
import logging.Logger

class UpdateIntervalOptionsAdapter(ctx: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG = "UpdateIntervalOptionsAdapter"
    }

    /**
     * Interval 1 stands for the automatic row and 2 for the custom row, matching the view types
     * the adapter returns.
     */
    interface Listener {
        fun onAutoSelected()
        fun onIntervalSelected(interval: Int)
    }

    /**
     * Drives each row's highlight in bind; itemListener and init leave at most one option with
     * this flag set.
     */
    open class Option {
        var selected: Boolean = false
    }

    private class AutoOption(
        val display: String
    ) : Option()

    private class CustomOption(
        var customValue: Int,
        var customUnit: Int
    ) : Option()

    /**
     * Tapping the icon only reports onAutoSelected and changes no selection; tapping the row
     * selects the automatic option through onIntervalSelected(1).
     */
    private class AutoViewHolder(
        private val binding: IconRowBinding,
        listener: Listener?
    ) : RecyclerView.ViewHolder(binding.getRoot()) {
        init {
            binding.tintIcon.setOnClickListener {
                listener?.onAutoSelected()
            }
            itemView.setOnClickListener {
                listener?.onIntervalSelected(1)
            }
        }

        fun bind(item: AutoOption) {
            binding.labelText.setText(item.display)
            binding.badgeIcon.setSelected(item.selected)
        }
    }

    /**
     * Serves as its own text watcher and spinner listener, so edits reach afterTextChanged and
     * onItemSelected directly.
     */
    private class CustomViewHolder(
        private val binding: SpinnerRowBinding,
        listener: Listener?
    ) : RecyclerView.ViewHolder(binding.getRoot()), AdapterView.OnItemSelectedListener, TextWatcher {
        /**
         * Always holds two spinner labels, at indexes 0 and 1; updateOptionLabels rewrites them in
         * place.
         */
        private val options : ArrayList<String>
        private val adapter : TextSpinnerAdapter

        /**
         * Only a value of 0 is rejected, which turns the text red and returns false; any other
         * value, negatives included, restores the theme text colour. Callers decide whether to
         * toast.
         */
        private fun applyCustomValue(item: CustomOption): Boolean {
            Logger.debug(TAG, "update interval custom value: %d, unit: %d", item.customValue, item.customUnit)
            if (item.customValue == 0) {
                Logger.debug(TAG, "update interval custom too short", item.customValue, item.customUnit)
                binding.textField.setTextColor(Color.RED)
                return false
            }

            binding.textField.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColor))
            return true
        }

        /**
         * A value of 1 or less uses the Alt strings; 5, for example, uses the plain ones.
         */
        private fun updateOptionLabels(interval: Int) {
            if (interval <= 1) {
                options[0] = itemView.resources.getString(R.string.intervalAltFirst)
                options[1] = itemView.resources.getString(R.string.intervalAltSecond)
            } else {
                options[0] = itemView.resources.getString(R.string.intervalFirst)
                options[1] = itemView.resources.getString(R.string.intervalSecond)
            }
            adapter.notifyDataSetChanged()
        }

        override fun afterTextChanged(s: Editable) {
            val string = s.toString()
            var start = 0
            var end = string.length - 1
            var seenNonWhitespace = false
            // Advances start past leading characters at or below ' ', then moves end back past
            // trailing ones. For "  15 " this gives start 2, end 3 and the text "15". Empty or
            // all-blank text leaves start past end, so textValue is empty and the method returns.
            while (start <= end) {
                val testChar = if (!seenNonWhitespace) { string[start] } else { string[end] }
                val isWhitespace = (testChar <= ' ')
                if (!seenNonWhitespace) {
                    if (!isWhitespace) {
                        seenNonWhitespace = true
                    } else {
                        start += 1
                    }
                } else {
                    if (!isWhitespace) {
                        break
                    }
                    end -= 1
                }
            }
            val textValue = string.subSequence(start, end + 1).toString()
            if (textValue.isEmpty()) { return }

            // Non-numeric or out-of-range text throws NumberFormatException, which is only logged
            // and leaves the stored value unchanged.
            try {
                val intValue = textValue.toInt()
                // Labels update before the duplicate check, so they follow even an unchanged
                // value.
                updateOptionLabels(intValue)

                val item = itemView.tag
                if (item is CustomOption) {
                    // Retyping the stored number stops here, so it writes no preference and shows
                    // no toast.
                    if (item.customValue == intValue) { return }
                    item.customValue = intValue
                    Settings2.getPrefs().edit().putInt("update_interval_custom_value", intValue).apply()
                    if (!applyCustomValue(item)) {
                        ToastUtils.showResource(itemView.context, R.string.customValueError)
                    }
                }
            } catch(ex: NumberFormatException) {
                Logger.error(TAG, ex, "failed to parse custom update interval value")
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        fun bind(item: CustomOption) {
            itemView.setTag(item)
            // Detaching the watcher keeps the programmatic setText from running afterTextChanged
            // as if the user had typed.
            binding.textField.removeTextChangedListener(this)
            binding.textField.setText(item.customValue.toString())
            binding.textField.addTextChangedListener(this)
            updateOptionLabels(item.customValue)

            // Clearing the listener first keeps setAdapter and setSelection from firing
            // onItemSelected and writing the unit back.
            binding.spinner.setOnItemSelectedListener(null)
            binding.spinner.setAdapter(adapter)
            // Unit 3 shows position 1, and any other stored unit shows position 0, mirroring the
            // mapping in onItemSelected.
            if (item.customUnit == 3) {
                binding.spinner.setSelection(1)
            } else {
                binding.spinner.setSelection(0)
            }
            binding.spinner.setOnItemSelectedListener(this)

            // A selected row gets a focused, editable field and an enabled spinner. When
            // unselected, taps on the field are forwarded to the row via performClick, which
            // selects the custom option.
            if (item.selected) {
                binding.imageView.setSelected(true)
                binding.textField.setOnClickListener(null)
                binding.textField.setFocusable(true)
                binding.textField.setFocusableInTouchMode(true)
                binding.textField.requestFocus()
                binding.spinner.setEnabled(true)
            } else {
                binding.imageView.setSelected(false)
                binding.textField.setOnClickListener { itemView.performClick() }

                binding.textField.setFocusable(false)
                binding.textField.setFocusableInTouchMode(false)
                binding.textField.clearFocus()
                binding.spinner.setEnabled(false)
            }
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val item = itemView.tag
            if (item is CustomOption) {
                // spinner position 1 maps to unit 3, any other position to unit 2
                val unit = if (position == 1) { 3 } else { 2 }
                // Picking the position that already matches the unit, such as position 0 with unit
                // 2, writes nothing.
                if (item.customUnit == unit) { return }
                item.customUnit = unit
                Settings2.getPrefs().edit().putInt("update_interval_custom_unit", item.customUnit).apply()
                // Only recolours the field; unlike a text edit, a unit change shows no toast.
                applyCustomValue(item)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) { }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

        init {
            // A row tap selects the custom option (index 2) and then checks the stored value,
            // toasting when it is 0.
            itemView.setOnClickListener {
                val item = it.getTag()
                if (item is CustomOption) {
                    listener?.onIntervalSelected(2)
                    val result = applyCustomValue(item)
                    if (!result) {
                        ToastUtils.showResource(itemView.context, R.string.customValueError)
                    }
                }
            }
            // Labels start as the plain strings until bind calls updateOptionLabels with the
            // stored value.
            options = ArrayList<String>()
            options.add(itemView.resources.getString(R.string.intervalFirst))
            options.add(itemView.resources.getString(R.string.intervalSecond))
            adapter = TextSpinnerAdapter(itemView.context, options)
        }
    }

    /**
     * Read at call time by itemListener, so it may be set after construction.
     */
    var listener : Listener? = null
    private val options = ArrayList<Option>()
    /**
     * Holders get this wrapper instead of the outer listener, so the selection flags change before
     * the host hears of it.
     */
    private val itemListener = object : Listener {
        override fun onAutoSelected() {
            listener?.onAutoSelected()
        }

        // Index 1 selects auto and 2 selects custom; any other index clears both flags.
        override fun onIntervalSelected(index: Int) {
            for (m in options) {
                if (m is AutoOption) {
                    m.selected = (index == 1)
                } else if (m is CustomOption) {
                    m.selected = (index == 2)
                } else {
                    m.selected = false
                }
            }

            // Rebinding both rows refreshes the highlight, focus and spinner state for the new
            // selection.
            notifyDataSetChanged()
            listener?.onIntervalSelected(index)
        }
    }

    init {
        val autoOption = AutoOption(ctx.getString(R.string.autoOption))
        options.add(autoOption)

        val customUnit = Settings2.getUpdateIntervalCustomUnit()
        val customValue = Settings2.getUpdateIntervalCustomValue()
        val customOption = CustomOption(customValue, customUnit)

        // The !! throws NullPointerException if the stored interval is null; 1 selects auto and
        // any other value selects custom.
        val selected = Settings2.getUpdateInterval().get()!!
        if (selected == 1) {
            autoOption.selected = true
            customOption.selected = false
        } else {
            autoOption.selected = false
            customOption.selected = true
        }
        // The automatic option stays at position 0 and the custom one at position 1.
        options.add(customOption)
    }

    override fun getItemCount() : Int {
        return options.size
    }

    override fun getItemViewType(position: Int) : Int {
        // Anything other than AutoOption is type 2; onCreateViewHolder treats any type except 2 as
        // automatic.
        return if (options[position] is AutoOption) {
            1
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = options[position]
        holder.itemView.setTag(item)
        if (holder is AutoViewHolder) {
            holder.bind(item as AutoOption)
        } else {
            (holder as CustomViewHolder).bind(item as CustomOption)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return if (viewType == 2) {
            CustomViewHolder(SpinnerRowBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemListener)
        } else {
            AutoViewHolder(IconRowBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemListener)
        }
    }
}
