/*
 * Brings the gallery cache in line with the photos in the selected albums and fills IndexResult
 * with new, updated and deleted counts and the final totals. Photos reach syncBatch in maps of at
 * most 100 paths, and each map costs one IN query plus one bulk update and one bulk insert. A
 * cancelled scan restores every indexed flag and returns before the sweep and the totals.
 */
package com.bo.fotoo.engine.fetchers.gallery

import android.content.Context
import app.alarm.GalleryUtil
import app.photo.PhotoStore
import app.settings.Settings2
import batch.BatchQuery
import com.bo.fotoo.db.beans.GalleryCacheDao
import lanbeto.Indexer
import logging.Logger
import model.GalleryCache
import rx.Subscriber

/**
 * Mark and sweep of the selected gallery albums into the gallery cache: every row is marked
 * unindexed, the MediaStore scan marks what it finds (adding new photos), and after a complete
 * scan the rows left unindexed are deleted.
 */
class GalleryIndexer(private val context: Context,
                     private val subscriber: Subscriber<Any>) : Indexer() {
    override val logTag = "GalleryIndexer"

    override fun populate(result: IndexResult) {
        val dao = PhotoStore.getDatabase().galleryCacheDao
        markIndexed(dao, false)

        val albums = Settings2.getGalleryAlbumsNow()?.filter { it.isNotEmpty() } ?: emptyList()
        val found = HashMap<String, GalleryUtil.Photo>()
        // No album selected means no gallery photo is shown, so nothing is scanned.
        if (albums.isNotEmpty()) {
            GalleryUtil.loadPhotos(context, albums, object : GalleryUtil.PhotoListener {
                override fun onPhoto(p: GalleryUtil.Photo) {
                    found[p.path] = p
                    // Flushing every 100 photos bounds the map and the IN query in syncBatch.
                    // syncBatch removes the known paths from the map, and clear then drops the
                    // newly inserted rest.
                    if (found.size >= 100) {
                        syncBatch(dao, found, result)
                        found.clear()
                    }
                }

                // The scan stops once the subscriber unsubscribes, and the check below then skips
                // the sweep.
                override fun shouldContinue() = !subscriber.isUnsubscribed
            })
        }
        if (found.isNotEmpty()) {
            syncBatch(dao, found, result)
        }

        if (subscriber.isUnsubscribed) {
            Logger.debug(logTag, "premature termination")
            // Rows the interrupted scan never reached are still unindexed, so every row is set
            // back to indexed. Deleting them would drop photos that still exist.
            markIndexed(dao, true)
            return
        }

        val gone = dao.queryBuilder().where(GalleryCacheDao.Properties.Indexed.eq(false)).list()
        if (gone.isNotEmpty()) {
            dao.deleteInTx(gone)
            Logger.debug(logTag, "deleted %d items", gone.size)
        }
        result.addDelete(gone.size)

        result.totalCount = dao.count().toInt()
        result.displayableCount = dao.queryBuilder()
                .where(GalleryCacheDao.Properties.Displayed.notEq(true))
                .count().toInt()
    }

    private fun markIndexed(dao: GalleryCacheDao, indexed: Boolean) {
        BatchQuery.create(dao) { items ->
            for (item in items) {
                item.isIndexed = indexed
            }
            dao.updateInTx(items)
        }.runInBatches()
    }

    private fun syncBatch(dao: GalleryCacheDao, photos: MutableMap<String, GalleryUtil.Photo>, result: IndexResult) {
        val known = dao.queryBuilder().where(GalleryCacheDao.Properties.Path.`in`(photos.keys)).list()
        for (item in known) {
            // remove both fetches the scanned photo and leaves in the map only the paths with no
            // row, which are the new photos inserted below.
            val p = photos.remove(item.path) ?: continue
            item.isIndexed = true
            val time = p.dateTaken * 1000L
            // Only a changed time or album id counts as an update, and bucketName is refreshed
            // only in that case. dateTaken 1500 is compared as 1500000.
            if (item.time != time || item.bucketId != p.albumId) {
                item.time = time
                item.bucketId = p.albumId
                item.bucketName = p.displayName
                result.addUpdate()
            }
        }
        if (known.isNotEmpty()) {
            // Every known row is written back, even an unchanged one, because each had its indexed
            // flag set to true.
            dao.updateInTx(known)
        }
        if (photos.isNotEmpty()) {
            dao.insertInTx(photos.values.map { GalleryCache(it.path, it.albumId, it.displayName, it.dateTaken * 1000L) })
            Logger.debug(logTag, "found %d new images", photos.size)
        }
        result.addNew(photos.size)
    }
}
