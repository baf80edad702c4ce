/*
 * Builds a folder-picker view by inflating its layout into itself, giving the list one
 * LinearLayoutManager and the adapter from createAdapter, and sending title-bar clicks and search
 * edits to overridable hooks. Search is a toggle held in searchVisible: showSearch and hideSearch
 * swap the title for an edit field and change the search button's icon and word, while
 * backButtonShown records whether the back button belongs to folder navigation. Scroll state goes
 * through a stack: a subclass calls saveScrollPosition before entering a folder, and updateItems
 * either pops that position or jumps to the top after passing new entries to the adapter. The
 * empty-text view also shows errors, so showEmptyText and showError each set its text, icon and
 * click action.
 */
package com.bo.fotoo.ui.folder

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bo.fotoo.R
import app.ui.binding.FolderViewBinding
import app.fileentry.BrowseEntry
import app.ui.adapters.FoldersAdapter
import logging.Logger
import app.alarm.KeyboardUtils
import java.util.ArrayDeque
import java.util.Deque

/**
 * Shared folder-browser view: a title bar with back, search and select-all buttons, each followed by
 * its word, above a list.
 * Subclasses supply loading, navigation and how the title is shown.
 */
abstract class BaseFolderView(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), FoldersAdapter.FolderListener {

    /**
     * Assigned in initViews from init; createAdapter also runs there, before any subclass field
     * initializer, so an override must not read subclass state.
     */
    protected lateinit var binding: FolderViewBinding
    /**
     * Changed only by showSearch and hideSearch, which return early when it already has the wanted
     * value, so repeated calls do nothing.
     */
    private var searchVisible = false
    private val listLayoutManager = LinearLayoutManager(context)
    private var emptyText = context.getString(R.string.no_file_or_folder)
    /**
     * Read by hideSearch to decide whether the back button stays after the search closes.
     */
    private var backButtonShown = false
    /**
     * Each flag is consumed once: updateItems or restoreScrollPosition clears it when it acts.
     */
    protected var shouldRestoreScrollPos = false
    protected var shouldResetScrollPos = false

    protected lateinit var adapter: FoldersAdapter
    /**
     * Same instance that is attached to the list, exposed read-only to subclasses.
     */
    protected val layoutManager: LinearLayoutManager get() = listLayoutManager
    protected abstract val logTag: String
    /**
     * The initializer writes the field directly, so onTitleChanged does not run for the first
     * value; initViews shows it instead.
     */
    protected var title = context.getString(R.string.rule_choose_folders)
        set(value) {
            field = value
            onTitleChanged(value)
        }
    /**
     * Last in, first out: save at the root at row 12, enter A, save at row 3, enter B; going up
     * pops 3 for A, then 12 for the root.
     */
    private val scrollStack: Deque<ScrollPosition> = ArrayDeque<ScrollPosition>()

    init {
        initViews()
    }

    private fun initViews() {
        binding = FolderViewBinding.inflate(LayoutInflater.from(context), this, true)
        adapter = createAdapter()

        // init recyclerview
        binding.ftRvList.apply {
            layoutManager = listLayoutManager
            // The label is required because inside apply a bare adapter would be the
            // RecyclerView's own property.
            adapter = this@BaseFolderView.adapter
        }

        // init title & empty texts
        binding.ftTvTitle.text = title
        binding.ftTvEmpty.text = emptyText

        // init buttons
        binding.ftIvBack.setOnClickListener { onBackClick(it) }
        binding.ftIvSearch.setOnClickListener { onSearchClick(it) }
        // Only afterTextChanged forwards, and it sends the whole current text on each edit.
        binding.ftEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onSearchTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.ftIvSelectAll.setOnClickListener { onSelectAllClick(it) }
    }

    /**
     * While searching, back only closes the search. Otherwise the subclass decides through
     * navigateUp.
     */
    private fun onBackClick(view: View) {
        if (searchVisible) {
            hideSearch()
        } else {
            navigateUp()
        }
    }

    /**
     * While searching, this button shows a close icon (see showSearch), and pressing it clears
     * the query instead of closing the field.
     */
    private fun onSearchClick(view: View) {
        if (!searchVisible) {
            showSearch()
        } else {
            // Setting the text fires the TextWatcher, so the adapter gets an empty query while the
            // field stays open.
            binding.ftEtSearch.text = null
        }
    }

