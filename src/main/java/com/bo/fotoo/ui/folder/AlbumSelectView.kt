/*
 * Lets the user choose Google Photos albums, starting with the library and shared categories and
 * then listing the albums of the one picked. currentPath selects the category. Each category has
 * its own paged GooglePhotosAlbumLoader, and this view listens to both, so callbacks check that
 * they belong to the category on screen. Checking an album writes it to Settings2 and resets its
 * cached index time on an IO thread. Select-all and search need every page: select-all asks for
 * confirmation and shows a progress dialog, then runs selectAll again once all pages have arrived.
 */
package com.bo.fotoo.ui.folder

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.core.content.ContextCompat
import app.alarm.ToastUtils
import app.fileentry.BrowseEntry
import app.fileentry.IconItem
import app.fileentry.PathEntry
import app.fileentry.SubtitledEntry
import app.photo.PhotoStore
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.adapters.AlbumsAdapter
import app.ui.adapters.FoldersAdapter
import model.GooglePhotosAlbumCache
import com.bo.fotoo.R
import com.bo.fotoo.db.beans.GooglePhotosAlbumCacheDao
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosHelper
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosNetworkException
import logging.Logger
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Two levels: a category list while currentPath is null or empty, then the albums of LIBRARY or
 * SHARED, each backed by its own loader.
 */
