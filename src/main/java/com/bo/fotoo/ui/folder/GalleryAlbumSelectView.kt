/*
 * Shows the device's gallery albums as a flat, checkable list and keeps the checked albums in
 * Settings2. Each refresh runs AlbumLoader on an IO thread. The loader drops albums with no
 * images, turns the rest into entries keyed by bucket id, and sorts albums with a Camera cover
 * first. The result arrives on the main thread and replaces the list. Checking or unchecking one
 * album, or many through select-all, updates the adapter and the stored album set together. The
 * load subscription sits in a lazily made CompositeSubscription that is cleared when the view
 * leaves the window.
 */
package com.bo.fotoo.ui.folder

import android.content.Context
import android.os.Environment
import com.bo.fotoo.R
import app.fileentry.BrowseEntry
import app.fileentry.PathEntry
import app.fileentry.SubtitledEntry
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.adapters.AlbumsAdapter
import app.ui.adapters.FoldersAdapter
import app.alarm.GalleryUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Comparator
import java.util.concurrent.Callable

class GalleryAlbumSelectView(context: Context) : BaseFolderView(context) {
    /**
     * Made on the first refresh. clear() on detach drops pending loads but leaves it usable, so a
     * later refresh can add to it again.
     */
    private var disposables: CompositeSubscription? = null
    override val logTag = "GalleryAlbumSelectView"

    init {
        title = context.getString(R.string.albumsTitle)
        setEmptyText(R.string.noAlbumsText)
        setEnableSearch(true)
        setEnableSelectAll(true)
        // Marks the stored albums as checked before anything loads. The stored values are the
        // bucket-id strings that AlbumLoader uses as paths. A null result leaves nothing checked.
        Settings2.getGalleryAlbumsNow()?.let {
            setSelectedPaths(it, null)
        }
    }

    override fun createAdapter(): FoldersAdapter {
        return AlbumsAdapter(this)
    }

    override fun onDetachedFromWindow() {
        disposables?.clear()
        super.onDetachedFromWindow()
    }

    override fun refresh(reload: Boolean) {
        hideEmptyText()
        if (disposables == null) {
            disposables = CompositeSubscription()
        }
        showLoading()

        // The loader runs on an IO thread, and observeOn puts the UI calls in onNext and onError
        // on the main thread.
        requireNotNull(disposables).add(
            Observable.fromCallable(AlbumLoader(context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<List<PathEntry>?>(logTag) {
                    override fun onNext(list: List<PathEntry>?) {
                        hideLoading()
                        updateItems(null, list)
                        // A null or empty result takes the showEmptyText branch instead of hideEmptyText.
                        if (list.isNullOrEmpty()) {
                            showEmptyText()
                        } else {
                            hideEmptyText()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)

                        hideLoading()
                        showError()

                        Logger.error(logTag, e, "failed to load gallery albums")
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                })
        )
    }

    /**
     * Albums form a single level, so there is nothing to go up to, and tryNavigateUp returns false
     * so a back step is never consumed here.
     */
    override fun navigateUp() {}

    override fun tryNavigateUp(): Boolean = false

    override fun onTitleChanged(title: String?) {
        binding.ftTvTitle.text = title
    }

    /**
     * Tapping an album opens nothing; selection only goes through the checkbox callbacks below.
     */
    override fun onItemClick(info: BrowseEntry) {}

    override fun onFolderChecked(info: PathEntry, selected: Boolean) {
        if (selected) {
            adapter.select(info.path)
            Settings2.addGalleryAlbums(listOf(info.path))
        } else {
            adapter.deselect(info.path)
            Settings2.removeGalleryAlbums(listOf(info.path))
        }
    }

    /**
     * Applies the select-all toggle to every entry in the list, then writes all paths to Settings2
     * in one call instead of one call per album.
     */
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
            Settings2.addGalleryAlbums(items)
        } else {
            Settings2.removeGalleryAlbums(items)
        }
    }

    /**
     * Holds the context weakly so the background load does not keep it alive. If it has been
     * collected, call returns null and onNext shows the empty text.
     */
    private class AlbumLoader(context: Context) : Callable<List<PathEntry>?> {
        private val contextRef = WeakReference(context)

        override fun call(): List<PathEntry>? {
            val context = contextRef.get() ?: return null
            val albums = GalleryUtil.listAlbums(context)

            val displayedAlbums = ArrayList<GalleryUtil.Album>()
            for (album in albums) {
                // Albums with zero images are left out, so they never show or become selectable.
                if (album.imageCount > 0) {
                    displayedAlbums.add(album)
                }
            }

            val pathAlbums = ArrayList<SubtitledEntry>(displayedAlbums.size)
            for (album in displayedAlbums) {
                // The bucket id, as a string, becomes the entry's path, which is the value that
                // selection and Settings2 store.
                pathAlbums.add(
                    SubtitledEntry(
                        album.displayName,
                        album.bucketId.toString(),
                        album.cover?.path,
                        album.imageCount
                    )
                )
            }

            return pathAlbums.sortedWith(albumComparator)
        }
    }

    companion object {
        /**
         * Ends with a slash, so only covers inside the Camera folder match. A cover directly in
         * DCIM, or in a sibling such as DCIM/Camera2, does not match.
         */
        private val cameraPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).path + "/Camera/"

        /**
         * An album whose cover (its subtitle) is under the DCIM Camera directory sorts first, lhs
         * before rhs. Otherwise entries sort by name. A null cover or name compares as "".
         */
        private fun compareAlbums(o1: PathEntry, o2: PathEntry): Int {
            val lhs = (o1 as? SubtitledEntry)?.subtitle ?: ""
            val rhs = (o2 as? SubtitledEntry)?.subtitle ?: ""
            if (lhs.startsWith(cameraPath)) {
                return -1
            } else if (rhs.startsWith(cameraPath)) {
                return 1
            } else {
                return (o1.name ?: "").compareTo(o2.name ?: "")
            }
        }

        private val albumComparator = Comparator<PathEntry> { o1, o2 -> compareAlbums(o1, o2) }
    }
}
