/*
 * Lists the seven weekdays of a schedule as choices for a multi-choice list. The items are set
 * once, at construction. bindItem then ticks each day whose bit is set in the fixed flags value.
 */
package adapters

import android.content.Context
import android.util.Pair
import com.bo.fotoo.R
import ui.dialog.MultiChoiceAdapter

/**
 * The weekday choices of a schedule, one bit per day: Sunday = 1 up to Saturday = 64.
 */
class RepeatChoiceAdapter(context: Context, private val flags: Int) :
    MultiChoiceAdapter<Pair<Int, String>>() {

    init {
        // Days are listed Sunday first, each paired with its single-bit value.
        setItems(
            listOf(
                Pair(1, context.getString(R.string.every_sunday)),
                Pair(2, context.getString(R.string.every_monday)),
                Pair(4, context.getString(R.string.every_tuesday)),
                Pair(8, context.getString(R.string.every_wednesday)),
                Pair(16, context.getString(R.string.every_thursday)),
                Pair(32, context.getString(R.string.every_friday)),
                Pair(64, context.getString(R.string.every_saturday))
            )
        )
    }

    override fun bindItem(holder: OptionViewHolder, item: Pair<Int, String>) {
        holder.binding.labelText.text = item.second
        // A day is ticked when its bit is set in flags: flags 34 (2 + 32) ticks only Monday and
        // Friday.
        holder.binding.checkBox.isChecked = (flags and item.first) == item.first
    }
}
