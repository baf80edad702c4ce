/*
 * Lists the photo location choices with ids 1 to 3 and marks the row whose id equals selectedId,
 * which starts at 1 (off).
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import ui.dialog.ItemClickAdapter

class PhotoLocationAdapter(context: Context) : ItemClickAdapter<Pair<Int, String>>() {
  companion object {
  }

  var selectedId: Int = 1
    set(value) {
      // Redraws every row on each assignment, even when the value is unchanged.
      field = value
      notifyDataSetChanged()
    }

  init {
    val items = arrayOf(
        1 to context.getString(R.string.optionOff),
        2 to context.getString(R.string.photoLocationShort),
        3 to context.getString(R.string.photoLocationFull))
    setItems(items.toList())
  }

  override fun bindItem(holder: ItemViewHolder, item: Pair<Int, String>) {
    holder.binding.labelText.text = item.second
    holder.binding.secondImage.isSelected = selectedId == item.first
  }
}
