/*
 * Shows string items, each with the same leading icon, and marks every item equal to
 * selectedValue; the items themselves are supplied from outside.
 */
package app.options

import com.bo.fotoo.R
import ui.dialog.ItemClickAdapter

class StringOptionAdapter : ItemClickAdapter<String>() {
    private var selectedValue: String = ""

    override fun bindItem(holder: ItemViewHolder, value: String) {
        holder.binding.firstImage.setImageResource(R.drawable.string_option_icon)
        holder.binding.labelText.setText(value)
        holder.binding.secondImage.setSelected(selectedValue.equals(value))
    }

    fun setSelectedValue(value: String) {
        // This notifies even when the value has not changed, so every call rebinds all rows.
        selectedValue = value
        notifyDataSetChanged()
    }
}
