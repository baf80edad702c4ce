/*
 * Lists three weather unit choices, keyed 0, 1 and 2 with labels from string resources, and marks
 * the row whose key equals selectedUnit.
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import ui.dialog.ItemClickAdapter

class WeatherUnitAdapter(ctx: Context) : ItemClickAdapter<Pair<Int, String>>() {
    var selectedUnit: Int = 0
        set(selectedUnit) {
            // Rebinds the whole list only when the value really changes, so assigning the current
            // unit again does nothing.
            if (field != selectedUnit) {
                field = selectedUnit
                notifyDataSetChanged()
            }
        }

    init {
        val units = listOf<Pair<Int, String>>(
            Pair<Int, String>(
                Integer.valueOf(0), ctx.getString(R.string.weather_unit_off)
            ), Pair(
                Integer.valueOf(1), ctx.getString(R.string.weather_unit_primary)
            ), Pair(
                Integer.valueOf(2), ctx.getString(R.string.weather_unit_alternate)
            )
        )
        setItems(units)
    }

    override fun bindItem(
        holder: ItemClickAdapter.ItemViewHolder,
        item: Pair<Int, String>
    ) {
        holder.binding.labelText.setText(item.second as CharSequence)
        // The selection shows through the selected state of secondImage, not through a checkbox.
        holder.binding.secondImage.isSelected = item.first == selectedUnit
    }
}
