/*
 * A RecyclerView adapter over its own copy of a list. It draws each row from a CheckBoxItemBinding
 * layout and handles every row's clicks itself. Binding puts the holder under the R.id.view_holder
 * tag and the item under the plain tag. A click reads both back, toggles the row's checkbox and
 * reports the item with its new checked state.
 */
package ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CheckBoxItemBinding
import com.bo.fotoo.R

abstract class MultiChoiceAdapter<T> :
    RecyclerView.Adapter<MultiChoiceAdapter.OptionViewHolder>(), View.OnClickListener {
  private val items = ArrayList<T>()
  private var checkedListener: OnOptionCheckedListener<T>? = null

  override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
    val item = items[position]
    holder.itemView.setTag(R.id.view_holder, holder)
    holder.itemView.tag = item
    bindItem(holder, item)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
    val item = CheckBoxItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    item.root.setOnClickListener(this)
    return OptionViewHolder(item)
  }

  fun setItems(newItems: List<T>?) {
    items.clear()
    if (newItems != null) {
      items.addAll(newItems)
    }
    notifyDataSetChanged()
  }

  fun setCheckedListener(listener: OnOptionCheckedListener<T>?) {
    this.checkedListener = listener
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onClick(v: View) {
    // Without a listener the click returns before the toggle, so the checkbox stays as it was.
    val checkedListener = this.checkedListener ?: return
    val holder = v.getTag(R.id.view_holder) as OptionViewHolder

    @Suppress("UNCHECKED_CAST")
    val item = v.tag as T

    // Toggling first means the listener gets the state after the click, e.g. an unchecked box
    // reports true.
    holder.binding.checkBox.toggle()
    checkedListener.onOptionChecked(item, holder.binding.checkBox.isChecked)
  }

  protected abstract fun bindItem(holder: OptionViewHolder, item: T)

  class OptionViewHolder(val binding: CheckBoxItemBinding) :
      RecyclerView.ViewHolder(binding.root) {
    fun binding() = binding
  }

  fun interface OnOptionCheckedListener<T> {
    fun onOptionChecked(item: T, checked: Boolean)
  }
}
