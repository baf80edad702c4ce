/*
 * Provides a base LinearLayout for browsing files: a header with back, search and select-all icons
 * above a RecyclerView driven by FileAdapter, whose callbacks it receives as listener. Subclasses
 * supply the title display, extra back handling, select-mode switching and list loading. They push
 * lists through showFiles, and before that call they set shouldRestoreScrollPos or
 * shouldResetScrollPos to pick how the list scrolls. A back press first closes search, then leaves
 * select mode, and only then reaches the subclass. Files ticked in the adapter are mirrored in
 * selectedFiles and handed to OnFilesSelectedListener by notifyFilesSelected.
 */
package com.bo.fotoo.ui.file

import android.content.Context
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.SearchListBinding
import logging.Logger
import com.bo.fotoo.R
import app.alarm.KeyboardUtils
import java.util.Stack

abstract class FileListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    FileAdapter.FileAdapterListener {

    /**
     * Kept in a field because saving and restoring the scroll position read and set positions
     * through it. It must be declared above the init block, since initializers run in textual
     * order and initViews uses it.
     */
    private val layoutManager = LinearLayoutManager(context)
    protected lateinit var adapter: FileAdapter
    protected lateinit var binding: SearchListBinding

    protected var selectTitle: String? = null
    private var emptyText: String? = null
    private var searchActive: Boolean = false
    /**
     * Set by showBackButton and hideBackButton. While true, leaving search or select mode keeps
     * the back icon visible.
     */
    private var keepBackVisible: Boolean = false

    /**
     * One entry is pushed per saveScrollPosition call and restoreScrollPosition pops the latest,
     * so positions come back in reverse order of saving.
     */
    private val scrollStack = Stack<ScrollPosition>()
    /**
     * Both flags are one-shot and are cleared by the next showFiles or restoreScrollPosition that
     * acts on them.
     */
    protected var shouldRestoreScrollPos = false
    protected var shouldResetScrollPos = false

    private var fileSelectedListener: OnFilesSelectedListener? = null
    /**
     * Created on the first selection. While it is null, the selected count shown in the title is
     * 0.
     */
    private var selectedFiles: MutableList<FileInfo>? = null
    private var selectModeListener: OnSelectModeChangeListener? = null

    // The words beside the back, search and select all icons, shown, hidden and named with them.
    private val backText: TextView by lazy { findViewById(R.id.keyword_cancel_text) }
    private val searchText: TextView by lazy { findViewById(R.id.qr_text) }
    private val selectAllText: TextView by lazy { findViewById(R.id.reload_text) }

    protected abstract val logTag: String
    protected abstract fun showTitle(title: String?)

    init {
        // initViews calls the open createAdapter during construction, so a subclass override runs
        // before that subclass's own properties are initialised.
        initViews()
    }

    /**
     * Check if we need to do special handling on back.
     *
     * @return true if handled, false otherwise.
     */
    protected abstract fun handleSubclassBack(): Boolean

    protected abstract fun onBack()

