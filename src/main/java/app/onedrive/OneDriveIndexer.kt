/*
 * Reconciles the local OneDrive cache table with a remote scan by mark and sweep. Every row first
 * loses its indexed flag, then each selected folder is scanned, and syncBatch flushes the scanned
 * items in groups of 100, re-marking known rows as indexed, updating their paths and times, and
 * inserting unknown ones. Rows still unindexed afterwards are flagged deleted, and the total and
 * displayable counts are written into the result. A cancelled or failed scan restores the marks
 * first, so no rows are deleted because they were not seen. Folders that are gone or moved are
 * removed from the selected-folder setting.
 */
package app.onedrive

import android.text.TextUtils
import app.photo.PhotoStore
import app.settings.Settings2
import batch.BatchQuery
import com.bo.fotoo.db.beans.OneDriveCacheDao
import com.bo.fotoo.engine.fetchers.onedrive.ParentMismatchedException
import com.onedrive.sdk.core.OneDriveErrorCodes
import com.onedrive.sdk.http.OneDriveServiceException
import model.OneDriveCache
import java.io.File
import java.util.Collections
import logging.Logger
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder
import lanbeto.Indexer
import rx.Subscriber

class OneDriveIndexer(private val helper: OneDriveHelper,
        private val subscriber: Subscriber<in Any>) : Indexer() {
    private val tag = "OneDriveIndexer"

    override val logTag: String = tag

    override fun populate(result: Indexer.IndexResult) {
        val dao = PhotoStore.getDatabase().oneDriveCacheDao
        // This is the mark phase. Every row, deleted or not, becomes unindexed, and only rows the
        // scan sees again get the flag back in syncBatch.
        BatchQuery.create(dao) { batch: List<OneDriveCache> ->
            for (item in batch) {
                item.isIndexed = false
            }
            Logger.debug(tag, "mark %d items as non-indexed", batch.size)
            dao.updateInTx(batch)
        }.runInBatches()

        // Keyed by localId, so an id scanned twice before a flush keeps only the last item. The
        // map is shared across folders, so one batch can mix folders.
        val siblings = HashMap<String, ScannedItem>()
        var scanFailed = false
        val onedriveDirs = Settings2.getOnedriveDirsNow()
        // When the setting is null no folder is scanned, and the sweep then flags every
        // non-deleted row as deleted.
        if (onedriveDirs != null) {
            val dirIds = onedriveDirs

            val excludeDirs = Settings2.getOnedriveDirsExcludeNow()
            val exclusions = ArrayList<String>(excludeDirs?.size ?: 0)
            if (excludeDirs != null) {
                Collections.addAll(exclusions, *excludeDirs)
            }

            Logger.debug(tag, "onedrive excluded folders: %s", exclusions)

            for (folderId in dirIds) {
                // Cancellation is checked only between folders; a running folder scan is stopped
                // through the observer added to the subscriber below.
                if (subscriber.isUnsubscribed) {
                    Logger.debug(tag, "unsubscribed, stop indexing")
                    break
                }

                Logger.debug(tag, "scanning selected folder: %s", folderId)
                val observer = object : Subscriber<List<ScannedItem>>() {
                    override fun onCompleted() {
                        Logger.debug(tag, "completed scanning selected folder: %s", folderId)
                    }

                    // ItemNotFound and ParentMismatchedException drop the folder from the settings
                    // without setting scanFailed, so that folder's rows are swept as deleted. Any
                    // other error sets scanFailed and triggers the recovery pass. The loop goes on
                    // to the next folder either way.
                    override fun onError(e: Throwable) {
                        Logger.error(tag, e, "error scanning selected folder: %s", folderId)
                        if (e is OneDriveServiceException) {
                            if (e.isError(OneDriveErrorCodes.ItemNotFound)) {
                                Logger.warn(tag, "unable to walk up %s because some elements are no longer available, remove from selected folders", folderId)
                                Settings2.removeOnedriveDirs(listOf(folderId))
                            } else {
                                scanFailed = true
                            }
                        } else if (e is ParentMismatchedException) {
                            Logger.warn(tag, "unable to walk up %s because some elements are moved elsewhere, remove from selected folders", folderId)
                            Settings2.removeOnedriveDirs(listOf(folderId))
                        } else {
                            scanFailed = true
                        }
                    }

                    // Items are handled in doOnNext before they reach this observer.
                    override fun onNext(items: List<ScannedItem>) {

                    }

                }

                // Adding the observer to the outer subscriber means that cancelling the outer
                // subscription also unsubscribes this folder scan.
                subscriber.add(observer)
                helper.scanPhotos(folderId, exclusions)
                        .doOnNext { batch: List<ScannedItem> ->
                            for (sibling in batch) {
                                val id = sibling.localId
                                siblings[id] = sibling
                                // Flushes every 100 distinct ids. For example, 250 items flush at
                                // 100 and again at 200, and the remaining 50 are flushed after the
                                // loop.
                                if (siblings.size >= 100) {
                                    syncBatch(dao, siblings, result)
                                    siblings.clear()
                                }
                            }
                        }
                        .toBlocking()
                        .subscribe(observer)
            }
        }
        // Flushes the items left after the last full batch.
        if (siblings.size > 0) {
            syncBatch(dao, siblings, result)
            siblings.clear()
        }

        // A cancelled or failed scan leaves unseen rows unmarked, and the sweep would flag them
        // deleted. All rows are marked indexed again; after a cancel the counts are not recomputed.
        if (subscriber.isUnsubscribed || scanFailed) {
            Logger.debug(tag, "premature sync termination")
            // reset index status on unsubscription
            BatchQuery.create(dao) { batch: List<OneDriveCache> ->
                for (item in batch) {
                    item.isIndexed = true
                }
                Logger.debug(tag, "mark %d items as indexed (recover)", batch.size)
                dao.updateInTx(batch)
            }.runInBatches()
            // After a failure that was not a cancel, the sweep below finds no unindexed rows, so
            // nothing is deleted, while the counts are still refreshed.
            if (subscriber.isUnsubscribed) {
                return
            }
        }

        // This is the sweep. Rows left unindexed and not yet deleted are flagged deleted, and each
        // batch is counted as deletions.
        BatchQuery.create(dao, UnindexedQuery) { batch: List<OneDriveCache> ->
            for (cache in batch) {
                cache.isDeleted = true
            }
            result.addDelete(batch.size)
            dao.updateInTx(batch)
            Logger.debug(tag, "deleted %d items", batch.size)
        }.runInBatches()

        result.totalCount = dao.queryBuilder()
                .where(OneDriveCacheDao.Properties.Deleted.notEq(true))
                .count().toInt()

        result.displayableCount = dao.queryBuilder()
                .where(OneDriveCacheDao.Properties.Deleted.notEq(true),
                        OneDriveCacheDao.Properties.Displayed.notEq(true))
                .count().toInt()
    }

    private object UnindexedQuery : Function3<AbstractDao<OneDriveCache, String>, Int, Int, QueryBuilder<OneDriveCache>> {
        /**
         * The offset argument is ignored on purpose: rows updated in a batch become deleted and
         * drop out of this query, so each call takes the first limit rows that still match.
         */
        override fun invoke(dao: AbstractDao<OneDriveCache, String>, limit: Int, ignore: Int): QueryBuilder<OneDriveCache> {
            return dao.queryBuilder()
                    .where(OneDriveCacheDao.Properties.Indexed.eq(false),
                            OneDriveCacheDao.Properties.Deleted.notEq(true))
                    .limit(limit)
        }
    }

    /**
     * Known ids are looked up in one IN query, and whatever remains in the map afterwards is
     * inserted as new rows. The map is left holding only those new items.
     */
    private fun syncBatch(dao: OneDriveCacheDao, siblings: MutableMap<String, ScannedItem>, result: Indexer.IndexResult) {
        val knownSiblings = dao.queryBuilder()
                .where(OneDriveCacheDao.Properties.LocalId.`in`(siblings.keys))
                .list()
        for (cache in knownSiblings) {
            cache.isIndexed = true
            // Clearing the deleted flag restores a row that an earlier sweep flagged but the scan
            // has now found again.
            cache.isDeleted = false
            // Removing the id here is what leaves only unseen ids in the map for the insert step.
            val sibling = siblings.remove(cache.localId)
            if (sibling != null) {
                val updatedPath = sibling.path
                val currentPath = cache.path
                // A null path from the scan keeps the stored path.
                if (updatedPath != null && updatedPath != currentPath) {
                    Logger.debug(tag, "onedrive photo path updated: %s -> %s",
                            currentPath, updatedPath)
                    cache.path = updatedPath
                }
                val modified = sibling.lastModified
                // When the modification time changes, for example from 1000 to 2000, the cache
                // field is cleared, so the fetcher's resolveCache downloads the file again.
                if (cache.time != modified) {
                    Logger.debug(tag, "onedrive file modified: %s (%d -> %d)",
                            updatedPath, cache.time, modified)
                    cache.time = modified
                    val cachePath = cache.cache
                    cache.cache = null
                    result.addUpdate()
                    // If the file cannot be deleted, nothing happens beyond the missing log line;
                    // the row's cache field is cleared anyway.
                    if (!TextUtils.isEmpty(cachePath) && File(cachePath).delete()) {
                        Logger.debug(tag, "onedrive file cache invalidated: %s", cachePath)
                    }
                }
            }
        }
        if (knownSiblings.size > 0) {
            dao.updateInTx(knownSiblings)
        }

        val newCount = siblings.size
        if (newCount > 0) {
            val newSiblings = ArrayList<OneDriveCache>(newCount)
            for (sibling in siblings.values) {
                // A new row takes the scanned drive, id, path, name and modification time, with
                // null in the fifth argument.
                val cache = OneDriveCache(
                        sibling.drive, sibling.id, sibling.path, sibling.name, null, sibling.lastModified)
                newSiblings.add(cache)
                Logger.debug(tag, "found new image: %s", cache.path)
            }
            dao.insertInTx(newSiblings)
        }

        // Called on every flush, with a count of zero when every id was already known.
        result.addNew(newCount)
    }
}
