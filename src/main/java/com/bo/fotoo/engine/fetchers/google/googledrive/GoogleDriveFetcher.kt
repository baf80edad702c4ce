/*
 * Serves photos from a Google Drive folder index kept in the greenDAO GoogleDriveCache table. The
 * fetcher status follows the account's linked state. indexPhotos runs GoogleDriveIndexer and
 * pushes the resulting counts into the queue. Both fetchFor and the queue's FetchNextOnSubscribe
 * end in resolveCachedFile. That method returns the downloaded local copy if it still exists;
 * otherwise it downloads the file into a temp file and saves the new path on the row.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive

import analytics.Analytics
import analytics.AnalyticsEvent
import android.text.TextUtils
import com.bo.fotoo.db.beans.GoogleDriveCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import app.photo.PhotoStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import logging.Logger
import model.GoogleDriveCache
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import app.photo2.PhotoDescriptor
import lanbeto.ForegroundStatus
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import app.settings.Settings2
import app.storage.AppDirs

class GoogleDriveFetcher(private val helper: GoogleDriveHelper) : IndexedQueue<DriveFileRecord>("gdrive") {

    /**
     * Built once. Each subscription runs FetchNextOnSubscribe on the io scheduler, so database
     * reads and downloads stay off the caller's thread.
     */
    private val observable: Observable<DriveFileRecord> = Observable.create(
            FetchNextOnSubscribe()).subscribeOn(Schedulers.io())

    init {
        // Subscribes at construction, so the status tracks link changes for the fetcher's whole
        // life. The subscription is not kept.
        observeEnabledState()
    }

    private fun observeEnabledState() {
        helper.observeLinked().subscribe { linked ->
            setFetcherStatus(if (linked) IndexStatus.ENABLED else IndexStatus.DISABLED)
        }
    }

    /**
     * Only DriveFileRecord descriptors belong to this fetcher. Any other type produces an error
     * Observable carrying FetcherMismatchException instead of throwing.
     */
    override fun fetchFor(descriptor: PhotoDescriptor): Observable<DriveFileRecord> =
            if (descriptor is DriveFileRecord) {
                Observable.fromCallable { loadCachedFile(descriptor) }.subscribeOn(Schedulers.io())
            }
            else {
                Observable.error(FetcherMismatchException(descriptor, this))
            }

    override fun fetchAll(): Observable<DriveFileRecord> = observable

    @Throws(Exception::class)
    private fun loadCachedFile(descriptor: PhotoDescriptor): DriveFileRecord {
        val dao = PhotoStore.getDatabase().googleDriveCacheDao
        val photo = descriptor as DriveFileRecord
        // Looks up the row by Drive file id, its primary key. A missing row is an error, not a
        // download trigger.
        var cache = dao.load(photo.fileId)
                ?: throw RuntimeException("google drive photo: cache not found")
        return resolveCachedFile(dao, cache)
    }

    @Throws(Exception::class)
    private fun resolveCachedFile(dao: GoogleDriveCacheDao, cache: GoogleDriveCache): DriveFileRecord {
        val fileId = cache.fid
        val name = cache.name
        val localPath = cache.localPath
        // Reuses the local copy only if a path is stored and the file is still on disk. The
        // indexer clears the path and deletes the file when the Drive modification time changes,
        // which forces a fresh download here.
        if (!TextUtils.isEmpty(localPath) && File(localPath).exists()) {
            Logger.info(this.name, "cache available %s", cache.localPath)
            return DriveFileRecord(fileId, cache.parentPath, localPath, name, cache.folderName)
        }
        else {
            val downloaded = fetchFromDrive(fileId)
            if (!TextUtils.isEmpty(downloaded)) {
                Logger.info(this.name, "google drive photo saved to %s", downloaded)
                // Saving the path makes the next request for this file a cache hit.
                cache.localPath = downloaded
                dao.update(cache)
                return DriveFileRecord(fileId, cache.parentPath, downloaded, name, cache.folderName)
            } else {
                // An empty path from fetchFromDrive is treated as a failed download.
                throw RuntimeException("google drive photo: failed to download")
            }
        }
    }

    @Throws(Exception::class)
    private fun fetchFromDrive(fileId: String): String {
        return helper.executeDriveRequest { drive ->
            val file = AppDirs.createTempFile("google-drive")
            try {
                FileOutputStream(file).use { outputStream -> drive.files().get(fileId).executeMediaAndDownloadTo(outputStream) }
            } catch (e: IOException) {
                Logger.error(name, e, "failed to download from google drive %s", fileId)
                // A partly written file is deleted before rethrowing, so no truncated image is
                // left behind.
                if (file.exists()) {
                    file.delete()
                }
                throw e
            }
            file.absolutePath
        }
    }

    override fun getPhotoClass(): Class<DriveFileRecord> {
        return DriveFileRecord::class.java
    }

    override fun createStatusCombiner(fetcherStatus: Observable<IndexStatus>): ForegroundStatus {
        return GoogleDriveActiveStatus(fetcherStatus)
    }

    /**
     * Returns false without indexing when Drive is not linked or the subscriber has gone.
     * Otherwise it returns whether the index run changed anything.
     */
    override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
        if (!helper.isLinked) {
            Logger.warn(name, "google drive is not linked")
            return false
        }
        if (subscriber.isUnsubscribed) {
            Logger.info(name, "unsubscribed, stop indexing")
            return false
        }
        val indexResult = GoogleDriveIndexer(helper, subscriber).index()
        setDisplayableCount(indexResult.totalCount)
        setDisplayQueueSize(indexResult.displayableCount, true)
        val prefs = Settings2.getPrefs()
        val photoCount = prefs.getInt("photo_count_google_drive", 0)
        // Stores and reports only a new maximum. For example, with 120 stored, a total of 150
        // saves 150 and tracks an event, while a total of 100 does neither.
        if (indexResult.totalCount > photoCount) {
            prefs.edit().putInt("photo_count_google_drive", indexResult.totalCount).apply()
            val event = AnalyticsEvent("Photo Count")
                    .put("Google Drive", indexResult.totalCount)
            Analytics.track(event)
        }
        // A total of zero calls setForeground(true), unless the subscriber unsubscribed during
        // indexing.
        if (indexResult.totalCount == 0) {
            if (subscriber.isUnsubscribed) {
                Logger.info(name, "unsubscribed, stop indexing")
                return false
            }
            setForeground(true)
        }
        return indexResult.hasChanges()
    }

    /**
     * Provides the queue with the greenDAO queries. Available means not flagged deleted.
     * Displayable means not deleted and not yet displayed. Refillable means not deleted but
     * already displayed. Time is used as the range filter.
     */
    private inner class FetchNextOnSubscribe : QueueFetcher<GoogleDriveCache, String>() {

        override fun getDao(): AbstractDao<GoogleDriveCache, String> {
            return PhotoStore.getDatabase().googleDriveCacheDao
        }

        override fun getDisplayFilter(): Property {
            return GoogleDriveCacheDao.Properties.Name
        }

        override fun queryAvailable(dao: AbstractDao<GoogleDriveCache, String>): QueryBuilder<GoogleDriveCache> {
            return dao.queryBuilder().where(GoogleDriveCacheDao.Properties.Deleted.notEq(true))
        }

        override fun queryDisplayable(dao: AbstractDao<GoogleDriveCache, String>): QueryBuilder<GoogleDriveCache> {
            return dao.queryBuilder().where(GoogleDriveCacheDao.Properties.Deleted.notEq(true),
                    GoogleDriveCacheDao.Properties.Displayed.notEq(true))
        }

        override fun queryRefillable(dao: AbstractDao<GoogleDriveCache, String>): QueryBuilder<GoogleDriveCache> {
            return dao.queryBuilder().where(GoogleDriveCacheDao.Properties.Deleted.notEq(true),
                    GoogleDriveCacheDao.Properties.Displayed.eq(true))
        }

        override fun getRangeFilter(): Property {
            return GoogleDriveCacheDao.Properties.Time
        }

        @Throws(Exception::class)
        override fun loadPhoto(data: GoogleDriveCache): DriveFileRecord {
            // The cast is needed because getDao is declared as AbstractDao, while
            // resolveCachedFile needs GoogleDriveCacheDao to save the downloaded path.
            return resolveCachedFile(getDao() as GoogleDriveCacheDao, data)
        }
    }

}
