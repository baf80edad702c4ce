package com.bo.fotoo.engine.fetchers.dropbox

import android.text.TextUtils
import batch.BatchQuery
import com.bo.fotoo.db.beans.DropboxCacheDao
import com.dropbox.core.DbxException
import model.DropboxCache
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder
import rx.Subscriber
import logging.Logger
import app.photo.PhotoStore
import lanbeto.Indexer
import java.io.File

/**
 * Mark and sweep: all rows are marked unindexed, rows seen in the sync are re-marked, and
 * leftovers become deleted. The sweep runs only after a complete, uncancelled sync.
 */
class DropboxIndexer(private val helper: DropboxHelper, //
                     private val subscriber: Subscriber<in Any>, //
                     private val eventListener: SyncListener) : Indexer() {
    override val logTag = "DropboxIndexer"

    fun interface SyncListener {
        fun onTls12Failure(e: DbxTls12Exception)
    }

    override fun populate(result: Indexer.IndexResult) {
        val dao = PhotoStore.getDatabase().dropboxCacheDao

        run {
            // we mark all existing items as to-be-verified (i.e. indexed=false)
            // the actual dropbox indexing will set indexed=true for all
            // synchronized items. Then only those items not synchronized will be not indexed,
            // which typically implies the file is deleted

            BatchQuery.create(dao) { items ->
                for (bean in items) {
                    bean.setIndexed(false)
                }

                Logger.debug(logTag, "mark %d items as non-indexed", items.size)

                dao.updateInTx(items)
            } //
                    .runInBatches()
        }

        var syncComplete = false

        // query and sync any updated items from dropbox
        val dpMap = HashMap<String, DropboxPhotoSync.DropboxPhoto>()
        val sync = DropboxPhotoSync(helper)
        sync.setListener { dp ->
            dpMap[dp.id] = dp
            // Flushing every 100 photos bounds memory. Keying by id means a repeated id within one
            // batch keeps only the last entry.
            if (dpMap.size >= 100) {
                syncBatch(dao, dpMap, result)
                dpMap.clear()
            }
        }
        sync.setCancelSignal { subscriber.isUnsubscribed }

        try {
            sync.sync()
            syncComplete = true
        } catch (e1: DbxException) {
            Logger.error(logTag, e1, "dropbox sync failed")
            // Only DbxException is caught here; the flush below still saves photos received before
            // the failure.
            if (e1 is DbxTls12Exception) {
                eventListener.onTls12Failure(e1)
            }
        }
        //the last batch (fewer than 100 items) may still be pending
        if (dpMap.size > 0) {
            syncBatch(dao, dpMap, result)
            dpMap.clear()
        }

        // On failure or cancellation every row is set indexed again, so nothing is deleted this
        // run and the counts are left unset.
        if (!syncComplete || subscriber.isUnsubscribed) {
            // premature sync termination
            Logger.debug(logTag, "premature sync termination")

            BatchQuery.create(dao) { items ->
                // restore the indexed=true flag so no items are treated as removed

                for (item in items) {
                    item.setIndexed(true)
                }

                Logger.debug(logTag, "mark %d items as indexed (recover)", items.size)
                dao.updateInTx(items)
            } //
                    .runInBatches()

            return
        }

        // Each page marks its rows deleted, so they leave the unindexed filter. Re-reading from
        // the start therefore reaches every row.
        BatchQuery.create(dao, UnindexedQueryBuilder) { items ->
            // any item still not indexed at this point is marked as deleted

            for (item in items) {
                item.setDeleted(true)
            }
            result.addDelete(items.size)

            dao.updateInTx(items)

            Logger.debug(logTag, "deleted %d items", items.size)
        } //
                .runInBatches()

        result.totalCount = dao.queryBuilder()//
                .where(DropboxCacheDao.Properties.Deleted.notEq(true)) //
                .count() //
                .toInt()

        result.displayableCount = dao.queryBuilder() //
                .where(DropboxCacheDao.Properties.Deleted.notEq(true), DropboxCacheDao.Properties.Displayed.notEq(true)) //
                .count() //
                .toInt()
    }

    /**
     * Sync a batch of dropbox images into the database.
     *
     * @param dao the dao
     * @param map all items to synchronize
     * @param result the result object, will be updated during processing
     */
    private fun syncBatch(dao: DropboxCacheDao, map: MutableMap<String, DropboxPhotoSync.DropboxPhoto>, result: Indexer.IndexResult) {
        // sync from db
        val items = dao.queryBuilder() //
                .where(DropboxCacheDao.Properties.Id.`in`(map.keys)) //
                .list()

        // sync items currently existing in sql db
        for (item in items) {
            // retrieve dp
            item.setIndexed(true)
            // Any row found in the sync is revived, even if an earlier run marked it deleted.
            item.setDeleted(false)

            val id = item.getId()
            // Rows come from a query on the map's keys, so a lookup normally succeeds.
            val dp = map[id] ?: continue

            // path
            if (item.getPath() != dp.path && dp.path != null) {
                Logger.debug(logTag, "dropbox photo path updated: %s -> %s", //
                        item.getPath(), dp.path)
                item.setPath(dp.path)
            }

            // display name
            if (item.getPathDisplay() != dp.name && dp.name != null) {
                Logger.debug(logTag, "dropbox photo path display updated: %s -> %s", //
                        item.getPathDisplay(), dp.name)
                item.setPathDisplay(dp.name)
            }

            // check if updated
            if (item.getLastModified() != dp.time) {
                // Only a changed timestamp counts as an update and drops the locally cached file.
                // For example, a time going from 1000 to 2000 clears the local path and deletes
                // that file.
                Logger.debug(logTag, "dropbox file modified: %s (%d -> %d)", dp.path, item.getLastModified(), dp.time)

                // modified
                item.setLastModified(dp.time)

                val localPath = item.getLocalPath()

                // clear local file cache information
                item.setLocalPath(null)

                // count as updated
                result.addUpdate()

                // remove the local file cache if applicable
                if (!TextUtils.isEmpty(localPath) && File(localPath).delete()) {
                    Logger.debug(logTag, "dropbox file cache invalidated: %s", localPath)
                }
            }

            // clear item from map
            map.remove(id)

        }
        // save items back to db
        if (items.size > 0) {
            dao.updateInTx(items)
        }

        // the remaining items in map are thus new items that have not been cached in local db
        val size = map.size
        // Ids left in the map have no row yet and are inserted as new rows. addNew is called with
        // 0 when there are none.
        if (size > 0) {
            val newItems = ArrayList<DropboxCache>(size)
            for (dp in map.values) {
                // new items
                newItems.add(DropboxCache( //
                        dp.id, //
                        dp.path, //
                        dp.name, //
                        null, //
                        dp.time))
                Logger.debug(logTag, "found new image: %s", dp)
            }
            dao.insertInTx(newItems)
        }
        result.addNew(size)
    }

    /**
     * Query for unindexed items, limited to the page size
     */
    private object UnindexedQueryBuilder : (
        AbstractDao<DropboxCache, String>, Int, Int
    ) -> QueryBuilder<DropboxCache> {
        /**
         * The offset is ignored, because swept rows drop out of the filter.
         */
        override fun invoke(dao: AbstractDao<DropboxCache, String>, pageSize: Int, offset: Int): QueryBuilder<DropboxCache> {
            return buildUnindexedQuery(dao, pageSize, offset)
        }

        fun buildUnindexedQuery(dao : AbstractDao<DropboxCache, String>, pageSize: Int, offset: Int): QueryBuilder<DropboxCache> {
            return dao.queryBuilder()
                .where(DropboxCacheDao.Properties.Indexed.eq(false), DropboxCacheDao.Properties.Deleted.notEq(true)) //
                .limit(pageSize)
        }

    }
}
