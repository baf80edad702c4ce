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
import entity.GalleryCache
import log.Logger
import app.permission2.PermissionHelper
import app.photo2.PermissionActivityHost
import app.photo2.PhotoDescriptor
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import app.crash.ResourceIdsString
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import utils.PathUtils
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Keeps the device-gallery photo queue. Reindexing is triggered by album setting changes and by
 * MediaStore image changes.
 */
class GalleryFetcher(private val context: Context,
                     private val activityHolder: PermissionActivityHost)
    : IndexedQueue<GalleryPhotoDescriptor>("gallery") {

    private val fetchObservable: sh.e_2<GalleryPhotoDescriptor>
    private val handler = Handler(Looper.getMainLooper())

    init {
        fetchObservable = sh.e_2.q(GalleryIndexSource())
                .p0(gi.a_2.e())

        observeEnabledState()
        observeMediaPaths()
        observeMediaChanges()
    }

    private fun triggerReindex() {
        stopIndexing()
    }

    private fun observeEnabledState() {
        Settings2.getGallery().a()
                .n0 { this.dispatchEnabled(it) }
    }

    private fun dispatchEnabled(enabled: Boolean) {
        setFetcherStatus(if (enabled) IndexStatus.ENABLED else IndexStatus.DISABLED)
    }

    private fun observeMediaPaths() {
        Settings2.getGalleryAlbums()
                .s(5, TimeUnit.SECONDS)
                .i0(1)
                .n0 { this.dispatchMediaPaths(it) }
    }

    private fun dispatchMediaPaths(paths: Array<String>) {
        triggerReindex()
    }

    private fun observeMediaChanges() {
        sh.e_2.r({ this.registerObserver(it) },
                sh.c_2.a_2.LATEST)
                .s(5, TimeUnit.SECONDS)
                .k0(
                        object : LoggingSubscriber<Any>("gallery") {
                            override fun d(o: Any?) {
                                Logger.debug("gallery", "force repeat indexing now due to media changes")
                                triggerReindex()
                            }
                        })
    }

    private fun registerObserver(subscriber: sh.c_2<Any>) {
        val observer = MediaStoreObserver(subscriber, Handler(Looper.getMainLooper()))
        // notifyForDescendants is true, so a change to any single image under the external images
        // URI also fires the observer.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, observer)
        // The observer is created per subscriber. unregisterObserver is the only place it is
        // removed from the content resolver.
        subscriber.c { unregisterObserver(observer) }
    }

    private fun unregisterObserver(observer: ContentObserver) {
        context.contentResolver.unregisterContentObserver(observer)
    }

    private fun postPermissionRequest() {
        // Posted to the main looper, so the request is always made there, whatever thread
        // indexPhotos runs on.
        handler.post { this.requestStoragePermission() }
    }

    private fun requestStoragePermission() {
        // This request code must match the check in onPermissionResult, or a grant is never
        // recorded.
        activityHolder.dispatchPermissionResult(33688,
                Descriptor.permissions(),
                ResourceIdsString.permissionRationale)
    }

    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a successful result for this request turns the gallery pref back on; a denial
        // leaves it false.
        if (requestCode == 33688 &&
                activityHolder.handlePermissionResult(permissions, grantResults)) {
            Logger.debug("gallery", "permission granted")
            Settings2.getPrefs().edit()
                    .putBoolean("gallery", true)
                    .apply()
        }
    }

    private inner class GalleryIndexSource : QueueFetcher<GalleryCache, String>() {
        override val dao: gh.a_2<GalleryCache, String> get() = PhotoStore.session().galleryCacheDao

        override val rangeFilter: gh.f_2 get() = GalleryCacheDao.Properties.Time

        override val displayFilter: gh.f_2 get() = GalleryCacheDao.Properties.Path

        override fun queryDisplayable(dao: gh.a_2<GalleryCache, String>): kh.g_2<GalleryCache> {
            return dao.F()
                    .s(GalleryCacheDao.Properties.Displayed.h(true))
        }

        override fun queryRefillable2(dao: gh.a_2<GalleryCache, String>): kh.g_2<GalleryCache> {
            return dao.F()
                    .s(GalleryCacheDao.Properties.Displayed.a(true))
        }

        override fun queryAvailable(dao: gh.a_2<GalleryCache, String>): kh.g_2<GalleryCache> {
            return dao.F()
        }

        override fun loadPhoto(data: GalleryCache): GalleryPhotoDescriptor {
            val path = data.path
            // A file that is missing or has no path ends the load with an exception naming the
            // path. dao.f is applied to the entry first.
            if (TextUtils.isEmpty(path) || !File(path).exists()) {
                Logger.debug("gallery", "photo already deleted")
                dao.f(data)
                throw RuntimeException("gallery photo already deleted: $path")
            }
            val bucketId = data.bucketId
            val fileName = PathUtils.extractFileName(path)
            return GalleryPhotoDescriptor(path, bucketId, data.time, fileName, data.bucketName)
        }
    }

    override fun getPhotoClass(): Class<GalleryPhotoDescriptor> {
        return GalleryPhotoDescriptor::class.java
    }

    override fun fetchFor(descriptor: PhotoDescriptor): sh.e_2<GalleryPhotoDescriptor> {
        if (descriptor is GalleryPhotoDescriptor) {
            // A gallery descriptor already holds its local path, so it is returned as is without a
            // lookup.
            return sh.e_2.O(descriptor)
        }
        return sh.e_2.E(FetcherMismatchException(descriptor, this))
    }

    override fun fetchAll(): sh.e_2<GalleryPhotoDescriptor> {
        return fetchObservable
    }

    override fun indexPhotos(subscriber: sh.k_2<Any>): Boolean {
        if (!PermissionHelper.hasImagePermissions(context)) {
            Logger.warn("gallery", "no permission to read external storage")
            // Without permission the gallery pref is set to false and a request is posted;
            // onPermissionResult sets it to true again on grant.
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

        val old = Settings2.getPrefs().getInt("photo_count_gallery", 0)
        // The same high-water rule as the Dropbox count: the event is logged only when the total
        // beats the stored maximum.
        if (result.totalCount > old) {
            Settings2.getPrefs().edit().putInt("photo_count_gallery", result.totalCount).apply()
            Analytics.logEvent(AnalyticsEvent("Photo Count")
                    .put("Gallery", result.totalCount))
        }

        if (result.totalCount == 0) {
            if (subscriber.e()) {
                Logger.debug("gallery", "unsubscribed, stop indexing")
                return false
            }
            setForeground(true)
        }

        return result.hasChanges()
    }

    private class MediaStoreObserver(private val emitter: sh.c_2<Any>, handler: Handler) :
            ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger.debug("gallery", "media changes detected")
            // null is emitted because only the fact that something changed matters, not what
            // changed.
            emitter.d(null)
        }
    }
}