    private fun onSelectAllClick(view: View) {
        selectAll()
    }

    /**
     * Pops the position saved when this level was left. With nothing saved, a pending reset is
     * consumed and scrollToPosition(0) runs only if the list has items.
     */
    protected fun restoreScrollPosition() {
        val pos = scrollStack.poll()
        if (pos == null) {
            if (shouldResetScrollPos) {
                shouldResetScrollPos = false
                if (adapter.itemCount > 0) {
                    binding.ftRvList.scrollToPosition(0)
                }
            }
        } else {
            Logger.d(logTag, "pop scroll pos %d with offset %d", pos.position, pos.offset)
            // Places that row offset pixels from the top; with position 7 and offset -40, row 7
            // sits 40px above the top edge, as when it was saved.
            listLayoutManager.scrollToPositionWithOffset(pos.position, pos.offset)
        }
    }

    protected fun saveScrollPosition() {
        // save current scroll pos
        val firstPos = listLayoutManager.findFirstVisibleItemPosition()
        val list = binding.ftRvList
        // Nothing is pushed while the list shows no rows, since there is no first visible position
        // or child to read.
        if (firstPos != RecyclerView.NO_POSITION && list.getChildCount() > 0) {
            val view = list.getChildAt(0)
            // The first child's top relative to the list, negative when that row is partly
            // scrolled off.
            val offset = view.top
            Logger.d(logTag, "push scroll pos %d with offset %d", firstPos, offset)
            scrollStack.push(ScrollPosition(firstPos, view.top))
        }
    }

    protected fun updateItems(path: String?, infos: List<BrowseEntry>?) {
        // Entries go to the adapter first, so the restore or reset below acts on the new item
        // count.
        adapter.showFolders(path, infos)
        // Restoring wins; restoreScrollPosition can still consume the reset flag when the stack is
        // empty.
        if (shouldRestoreScrollPos) {
            shouldRestoreScrollPos = false
            restoreScrollPosition()
        } else if (shouldResetScrollPos) {
            shouldResetScrollPos = false
            if (adapter.itemCount > 0) {
                binding.ftRvList.scrollToPosition(0)
            }
        }
    }

    abstract fun refresh(reload: Boolean)

    fun setSelectedPaths(paths: Array<String>?, excludePaths: Array<String>?) {
        adapter.setSelection(paths, excludePaths)
    }

    /**
     * The flag lets hideSearch keep the back button when it serves folder navigation rather than
     * search.
     */
    protected fun showBackButton() {
        backButtonShown = true
        binding.ftIvBack.setVisibility(VISIBLE)
        binding.ftTvBack.setVisibility(VISIBLE)
    }

    // shows the default empty text without icon or click action
    protected fun showEmptyText() {
        // Clears the icon and click action that showError may have left on the same view.
        binding.ftTvEmpty.apply {
            setVisibility(VISIBLE)
            text = emptyText
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            setOnClickListener(null)
        }
    }

    protected fun hideEmptyText() {
        binding.ftTvEmpty.setVisibility(GONE)
    }

    protected fun hideBackButton() {
        backButtonShown = false
        binding.ftIvBack.setVisibility(GONE)
        binding.ftTvBack.setVisibility(GONE)
    }

    protected fun showLoading() {
        Logger.d(logTag, "show loading")
        binding.ftLoadingView.show()
    }

    protected fun hideLoading() {
        Logger.d(logTag, "hide loading")
        binding.ftLoadingView.hide()
    }

    /**
     * Returns true when it consumed back: search closes first, then tryNavigateUp; false lets the
     * caller run its own back handling.
     */
    fun handleSubclassBack(): Boolean {
        if (searchVisible) {
            hideSearch()
            return true
        }
        return tryNavigateUp()
    }

    fun showSearch() {
        if (searchVisible) {
            return
        }
        searchVisible = true
        // Back is shown while searching even at the root, so it can close the search.
        binding.ftIvBack.setVisibility(VISIBLE)
        binding.ftTvBack.setVisibility(VISIBLE)
        binding.ftIvSearch.setImageResource(R.drawable.ic_action_close)
        binding.ftTvSearch.setText(R.string.folder_search_clear)
        binding.ftTvTitle.setVisibility(GONE)
        // Clearing before showing fires the TextWatcher, so a query left from a previous search is
        // dropped.
        binding.ftEtSearch.text = null
        binding.ftEtSearch.setVisibility(VISIBLE)
        binding.ftEtSearch.requestFocus()
        KeyboardUtils.showKeyboard(binding.ftEtSearch)
    }

