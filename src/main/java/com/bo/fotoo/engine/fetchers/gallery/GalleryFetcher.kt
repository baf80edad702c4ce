/*
 * Serves device gallery photos as an indexed queue built on the gallery cache table. indexPhotos
 * checks image permission first: without it, the "gallery" pref is switched off and a permission
 * request is posted to the main thread; with it, GalleryIndexer runs and its totals update the
 * queue counters and a stored count. Three subscriptions made in init keep the queue current. The
 * gallery setting toggles enabled status, while album selection changes and MediaStore image
 * changes, each debounced by five seconds, call stopIndexing. Descriptors come straight from cache
 * rows, and a row whose file is gone is deleted when it is loaded.
 */
package com.bo.fotoo.engine.fetchers.gallery

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import analytics.Analytics
import analytics.AnalyticsEvent
import com.bo.fotoo.db.beans.GalleryCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import app.photo.PhotoStore
import model.GalleryCache
import logging.Logger
import app.permission2.PermissionHelper
import app.photo2.PermissionActivityHost
import app.photo2.PhotoDescriptor
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import com.bo.fotoo.R
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import util.PathUtils
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class GalleryFetcher(private val context: Context,
                     private val activityHolder: PermissionActivityHost)
    : IndexedQueue<GalleryPhotoDescriptor>("gallery") {

    private val fetchObservable: Observable<GalleryPhotoDescriptor>
    private val handler = Handler(Looper.getMainLooper())

    init {
        fetchObservable = Observable.create(GalleryIndexSource())
                .subscribeOn(Schedulers.io())

        observeEnabledState()
        observeMediaPaths()
        observeMediaChanges()
    }

    /**
     * Album changes and media changes both end here; the work is the base class's stopIndexing.
     */
    private fun triggerReindex() {
        stopIndexing()
    }

    private fun observeEnabledState() {
        Settings2.getGallery().asObservable()
                .subscribe { this.dispatchEnabled(it) }
    }

    private fun dispatchEnabled(enabled: Boolean) {
        setFetcherStatus(if (enabled) IndexStatus.ENABLED else IndexStatus.DISABLED)
    }

    private fun observeMediaPaths() {
        Settings2.getGalleryAlbums()
                .debounce(5, TimeUnit.SECONDS)
                .skip(1)
                .subscribe { this.dispatchMediaPaths(it) }
    }

    private fun dispatchMediaPaths(paths: Array<String>) {
        triggerReindex()
    }

    private fun observeMediaChanges() {
        // LATEST keeps only the newest pending signal, and the debounce collapses bursts: ten
        // inserts within 3 s give one triggerReindex 5 s after the last.
        Observable.create({ this.registerObserver(it) },
                Emitter.BackpressureMode.LATEST)
                .debounce(5, TimeUnit.SECONDS)
                .subscribe(
                        object : LoggingSubscriber<Any>("gallery") {
                            override fun onNext(o: Any?) {
                                Logger.debug("gallery", "force repeat indexing now due to media changes")
                                triggerReindex()
                            }
                        })
    }

    private fun registerObserver(subscriber: Emitter<Any>) {
        val observer = MediaStoreObserver(subscriber, Handler(Looper.getMainLooper()))
        // Runs on each subscription; descendants are watched too, and the observer is unregistered
        // when that subscription is cancelled.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, observer)
        subscriber.setCancellation { unregisterObserver(observer) }
    }

    private fun unregisterObserver(observer: ContentObserver) {
        context.contentResolver.unregisterContentObserver(observer)
    }

    private fun postPermissionRequest() {
        // Posted so the request runs on the main looper whatever thread indexPhotos runs on.
        handler.post { this.requestStoragePermission() }
    }

    private fun requestStoragePermission() {
        // This request code must match the one checked in onPermissionResult.
        activityHolder.dispatchPermissionResult(33688,
                PermissionHelper.imagePermissions,
                R.string.permission_rationale)
    }

    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The pref is set to true only for this request code and only when the host reports a
        // grant; any other result leaves the pref as it is.
        if (requestCode == 33688 &&
                activityHolder.handlePermissionResult(permissions, grantResults)) {
            Logger.debug("gallery", "permission granted")
            Settings2.getPrefs().edit()
                    .putBoolean("gallery", true)
                    .apply()
        }
    }

    private inner class GalleryIndexSource : QueueFetcher<GalleryCache, String>() {
        override fun getDao(): AbstractDao<GalleryCache, String> = PhotoStore.getDatabase().galleryCacheDao

        override fun getRangeFilter(): Property = GalleryCacheDao.Properties.Time

        override fun getDisplayFilter(): Property = GalleryCacheDao.Properties.Path

        /**
         * The gallery table has no Deleted column, so available is every row and only Displayed
         * splits displayable from refillable.
         */
        override fun queryDisplayable(dao: AbstractDao<GalleryCache, String>): QueryBuilder<GalleryCache> {
            return dao.queryBuilder()
                    .where(GalleryCacheDao.Properties.Displayed.notEq(true))
        }

        override fun queryRefillable(dao: AbstractDao<GalleryCache, String>): QueryBuilder<GalleryCache> {
            return dao.queryBuilder()
                    .where(GalleryCacheDao.Properties.Displayed.eq(true))
        }

        override fun queryAvailable(dao: AbstractDao<GalleryCache, String>): QueryBuilder<GalleryCache> {
            return dao.queryBuilder()
        }

        override fun loadPhoto(data: GalleryCache): GalleryPhotoDescriptor {
            val path = data.path
            // A file that is missing or has no path ends the load with an exception naming the
            // path. The entry is deleted first.
            if (TextUtils.isEmpty(path) || !File(path).exists()) {
                Logger.debug("gallery", "photo already deleted")
                getDao().delete(data)
                throw RuntimeException("gallery photo already deleted: $path")
            }
            val bucketId = data.bucketId
            val fileName = PathUtils.getFileName(path)
            return GalleryPhotoDescriptor(path, 0, bucketId, fileName, data.bucketName)
        }
    }

    override fun getPhotoClass(): Class<GalleryPhotoDescriptor> {
        return GalleryPhotoDescriptor::class.java
    }

    override fun fetchFor(descriptor: PhotoDescriptor): Observable<GalleryPhotoDescriptor> {
        if (descriptor is GalleryPhotoDescriptor) {
            // Gallery descriptors already point at local files, so they are returned as they are,
            // with no IO.
            return Observable.just(descriptor)
        }
        return Observable.error(FetcherMismatchException(descriptor, this))
    }

    override fun fetchAll(): Observable<GalleryPhotoDescriptor> {
        return fetchObservable
    }

    override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
        // Without permission the pass stops at once and returns false, and no counters change.
        if (!PermissionHelper.hasImagePermissions(context)) {
            Logger.warn("gallery", "no permission to read external storage")
            Settings2.getPrefs().edit()
                    .putBoolean("gallery", false)
                    .apply()
            postPermissionRequest()
            return false
        }

        val indexer = GalleryIndexer(context, subscriber)
        val result = indexer.index()

        setDisplayableCount(result.totalCount)
        setDisplayQueueSize(result.displayableCount, true)

        // The pref keeps the highest count seen; the event is tracked only when a pass exceeds it.
        val old = Settings2.getPrefs().getInt("photo_count_gallery", 0)
        if (result.totalCount > old) {
            Settings2.getPrefs().edit().putInt("photo_count_gallery", result.totalCount).apply()
            Analytics.track(AnalyticsEvent("Photo Count")
                    .put("Gallery", result.totalCount))
        }

        // An empty gallery sets the queue to foreground unless the subscriber left during the
        // pass.
        if (result.totalCount == 0) {
            if (subscriber.isUnsubscribed) {
                Logger.debug("gallery", "unsubscribed, stop indexing")
                return false
            }
            setForeground(true)
        }

        return result.hasChanges()
    }

    private class MediaStoreObserver(private val emitter: Emitter<Any>, handler: Handler) :
            ContentObserver(handler) {

        /**
         * Each change emits a null signal; selfChange is ignored, and callbacks run on a
         * main-looper handler.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger.debug("gallery", "media changes detected")
            emitter.onNext(null)
        }
    }
}
