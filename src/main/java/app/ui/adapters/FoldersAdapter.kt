/*
 * Drives a RecyclerView of browse entries: header texts, label tags, folder rows with checkboxes
 * and an optional footer row. showFolders replaces the list and addFolders appends to it; while a
 * search query is set, rows come from searchResult, a filtered copy of data, instead of from data
 * itself. Selection is kept as three path sets (explicit selections, their ancestors and
 * exclusions), plus a flag for the current folder lying under a selection, and isSelected combines
 * them when a row binds. select, deselect and setSelection change these sets and refresh affected
 * rows, and user actions flow out through FolderListener.
 */
package app.ui.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.alarm.DrawableUtils
import com.bo.fotoo.R
import util.Dimens
import app.fileentry.BrowseEntry
import app.fileentry.DefaultItem
import app.fileentry.IconEntry
import app.fileentry.LabelEntry
import app.fileentry.PathEntry
import app.fileentry.TextEntry
import logging.Logger
import app.ui.binding.CheckBoxRowBinding
import app.ui.binding.FrameLayoutBinding
import app.ui.binding.SingleTextBinding
import app.ui.binding.TextViewBinding
import com.bo.fotoo.ui.widgets.FTTextView
import app.settings.Settings2

/**
 * Open so that AlbumsAdapter can add its own view type; subclasses reach the list and the listener
 * through getData and getListener.
 */
