/*
 * Lists three date choices, off plus two more, each a Pair of a numeric id and a label, and marks
 * the row whose id equals the selected value.
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import ui.dialog.ItemClickAdapter

class DecorDateAdapter(ctx: Context) : ItemClickAdapter<Pair<Int, String>>() {

  private var selectedIndex = 0

  var selected: Int
    set(value) {
      // Redraws the rows only on a real change; assigning the current value does nothing.
      if (selectedIndex != value) {
        selectedIndex = value
        notifyDataSetChanged()
      }
    }
    get() = selectedIndex

  init {
    val items = arrayOf(
        Pair(0, ctx.getString(R.string.optionOff)),
        Pair(1, ctx.getString(R.string.decorDateSecondOption)),
        Pair(2, ctx.getString(R.string.decorDateThirdOption)))
    setItems(items.toList())
  }

  override fun bindItem(holder: ItemViewHolder, item: Pair<Int, String>) {
    holder.binding.labelText.text = item.second
    holder.binding.secondImage.isSelected = item.first == selectedIndex
  }
}
