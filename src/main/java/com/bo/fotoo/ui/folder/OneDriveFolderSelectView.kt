/*
 * Lets the user browse OneDrive folders level by level and check folders to include in Settings2.
 * internalHistory is the stack of opened folders, and curPath, built from it, is the key under
 * which pathTitles records each level's child folders. Opening a folder pushes it and reloads:
 * loadChildren fetches the children on an IO thread and records them in pathTitles, and onNext
 * then redraws from there. Going back pops the stack and redraws from pathTitles without fetching.
 * Checked folders are stored by their path, such as "/abc/def".
 */
package com.bo.fotoo.ui.folder

import android.annotation.SuppressLint
import android.content.Context
import app.alarm.ToastUtils
import com.bo.fotoo.R
import app.fileentry.BrowseEntry
import app.fileentry.PathEntry
import app.fileentry.ServerEntry
import app.onedrive.OneDriveHelper
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import com.onedrive.sdk.core.OneDriveErrorCodes
import com.onedrive.sdk.http.OneDriveServiceException
import logging.Logger
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * 子文件夹列表界面，可以单选或者多选，
 * 如果 history 为空，那么显示的是根目录
 */
@SuppressLint("ViewConstructor")
class OneDriveFolderSelectView(context: Context, private val helper: OneDriveHelper) :
    BaseFolderView(context) {
    /**
     * Receives every listed child folder under its full path. refresh and navigateBack read lists
     * and titles back from it.
     */
    private val pathTitles = FolderTitleRegistry()
    /**
     * The last entry is the folder being shown; an empty list means the root.
     */
    private val internalHistory = mutableListOf<ServerEntry>()
    override val logTag = "OneDriveFolderSelectView"

    /**
     * Joins the host (the folder's own item id) of each history entry with "/" after a leading
     * "/". Empty history gives "/", and hosts "x" then "y" give "/x/y", the same form as each
     * folder's path. This is the key for pathTitles lookups.
     */
    private val curPath: String
        get() {
            val sb = StringBuilder()
            sb.append("/")
            val iterator = internalHistory.iterator()
            while (iterator.hasNext()) {
                sb.append(iterator.next().host)
                if (iterator.hasNext()) {
                    sb.append("/")
                }
            }
            return sb.toString()
        }

    private val isHistoryEmpty
        get() = internalHistory.isEmpty()
    private var disposables: CompositeSubscription? = null

    init {
        setEnableSearch(true)
        setEnableSelectAll(true)
        setSelectedPaths(Settings2.getOnedriveDirsNow(), Settings2.getOnedriveDirsExcludeNow())
    }

    private fun loadChildren(parent: ServerEntry?) {
        if (disposables == null) {
            disposables = CompositeSubscription()
        }
        showLoading()
        // Read here, on the main thread, so navigating while the listing loads cannot change it.
        val path = if ("/" == curPath) "" else curPath

        requireNotNull(disposables).add(
            helper.listVisibleFolders(parent?.username, parent?.password)
                .map { list ->
                    list.forEach {
                        // Built in the same form as curPath. At the root, path is "" and a child
                        // id "abc" gives "/abc". Inside "/abc", a child "def" gives "/abc/def",
                        // which matches curPath once that child is opened.
                        val childPath = "$path/${it.id}"
                        pathTitles.addFolder(childPath, ServerEntry(
                            it.name,
                            childPath,
                            it.id,
                            helper.getDriveId(it),
                            helper.getName(it)
                        ))
                    }

                    // The listing only fills pathTitles, and the single null item tells onNext to
                    // redraw from it.
                    null as Void?
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<Void?>(logTag) {
                    override fun onCompleted() {
                        super.onCompleted()

                        hideLoading()
                        // Checked after the items are shown, from what the adapter now holds
                        // rather than from the fetched list.
                        if (adapter.itemCount > 0) {
                            hideEmptyText()
                        } else {
                            showEmptyText()
                        }
                    }

                    override fun onNext(v: Void?) {
                        hideLoading()
                        refresh(false)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)

                        hideLoading()
                        // ItemNotFound counts as having no visible folders, so it shows the empty
                        // state without the error toast.
                        if (e is OneDriveServiceException && e.isError(OneDriveErrorCodes.ItemNotFound)) {
                            // 没有可见性文件夹
                            showEmptyText()
                        } else {
                            ToastUtils.showResource(context, R.string.errorMessage)
                            showError()
                        }
                    }
                })
        )
    }

    private fun navigateBack() {
        if (!isHistoryEmpty) {
            // At the root nothing is popped, so navigateUp there just redraws the root.
            internalHistory.removeAt(internalHistory.size - 1)
        }

        if (isHistoryEmpty) {
            binding.ftTvTitle.text = title
            hideBackButton()
        } else {
            // The title comes from pathTitles under the new curPath, so it is the name recorded
            // when this level was listed.
            binding.ftTvTitle.text = pathTitles.getTitle(curPath)
            showBackButton()
        }

        shouldRestoreScrollPos = true
        // No reload: the level above is drawn from what pathTitles already holds.
        refresh(false)
    }

    override fun onDetachedFromWindow() {
        disposables?.clear()
        super.onDetachedFromWindow()
    }

    override fun refresh(reload: Boolean) {
        hideEmptyText()

        if (reload) {
            // Fetches the children of the top folder, or of the root when history is empty and the
            // parent is null.
            val latest = if (internalHistory.isEmpty()) null else internalHistory[internalHistory.size - 1]
            loadChildren(latest)
        }

        val path = curPath
        // Runs even when reloading, so whatever is already recorded (possibly nothing) shows at
        // once. When the fetch finishes, onNext calls refresh(false) again to show the new
        // entries.
        updateItems(path, pathTitles.getFolders(path))
        if (isHistoryEmpty) {
            Logger.info(logTag, "display onedrive folder: root")
            hideBackButton()
        } else {
            Logger.info(logTag, "display onedrive folder: " + internalHistory)
            showBackButton()
        }
    }

    override fun navigateUp() {
        navigateBack()
    }

    override fun tryNavigateUp(): Boolean {
        // Returns false at the root so the caller handles back itself.
        if (isHistoryEmpty) {
            return false
        }

        navigateBack()
        return true
    }

    override fun onItemClick(info: BrowseEntry) {
        // Items in this view must be ServerEntry; the cast throws for anything else.
        info as ServerEntry
        hideSearch()
        shouldRestoreScrollPos = false
        // Saves the current level's scroll position before leaving it. The flags ask for a reset
        // on the new level and no restore until navigateBack sets it again.
        saveScrollPosition()
        shouldResetScrollPos = true
        binding.ftTvTitle.text = info.name
        internalHistory.add(info)
        refresh(true)
    }

    /**
     * The stored value is the folder's path, such as "/abc/def", which is the same key form used
     * in pathTitles.
     */
    override fun onFolderChecked(info: PathEntry, selected: Boolean) {
        if (selected) {
            adapter.select(info.path)
            Settings2.addOnedriveDirs(listOf(info.path))
        } else {
            adapter.deselect(info.path)
            Settings2.removeOnedriveDirs(listOf(info.path))
        }
    }

    override fun onSelectionChanged(list: List<PathEntry>, selected: Boolean) {
        val items = ArrayList<String>(list.size)
        for (dir in list) {
            items.add(dir.path)
            if (selected) {
                adapter.select(dir.path)
            } else {
                adapter.deselect(dir.path)
            }
        }

        if (selected) {
            Settings2.addOnedriveDirs(items)
        } else {
            Settings2.removeOnedriveDirs(items)
        }
    }

    override fun onTitleChanged(title: String?) {
        // Below the root the title shows the opened folder's name, so a new view title only
        // appears at the root.
        if (isHistoryEmpty) {
            binding.ftTvTitle.text = title
        }
    }

    /**
     * Returns the live stack itself, so later navigation shows through it.
     */
    fun getHistory(): List<ServerEntry> = internalHistory

    /**
     * Replaces the stack, and null clears it. It does not redraw, update the title or load
     * anything by itself.
     */
    fun setHistory(list: List<ServerEntry>?) {
        internalHistory.clear()
        list?.let { internalHistory.addAll(it) }
    }
}
