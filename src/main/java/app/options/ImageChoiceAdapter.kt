/*
 * Lists six image choices, each an id and a label, shown in the order 1, 6, 2, 3, 4, 5. Binding
 * marks the row whose id equals selectedId; the selection is set from outside through
 * setSelectedId.
 */
package app.options

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import ui.dialog.ItemClickAdapter

class ImageChoiceAdapter(context: Context) : ItemClickAdapter<Pair<Int, String>>() {
    /**
     * Starts at 0, which matches no item id, so no row is marked until setSelectedId is called.
     */
    private var selectedId: Int = 0

    init {
        setItems(
            listOf(
                Pair<Int,String>(
                    1,
                    context.getString(R.string.image_choice_option_1)
                ),
                Pair<Int,String>(
                    6,
                    context.getString(R.string.image_choice_option_6)
                ),
                Pair<Int,String>(
                    2,
                    context.getString(R.string.image_choice_option_2)
                ),
                Pair<Int,String>(
                    3,
                    context.getString(R.string.image_choice_option_3)
                ),
                Pair<Int,String>(
                    4,
                    context.getString(R.string.image_choice_option_4)
                ),
                Pair<Int,String>(
                    5,
                    context.getString(R.string.image_choice_option_5)
                )
            )
        )
    }

    fun getSelectedId(): Int = selectedId

    override fun bindItem(holder: ItemViewHolder, value: Pair<Int, String>) {
        holder.binding.labelText.setText((value.second))
        val icon = holder.binding.secondImage
        val id = (value.first)
        // The marker is shown by the view's selected state, not by changing the icon resource.
        icon.setSelected(id != null && selectedId == id)
    }

    fun setSelectedId(id: Int) {
        // Only a changed id triggers a full rebind.
        if (selectedId != id) {
            selectedId = id
            notifyDataSetChanged()
        }
    }
}
