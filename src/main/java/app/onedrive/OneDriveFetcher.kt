/*
 * Feeds OneDrive photos into the "onedrive" indexed queue from a local cache table. Indexing hands
 * the work to OneDriveIndexer, then publishes its counts and records the largest photo count seen.
 * Fetching loads a cache row and turns it into a local file, reusing the cached copy when it still
 * exists, or otherwise downloading it through the helper and writing the new path back to the row.
 * From construction on, the link flag drives the fetcher's status, and ActiveStatusHelper combines
 * that status with the folder settings. fetchAll streams rows through CacheSyncSource, whose
 * queries split rows by their Deleted and Displayed flags.
 */
package app.onedrive

import analytics.Analytics
import analytics.AnalyticsEvent
import android.text.TextUtils
import app.photo.PhotoStore
import app.settings.FeatureGate
import app.settings.Settings2
import com.bo.fotoo.db.beans.OneDriveCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import model.OneDriveCache
import java.io.File
import logging.Logger
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import util.PathUtils

class OneDriveFetcher(private val helper: OneDriveHelper)
    : IndexedQueue<PhotoDescriptor>("onedrive") {

    /**
     * Built once and returned by every fetchAll call; the work each subscription triggers in
     * CacheSyncSource runs on the IO scheduler.
     */
    private val fetchNext = Observable.create(CacheSyncSource())
            .subscribeOn(Schedulers.io())

    init {
        subscribeLinkState()
    }

    private fun subscribeLinkState() {
        // Each link-state emission becomes ENABLED or DISABLED, so the status follows link and
        // unlink events for as long as the fetcher exists.
        FeatureGate.oneDriveLinked().asObservable().subscribe { linked ->
            setFetcherStatus(if (linked) IndexStatus.ENABLED else IndexStatus.DISABLED)
        }
    }

    override fun getPhotoClass(): Class<PhotoDescriptor> = PhotoDescriptor::class.java

    override fun createStatusCombiner(status: Observable<IndexStatus>): ForegroundStatus {
        return ActiveStatusHelper(status)
    }

    /**
     * Returns whether the index changed; it returns false without scanning when the account is
     * unlinked or the subscriber has already cancelled.
     */
    override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
        if (!FeatureGate.oneDriveLinked().get()!!) {
            Logger.warn(name, "onedrive is not linked")
            return false // not connected, no changes
        }

        if (subscriber.isUnsubscribed) {
            Logger.debug(name, "unsubscribed, stop indexing")
            return false
        }

        val indexer = OneDriveIndexer(helper, subscriber)
        val result = indexer.index()
        // The first value is every non-deleted row; the second is the non-deleted rows not yet
        // displayed.
        setDisplayableCount(result.totalCount)
        setDisplayQueueSize(result.displayableCount, true)

        // Only a new high is stored and tracked: with a stored 40 and a count of 55, it stores 55
        // and sends the event, while a count of 30 changes nothing.
        val prevCount = Settings2.getPrefs().getInt("photo_count_one_drive", 0)
        if (result.totalCount > prevCount) {
            Settings2.getPrefs().edit()
                    .putInt("photo_count_one_drive", result.totalCount)
                    .apply()
            Analytics.track(AnalyticsEvent("Photo Count")
                    .put("OneDrive", result.totalCount))
        }

        // With no rows left, setForeground(true) is called, unless cancellation happened during
        // indexing.
        if (result.totalCount == 0) {
            if (subscriber.isUnsubscribed) {
                Logger.debug(name, "unsubscribed, stop indexing")
                return false
            }

            setForeground(true)
        }

        return result.hasChanges()
    }

    /**
     * Only the OneDrive PhotoDescriptor subtype is accepted; any other descriptor yields
     * FetcherMismatchException, and a missing cache row ends the stream with an error.
     */
    override fun fetchFor(descriptor: app.photo2.PhotoDescriptor): Observable<PhotoDescriptor> {
        if (descriptor is PhotoDescriptor) {
            return Observable.fromCallable {
                val dao = PhotoStore.getDatabase().oneDriveCacheDao
                val cache = dao.load(descriptor.photoId)
                        ?: throw RuntimeException("onedrive photo: cache not found")
                resolveCache(dao, cache)
            }.subscribeOn(Schedulers.io())
        } else {
            return Observable.error(FetcherMismatchException(descriptor, this))
        }
    }

    override fun fetchAll(): Observable<PhotoDescriptor> = fetchNext

    /**
     * A row whose cache path is non-empty and still exists on disk is used as is. Otherwise the
     * photo is downloaded, the row's cache field is set to the new path and saved, so the next
     * call skips the download. Both results carry the row's localId, parentPathById, the file path
     * and the folder and file names taken from the row's path.
     */
    private fun resolveCache(dao: OneDriveCacheDao, cache: OneDriveCache): PhotoDescriptor {
        val id = cache.localId
        val itemId = cache.id
        val dirId = cache.driveId

        val path = cache.path
        val folder = PathUtils.extractFolderName(path)
        val file = PathUtils.getFileName(path)

        val cachePath = cache.cache
        val text = cache.parentPathById
        if (!TextUtils.isEmpty(cachePath) && File(cachePath).exists()) {
            Logger.debug(name, "cache available %s", cache.cache)
            return PhotoDescriptor(id, text, cachePath, folder, file)
        }

        val photoPath = downloadPhoto(dirId, itemId)
        // An empty path from the download becomes an exception, which fromCallable delivers as the
        // stream's error.
        if (TextUtils.isEmpty(photoPath)) {
            throw RuntimeException("onedrive photo: failed to download")
        }

        Logger.debug(name, "onedrive photo saved to %s", photoPath)
        cache.cache = photoPath
        dao.update(cache)

        return PhotoDescriptor(id, text, photoPath, folder, file)
    }

    private fun downloadPhoto(dirId: String, itemId: String): String {
        // toBlocking holds the calling thread until the helper emits; first() throws if the
        // download completes without an item, and the item must be a File.
        val future = helper.downloadItem(dirId, itemId)
        val content = future.toBlocking()
        val path = (content.first() as File).absolutePath
        return path
    }

    /**
     * Supplies the queue's row source: entries are filtered by path and ranged by time, and each
     * row is resolved through resolveCache.
     */
    private inner class CacheSyncSource : QueueFetcher<OneDriveCache, String>() {
        override fun getDisplayFilter(): Property {
            return OneDriveCacheDao.Properties.Path
        }

        override fun getRangeFilter(): Property {
            return OneDriveCacheDao.Properties.Time
        }

        override fun getDao(): AbstractDao<OneDriveCache, String> {
            return PhotoStore.getDatabase().oneDriveCacheDao
        }

        override fun queryAvailable(dao: AbstractDao<OneDriveCache, String>)
                : QueryBuilder<OneDriveCache> {
            // Available rows are all those not flagged deleted.
            return dao.queryBuilder().where(OneDriveCacheDao.Properties.Deleted.notEq(true))
        }

        override fun queryDisplayable(dao: AbstractDao<OneDriveCache, String>)
                : QueryBuilder<OneDriveCache> {
            // Displayable rows are those not deleted and not yet shown.
            return dao.queryBuilder().where(
                    OneDriveCacheDao.Properties.Deleted.notEq(true),
                    OneDriveCacheDao.Properties.Displayed.notEq(true))
        }

        override fun loadPhoto(data: OneDriveCache): PhotoDescriptor {
            // Resolution may block on a download when the row has no cached file.
            return resolveCache(getDao() as OneDriveCacheDao, data)
        }

        override fun queryRefillable(dao: AbstractDao<OneDriveCache, String>)
                : QueryBuilder<OneDriveCache> {
            // Refillable rows are the non-deleted ones already shown.
            return dao.queryBuilder().where(
                    OneDriveCacheDao.Properties.Deleted.notEq(true),
                    OneDriveCacheDao.Properties.Displayed.eq(true))
        }
    }


}
