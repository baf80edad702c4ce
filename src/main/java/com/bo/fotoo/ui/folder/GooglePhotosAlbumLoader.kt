/*
 * Pages through the user's Google Photos albums, either library or shared ones according to the
 * constructor flag, and turns each into a SubtitledEntry. loadNextPage fetches one page on the io
 * scheduler using nextPageToken, then on the main thread appends it to albums, advances the token
 * and notifies the listener. The loading flag stops overlapping fetches, and isEndReached is set
 * once a page comes back without a next token. loadAll chains pages until that end or until
 * cancelLoadAll clears its flag, and dispose drops any pending result.
 */
package com.bo.fotoo.ui.folder

import android.content.Context
import android.text.TextUtils
import com.bo.fotoo.R
import app.fileentry.SubtitledEntry
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosHelper
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosHelper.AlbumPage
import com.bo.fotoo.engine.fetchers.google.googlephotos.PhotosService
import logging.Logger
import photos.model.GooglePhotosAlbum
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class GooglePhotosAlbumLoader(
    private val context: Context,
    private val helper: GooglePhotosHelper,
    private val shared: Boolean
) {

    interface AlbumLoadListener {
        fun onPageLoaded(items: List<SubtitledEntry>, shared: Boolean)
        fun onAllPagesLoaded()
        fun onError(t: Throwable)
    }

    /**
     * Holds every album loaded so far in page order; the listener receives only each new page.
     */
    val albums = ArrayList<SubtitledEntry>()
    /**
     * Null for the first request, then the token returned by the last page.
     */
    private var nextPageToken: String? = null
    private var loading = false
    var isEndReached: Boolean = false
    var listener: AlbumLoadListener? = null
    var isLoadingAll: Boolean = false
        private set
    private val subscriptions = CompositeSubscription()

    /**
     * Only stops the chaining; a page already in flight still completes and is delivered.
     */
    fun cancelLoadAll() {
        isLoadingAll = false
    }

    fun loadAll() {
        // Nothing is left to fetch, so the flag is reset rather than left set.
        if (isEndReached) {
            isLoadingAll = false
            return
        }

        isLoadingAll = true
        loadNextPage()
    }

    fun loadNextPage() {
        // Ignores the call while a page is in flight; during loadAll the next page starts only
        // from the success handler.
        if (isEndReached || loading) {
            return
        }

        loading = true

        val load = Observable.fromCallable { this.fetchPage() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        subscriptions.add(
            load.subscribe(
                { page ->
                    val items = page!!.pageItems
                    val dataItems = items!!.map { album -> toAlbumItem(album!!) }

                    albums.addAll(dataItems)
                    nextPageToken = page.nextPageToken
                    // A null or empty token marks the last page, and that page's items are still
                    // added. For example, a page with 20 albums and token "" adds 20 entries, then
                    // fires onAllPagesLoaded.
                    isEndReached = TextUtils.isEmpty(page.nextPageToken)
                    loading = false

                    Logger.log(
                        "GooglePhotosAlbumLoader",
                        "load success: count=%d has_more=%s next_token=%s",
                        dataItems.size,
                        !isEndReached,
                        nextPageToken
                    )

                    if (listener != null) {
                        listener!!.onPageLoaded(dataItems, shared)
                    }

                    if (isEndReached) {
                        Logger.log("GooglePhotosAlbumLoader", "all pages loaded")
                        if (listener != null) {
                            listener!!.onAllPagesLoaded()
                        }
                    }

                    // more pages remain and loadAll() was requested: keep loading
                    if (!isEndReached && isLoadingAll) {
                        Logger.log("GooglePhotosAlbumLoader", "requested to load all pages, continue to load the next page")
                        // This does not recurse deeply, because loadNextPage returns right after
                        // subscribing and the fetch runs on the io scheduler.
                        loadNextPage()
                    }
                },
                { this.onPageError(it) })
        )
    }

    /**
     * Unsubscribes pending loads while leaving the composite usable for later subscriptions.
     */
    fun dispose() {
        subscriptions.clear()
    }

    private fun fetchPage(): AlbumPage {
        val result: AlbumPage
        if (shared) {
            Logger.log("GooglePhotosAlbumLoader", "load next shared album page: token=%s", nextPageToken)
            result = helper.listSharedAlbums(true, nextPageToken)
        } else {
            Logger.log("GooglePhotosAlbumLoader", "load next library album page: token=%s", nextPageToken)
            result = helper.listAlbums(true, nextPageToken)
        }
        return result
    }

    private fun onPageError(t: Throwable) {
        // Clears loading so a later call can retry; nextPageToken is unchanged, so the same page
        // is requested again.
        loading = false
        if (listener != null) {
            listener!!.onError(t)
        }
    }

    /**
     * The value is the album id. An empty title falls back to a localized placeholder. A cover URL
     * is built only when the album has a base URL, sized from the album cover width and height
     * dimensions.
     */
    private fun toAlbumItem(album: GooglePhotosAlbum): SubtitledEntry {
        val value = album.albumId
        var title = album.title

        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.untitled_album)
        }

        var coverUrl: String? = null
        if (!TextUtils.isEmpty(album.coverPhotoBaseUrl)) {
            val size = context.resources.getDimensionPixelSize(R.dimen.album_cover_width)
            val cropSize = context.resources.getDimensionPixelSize(R.dimen.album_cover_height)
            coverUrl = PhotosService.sizedUrl(album.coverPhotoBaseUrl!!, size, cropSize, true)
        }

        return SubtitledEntry(title, value, coverUrl, album.mediaItemsCount)
    }
}
