/*
 * Google Drive folder browser where the user ticks folders to include, with each change written
 * straight to Settings2. The browse position is currentPath, a slash-joined chain of Drive folder
 * ids under one of two synthetic roots, "/root" and "/___share___"; an empty path shows just those
 * two roots. refresh(true) starts a background fetch through fetchFolderContents, whose
 * FileListCallback stores each page of child folders in pathResolver and signals the subscriber.
 * Each signal runs refresh(false) on the main thread, which redraws from pathResolver without
 * refetching. Every fetch is held in one CompositeSubscription that is unsubscribed on detach,
 * after which the callback cancels the query on its next page or error.
 */
package com.bo.fotoo.ui.folder

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.alarm.ToastUtils
import com.bo.fotoo.R
import app.fileentry.BrowseEntry
import app.fileentry.IconItem
import app.fileentry.PathEntry
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper.DriveFileEntry
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper.DriveFileQuery
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper.FileQueryCallback
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

@SuppressLint("ViewConstructor")
class GoogleDriveFolderSelectView(context: Context, private val helper: GoogleDriveHelper) :
    BaseFolderView(context, null) {
    /**
     * Created lazily on the first load and shared by every fetch, so detaching can stop them all
     * with one call.
     */
    private var subscriptions: CompositeSubscription? = null
    override val logTag: String

    /**
     * Null or empty means the top level. Otherwise it looks like "/root/a1/b2", where each segment
     * after the root is a Drive folder id appended by FileListCallback.
     */
    private var currentPath: String? = null
    /**
     * Cache of folders keyed by full path, filled by FileListCallback and read by refresh and
     * navigateToParent.
     */
    private var pathResolver: FolderTitleRegistry = FolderTitleRegistry()

    init {
        // Preloads the saved included and excluded Drive folders so the checkboxes reflect current
        // settings.
        setSelectedPaths(Settings2.getGdriveDirsNow(), Settings2.getGdriveDirsExcludeNow())
        this.logTag = "GoogleDriveFolderSelectView"
    }

    private fun loadRemoteFiles(path: String?) {
        if (this.subscriptions == null) {
            this.subscriptions = CompositeSubscription()
        }
        this.showLoading()
        // The observable emits nothing itself: fetchFolderContents hands the subscriber to the
        // query callback, which emits once per page and then completes or errors. The query runs
        // on the io scheduler, and results arrive on the main thread.
        val load = Observable.create { subscriber: Subscriber<in Void?> ->
            this.fetchFolderContents(
                path, this,
                subscriber
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val subscription: Subscription = load.subscribe(object : LoggingSubscriber<Void?>(
            logTag
        ) {
            // Runs after the last page; the empty text is shown only if the adapter ended up with
            // no items.
            override fun onCompleted() {
                super.onCompleted()
                this@GoogleDriveFolderSelectView.hideLoading()
                if (this@GoogleDriveFolderSelectView.adapter.itemCount > 0) {
                    this@GoogleDriveFolderSelectView.hideEmptyText()
                } else {
                    this@GoogleDriveFolderSelectView.showEmptyText()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                this@GoogleDriveFolderSelectView.hideLoading()
                ToastUtils.showResource(context, R.string.folder_load_failed)
                this@GoogleDriveFolderSelectView.showError()
            }

            // One emission per page; refresh(false) redraws from the cache without starting
            // another fetch, which would otherwise loop.
            override fun onNext(v: Void?) {
                this@GoogleDriveFolderSelectView.hideLoading()
                this@GoogleDriveFolderSelectView.refresh(false)
            }
        })
        subscriptions!!.add(subscription)
    }

    /**
     * Entering a folder saves the current scroll position for the way back, makes the new list
     * start at the top, sets the title and path, and then fetches the folder's children.
     */
    override fun onItemClick(info: BrowseEntry) {
        val driveDir = info as PathEntry
        this.hideSearch()
        this.shouldRestoreScrollPos = false
        this.saveScrollPosition()
        this.shouldResetScrollPos = true
        binding.ftTvTitle.setText(driveDir.name)
        currentPath = driveDir.path

        // In this view IconItems are built only for the two root entries, so search and select-all
        // are switched on when entering a root; navigateToParent switches them off again at the
        // top level.
        if (info is IconItem) {
            this.setEnableSearch(true)
            this.setEnableSelectAll(true)
        }

        refresh(true)
    }

    /**
     * Keeps the adapter's check state and the persisted Drive folder list in step for a single
     * folder.
     */
    override fun onFolderChecked(info: PathEntry, selected: Boolean) {
        if (selected) {
            this.adapter.select(info.path)
            Settings2.addGdriveDirs(listOf(info.path))
        } else {
            this.adapter.deselect(info.path)
            Settings2.removeGdriveDirs(listOf(info.path))
        }
    }

    /**
     * Bulk version: the adapter is updated for each item, while settings are written once with the
     * whole list of paths.
     */
    override fun onSelectionChanged(items: List<PathEntry>, selected: Boolean) {
        val selectedPaths = ArrayList<String?>(items.size)
        for (selectedPath in items) {
            selectedPaths.add(selectedPath.path)
            if (selected) {
                this.adapter.select(selectedPath.path)
            } else {
                this.adapter.deselect(selectedPath.path)
            }
        }
        if (selected) {
            Settings2.addGdriveDirs(selectedPaths)
        } else {
            Settings2.removeGdriveDirs(selectedPaths)
        }
    }

    override fun onDetachedFromWindow() {
        if (this.subscriptions != null) {
            this.subscriptions!!.unsubscribe()
        }
        super.onDetachedFromWindow()
    }

    override fun refresh(fromServer: Boolean) {
        this.hideEmptyText()

        val path = currentPath
        // Top level: two fixed entries and no server call, with the footer hidden.
        if (TextUtils.isEmpty(path)) {
            this.hideBackButton()
            val list = ArrayList<BrowseEntry>(2)
            list.add(
                IconItem(
                    resources.getString(R.string.my_files),
                    "/root",
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_my_files
                    )!!
                )
            )
            list.add(
                IconItem(
                    resources.getString(R.string.shared_with_me),
                    "/___share___",
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_shared_with_me
                    )!!
                )
            )
            this.updateItems(null, list)
            adapter.setFooterVisible(false)
        } else {
            // The fetch is asynchronous, so updateItems first shows whatever the cache already
            // holds for this path; a revisited folder shows its earlier children until new pages
            // arrive.
            if (fromServer) {
                loadRemoteFiles(path)
            }
            updateItems(path, pathResolver!!.getFolders(path))
            this.showBackButton()
        }
    }

    override fun navigateUp() {
        this.navigateToParent()
    }

    /**
     * Returns false at the top level, leaving the back action to the caller.
     */
    override fun tryNavigateUp(): Boolean {
        if (TextUtils.isEmpty(currentPath)) {
            return false
        } else {
            this.navigateToParent()
            return true
        }
    }

    /**
     * Outside the top level the title shows the open folder's name, so outside titles are ignored
     * there.
     */
    override fun onTitleChanged(title: String?) {
        if (TextUtils.isEmpty(currentPath)) {
            binding.ftTvTitle.setText(title)
        }
    }

    /**
     * Drops the last path segment. For example, "/root/a1/b2" becomes "/root/a1", with its title
     * taken from the cache. "/root" has its only slash at index 0, so it becomes "" and returns to
     * the top level; a path with no slash becomes null.
     */
    private fun navigateToParent() {
        if (!TextUtils.isEmpty(currentPath)) {
            val index = currentPath!!.lastIndexOf("/")
            if (index == -1) {
                currentPath = null
            } else {
                currentPath = currentPath!!.substring(0, index)
                if ("/" == currentPath) {
                    currentPath = null
                }
            }

            if (TextUtils.isEmpty(currentPath)) {
                this.setEnableSearch(false)
                this.setEnableSelectAll(false)
                binding.ftTvTitle.setText(title)
                this.hideBackButton()
            } else {
                if (currentPath == "/root") {
                    binding.ftTvTitle.setText(R.string.my_files)
                } else if (currentPath == "/___share___") {
                    binding.ftTvTitle.setText(R.string.shared_with_me)
                } else {
                    binding.ftTvTitle.setText(pathResolver!!.getTitle(currentPath))
                }
                this.showBackButton()
            }

            // Restores the scroll position saved on entry and redraws from the cache without
            // refetching.
            this.shouldRestoreScrollPos = true
            refresh(false)
        }
    }

    /**
     * One instance per fetch; it turns the query's page, completion and error callbacks into the
     * Rx subscriber's signals.
     */
    class FileListCallback(
        private val path: String?,
        private val view: GoogleDriveFolderSelectView?,
        private val subscriber: Subscriber<in Void?>?,
        private val query: DriveFileQuery?
    ) :
        FileQueryCallback() {
        override fun onPage(parentId: String, files: List<DriveFileEntry>) {
            // Skips unnamed entries and names starting with a dot. A child path is the parent path
            // plus "/" plus the id: path "/root" with id "x1" gives "/root/x1", and an empty path
            // gives "/x1".
            for (driveFileEntry in files) {
                if (TextUtils.isEmpty(driveFileEntry.name)) {
                    continue
                }

                if (driveFileEntry.name.startsWith(".")) {
                    continue
                }

                val file = if (TextUtils.isEmpty(path)) {
                    "/" + driveFileEntry.id
                } else {
                    path + "/" + driveFileEntry.id
                }


                view!!.pathResolver.addFolder(
                    file,
                    PathEntry(driveFileEntry.name, file)
                )
            }
            // The page's folders are cached first; then, if the subscriber is gone, the query is
            // cancelled instead of emitting.
            if (subscriber!!.isUnsubscribed) {
                query!!.cancel()
            } else {
                subscriber.onNext(null)
            }
        }

        override fun onComplete() {
            super.onComplete()
            // Completion is passed on only while still subscribed.
            if (subscriber!!.isUnsubscribed) {
                return
            }
            subscriber.onCompleted()
        }

        override fun onError(e: Exception) {
            super.onError(e)
            if (subscriber!!.isUnsubscribed) {
                query!!.cancel()
            } else {
                subscriber.onError(e)
            }
        }
    }

    private fun fetchFolderContents(
        path: String?,
        view: GoogleDriveFolderSelectView,
        subscriber: Subscriber<in Void?>
    ) {
        // Picks the Drive parent to list. A null, empty or "/" path gives "root". Otherwise the
        // last segment is used: "/root/x1" gives "x1", "/root" gives "root", and "/___share___"
        // gives "___share___", which selects the shared-folders query. An empty last segment falls
        // back to "root".
        var parent = "root"

        // paths are built from folder ids, so the last segment is the folder to list
        if (!path.isNullOrEmpty()) {
            if ("/" != path) {
                parent = path.split("/").lastOrNull() ?: ""
                if (parent.isEmpty()) {
                    parent = "root"
                }
            }
        }

        val query: DriveFileQuery
        if ("___share___" == parent) {
            query = view.helper.querySharedFolders()
        } else {
            query = view.helper.queryFolders(parent)
        }

        query.setCallback(FileListCallback(path, view, subscriber, query)).execute()
    }

    companion object
}
