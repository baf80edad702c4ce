/*
 * Browses Dropbox folders: history holds the current path, loadFolders lists it page by page on an
 * IO thread into folderCache, and each page triggers refresh(false) on the main thread, which
 * rebuilds the list from that cache. Opening a folder saves the scroll position and descends;
 * going up cuts history at its last slash and restores the saved position. Checking a folder
 * changes both the adapter's selection and the stored Dropbox folder settings. Loads are kept in
 * one CompositeSubscription that is cleared when the view leaves the window.
 */
package com.bo.fotoo.ui.folder

import android.annotation.SuppressLint
import android.content.Context
import com.bo.fotoo.R
import com.bo.fotoo.engine.fetchers.dropbox.DropboxHelper
import com.dropbox.core.DbxException
import app.fileentry.BrowseEntry
import app.fileentry.PathEntry
import logging.Logger
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.alarm.ToastUtils
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FolderMetadata
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

@SuppressLint("ViewConstructor")
internal class DropboxFolderView(
    context: Context,
    private val dropboxHelper: DropboxHelper
) :
    BaseFolderView(context) {

    /**
     * Filled by listing pages, keyed by lower-case path; read by refresh for rows and by
     * goToParentFolder for titles.
     */
    private val folderCache = FolderTitleRegistry()
    private var subscription: CompositeSubscription? = null
    /**
     * null, "" or "/" all mean the root; otherwise the lower-case path of the open folder, such as
     * "/photos/trips".
     */
    var history: String? = null

    init {
        setEnableSearch(true)
        setEnableSelectAll(true)
        // The checked state starts from the stored included and excluded Dropbox folders.
        setSelectedPaths(Settings2.getDropboxDirsNow(), Settings2.getDropboxExcludeDirsNow())
    }

    private val isRootFolder: Boolean
        private get() = history == null || history!!.isEmpty() || history == "/"

    private fun loadFolders(path: String?) {
        if (subscription == null) {
            subscription = CompositeSubscription()
        }
        showLoading()
        // emitFolders runs on the IO scheduler; the callbacks below run on the main thread.
        Observable.create<Unit> { subscriber -> emitFolders(path, subscriber) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<Unit>(logTag) {
                override fun onCompleted() {
                    super.onCompleted()
                    hideLoading()
                    // Whether to show the empty text is decided only after the last page.
                    if (adapter.itemCount > 0) {
                        this@DropboxFolderView.hideEmptyText()
                    } else {
                        this@DropboxFolderView.showEmptyText()
                    }
                }

                // Shows a toast, then the error view with its default text and icon, whose tap
                // reloads.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    ToastUtils.showResource(context, R.string.load_folders_failed)
                    this@DropboxFolderView.showError()
                }

                // Each page sends one null Unit; refresh(false) rebuilds the list from the cache
                // without starting another load.
                override fun onNext(unit: Unit?) {
                    hideLoading()
                    this@DropboxFolderView.refresh(false)
                }
            }).also {
                subscription!!.add(it)
            }
    }

    private fun emitFolders(path: String?, subscriber: Subscriber<in Unit>) {
        var newCursor: String?
        try {
            var page = 1
            // A null path becomes "", which the Dropbox API takes as the root.
            newCursor = listFolder(path ?: "")
            // Checked after each request, so a cleared subscription gets no further pages.
            if (subscriber.isUnsubscribed) {
                return
            }
            Logger.d(
                logTag, "#%d finish loading folders under %s: has more? %s",
                page++, path, newCursor != null
            )
            subscriber.onNext(null)
            while (newCursor != null) {
                newCursor = loadMoreFolders(newCursor)
                if (subscriber.isUnsubscribed) {
                    return
                }
                Logger.d(
                    logTag, "#%d finish loading folders under %s: has more? %s",
                    page++, path, newCursor != null
                )
                subscriber.onNext(null)
            }
            subscriber.onCompleted()
        } catch (e: Throwable) {
            subscriber.onError(e)
        }
    }

    /**
     * Returns the next-page cursor, or null when there are no more pages. A DbxException is
     * logged and rethrown, so the error reaches the subscriber.
     */
    private fun listFolder(path: String): String? {
        try {
            return dropboxHelper.executeRequest { client: DbxClientV2 ->
                // consume all entries
                val result = client.files().listFolder(path)
                for (entry in result.entries) {
                    // Keeps only folders with a non-empty name that does not start with a dot;
                    // files and ".cache" are skipped.
                    if (entry is FolderMetadata && !entry.name.isNullOrEmpty() && !entry.name.startsWith(
                            "."
                        )
                    ) {
                        val folder = PathEntry(entry.name, entry.pathLower)
                        folderCache.addFolder(entry.pathLower, folder)
                    }
                }
                // The cursor is returned only when more pages remain, which keeps the loop in
                // emitFolders running.
                if (result.hasMore) result.cursor else null
            }
        } catch (e: DbxException) {
            Logger.e(logTag, e, "error listing folder %s", path)
            throw e
        }
    }

    private fun loadMoreFolders(cursor: String): String? {
        try {
            return dropboxHelper.executeRequest { client: DbxClientV2 ->
                val result = client.files()
                    .listFolderContinue(cursor) // consume all entries
                for (entry in result.entries) {
                    if (entry is FolderMetadata && !entry.name.isNullOrEmpty() && !entry.name.startsWith(
                            "."
                        )
                    ) {
                        val folder = PathEntry(entry.name, entry.pathLower)
                        folderCache.addFolder(entry.pathLower, folder)
                    }
                }
                if (result.hasMore) result.cursor else null
            }
        } catch (e: DbxException) {
            Logger.e(logTag, e, "error load more entries with cursor %s", cursor)
            return null
        }
    }

    private fun goToParentFolder() {
        if (!isRootFolder && history != null) {
            var parent: String? = history
            // With "/photos/trips" the last slash is at 7, giving "/photos"; from "/photos" it is
            // at 0, giving "", which counts as the root.
            val index = parent!!.lastIndexOf("/")
            parent = parent.substring(0, index)
            history = parent
        }
        if (isRootFolder) {
            binding.ftTvTitle.text = title
            hideBackButton()
        } else {
            // Inside a folder the title comes from the registry for that path; at the root it is
            // the title property.
            binding.ftTvTitle.text = folderCache.getTitle(history)
            showBackButton()
        }
        // Set before refresh(false), which shows the cached parent entries without a reload and
        // pops the saved position.
        shouldRestoreScrollPos = true
        refresh(false)
    }

    override fun onItemClick(info: BrowseEntry) {
        // Rows are expected to be PathEntry; any other BrowseEntry makes the cast throw.
        val folder = info as PathEntry
        hideSearch()
        shouldRestoreScrollPos = false
        // The position is saved before history changes, so it belongs to the folder being left;
        // the reset flag then starts the new folder at the top.
        saveScrollPosition()
        shouldResetScrollPos = true
        binding.ftTvTitle.text = folder.name
        history = folder.path
        refresh(true)
    }

    override fun onFolderChecked(info: PathEntry, checked: Boolean) {
        if (checked) {
            // The adapter and the stored Dropbox folders are updated together.
            adapter.select(info.path)
            Settings2.addDropboxDirs(listOf(info.path))
        } else {
            adapter.deselect(info.path)
            Settings2.removeDropboxDirs(listOf(info.path))
        }
    }

    override fun onSelectionChanged(
        infos: List<PathEntry>,
        checked: Boolean
    ) {
        // Collects the path of every entry, so the settings change in one batch after the loop.
        val excludeDirs: MutableList<String> = ArrayList(infos.size)
        for (info in infos) {
            excludeDirs.add(info.path)
            if (checked) {
                adapter.select(info.path)
            } else {
                adapter.deselect(info.path)
            }
        }
        if (checked) {
            Settings2.addDropboxDirs(excludeDirs)
        } else {
            Settings2.removeDropboxDirs(excludeDirs)
        }
    }

    override fun onDetachedFromWindow() {
        if (subscription != null) {
            // clear unsubscribes the running loads but leaves the composite usable for a later
            // loadFolders.
            subscription!!.clear()
        }
        super.onDetachedFromWindow()
    }

    override fun refresh(reload: Boolean) {
        // The empty text stays hidden until the load completes and finds no rows.
        hideEmptyText()
        if (reload) {
            loadFolders(history)
        }
        // Shows what the cache holds for this path at once; pages from a running load refresh it
        // again.
        updateItems(history, folderCache.getFolders(history))
        if (isRootFolder) {
            Logger.d(logTag, "display dropbox folder: root")
            hideBackButton()
        } else {
            Logger.d(logTag, "display dropbox folder: $history")
            showBackButton()
        }
    }

    override val logTag: String
        get() = "DropboxFolderSelectView"

    override fun navigateUp() {
        goToParentFolder()
    }

    override fun tryNavigateUp(): Boolean {
        // At the root it returns false, so handleSubclassBack lets the dialog handle back.
        if (isRootFolder) {
            return false
        } else {
            goToParentFolder()
            return true
        }
    }

    override fun onTitleChanged(title: String?) {
        // Inside a folder the title view shows the folder name, so only the root title follows
        // this property.
        if (isRootFolder) {
            binding.ftTvTitle.text = title
        }
    }
}
