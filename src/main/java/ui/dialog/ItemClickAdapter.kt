/*
 * A RecyclerView adapter over its own copy of a list. Every row is an ImageTextBinding layout, and
 * the adapter itself handles each row's clicks. Binding stores the item as the row's tag, and
 * onClick reads that tag back to pass the item to the listener. Subclasses fill in the row's views
 * in bindItem.
 */
package ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ImageTextBinding

abstract class ItemClickAdapter<T> :
  RecyclerView.Adapter<ItemClickAdapter.ItemViewHolder>(), View.OnClickListener {

  private val items: MutableList<T> = ArrayList()
  private var clickListener: OnItemClickListener<T>? = null

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val item = items[position]
    holder.itemView.tag = item
    bindItem(holder, item)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val item = ImageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    item.root.setOnClickListener(this)
    return ItemViewHolder(item)
  }

  fun setItems(newItems: List<T>?) {
    items.clear()
    if (newItems != null) {
      items.addAll(newItems)
    }
    // Replaces the whole list and redraws all rows; a null list leaves the adapter empty.
    notifyDataSetChanged()
  }

  fun setClickListener(listener: OnItemClickListener<T>?) {
    this.clickListener = listener
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onClick(v: View) {
    // With no listener set, clicks are ignored.
    val clickListener = this.clickListener ?: return

    @Suppress("UNCHECKED_CAST")
    val item = v.tag as T
    clickListener.onItemClick(item)
  }

  protected abstract fun bindItem(holder: ItemViewHolder, item: T)

  open class ItemViewHolder(val binding: ImageTextBinding) : RecyclerView.ViewHolder(binding.root) {
    fun binding() = binding
  }

  fun interface OnItemClickListener<T> {
    fun onItemClick(item: T)
  }
}