@SuppressLint("ViewConstructor")
class AlbumSelectView(
    context: Context,
    fetcher: GooglePhotosHelper
) : BaseFolderView(context), GooglePhotosAlbumLoader.AlbumLoadListener {

    /**
     * Category path values stored in currentPath and matched by loaderFor.
     */
    companion object {
        private const val SHARED = "/shared"
        private const val LIBRARY = "/library"
    }

    /**
     * Separate loaders keep paging state per category; the third constructor argument is true only
     * for the shared loader.
     */
    private val libraryLoader: GooglePhotosAlbumLoader
    private val sharedLoader: GooglePhotosAlbumLoader
    /**
     * Set only while a full sync started by startSync is running; cleared on dismissal, completion
     * or error.
     */
    private var syncDialog: MaterialDialog? = null
    private val logTag2 = "GooglePhotosAlbumSelectView"

    private var currentPath: String? = null

    init {
        libraryLoader = GooglePhotosAlbumLoader(context, fetcher, false).apply {
            listener = this@AlbumSelectView
        }
        sharedLoader = GooglePhotosAlbumLoader(context, fetcher, true).apply {
            listener = this@AlbumSelectView
        }

        title = context.getString(R.string.google_photos)
        setEmptyText(R.string.no_gphotos_album)
        setSelectedPaths(Settings2.getGphotosAlbumsNow(), null)
    }

    override val logTag: String
        get() = logTag2

    override fun createAdapter(): FoldersAdapter {
        return AlbumsAdapter(this).apply {
            // The footer's show-all action loads only the next page of the current category, not
            // all pages.
            setShowAllCallback(object : FoldersAdapter.ShowAllCallback { override fun onShowAll() {
                reloadCurrent()
            } })
        }
    }

    /**
     * Dismissing the dialog also reaches onSyncDialogDismiss through its dismiss listener.
     */
    override fun onDetachedFromWindow() {
        syncDialog?.dismiss()
        libraryLoader.dispose()
        sharedLoader.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * force is not used. At category level the two fixed entries are rebuilt each time; inside a
     * category the loader's cached albums are shown.
     */
    override fun refresh(force: Boolean) {
        hideEmptyText()
        hideLoading()

        if (currentPath.isNullOrEmpty()) {
            hideBackButton()
            val folders = ArrayList<IconItem>(2)
            folders.add(
                IconItem(
                    resources.getString(R.string.google_photos_category_library_albums),
                    LIBRARY,
                    ContextCompat.getDrawable(context, R.drawable.ic_home)!!
                )
            )
            folders.add(
                IconItem(
                    resources.getString(R.string.google_photos_category_shared_albums),
                    SHARED,
                    ContextCompat.getDrawable(context, R.drawable.ic_supervisor_account)!!
                )
            )

            updateItems(null, folders)
            // The category list is fixed, so it has no paging footer.
            adapter.setFooterVisible(false)
        } else {
            showBackButton()
            updateAlbums(currentPath)
        }
    }

    /**
     * Returns to the category list and turns off search and select-all, which apply only inside a
     * category.
     */
    override fun navigateUp() {
        binding.ftTvTitle.setText(R.string.google_photos)
        currentPath = null
        setEnableSearch(false)
        setEnableSelectAll(false)
        refresh(true)
    }

    /**
     * At category level there is no loader and nothing happens. If every page is loaded, the base
     * selectAll runs directly. Otherwise the user must confirm a sync first, because selecting all
     * needs the complete album list.
     */
    override fun selectAll() {
        val loader = loaderFor(currentPath) ?: return
        if (loader.isEndReached) {
            super.selectAll()
        } else {
            MaterialDialog.Builder(context)
                .title(R.string.sync_gphotos_albums)
                .content(R.string.sync_warning)
                .positiveText(R.string.start_sync)
                .negativeText(R.string.cancel)
                .onPositive { dialog, which -> onSyncConfirmed(loader, dialog, which) }
                .show()
        }
    }

    /**
     * Only category entries (IconItem) open a level; other entries have no effect here.
     */
    override fun onItemClick(info: BrowseEntry) {
        if (info is IconItem) {
            currentPath = info.path
            binding.ftTvTitle.text = info.name
            setEnableSearch(true)
            setEnableSelectAll(true)
            refresh(true)
        }
    }

    protected override fun tryNavigateUp(): Boolean {
        return if (currentPath.isNullOrEmpty()) {
            false
        } else {
            navigateUp()
            true
        }
    }

    /**
     * A non-empty search starts loading every page that is not yet loaded, so matches are not
     * limited to the pages already fetched. Clearing the search cancels that full load.
     */
    protected override fun onSearchTextChanged(key: CharSequence?) {
        super.onSearchTextChanged(key)
        val loader = loaderFor(currentPath) ?: return

        if (key.isNullOrEmpty()) {
            loader.cancelLoadAll()
        } else if (!loader.isEndReached) {
            showLoading()
            loader.loadAll()
        }
    }

    override fun onTitleChanged(title: String?) {
        binding.ftTvTitle.text = title
    }

    /**
     * Null for the category list or any unknown path, which makes callers skip their work.
     */
    private fun loaderFor(path: String?) = when (path) {
        SHARED -> sharedLoader
        LIBRARY -> libraryLoader
        else -> null
    }

    /**
     * Shows the loader's cached albums. If none are cached, it either shows the empty text when
     * paging has finished or fetches the next page, whose result arrives in onPageLoaded. If
     * albums are cached, the footer stays visible while more pages remain.
     */
    private fun updateAlbums(path: String?) {
        val loader = loaderFor(path) ?: return
        updateItems(null, loader.albums)
        if (adapter.itemCount == 0) {
            adapter.setFooterVisible(false)
            if (loader.isEndReached) {
                showEmptyText()
            } else {
                showLoading()
                hideEmptyText()
                loader.loadNextPage()
            }
        } else {
            adapter.setFooterVisible(!loader.isEndReached)
        }
    }

    /**
     * Saves a single check or uncheck at once; only a newly checked album gets its index time
     * reset.
     */
    override fun onFolderChecked(info: PathEntry, checked: Boolean) {
        if (checked) {
            adapter.select(info.path)
            val ids = listOf(info.path)
            Settings2.addGphotosAlbums(ids)
            resetAlbumIndexTimes(ids)
        } else {
            adapter.deselect(info.path)
            Settings2.removeGphotosAlbums(listOf(info.path))
        }
    }

    /**
     * Updates the adapter for each entry while collecting the ids, then saves them all in one
     * settings call.
     */
    override fun onSelectionChanged(infos: List<PathEntry>, checked: Boolean) {
        val ids = infos.map {
            if (checked) {
                adapter.select(it.path)
            } else {
                adapter.deselect(it.path)
            }
            it.path
        }

        if (checked) {
            Settings2.addGphotosAlbums(ids)
            resetAlbumIndexTimes(ids)
        } else {
            Settings2.removeGphotosAlbums(ids)
        }
    }

    private fun reloadCurrent() {
        loaderFor(currentPath)?.loadNextPage()
    }

    private fun onSyncConfirmed(
        loader: GooglePhotosAlbumLoader,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        startSync(loader)
    }

    /**
     * The isShowing guard prevents a second dialog and a second full load. The dialog text starts
     * at the number of albums already loaded, and updateSyncDialogCount raises it as pages arrive.
     */
    private fun startSync(loader: GooglePhotosAlbumLoader) {
        if (syncDialog != null && syncDialog!!.isShowing) {
            return
        }

        syncDialog = MaterialDialog.Builder(context)
            .progress(true, 100)
            .content(context.getString(R.string.loading_gphoto_album_info, loader.albums.size))
            .dismissListener { di -> onSyncDialogDismiss(loader, di) }
            .show()

        loader.loadAll()
    }

    /**
     * Any dismissal, including one by the user, cancels the full load, so closing the dialog stops
     * the sync.
     */
    private fun onSyncDialogDismiss(
        loader: GooglePhotosAlbumLoader,
        di: DialogInterface
    ) {
        loader.cancelLoadAll()
        syncDialog = null
    }

    /**
     * Pages for the category not on screen are dropped, because both loaders share this listener.
     * During a full load the spinner stays visible. Each page is appended, the footer is shown and
     * the sync dialog count is refreshed.
     */
    override fun onPageLoaded(albums: List<SubtitledEntry>, shared: Boolean) {
        if (shared && currentPath == SHARED || !shared && currentPath == LIBRARY) {
            val loader = loaderFor(currentPath)
            if (loader?.isLoadingAll != true) {
                hideLoading()
            }

            adapter.addFolders(albums)
            adapter.setFooterVisible(true)

            if (albums.isNotEmpty()) {
                hideEmptyText()
            }
            updateSyncDialogCount()
        }
    }

    override fun onAllPagesLoaded() {
        if (currentPath.isNullOrEmpty()) {
            return
        }
        // Both loaders report here; ignore completion unless the category on screen has finished.
        if (loaderFor(currentPath)?.isEndReached != true) {
            return
        }

        // An open sync dialog means select-all started this full load, so selectAll runs again;
        // isEndReached is now true, so it goes straight to the base selection.
        hideLoading()
        adapter.setFooterVisible(false)
        if (adapter.isSearchEmpty() && adapter.itemCount == 0) {
            showEmptyText()
        }

        if (syncDialog?.isShowing == true) {
            syncDialog?.dismiss()
            syncDialog = null
            selectAll()
        }
    }

    /**
     * Errors at category level are ignored. A GooglePhotosNetworkException, whether thrown
     * directly or as the cause, shows a proxy hint with a retry action that opens a message
     * dialog. Any other error shows a toast and the generic error state. An open sync dialog is
     * then closed.
     */
    override fun onError(e: Throwable) {
        if (currentPath.isNullOrEmpty()) {
            return
        }

        hideLoading()
        adapter.setFooterVisible(false)

        val exception = (e as? GooglePhotosNetworkException) ?:
        (e.cause as? GooglePhotosNetworkException)
        if (exception == null) {
            ToastUtils.showResource(context, R.string.failed_to_load)
            showError()
        } else {
            val text = resources.getString(R.string.network_proxy_hint)
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_image)
            showError(text, drawable) {
                onRetryClick(it)
            }
        }

        if (syncDialog?.isShowing == true) {
            syncDialog?.dismiss()
            syncDialog = null
        }
    }

    private fun onRetryClick(view: View) {
        MaterialDialog.Builder(context)
            .content(R.string.need_vpn)
            .positiveText(R.string.ok)
            .show()
    }

    /**
     * Runs on an IO thread with no observeOn, and the result is not waited for; failures are only
     * logged.
     */
    private fun resetAlbumIndexTimes(ids: List<String>) {
        Observable.fromCallable(ResetAlbumIndexTask(ids, this@AlbumSelectView))
            .subscribeOn(Schedulers.io())
            .subscribe(object : LoggingSubscriber<Void?>(logTag) {
                override fun onError(e: Throwable) {
                    Logger.e(logTag,
                            e, "failed to reset album last index time: ids=%s", ids)
                }

                override fun onNext(v: Void?) {
                }
            })
    }

    /**
     * Uses the view only for its log tag.
     */
    private class ResetAlbumIndexTask(
        private val ids: List<String>,
        private val view: AlbumSelectView
    ) : Callable<Void?> {

        /**
         * Loads the cache rows for the ids, sets indexTime to 0 on rows where it is non-zero, and
         * writes only those rows in one transaction. Ids with no cache row are skipped.
         */
        override fun call(): Void? {
            val dao = PhotoStore.getDatabase().getGooglePhotosAlbumCacheDao()
            val albums = dao.queryBuilder()
                    .where(GooglePhotosAlbumCacheDao.Properties.Id.`in`(ids))
                    .list()
            val changed = ArrayList<GooglePhotosAlbumCache>(albums.size)
            for (album in albums) {
                if (album.indexTime != 0L) {
                    album.indexTime = 0L
                    changed.add(album)
                    Logger.d(view.logTag, "reset album last index time: id=%s", album.id)
                }
            }
            dao.updateInTx(changed)
            return null
        }

    }

    /**
     * Rewrites the dialog text with the current album count. Does nothing if the dialog is closed,
     * has no content view, or the view is at category level.
     */
    private fun updateSyncDialogCount() {
        if (syncDialog != null && syncDialog!!.isShowing) {
            val textView = syncDialog!!.contentView
            if (textView != null) {
                val loader = loaderFor(currentPath) ?: return
                textView.text = context.getString(
                    R.string.loading_gphoto_album_info, loader.albums.size
                )
            }
        }
    }

}
