/*
 * Rebuilds the GoogleDriveCache table from a full Drive listing using mark and sweep. populate
 * first clears the indexed flag on cached rows. It then streams photos from GoogleDrivePhotoSync
 * and upserts them 100 at a time in syncBatch, setting the flag again. Finally it soft-deletes
 * every row still unflagged. If the subscriber cancels mid-sync, it sets the flag on every row
 * again and returns early, so no row is deleted because of a partial listing. IndexResult collects
 * new, updated and deleted counts, plus the final totals read by GoogleDriveFetcher.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive

import android.text.TextUtils
import batch.BatchQuery
import com.bo.fotoo.db.beans.GoogleDriveCacheDao
import app.photo.PhotoStore
import logging.Logger
import model.GoogleDriveCache
import lanbeto.Indexer
import rx.Subscriber
import java.io.File

class GoogleDriveIndexer(
        private val helper: GoogleDriveHelper,
        private val subscriber: Subscriber<in Any>) : Indexer() {

    override val logTag: String = "GoogleDriveIndexer"

    /**
     * The map is keyed by Drive file id, so a repeated id replaces the earlier entry. At 100
     * entries it flushes through syncBatch and clears the map.
     */
    private fun onPhotoIndexed(
            indexedPhotos: HashMap<String, GoogleDrivePhotoSync.GoogleDrivePhoto>,
            indexer: GoogleDriveIndexer,
            dao: GoogleDriveCacheDao,
            indexResult: IndexResult,
            photo: GoogleDrivePhotoSync.GoogleDrivePhoto) {
        val fileId = photo.id
        indexedPhotos[fileId] = photo
        if (indexedPhotos.size >= 100) {
            indexer.syncBatch(dao, indexedPhotos, indexResult)
            indexedPhotos.clear()
        }
    }

    private fun isSubscriberUnsubscribed(indexer: GoogleDriveIndexer): Boolean {
        return indexer.subscriber.isUnsubscribed
    }

    /**
     * Looks up the existing rows for this batch's ids. Each row found is taken out of the map, so
     * afterward the map holds only new ids. For example, 100 ids with 60 already stored gives 60
     * updates and 40 inserts.
     */
    private fun syncBatch(dao: GoogleDriveCacheDao, map: MutableMap<String, GoogleDrivePhotoSync.GoogleDrivePhoto>, indexResult: IndexResult) {

        // update existing records
        val list = dao.queryBuilder()
                .where(GoogleDriveCacheDao.Properties.Fid.`in`(map.keys))
                .list()

        list.forEach {
            it.isIndexed = true
            // Clearing the deleted flag brings back rows that were soft-deleted and have
            // reappeared on Drive.
            it.isDeleted = false
            val photo = map.remove(it.fid)
            if (photo != null) {
                // update name/parent
                it.parentPath = photo.path
                it.name = photo.name
                it.folderName = photo.folderName

                // A changed modification time means the content changed. Clearing localPath and
                // deleting the old file makes resolveCachedFile download it again.
                if (it.time != photo.time) {
                    // file time differs, update record and remove old local path
                    Logger.info(logTag, "google drive file modified: %s (%d -> %d)",
                            photo.id, it.time, photo.time)
                    it.time = photo.time
                    val oldLocalPath = it.localPath
                    it.localPath = null
                    // Counts only modified files, not rows whose name or folder alone changed.
                    indexResult.addUpdate()

                    // invalidate local cache
                    if (!TextUtils.isEmpty(oldLocalPath)) {
                        if (File(oldLocalPath).delete()) {
                            Logger.info(logTag, "google drive file cache invalidated: %s", oldLocalPath)
                        }
                    }
                }
            }
        }

        if (list.size > 0) {
            dao.updateInTx(list)
        }

        // all entries left need to create
        val insertList = map.size.let { newSize ->
            if (newSize > 0) ArrayList<GoogleDriveCache>(newSize) else null
        }
        for (photo in map.values) {
            val cache = GoogleDriveCache(
                    photo.id,
                    photo.path,
                    null,
                    photo.time,
                    photo.name,
                    photo.folderName)
            // insertList is non-null here because this loop only runs when the map has entries.
            insertList!!.add(cache)
            Logger.info(logTag, "found new image: %s(%s)", photo.name, photo.id)
        }
        if (insertList != null) {
            dao.insertInTx(insertList)
        }
        // After the removals, map.size counts only newly inserted rows.
        indexResult.addNew(map.size)
    }

    override fun populate(indexResult: IndexResult) {
        val dao = PhotoStore.getDatabase().googleDriveCacheDao

        // reset index flag
        BatchQuery.create<GoogleDriveCache, String>(dao) { data ->
            for (cache in data) {
                // Rows the sync does not touch keep false, which marks them for the removal pass
                // below.
                cache.isIndexed = false
            }
            Logger.info(logTag, "mark %d items as non-indexed", data.size)
            dao.updateInTx(data)
        }.runInBatches()

        // upsert google drive photos
        val indexedPhotos = HashMap<String, GoogleDrivePhotoSync.GoogleDrivePhoto>()
        val photoSync = GoogleDrivePhotoSync(helper)
        photoSync.setListener { photo -> onPhotoIndexed(indexedPhotos, this, dao, indexResult, photo) }
        // Lets the sync stop early once the subscriber unsubscribes.
        photoSync.setCancelSignal { isSubscriberUnsubscribed(this) }
        photoSync.sync()

        // sync rest
        if (indexedPhotos.size > 0) {
            // Flushes the last batch of fewer than 100 photos.
            syncBatch(dao, indexedPhotos, indexResult)
            indexedPhotos.clear()
        }

        // A partial listing would leave unseen rows unflagged. Marking all rows indexed stops them
        // from being deleted, and returning skips the sweep and count updates.
        if (subscriber.isUnsubscribed) {
            Logger.info(logTag, "premature sync termination")
            BatchQuery.create<GoogleDriveCache, String>(dao) { data ->
                for (cache in data) {
                    // to retry next time, mark as indexed
                    cache.isIndexed = true
                }
                Logger.info(logTag, "mark %d items as indexed (recover)", data.size)
                dao.updateInTx(data)
            }.runInBatches()
            return
        }

        // remove not indexed records
        BatchQuery.create<GoogleDriveCache, String>(dao, { d, limit, _ ->
            d.queryBuilder().where(
                    GoogleDriveCacheDao.Properties.Indexed.eq(false),
                    GoogleDriveCacheDao.Properties.Deleted.notEq(true)
            ).limit(limit)
        }) { data ->
            for (cache in data) {
                // mark as removed
                cache.isDeleted = true
            }
            // Rows flagged here stop matching the query, so each batch's limited query moves on to
            // the rest.
            indexResult.addDelete(data.size)
            dao.updateInTx(data)
            Logger.info(logTag, "deleted %d items", data.size)
        }.runInBatches()

        // Rows that are not deleted make up the total. Of those, rows not yet displayed make up
        // the displayable count. The fetcher feeds these into setDisplayableCount and
        // setDisplayQueueSize.
        indexResult.totalCount = dao.queryBuilder()
                .where(GoogleDriveCacheDao.Properties.Deleted.notEq(true))
                .count().toInt()
        indexResult.displayableCount = dao.queryBuilder()
                .where(GoogleDriveCacheDao.Properties.Deleted.notEq(true),
                        GoogleDriveCacheDao.Properties.Displayed.notEq(true))
                .count().toInt()
    }

}