open class FoldersAdapter(
    private val listener: FolderListener
) : RecyclerView.Adapter<FoldersAdapter.BaseViewHolder>() {

    /**
     * Invoked by ButtonViewHolder each time the footer row is bound.
     */
    interface ShowAllCallback {
        fun onShowAll()
    }

    private var showAllCallback: ShowAllCallback? = null

    interface FolderListener {
        fun onItemClick(item: BrowseEntry)

        fun onItemLongClick(item: BrowseEntry): Boolean

        fun onFolderChecked(item: PathEntry, isChecked: Boolean)

        fun onSelectionChanged(folders: List<PathEntry>, hasUnselected: Boolean)
    }

    private val logTag = "FoldersAdapter"
    /**
     * Every entry of the current folder, with the shared footer item appended last while
     * footerVisible is true.
     */
    private val data = ArrayList<BrowseEntry>()
    /**
     * Entries of data that match searchQuery; row positions refer to this list instead of data
     * whenever the query is non-empty.
     */
    protected val searchResult = ArrayList<BrowseEntry>()

    private val selected = HashSet<String>()
    /**
     * Ancestor paths of each selected path, as built by getParentPaths; rows for these paths show
     * as checked.
     */
    private val selectedDescendants = HashSet<String>()
    /**
     * Paths under a selection that were unchecked on their own; an entry here overrides every
     * other reason to show checked.
     */
    private val excluded = HashSet<String>()
    private var searchQuery: String? = null

    private var currentPath: String? = null
    /**
     * True when currentPath is or lies under any selected path; every folder row then shows
     * checked unless it is excluded.
     */
    private var hasSelectedAncestor = false

    companion object {
        /**
         * A single instance shared by every adapter; setFooterVisible recognises it by identity.
         */
        private val footerItem = DefaultItem()
    }

    /**
     * Appends to searchResult every entry of data from startIdx on that matches the query,
     * clearing old results first when isNew is true. A null or empty query adds nothing.
     */
    private fun applySearch(startIdx: Int, isNew: Boolean) {
        if (isNew) {
            searchResult.clear()
        }

        val q = searchQuery
        if (q != null && q.isNotEmpty()) {
            val size = data.size
            for (i in startIdx until size) {
                val entry = data[i]
                if (entry.matchesQuery(q)) {
                    searchResult.add(entry)
                }
            }
        }
    }

    private fun getParentPaths(path: String): MutableList<String> {
        val paths: MutableList<String>
        if (path.startsWith("/")) {
            // handle file path
            paths = ArrayList<String>()
            val segments = path.split("/").toTypedArray()

            if (segments.size > 2) {
                val sb = StringBuilder("/")
                sb.append(segments[1])
                paths.add(sb.toString()) // append root
                val end = segments.size - 1
                // The last segment is the path itself, so the loop stops one short of it.
                for (i in 2..end - 1) {
                    sb.append("/").append(segments[i])
                    paths.add(sb.toString()) // append sub path
                }
            }
        } else {
            val rootIndex = path.indexOf("://")
            if (rootIndex != -1) {
                // handle generic uri
                // example: content://media/audio/albums/src/content/xxx/yy/zz
                val idx = path.indexOf("/", rootIndex + 3)
                if (idx != -1) {
                    val root = path.substring(0, idx)
                    val subPath = path.substring(idx)
                    paths = getParentPaths(subPath)
                    val size = paths.size
                    for (i in 0..size - 1) {
                        paths[i] = root + paths[i]
                    }
                } else {
                    paths = ArrayList<String>()
                }
            } else {
                paths = ArrayList<String>()
            }
        }

        return paths
    }

    /**
     * A path segment prefix test, so a currentPath equal to a selected path also counts.
     */
    private fun updateHasSelectedAncestor() {
        // Reset first so that a path no longer under any selection clears the flag; a null or
        // empty path leaves it false.
        hasSelectedAncestor = false
        val path = currentPath
        if (!path.isNullOrEmpty()) {
            for (item in selected) {
                if (Settings2.isUnder(path, item)) {
                    hasSelectedAncestor = true
                    break
                }
            }
        }
    }

    /**
     * Only a newly added path does any work: its ancestors join selectedDescendants so they show
     * as checked, and any earlier exclusion of it is lifted. Only the first data row with that
     * exact path is refreshed, and hasSelectedAncestor is not recomputed here.
     */
    fun select(folder: String) {
        if (selected.add(folder)) {
            selectedDescendants.addAll(getParentPaths(folder))
            excluded.remove(folder)

            val size = data.size
            for (i in 0..size - 1) {
                val item = data[i]
                if (item is PathEntry && item.path == folder) {
                    refreshItem(item)
                    break
                }
            }
        }
    }

    fun addFolders(folders: List<BrowseEntry>) {
        val startIdx: Int

        if (footerVisible && data.size > 0) {
            // the footer is re-added after the new items
            data.removeAt(data.size - 1)
        }

        // startIdx is taken after the footer is removed, so the new items start where the footer
        // was and the insert notification covers exactly them.
        startIdx = data.size
        data.addAll(folders)

        if (footerVisible) {
            data.add(footerItem)
        }

        if (isSearchEmpty()) {
            notifyItemRangeInserted(startIdx, folders.size)
        } else {
            // During a search only the new matches are appended, at the end of searchResult, so
            // the notified range starts at the old result count.
            val oldCount = searchResult.size
            applySearch(startIdx, false)
            val newCount = searchResult.size - oldCount
            if (newCount > 0) {
                notifyItemRangeInserted(oldCount, newCount)
            }
        }
    }

    protected fun getData(): ArrayList<BrowseEntry> {
        return data
    }

    protected fun getListener(): FolderListener {
        return listener
    }

    fun getShowAllCallback(): ShowAllCallback? {
        return showAllCallback
    }

    protected open fun getLogTag(): String {
        return logTag
    }

    override fun getItemCount(): Int {
        val count: Int
        val q = searchQuery
        if (q == null || q.isEmpty()) {
            count = data.size
        } else {
            count = searchResult.size
        }

        return count
    }

    /**
     * View types are 1 for header text, 3 for label tags, 4 for the footer and 2 for any other
     * entry, which is shown as a folder row; AlbumsAdapter adds 101.
     */
    override fun getItemViewType(position: Int): Int {
        val item: BrowseEntry
        val q = searchQuery
        if (q == null || q.isEmpty()) {
            item = data[position]
        } else {
            item = searchResult[position]
        }

        if (item is TextEntry) {
            return 1
        } else if (item is LabelEntry) {
            return 3
        } else if (item is DefaultItem) {
            return 4 // footer
        } else {
            return 2
        }
    }

    fun isSearchEmpty(): Boolean {
        return searchQuery.isNullOrEmpty()
    }

    /**
     * Exclusion wins. Otherwise a folder shows as checked when the current folder is under a
     * selection, when the folder is itself selected, or when it is an ancestor of a selected path.
     * Non-path entries are never selected.
     */
    protected fun isSelected(item: BrowseEntry): Boolean {
        var result = false
        if (item is PathEntry) {
            result = !excluded.contains(item.path) &&
                    (hasSelectedAncestor || // selected since parent is selected
                            selected.contains(item.path) || // explicitly selected
                            selectedDescendants.contains(item.path)) // will be selected since one of it's children is selected
        }

        return result
    }

    protected fun isFolder(item: BrowseEntry): Boolean {
        return item is PathEntry
    }

    /**
     * Looks the entry up in whichever list is shown; an entry filtered out by the search gives -1
     * and is skipped.
     */
    fun refreshItem(info: BrowseEntry) {
        val position: Int
        val q = searchQuery
        if (q == null || q.isEmpty()) {
            position = data.indexOf(info)
        } else {
            position = searchResult.indexOf(info)
        }

        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item: BrowseEntry
        if (TextUtils.isEmpty(searchQuery)) {
            item = data[position]
        } else {
            item = searchResult[position]
        }

        // trigger data binding
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            1 -> {
                val inflator = LayoutInflater.from(parent.context)
                val binding = SingleTextBinding.inflate(inflator, parent, false)
                return HeaderViewHolder(binding)
            }

            3 -> {
                val inflator = LayoutInflater.from(parent.context)
                val binding = TextViewBinding.inflate(inflator, parent, false)
                return TagViewHolder(binding)
            }

            4 -> {
                val inflator = LayoutInflater.from(parent.context)
                val binding = FrameLayoutBinding.inflate(inflator, parent, false)
                return ButtonViewHolder(binding)
            }

            else -> {
                val inflator = LayoutInflater.from(parent.context)
                val binding = CheckBoxRowBinding.inflate(inflator, parent, false)
                return FolderViewHolder(binding)
            }
        }
    }

    /**
     * Works in three steps. First it drops folder from selected, or, if folder is only an ancestor
     * of selections, drops every selected path under it; either way the ancestor set is rebuilt
     * from what remains. Next, exclusions no longer under any selected path are pruned. Last, if
     * folder still lies under a remaining selection, it is excluded so its row shows unchecked.
     * Example: with selected {/a}, deselecting /a/b changes nothing in the first step because /a
     * has no ancestors, and the method ends by adding /a/b to excluded.
     */
    fun deselect(folder: String) {
        var changed: Boolean

        if (selected.remove(folder)) {
            // update parent paths
            selectedDescendants.clear()
            for (item in selected) {
                selectedDescendants.addAll(getParentPaths(item))
            }
            changed = true
        } else {
            if (selectedDescendants.contains(folder)) {
                // refresh selected descendants
                selectedDescendants.clear()
                val selItr = selected.iterator()
                while (selItr.hasNext()) {
                    val item = selItr.next()
                    if (Settings2.isUnder(item, folder)) {
                        // drop selected folders that lie under the deselected one
                        selItr.remove()
                    } else {
                        // update parent paths
                        selectedDescendants.addAll(getParentPaths(item))
                    }
                }
                changed = true
            } else {
                changed = false
            }
        }

        // remove unnecessary excluded items
        // that is, any item that doesn't lie under any item in the selected list
        val excludeItr = excluded.iterator()
        // A labelled loop lets an excluded path that some selection covers skip straight to the
        // next one.
        outer@ while (excludeItr.hasNext()) {
            val item = excludeItr.next()

            for (sel in selected) {
                if (Settings2.isUnder(item, sel)) {
                    // skip current excluded item
                    continue@outer
                }
            }

            // remove excluded
            excludeItr.remove()
            changed = true
        }

        // check if unselected folder reside under any of selected
        for (item in selected) {
            if (Settings2.isUnder(folder, item)) {
                excluded.add(folder)
                changed = true
                break
            }
        }

        // Only the folder's own row is redrawn, and only the first data entry with that path.
        if (changed) {
            val size = data.size
            for (i in 0..size - 1) {
                val d = data[i]
                if (d is PathEntry && d.path == folder) {
                    refreshItem(d)
                    break
                }
            }
        }
    }

    /**
     * Does nothing on an empty list. hasUnselected is true when any folder row is not shown as
     * checked. The list handed to the listener holds every PathEntry in data, not only the checked
     * ones, and the listener is not called when there are none.
     */
    fun submitSelection() {
        if (data.isEmpty()) {
            return
        }

        var hasUnselected = false
        for (item in data) {
            if (isFolder(item) && !isSelected(item)) {
                hasUnselected = true
                break
            }
        }

        val selected = ArrayList<PathEntry>()
        for (item in data) {
            if (item is PathEntry) {
                if (isFolder(item)) {
                    selected.add(item)
                }
            }
        }

        if (!selected.isEmpty()) {
            listener.onSelectionChanged(selected, hasUnselected)
        }
    }

    /**
     * currentPath is set and the ancestor flag recomputed before the rows are rebuilt, because
     * isSelected reads that flag during binding. The search is then rerun from scratch over the
     * new entries and the whole list is redrawn.
     */
    fun showFolders(path: String?, folders: List<BrowseEntry>?) {
        currentPath = path
        updateHasSelectedAncestor()

        data.clear()
        if (folders != null) {
            data.addAll(folders)
        }

        if (footerVisible) {
            data.add(footerItem)
        }

        Logger.log(getLogTag(), "viewing %s: %d folders", path, data.size)

        applySearch(0, true)
        notifyDataSetChanged()
    }

    fun setShowAllCallback(callback: ShowAllCallback?) {
        this.showAllCallback = callback
    }

    /**
     * Returns early when both values are null or the query is unchanged. Moving between null and
     * an empty string still rebuilds, but an empty query shows data in full.
     */
    fun setSearchQuery(q: String?) {
        if (searchQuery == null && q == null) {
            return
        }

        if (searchQuery != null && searchQuery == q) {
            return
        }

        searchQuery = q

        applySearch(0, true)

        notifyDataSetChanged()
    }

    /**
     * Replaces the whole selection state. Exclusions are added last because select removes each
     * path it adds from excluded, so adding them first would drop any excluded path that also
     * appears in selected.
     */
    fun setSelection(selected: Array<String>?, excluded: Array<String>?) {
        this.selected.clear()
        this.selectedDescendants.clear()
        this.excluded.clear()

        if (selected != null) {
            for (item in selected) {
                select(item)
            }

            updateHasSelectedAncestor()
        }

        if (excluded != null) {
            this.excluded.addAll(excluded)
        }
    }

    private var footerVisible = false

    /**
     * Acts only on a change. The footer is added or removed at the end of data, and insert or
     * remove notifications go out only when data is the shown list; during a search the shown list
     * is searchResult, which this leaves untouched. Removal first checks by identity that the last
     * entry really is the footer.
     */
    fun setFooterVisible(visible: Boolean) {
        if (footerVisible != visible) {
            footerVisible = visible

            if (visible) {
                data.add(footerItem)

                if (isSearchEmpty()) {
                    notifyItemInserted(data.size - 1)
                }
            } else {
                val footerPos = data.size - 1
                if (footerPos >= 0) {
                    val item = data[footerPos]
                    if (item === footerItem) {
                        data.removeAt(footerPos)

                        if (isSearchEmpty()) {
                            notifyItemRemoved(footerPos)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row holder fills its views from one entry in bind, which onBindViewHolder calls.
     */
    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(info: BrowseEntry)
    }

    inner class HeaderViewHolder(private val binding: SingleTextBinding) :
            FoldersAdapter.BaseViewHolder(binding.root) {

        override fun bind(info: BrowseEntry) {
            // View type 1 is given only to TextEntry, so the cast holds for rows this adapter
            // creates.
            val item = info as TextEntry
            binding.text.text = item.label
        }
    }

    inner class FolderViewHolder(private val binding: CheckBoxRowBinding) :
            FoldersAdapter.BaseViewHolder(binding.root),
            View.OnClickListener,
            View.OnLongClickListener,
            CompoundButton.OnCheckedChangeListener {

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            binding.checkBox.setOnCheckedChangeListener(this)
        }

        override fun bind(info: BrowseEntry) {
            // The entry is stored on the view so the click, long-click and check handlers know
            // which entry the row currently shows.
            itemView.tag = info
            val item = info as PathEntry
            binding.labelText.text = item.name

            if (info is IconEntry) {
                binding.firstImage.setImageDrawable(info.icon)
            } else {
                binding.firstImage.setImageResource(R.drawable.ic_folder)
            }

            if (!info.isSelectable) {
                binding.checkBox.visibility = View.GONE
            } else {
                binding.checkBox.visibility = View.VISIBLE

                // The listener is detached while the box is set, so rebinding a recycled row does
                // not report a toggle the user never made.
                binding.checkBox.setOnCheckedChangeListener(null)
                if (isSelected(info)) {
                    binding.checkBox.isChecked = true
                    binding.checkBox.isEnabled = true
                } else {
                    binding.checkBox.isChecked = false
                    binding.checkBox.isEnabled = true
                }

                binding.checkBox.setOnCheckedChangeListener(this)
            }

            // The second image is shown only for entries marked as a root.
            if (item.isRoot) {
                binding.secondImage.visibility = View.VISIBLE
            } else {
                binding.secondImage.visibility = View.GONE
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val item = itemView.tag
            if (item is PathEntry) {
                listener.onFolderChecked(item, isChecked)
            }
        }

        override fun onClick(v: View) {
            val item = itemView.tag
            if (item is PathEntry) {
                listener.onItemClick(item)
            }
        }

        override fun onLongClick(v: View): Boolean {
            val item = itemView.tag
            if (item is PathEntry) {
                return listener.onItemLongClick(item)
            } else {
                return false
            }
        }
    }

    inner class TagViewHolder(binding: TextViewBinding) :
            FoldersAdapter.BaseViewHolder(binding.root) {
        private fun onTagClick(tv: FTTextView, adapter: FoldersAdapter, v: View) {
            val item = tv.tag
            if (item is LabelEntry) {
                adapter.getListener().onItemClick(item)
            }
        }

        override fun bind(info: BrowseEntry) {
            val tv = itemView as TextView
            tv.tag = info
            val item = info as LabelEntry
            tv.text = item.label
        }

        init {
            val tv: FTTextView = binding.root

            // OnClickListener
            val holder = this
            val adapter = this@FoldersAdapter
            // Clicks report the bound LabelEntry through the adapter's listener, and any other tag
            // is ignored.
            tv.setOnClickListener { v: View -> holder.onTagClick(tv, adapter, v) }

            // Set icon color
            val startDrawable = DrawableUtils.tint(tv.compoundDrawables[2],
                    ContextCompat.getColor(
                            itemView.context,
                            R.color.tagIconTint))

            // The tinted drawable comes from compoundDrawables[2], the right-hand slot; it is
            // sized to a square of Dimens.iconSize and set back there with the other slots
            // cleared.
            val dimPx = Dimens.iconSize
            startDrawable.setBounds(0, 0, dimPx, dimPx)
            tv.setCompoundDrawables(null, null, startDrawable, null)
        }
    }

    inner class ButtonViewHolder(binding: FrameLayoutBinding) :
            FoldersAdapter.BaseViewHolder(binding.root) {

        override fun bind(info: BrowseEntry) {
            // Runs each time the footer row is bound, for example when it scrolls into view, and
            // calls the callback only if one is set.
            getShowAllCallback()?.onShowAll()
        }
    }
}
