/*
 * Lets the user browse local storage volumes and their folders and pick a file, showing the
 * storage roots first and then the contents of each directory that is opened. A stack of opened
 * directory entries holds the navigation state: when it is empty the root list is showing, and
 * otherwise the top entry's path is the folder on screen. Every load goes through setSelectMode,
 * which cancels the previous subscription and then lists either the roots or the top folder. The
 * listing runs on an IO thread and its result is delivered on the main thread. Clicking a
 * directory pushes it onto the stack, back pops it and reloads, and clicking a file passes it to
 * notifyFileSelected.
 */
package com.bo.fotoo.ui.file.sdcard

import android.content.Context
import android.util.AttributeSet
import app.subscriber.LoggingSubscriber
import com.bo.fotoo.R
import com.bo.fotoo.ui.file.FileInfo
import com.bo.fotoo.ui.file.FileListView
import logging.Logger
import rx.Observable
import rx.Subscription
import storage.StorageUtils
import java.io.File
import java.util.Stack

open class SdCardFileSelectView(
    context: Context,
    attrs: AttributeSet?
) : FileListView(context, attrs) {

    override val logTag = "SdCardFileSelectView"

    /**
     * Directory entries opened so far, innermost on top; empty means the storage-root list is
     * showing, and the top entry's path is what setSelectMode loads.
     */
    private val pathStack = Stack<FileInfo>()

    /**
     * Name, not full path, of the folder on screen; showTitle shows it in place of the given title
     * whenever the stack is non-empty.
     */
    private var currentPath: String? = null

    /**
     * Only the latest load is kept, so a new load or detaching can cancel it before an older
     * result replaces a newer list.
     */
    private var loadSubscription: Subscription? = null

    init {
        setEnableSearch(true)
    }

    private fun isVisibleFile(file: File): Boolean {
        return !file.isHidden
    }

    /**
     * Directories sort before files, then by name using String.compareTo, which is case-sensitive,
     * so "Zeta" sorts before "alpha".
     */
    private fun compareFiles(
        f1: File,
        f2: File
    ): Int {
        if (f1.isDirectory && !f2.isDirectory) {
            return -1
        }

        if (!f1.isDirectory && f2.isDirectory) {
            return 1
        }

        return f1.name.compareTo(f2.name)
    }

    /**
     * Lists the folder and converts each child through toFileInfo. On the main thread it shows the
     * list under the folder's absolute path, then shows the empty text if the adapter has no
     * items.
     */
    private fun loadFolder(parent: File) {
        loadSubscription = Observable.fromCallable { listChildren(parent) }
            .map { list ->
                list.map {
                    toFileInfo(it)
                }
            }
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<List<FileInfo>>(logTag) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    showError()
                }

                override fun onNext(list: List<FileInfo>) {
                    hideLoading()
                    showFiles(parent.absolutePath, list)
                    if (adapter.itemCount > 0) {
                        hideEmptyText()
                    } else {
                        showEmptyText()
                    }
                }
            })
    }

    /**
     * Builds one entry per storage root, each marked as a directory so that clicking it opens it
     * like any folder.
     */
    private fun loadRoots() {
        loadSubscription = Observable.fromCallable { StorageUtils.getStorageRoots(context) }
            .map { list ->
                val size = list.size
                val answer = ArrayList<FileInfo>(size)

                // Counts SD cards only, so the roots [built-in, card, card] are labelled device
                // storage, SD card 1 and SD card 2.
                var currentSdCardNum = 1
                list.forEach {
                    val (type, path) = it
                    val name: String
                    val imageResId: Int
                    // type 1 is the device's built-in storage, everything else is numbered as an SD card
                    if (type == 1) {
                        name = resources.getString(R.string.device_storage)
                        imageResId = R.drawable.ic_storage
                    } else {
                        name = resources.getString(R.string.sd_card, currentSdCardNum++)
                        imageResId = R.drawable.ic_sd_card
                    }

                    answer.add(
                        FileInfo(
                            name,
                            path.absolutePath,
                            imageResId,
                            true
                        )
                    )
                }
                answer
            }
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<List<FileInfo>>(logTag) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    Logger.d(logTag, "external storage is not available")
                    showError(R.string.external_storage_not_available)
                }

                override fun onNext(list: List<FileInfo>) {
                    hideLoading()
                    // Null path because the root list is not inside any folder.
                    showFiles(null, list)
                    // An empty root list is treated like a failure to read storage and shows the
                    // unavailable message rather than the empty text.
                    if (adapter.itemCount > 0) {
                        hideEmptyText()
                    } else {
                        Logger.d(logTag, "external storage is not available")
                        showError(R.string.external_storage_not_available)
                    }
                }
            })
    }

    /**
     * The emptiness check lets a back press at the root fall through to reloading the roots.
     * Otherwise the new top entry supplies the title and the reload target, and
     * shouldRestoreScrollPos is set before reloading.
     */
    private fun navigateBack() {
        if (!pathStack.isEmpty()) {
            pathStack.pop()
        }

        if (pathStack.isEmpty()) {
            binding.emptyView.text = selectTitle
            hideBackButton()
        } else {
            val info = pathStack.peek()
            currentPath = info.name
            binding.emptyView.text = info.name
            showBackButton()
        }
        shouldRestoreScrollPos = true
        setSelectMode(true)
    }

    /**
     * The select flag is ignored: every call cancels any load still running and restarts loading
     * for whatever is on top of the stack.
     */
    override fun setSelectMode(select: Boolean) {
        hideEmptyText()
        showLoading()

        loadSubscription?.unsubscribe()
        if (pathStack.isEmpty()) {
            hideBackButton()
            loadRoots()
        } else {
            showBackButton()
            loadFolder(File(pathStack.peek().path))
        }
    }

    override fun showTitle(title: String?) {
        if (pathStack.isEmpty()) {
            binding.emptyView.text = title
        } else {
            binding.emptyView.text = currentPath
        }
    }

    protected open fun toFileInfo(file: File) = FileInfo(file.name, file.absolutePath, 0, file.isDirectory)

    /**
     * Open so subclasses can replace it. File.listFiles returns null when the path is not a
     * readable directory, and that becomes an empty list.
     */
    protected open fun listChildren(parent: File): List<File> {
        val children = parent.listFiles { file ->
            isVisibleFile(file)
        }

        val allChildren = children?.toList() ?: emptyList()
        return allChildren.sortedWith { f1, f2 -> compareFiles(f1, f2) }
    }

    /**
     * A directory click saves the current scroll position before the stack changes, requests a
     * reset for the new list, pushes the entry and reloads. A file click leaves the stack
     * unchanged.
     */
    override fun onFileClicked(info: FileInfo) {
        if (info.isDirectory) {
            hideSearch()
            shouldRestoreScrollPos = false
            saveScrollPosition()
            shouldResetScrollPos = true

            currentPath = info.name
            binding.emptyView.text = info.name
            pathStack.push(info)
            setSelectMode(true)
        } else {
            notifyFileSelected(info)
        }
    }

    /**
     * Cancels a pending load so its callbacks do not update a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadSubscription?.unsubscribe()
    }

    /**
     * True means back was consumed by going up one folder; false at the root lets the caller
     * handle back itself.
     */
    override fun handleSubclassBack(): Boolean {
        return if (pathStack.isEmpty()) {
            false
        } else {
            navigateBack()
            true
        }
    }

    /**
     * Unlike handleSubclassBack, this always navigates; at the root it simply reloads the root
     * list.
     */
    protected override fun onBack() {
        navigateBack()
    }
}
