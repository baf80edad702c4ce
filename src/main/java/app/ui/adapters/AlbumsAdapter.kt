/*
 * Extends the folder list so that SubtitledEntry items appear as checkable album rows with a count
 * label and a thumbnail, while every other entry uses FoldersAdapter's view types. getItemViewType
 * tags album rows with 101, onCreateViewHolder builds an AlbumViewHolder for that type, and the
 * base onBindViewHolder then calls its bind. Selection state stays in the base adapter: bind reads
 * isSelected, and toggling the box reports back through the shared FolderListener.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.bo.fotoo.R
import app.fileentry.BrowseEntry
import app.fileentry.PathEntry
import app.fileentry.SubtitledEntry
import app.ui.binding.CheckableItemBinding
import com.squareup.picasso.Picasso
import java.io.File

class AlbumsAdapter(listener: FoldersAdapter.FolderListener) : FoldersAdapter(listener) {

    companion object

    private val tag = "AlbumsAdapter"

    override fun getLogTag(): String = tag

    override fun getItemViewType(position: Int): Int {
        // Reads from the same list the base adapter counts and binds from, searchResult while a
        // query is set and data otherwise, so positions stay aligned.
        val item = if (isSearchEmpty()) getData()[position] else searchResult[position]
        return if (item is SubtitledEntry) {
            // 101 lies outside the base types 1 to 4, so onCreateViewHolder can tell album rows
            // apart.
            101
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoldersAdapter.BaseViewHolder {
        if (viewType == 101) {
            val inflator = LayoutInflater.from(parent.context)
            val binding = CheckableItemBinding.inflate(inflator, parent, false)
            return AlbumViewHolder(binding)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    private inner class AlbumViewHolder(private val binding: CheckableItemBinding) :
        FoldersAdapter.BaseViewHolder(binding.root),
        View.OnClickListener,
        View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {

        /**
         * Target thumbnail width, read once per holder from the dimension resource.
         */
        private val thumbnailSize: Int =
                itemView.resources.getDimensionPixelSize(R.dimen.thumbnailWidth)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            binding.checkBox.isEnabled = true
            binding.checkBox.setOnCheckedChangeListener(this)
        }

        override fun bind(info: BrowseEntry) {
            itemView.tag = info

            if (info is SubtitledEntry) {
                // The entry's name goes to the subtitle view and its count to the label, while its
                // subtitle field is used as the thumbnail location.
                binding.subtitle.text = info.name

                val resources = itemView.resources
                binding.label.text =
                        resources.getString(R.string.itemCount, info.count)

                val thumbnail = info.subtitle
                if (!thumbnail.isNullOrEmpty()) {
                    val requestCreator =
                            if (thumbnail.startsWith("http")) {
                                Picasso.get().load(thumbnail)
                            } else {
                                Picasso.get().load(File(thumbnail))
                            }
                    // A height of 0 lets Picasso keep the aspect ratio at the given width, and
                    // onlyScaleDown leaves smaller images at their own size.
                    requestCreator.resize(thumbnailSize, 0)
                            .onlyScaleDown()
                            .placeholder(R.color.placeholder)
                            .into(binding.icon)
                } else {
                    // Cancelling first keeps a still-pending load from an earlier binding of this
                    // recycled view from replacing the placeholder.
                    Picasso.get().cancelRequest(binding.icon)
                    binding.icon.setImageResource(R.color.placeholder)
                }
            } else {
                binding.icon.setImageResource(R.color.placeholder)
                binding.subtitle.text = null
                binding.label.text = null
            }

            // update the check state without notifying the listener
            binding.checkBox.setOnCheckedChangeListener(null)
            binding.checkBox.isChecked = isSelected(info)
            binding.checkBox.setOnCheckedChangeListener(this)
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val item = itemView.tag
            if (item is PathEntry) {
                getListener().onFolderChecked(item, isChecked)
            }
        }

        override fun onClick(v: View) {
            // Tapping the row toggles the box, which fires onCheckedChanged and reports the change
            // just as a direct tap on the box would.
            binding.checkBox.performClick()
        }

        override fun onLongClick(v: View): Boolean {
            val item = itemView.tag
            if (item is PathEntry) {
                return getListener().onItemLongClick(item)
            } else {
                return false
            }
        }
    }
}
