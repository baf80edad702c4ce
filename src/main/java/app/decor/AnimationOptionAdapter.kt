package app.decor

import android.content.Context
import app.crash.ResourceIdsString
import ui.dialog.ItemClickAdapter

class AnimationOptionAdapter(  context: Context) :
    ItemClickAdapter<Pair<Int, String>>() {

    /**
     * Starts at 1, which is the key of the "none" entry.
     */
    private var selectedIndex = 1

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Rebinds every row so the check mark moves to the new selection.
        notifyDataSetChanged()
    }

    init {
        setItems(
            listOf(
                1 to context.getString(ResourceIdsString.none),
                2 to context.getString(ResourceIdsString.animationSecondOption),
                3 to context.getString(ResourceIdsString.animationThirdOption)
            )
        )
    }


    protected override fun bindItem(
        holder: ItemClickAdapter.ItemViewHolder,
        item: Pair<Int, String>
         ) {
        holder.getBinding().title.text = item.second
        // A row is checked by comparing its key, not its position, so keys run 1 to 3.
        holder.getBinding().check.isSelected = selectedIndex == item.first
    }


}
