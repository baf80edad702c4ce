/*
 * Serves Dropbox photos as an indexed queue. The index source reads rows from the Dropbox cache
 * table, and buildDescriptor turns each row into a descriptor: it reuses the local copy when that
 * file still exists, and otherwise downloads the file through the helper into a temp file and
 * saves the new local path in the row. indexPhotos runs a DropboxIndexer only while the helper
 * reports a link, then pushes the totals to the queue counters and to stored prefs. The helper's
 * link state switches the queue between enabled and disabled. TLS 1.2 download failures reach the
 * helper at most once, five seconds later on the main thread, guarded by the shared errorReported
 * flag.
 */
package com.bo.fotoo.engine.fetchers.dropbox

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import analytics.Analytics
import analytics.AnalyticsEvent
import com.bo.fotoo.db.beans.DropboxCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import com.dropbox.core.DbxException
import app.photo.PhotoStore
import model.DropboxCache
import logging.Logger
import app.photo2.PhotoDescriptor
import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import app.settings.Settings2
import app.storage.AppDirs
import util.PathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import com.dropbox.core.v2.DbxClientV2

class DropboxFetcher2(private val helper: DropboxHelper) :
        IndexedQueue<DropboxPhotoDescriptor>("dropbox") {

    /**
     * Built once in init and returned by every fetchAll call, so all callers share one source
     * whose work runs on the io scheduler.
     */
    private val fetchNextObservable: Observable<DropboxPhotoDescriptor>
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read on io threads and written only by runnables posted to the main looper, hence volatile;
     * once true, no further TLS error reaches the helper.
     */
    @Volatile private var errorReported = false

    init {
        fetchNextObservable = Observable.create(DropboxIndexSource())
                .subscribeOn(Schedulers.io())
        // Subscribing here means the queue status follows the link state from construction onward.
        observeLinkStatus()
    }

    /**
     * All three queries drop rows marked Deleted; displayable and refillable then split the rest
     * on the Displayed flag.
     */
    private inner class DropboxIndexSource : QueueFetcher<DropboxCache, String>() {
        override fun getDao(): AbstractDao<DropboxCache, String> = PhotoStore.getDatabase().dropboxCacheDao

        override fun getRangeFilter(): Property = DropboxCacheDao.Properties.Time

        override fun getDisplayFilter(): Property = DropboxCacheDao.Properties.Path

        override fun queryDisplayable(dao: AbstractDao<DropboxCache, String>): QueryBuilder<DropboxCache> {
            return dao.queryBuilder()
                    .where(DropboxCacheDao.Properties.Deleted.notEq(true),
                            DropboxCacheDao.Properties.Displayed.notEq(true))
        }

        override fun queryRefillable(dao: AbstractDao<DropboxCache, String>): QueryBuilder<DropboxCache> {
            return dao.queryBuilder()
                    .where(DropboxCacheDao.Properties.Deleted.notEq(true),
                            DropboxCacheDao.Properties.Displayed.eq(true))
        }

        override fun queryAvailable(dao: AbstractDao<DropboxCache, String>): QueryBuilder<DropboxCache> {
            return dao.queryBuilder()
                    .where(DropboxCacheDao.Properties.Deleted.notEq(true))
        }

        override fun loadPhoto(data: DropboxCache): DropboxPhotoDescriptor {
            // The cast gives buildDescriptor the concrete dao, which it needs to write back the
            // local path; this call may block on a network download.
            return buildDescriptor(getDao() as DropboxCacheDao, data)
        }
    }

    @Throws(DbxException::class)
    private fun downloadFile(path: String): String? {
        return helper.executeRequest({client -> downloadPhoto(path, client)})
    }

    @Throws(DbxException::class)
    private fun downloadPhoto(path: String, client: DbxClientV2): String? {
        // On IOException the partly written temp file is deleted and the exception rethrown; it is
        // not a DbxException, so it passes through buildDescriptor's catch unchanged.
        val file = AppDirs.createTempFile("dropbox")
        try {
            FileOutputStream(file).use { outputStream ->
                client.files().download(path)
                        .download(outputStream)
                // Returning inside use closes the stream before the path is handed back.
                return file.absolutePath
            }
        } catch (e: IOException) {
            Logger.error(name, e, "failed to download from dropbox %s", path)
            if (file.exists()) {
                file.delete()
            }
            throw e
        }

    }

    @Throws(DbxException::class)
    private fun fetchDescriptor(descriptor: DropboxPhotoDescriptor): DropboxPhotoDescriptor {
        val dao = PhotoStore.getDatabase().dropboxCacheDao
        // Reloads the row by id so a local path saved after the descriptor was made is seen; a
        // missing row becomes an error through fromCallable.
        val cache = dao.load(descriptor.photoId)
                ?: throw RuntimeException("dropbox photo: cache not found")
        return buildDescriptor(dao, cache)
    }

    private fun observeLinkStatus() {
        helper.observeLinked().subscribe { this.dispatchEnabled(it) }
    }

    private fun dispatchEnabled(enabled: Boolean) {
        setFetcherStatus(if (enabled) IndexStatus.ENABLED else IndexStatus.DISABLED)
    }

    /**
     * Passed to the indexer as its TLS callback; several posts can be queued before the first
     * runs, so reportTls12Error checks the flag again.
     */
    private fun postTls12Error(e: DbxTls12Exception) {
        if (errorReported) {
            return
        }
        handler.postDelayed({ this.reportTls12Error(e) }, 5000)
    }

    private fun reportTls12Error(e: DbxTls12Exception) {
        if (errorReported) {
            return
        }
        errorReported = true
        helper.handleTls12Error(e)
    }

    @Throws(DbxException::class)
    private fun buildDescriptor(dao: DropboxCacheDao, cache: DropboxCache): DropboxPhotoDescriptor {
        val fileName: String
        val folderName: String
        // File and folder names come from pathDisplay when it is non-empty, otherwise from path;
        // the download and the descriptor always use path.
        val path = cache.path
        if (TextUtils.isEmpty(cache.pathDisplay)) {
            fileName = PathUtils.getFileName(path)
            folderName = PathUtils.extractFolderName(path)
        } else {
            fileName = PathUtils.getFileName(cache.pathDisplay)
            folderName = PathUtils.extractFolderName(cache.pathDisplay)
        }
        val file = cache.localPath
        // Cache hit: a recorded local path whose file still exists skips the network entirely.
        if (!TextUtils.isEmpty(file) && File(file).exists()) {
            Logger.debug(name, "cache available %s", cache.localPath)
            return DropboxPhotoDescriptor(cache.id, path, file, fileName, folderName)
        }
        val localFile: String?
        try {
            localFile = downloadFile(cache.path)
        } catch (e: DbxException) {
            // Only the TLS subclass schedules a report; every DbxException is wrapped in a
            // RuntimeException either way.
            if (!errorReported && e is DbxTls12Exception) {
                handler.postDelayed({ reportDbxError(e) }, 5000)
            }
            throw RuntimeException("dropbox photo: failed to download " + cache.path, e)
        }

        // A null or empty result counts as a failed download, and the row is left unchanged.
        if (localFile == null || localFile.isEmpty()) {
            throw RuntimeException("dropbox photo: failed to download " + cache.path)
        }
        Logger.debug(name, "dropbox photo saved to %s", localFile)
        // Storing the path makes the next build of this row a cache hit.
        cache.localPath = localFile
        dao.update(cache)
        return DropboxPhotoDescriptor(cache.id, path, localFile, fileName, folderName)
    }

    private fun reportDbxError(e: DbxException) {
        if (errorReported) {
            return
        }
        errorReported = true
        // The cast holds because the only caller posts this for a DbxTls12Exception.
        helper.handleTls12Error(e as DbxTls12Exception)
    }

    override fun fetchFor(descriptor: PhotoDescriptor): Observable<DropboxPhotoDescriptor> {
        if (descriptor is DropboxPhotoDescriptor) {
            // Deferred until subscription and run on io, since building may download; any other
            // descriptor type yields a mismatch error.
            return Observable.fromCallable({ this.fetchDescriptor(descriptor) })
                    .subscribeOn(Schedulers.io())
        }
        return Observable.error(FetcherMismatchException(descriptor, this))
    }

    override fun fetchAll(): Observable<DropboxPhotoDescriptor> {
        return fetchNextObservable
    }

    override fun getPhotoClass(): Class<DropboxPhotoDescriptor> {
        return DropboxPhotoDescriptor::class.java
    }

    override fun createStatusCombiner(status: Observable<IndexStatus>): ForegroundStatus {
        return DropboxFetcher(status)
    }

    /**
     * Returns false without indexing when unlinked or already unsubscribed; otherwise returns
     * whether the index pass changed anything.
     */
    override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
        if (!helper.isLinked) {
            Logger.warn(name, "dropbox is not linked")
            return false
        }
        if (subscriber.isUnsubscribed) {
            Logger.debug(name, "unsubscribed, stop indexing")
            return false
        }

        val indexer =
                DropboxIndexer(helper, subscriber, { this.postTls12Error(it) })
        val result = indexer.index()

        setDisplayableCount(result.totalCount)
        setDisplayQueueSize(result.displayableCount, true)

        // The pref keeps the highest count seen: stored 40 and new 55 stores 55 and tracks one
        // event; a new 30 does nothing and 40 stays.
        val old = Settings2.getPrefs().getInt("photo_count_dropbox", 0)
        if (result.totalCount > old) {
            Settings2.getPrefs().edit().putInt("photo_count_dropbox", result.totalCount).apply()
            Analytics.track(
                    AnalyticsEvent("Photo Count")
                            .put("Dropbox", result.totalCount))
        }

        // With no photos, the queue is set to foreground, unless the subscriber left during the
        // pass.
        if (result.totalCount == 0) {
            if (subscriber.isUnsubscribed) {
                Logger.debug(name, "unsubscribed, stop indexing")
                return false
            }
            setForeground(true)
        }

        return result.hasChanges()
    }
}
