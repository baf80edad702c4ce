/*
 * Supplies a three-row option list keyed 1 to 3, each with a localized label, and marks the row
 * whose key matches the chosen value.
 */
package app.decor

import com.bo.fotoo.R
import android.content.Context
import ui.dialog.ItemClickAdapter

class AnimationOptionAdapter(  context: Context) :
    ItemClickAdapter<Pair<Int, String>>() {

    /**
     * Holds a key, not a list position; setting it redraws every row, so at most one row shows as
     * selected.
     */
    var selectedIndex = 1
        set(index) {
        field = index
        notifyDataSetChanged()
    }

    init {
        setItems(
            listOf(
                1 to context.getString(R.string.none),
                2 to context.getString(R.string.animationSecondOption),
                3 to context.getString(R.string.animationThirdOption)
            )
        )
    }


    protected override fun bindItem(
        holder: ItemClickAdapter.ItemViewHolder,
        item: Pair<Int, String>
         ) {
        holder.binding.labelText.text = item.second
        holder.binding.secondImage.isSelected = selectedIndex == item.first
    }


}
