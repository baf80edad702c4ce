/*
 * Backs a RecyclerView of FileInfo rows with search filtering and a multi-select mode. The full
 * listing and its filtered subset are kept side by side, and whether the query is empty decides
 * which one supplies item counts and positions. Selection is held as a set of paths, and it is
 * wiped whenever select mode turns on or off. Row clicks, long clicks and checkbox changes all go
 * back out through FileAdapterListener. A long click on a file enters select mode and selects that
 * file.
 */
package com.bo.fotoo.ui.file

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CheckableRowBinding
import logging.Logger
import com.bo.fotoo.R

class FileAdapter(val listener: FileAdapter.FileAdapterListener) :
    RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    private var currentPath: String? = null

    private val files = ArrayList<FileInfo>()
    /**
     * Only the files matching the query. It is rebuilt by updateSearchResults whenever the files
     * or the query change.
     */
    private val searchResults = ArrayList<FileInfo>()

    /**
     * A repeated value does nothing. A change drops every selection, rebinds all rows so
     * checkboxes appear or vanish, and only then tells the listener, so the listener always sees
     * an empty selection.
     */
    var isSelectMode: Boolean = false
        set(selectMode) {
            if (field == selectMode) {
                return
            }
            field = selectMode
            selectedPaths.clear()
            notifyDataSetChanged()
            listener.onSelectModeChanged(selectMode)
        }

    /**
     * Keyed by path, so selections survive filtering and rebinding. setFiles does not clear it.
     */
    private val selectedPaths = HashSet<String>()
    private var searchQuery: String? = null

    interface FileAdapterListener {
        fun onSelectModeChanged(selectMode: Boolean)
        fun onFileClicked(file: FileInfo)
        fun onFileSelectChanged(file: FileInfo, selected: Boolean)
    }

    fun setFiles(path: String?, files: List<FileInfo>) {
        Logger.log(TAG, "viewing %s: %d files", path, files.size)
        currentPath = path
        this.files.clear()
        this.files.addAll(files)
        // Re-filters the new listing against the current query, so an open search keeps applying
        // after the folder changes.
        updateSearchResults()
        notifyDataSetChanged()
    }

    private fun updateSearchResults() {
        searchResults.clear()
        // A null or empty query leaves searchResults empty, and getItemCount and onBindViewHolder
        // then read files instead.
        if (searchQuery == null || searchQuery!!.isEmpty()) {
            // Rely on files when no search query.
            return
        }
        for (it in files) {
            if (it.matches(searchQuery!!)) {
                searchResults.add(it)
            }
        }
    }

    fun setSearchQuery(query: String?) {
        // Example: going from null to "" passes both checks, stores "", and shows the full list
        // again, because TextUtils.isEmpty treats "" like null.
        if (searchQuery == null && query == null) {
            // Same null query.
            return
        }
        if (searchQuery != null && searchQuery == query) {
            // Same non-null query.
            return
        }
        searchQuery = query
        updateSearchResults()
        notifyDataSetChanged()
    }

    private fun isPathSelected(file: FileInfo): Boolean {
        return selectedPaths.contains(file.path)
    }

    fun selectAll() {
        if (!isSelectMode) {
            return
        }

        // If any shown file is unselected, every shown file is selected. Otherwise every shown
        // file is deselected. Only paths that actually change are notified.
        val shown = if (TextUtils.isEmpty(searchQuery)) files else searchResults
        // Example: with three shown files of which two are selected, this is true, so only the
        // third is added and notified. With all three selected, it is false and all three are
        // removed.
        val selectAll = shown.any { !it.isDirectory && !isPathSelected(it) }

        // Index i is also the adapter position, because getItemCount and onBindViewHolder read the
        // same list chosen here.
        shown.forEachIndexed { i, f ->
            if (!f.isDirectory) {
                if (selectAll) {
                    if (selectedPaths.add(f.path)) {
                        notifyItemChanged(i)
                        listener.onFileSelectChanged(f, true)
                    }
                } else {
                    if (selectedPaths.remove(f.path)) {
                        notifyItemChanged(i)
                        listener.onFileSelectChanged(f, false)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = CheckableRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FileViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // This must pick the same list as getItemCount, or positions would index past the end of
        // the shorter list.
        holder.bind(if (TextUtils.isEmpty(searchQuery)) files[position] else searchResults[position])
    }

    override fun getItemCount(): Int {
        return if (TextUtils.isEmpty(searchQuery)) {
            files.size
        } else {
            searchResults.size
        }
    }

    inner class FileViewHolder(
        private val binding: CheckableRowBinding
    ) :
        RecyclerView.ViewHolder(binding.root),
        View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            binding.checkBox.setOnCheckedChangeListener(this)
        }

        fun bind(info: FileInfo) {
            // The tag carries the bound FileInfo, so the click and checkbox handlers read it
            // without looking up a position.
            itemView.tag = info
            binding.label.text = info.name

            val iconId = info.iconRes
            // A non-positive resource id means no custom icon, so a generic folder or file icon is
            // used.
            if (iconId > 0) {
                binding.icon.setImageResource(iconId)
            } else {
                binding.icon.setImageResource(
                    if (info.isDirectory) R.drawable.ic_folder else R.drawable.ic_file
                )
            }

            val cb = binding.checkBox
            if (this@FileAdapter.isSelectMode && !info.isDirectory) {
                cb.visibility = View.VISIBLE
                // The listener is detached while the checked state is restored from selectedPaths,
                // so rebinding does not fire onCheckedChanged and report a change the user did not
                // make.
                cb.setOnCheckedChangeListener(null)
                cb.isChecked = this@FileAdapter.isPathSelected(info)
                cb.setOnCheckedChangeListener(this)
            } else {
                cb.visibility = View.GONE
                cb.isChecked = false
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // A row that has never been bound has no tag, and the change is ignored.
            val info = itemView.tag as FileInfo? ?: return

            if (isChecked) {
                this@FileAdapter.selectedPaths.add(info.path)
            } else {
                this@FileAdapter.selectedPaths.remove(info.path)
            }
            // Fires for every user toggle, including those made by onClick below.
            this@FileAdapter.listener.onFileSelectChanged(info, isChecked)
        }

        override fun onClick(v: View) {
            val info = itemView.tag
            if (info is FileInfo) {
                if (this@FileAdapter.isSelectMode) {
                    if (!info.isDirectory) {
                        // Flipping the visible checkbox fires onCheckedChanged, which updates the
                        // selection. Returning here skips onFileClicked.
                        binding.checkBox.isChecked = !binding.checkBox.isChecked
                        return
                    } else {
                        // Tapping a directory in select mode leaves select mode, dropping the
                        // selection, and is then reported as a normal click.
                        this@FileAdapter.isSelectMode = false
                    }
                }
                this@FileAdapter.listener.onFileClicked(info)
            }
        }

        override fun onLongClick(v: View): Boolean {
            if (this@FileAdapter.isSelectMode) {
                // Returning false leaves the long press unconsumed.
                return false
            }

            val info = itemView.tag
            if (info is FileInfo) {
                if (!info.isDirectory) {
                    // Entering select mode clears the selection and rebinds every row. The pressed
                    // file is then selected directly through onCheckedChanged, and
                    // notifyItemChanged rebinds its row so the checkbox shows as checked.
                    this@FileAdapter.isSelectMode = true
                    if (!info.isDirectory) {
                        // Selects the long-clicked file
                        onCheckedChanged(binding.checkBox, true)
                        this@FileAdapter.notifyItemChanged(adapterPosition)
                    }
                    return true
                }
            }
            return false
        }
    }

    companion object {
        private const val TAG = "FilesAdapter"
    }
}