    fun setBackTintColor(color: Int) {
        // mutate() gives this view its own drawable state, so the colour filter does not tint
        // other users of the same drawable.
        binding.iconOne.drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setEmptyText(res: Int) {
        this.emptyText = resources.getString(res)
        binding.titleView.text = emptyText
    }

    protected fun setEnableSearch(enable: Boolean) {
        binding.iconTwo.visibility = if (enable) View.VISIBLE else View.GONE
        searchText.visibility = binding.iconTwo.visibility
    }

    fun setOnFileSelectedListener(listener: OnFilesSelectedListener?) {
        fileSelectedListener = listener
    }

    /**
     * Set the title text shown outside select mode.
     */
    fun setTitle(title: String?) {
        selectTitle = title
        // In select mode the header shows the selected count. The stored title returns through
        // updateTitle when select mode ends.
        if (!adapter.isSelectMode) {
            showTitle(title)
        }
    }

    fun setTitleBackground(res: Int) {
        binding.container.setBackgroundResource(res)
    }

    fun setTitleTextColor(color: Int) {
        binding.emptyView.setTextColor(color)
    }

    private fun initViews() {
        binding = SearchListBinding.inflate(LayoutInflater.from(context), this, true)
        adapter = createAdapter()
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        selectTitle = context.getString(R.string.title_select_file)
        binding.emptyView.text = selectTitle
        emptyText = context.getString(R.string.empty_file_list)

        binding.iconOne.setOnClickListener { this@FileListView.onBackClick(it) }
        binding.iconTwo.setOnClickListener { this@FileListView.onSearchToggleClick(it) }
        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit feeds the adapter, and an emptied field brings back the full list.
                adapter.setSearchQuery(s?.toString())
            }
        })
        binding.iconThree.setOnClickListener { this@FileListView.onSelectAllClick(it) }
    }

    private fun onBackClick(view: View) {
        if (handleBack()) {
            return
        }

        onBack()
    }

    private fun onSearchToggleClick(view: View) {
        // While search is open the search icon acts as a clear button: it empties the field but
        // leaves search open, and only back closes it.
        if (!searchActive) {
            showSearch()
        } else {
            binding.searchEditText.text = null
        }
    }

    private fun onSelectAllClick(view: View) {
        adapter.selectAll()
    }

    private fun showSearch() {
        if (searchActive) {
            return
        }
        searchActive = true

        binding.iconOne.visibility = View.VISIBLE
        backText.visibility = View.VISIBLE
        binding.iconTwo.setImageResource(R.drawable.ic_clear)
        searchText.setText(R.string.music_picker_clear)
        binding.emptyView.visibility = View.GONE
        // Emptying the field fires afterTextChanged, so no earlier query carries over into the new
        // search.
        binding.searchEditText.text = null
        binding.searchEditText.visibility = View.VISIBLE
        binding.searchEditText.requestFocus()
        KeyboardUtils.showKeyboard(binding.searchEditText)
    }

    fun hideSearch() {
        if (!searchActive) {
            return
        }
        searchActive = false

        // The back icon stays if a subclass asked for it with showBackButton or select mode is on.
        if (!keepBackVisible && !adapter.isSelectMode) {
            binding.iconOne.visibility = View.GONE
            backText.visibility = View.GONE
        }
        binding.iconTwo.setImageResource(R.drawable.ic_search)
        searchText.setText(R.string.music_picker_search)
        binding.emptyView.visibility = View.VISIBLE
        KeyboardUtils.hideKeyboard(binding.searchEditText)
        binding.searchEditText.visibility = View.GONE
        // The query is reset on the adapter directly, because the hidden field still holds its
        // text.
        adapter.setSearchQuery(null)
    }

    /**
     * @return true if consumed the back selector, false otherwise.
     */
    private fun handleBack(): Boolean {
        // Search is closed before select mode is left, so one back press undoes one layer.
        if (searchActive) {
            hideSearch()
            return true
        }

        if (adapter.isSelectMode) {
            adapter.isSelectMode = false
            return true
        }

        return false
    }

    protected fun showBackButton() {
        keepBackVisible = true
        binding.iconOne.visibility = View.VISIBLE
        backText.visibility = View.VISIBLE
    }

    protected fun hideBackButton() {
        keepBackVisible = false
        binding.iconOne.visibility = View.GONE
        backText.visibility = View.GONE
    }

    protected fun showEmptyText() {
        binding.titleView.apply {
            visibility = View.VISIBLE
            text = emptyText
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            setOnClickListener(null)
        }
    }

    protected fun hideEmptyText() {
        binding.titleView.apply {
            visibility = View.GONE
        }
    }

    protected fun showError(message: Int = R.string.response_no_internet) {
        binding.titleView.apply {
            visibility = View.VISIBLE
            setText(message)

            // The refresh icon is tinted, drawn at half opacity (128 of 255) above the message,
            // and the message becomes tappable.
            var drawable = ContextCompat.getDrawable(context, R.drawable.ic_refresh)!!
            drawable = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTint(
                drawable,
                ContextCompat.getColor(context, R.color.ft_icon_color)
            )
            drawable.alpha = 128
            setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            setOnClickListener(this@FileListView::onRetryClick)
        }
    }

    protected fun showLoading() {
        Logger.log(logTag, "show loading")
        binding.progressBar.show()
    }

    protected fun hideLoading() {
        Logger.log(logTag, "hide loading")
        binding.progressBar.hide()
    }

    private fun onRetryClick(v: View) {
        setSelectMode(true)
    }

    /**
     * @return true if consumed the back selector, false otherwise.
     */
    fun onBackPressed(): Boolean {
        // The subclass is asked only if neither open search nor select mode consumed the press.
        return handleBack() || handleSubclassBack()
    }

    fun setOnSelectModeChangeListener(listener: OnSelectModeChangeListener?) {
        selectModeListener = listener
    }

    override fun onSelectModeChanged(selectMode: Boolean) {
        // The select-all icon and its label exist only in select mode.
        binding.iconThree.visibility = if (selectMode) View.VISIBLE else View.GONE
        selectAllText.visibility = binding.iconThree.visibility
        if (selectMode) {
            if (!keepBackVisible) {
                binding.iconOne.visibility = View.VISIBLE
                backText.visibility = View.VISIBLE
            }
        } else {
            if (!keepBackVisible) {
                binding.iconOne.visibility = View.GONE
                backText.visibility = View.GONE
            }
        }
        updateTitle()
        // The adapter has already emptied its path set before calling here, so this list is
        // emptied to match.
        selectedFiles?.clear()
        selectModeListener?.onSelectModeChanged(selectMode)
    }

    override fun onFileSelectChanged(info: FileInfo, selected: Boolean) {
        if (selected) {
            if (selectedFiles == null) {
                selectedFiles = ArrayList()
            }
            selectedFiles!!.add(info)
        } else {
            selectedFiles?.remove(info)
            // Unticking the last selected file leaves select mode, which rebinds the rows and
            // clears both selections.
            if (selectedFiles?.isEmpty() == true) {
                adapter.isSelectMode = false
            }
        }
        updateTitle()
    }

    protected fun notifyFileSelected(file: FileInfo) {
        fileSelectedListener?.onFilesSelected(listOf(file))
    }

    fun notifyFilesSelected() {
        // Nothing is sent while the selection is null or empty.
        if (selectedFiles?.isNotEmpty() == true) {
            fileSelectedListener?.onFilesSelected(selectedFiles!!)
        }
    }

    abstract fun setSelectMode(selectMode: Boolean)

    private fun updateTitle() {
        if (adapter.isSelectMode) {
            // Example: with three files selected, the header shows title_files_selected formatted
            // with 3.
            binding.emptyView.text = resources.getString(
                R.string.title_files_selected,
                selectedFiles?.size ?: 0
            )
        } else {
            showTitle(selectTitle)
        }
    }

    protected open fun createAdapter() = FileAdapter(this)

    protected fun restoreScrollPosition() {
        // With an empty stack, the reset flag is used instead: it scrolls to the top if the list
        // has rows. Otherwise the position is left alone.
        val scrollPosition = (if (scrollStack.isEmpty()) null else scrollStack.pop()) ?: run {
            if (shouldResetScrollPos) {
                shouldResetScrollPos = false
                if (adapter.itemCount > 0) {
                    binding.recyclerView.scrollToPosition(0)
                }
            }
            return
        }
        Logger.log(
            logTag, "pop scroll pos %d with offset %d",
            scrollPosition.position, scrollPosition.offset
        )
        // The offset is the pixel top of the first visible row at save time, so the list lines up
        // exactly as it was.
        layoutManager.scrollToPositionWithOffset(scrollPosition.position, scrollPosition.offset)
    }

    protected fun saveScrollPosition() {
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        // -1, or no laid-out children, means there is nothing to save, and nothing is pushed.
        if (firstPosition == -1 || binding.recyclerView.childCount <= 0) {
            return
        }

        val view = binding.recyclerView.getChildAt(0)
        val offset = view.top
        Logger.log(logTag, "push scroll pos %d with offset %d", firstPosition, offset)
        scrollStack.push(ScrollPosition(firstPosition, view.top))
    }

    protected fun showFiles(path: String?, files: List<FileInfo>) {
        adapter.setFiles(path, files)
        // A restore request wins over a reset. The reset flag is then consumed only if the stack
        // turns out to be empty.
        if (shouldRestoreScrollPos) {
            shouldRestoreScrollPos = false
            restoreScrollPosition()
        } else {
            if (shouldResetScrollPos) {
                shouldResetScrollPos = false
                if (adapter.itemCount > 0) {
                    binding.recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * The adapter position of the first visible row and that row's top edge in pixels.
     */
    class ScrollPosition(val position: Int, val offset: Int)

    interface OnSelectModeChangeListener {
        fun onSelectModeChanged(select: Boolean)
    }
}