    fun hideSearch() {
        if (!searchVisible) {
            return
        }
        searchVisible = false
        // When the button serves folder navigation it stays visible.
        if (!backButtonShown) {
            binding.ftIvBack.setVisibility(GONE)
            binding.ftTvBack.setVisibility(GONE)
        }
        binding.ftIvSearch.setImageResource(R.drawable.ic_action_search)
        binding.ftTvSearch.setText(R.string.folder_search)
        binding.ftTvTitle.setVisibility(VISIBLE)
        KeyboardUtils.hideKeyboard(binding.ftEtSearch)
        binding.ftEtSearch.setVisibility(GONE)
        // Passes null to the adapter's query, dropping the filter; the field's text is only
        // cleared by the next showSearch.
        onSearchTextChanged(null)
    }

    override fun onItemLongClick(info: BrowseEntry): Boolean {
        return false
    }

    protected abstract fun tryNavigateUp(): Boolean
    protected abstract fun navigateUp()
    protected abstract fun onTitleChanged(title: String?)

    /**
     * Runs from the constructor through initViews.
     */
    protected open fun createAdapter(): FoldersAdapter {
        return FoldersAdapter(this)
    }

    /**
     * Defaults are evaluated on each call, so showError() with no arguments shows the
     * loading-failed text and cloud icon and reloads on click.
     */
    protected fun showError(
        text: String? = resources.getString(R.string.error_loading_folders),
        icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_cloud_error),
        listener: OnClickListener? = null
    ) {
        binding.ftTvEmpty.setVisibility(VISIBLE)
        binding.ftTvEmpty.text = text
        if (icon != null) {
            // wrap and mutate give this drawable its own state, so the tint and alpha do not reach
            // other drawables loaded from the same resource.
            val errorIconDecorator = DrawableCompat.wrap(icon).mutate()
            DrawableCompat.setTint(
                errorIconDecorator,
                ContextCompat.getColor(context, R.color.primary_text_color)
            )
            // 128 of 255, about half opacity.
            errorIconDecorator.alpha = 128
            binding.ftTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, errorIconDecorator, null, null)
        } else {
            binding.ftTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // Without a listener, tapping the message calls refresh(true).
        binding.ftTvEmpty.setOnClickListener(listener ?: OnClickListener { onErrorClick(it) })
    }

    protected open fun onSearchTextChanged(s: CharSequence?) {
        adapter.setSearchQuery(s?.toString())
    }

    private fun onErrorClick(view: View) {
        refresh(true)
    }

    protected open fun selectAll() {
        adapter.submitSelection()
    }

    /**
     * The string is also kept so showEmptyText can put it back after showError replaced the text.
     */
    protected fun setEmptyText(stringResId: Int) {
        emptyText = context.getString(stringResId)
        binding.ftTvEmpty.setText(stringResId)
    }

    protected fun setEnableSearch(enable: Boolean) {
        // The icon and its word are shown or hidden together.
        binding.ftIvSearch.setVisibility(if (enable) VISIBLE else GONE)
        binding.ftTvSearch.setVisibility(if (enable) VISIBLE else GONE)
    }

    protected fun setEnableSelectAll(enableSelectAll: Boolean) {
        binding.ftIvSelectAll.setVisibility(if (enableSelectAll) VISIBLE else GONE)
        binding.ftTvSelectAll.setVisibility(if (enableSelectAll) VISIBLE else GONE)
    }

    // region: Customizers

    fun setBackTintColor(color: Int) {
        // mutate keeps the filter on this drawable only; SRC_IN keeps the icon's shape and
        // replaces its color.
        val back = binding.ftIvBack.drawable.mutate()
        back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setTitleBackground(colorRes: Int) {
        // Takes a resource id, while setTitleTextColor takes a color value.
        binding.ftLayoutTitle.setBackgroundResource(colorRes)
    }

    fun setTitleTextColor(color: Int) {
        binding.ftTvTitle.setTextColor(color)
    }

    /**
     * position is the adapter index of the first visible row; offset is that row's top in pixels.
     */
    class ScrollPosition(val position: Int, val offset: Int)
}
