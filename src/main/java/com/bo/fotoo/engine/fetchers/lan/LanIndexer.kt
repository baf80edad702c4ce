/*
 * Keeps a local LanCache table in sync with the image files found in the chosen folders of the
 * configured SMB servers. populate runs the pass: it clears the indexed flag on every row, probes
 * each server, and scans each folder depth-first with scanDirectory. Found photos are buffered in
 * a path-keyed map that updateIndex writes out, inserting new rows and refreshing changed ones.
 * Rows nobody saw are then soft-deleted, unless the subscriber unsubscribed midway, in which case
 * every row is re-marked indexed so that nothing is deleted. Access-denied servers are reported to
 * the optional listener.
 */
package com.bo.fotoo.engine.fetchers.lan

import android.text.TextUtils
import model.LanCache
import logging.Logger
import app.photo.PhotoStore
import app.photo2.ImageFilter
import app.settings.Settings2
import app.smb.SmbCredentials
import app.smb.SmbDirectory
import app.smb.SmbFile
import app.smb.parseSmbEntry
import app.smb.toSmbPath
import app.smb2.SmbServerConfig
import batch.BatchQuery
import com.bo.fotoo.db.beans.LanCacheDao
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException
import java.io.File
import lanbeto.Indexer
import rx.Subscriber

/**
 * The subscriber is checked for unsubscription throughout scanning, and helper performs every SMB
 * directory listing.
 */
class LanIndexer(private val helper: LanHelper, private val subscriber: Subscriber<in Any>) : Indexer() {

    /**
     * Optional; when it is unset, access-denied failures are only logged.
     */
    private var listener: ServerListener? = null

    interface ServerListener {
        fun onServerAccessDenied(server: SmbServerConfig, credentials: SmbCredentials?)
    }

    fun setListener(listener: ServerListener) {
        this.listener = listener
    }

    /**
     * Consumes the map. Paths that already have a row are removed from it and their rows are
     * refreshed, and whatever is left gets inserted as new rows. The caller clears the map
     * afterwards. Each matched row is flagged indexed and undeleted, whether or not it changed.
     */
    private fun updateIndex(dao: LanCacheDao, map: HashMap<String, LanCacheEntry>, result: Indexer.IndexResult) {
        val fileDbs = dao.queryBuilder()
                .where(LanCacheDao.Properties.Path.`in`(map.keys))
                .list()

        for (item in fileDbs) {
            item.isIndexed = true
            item.isDeleted = false

            // Removing the entry here leaves only unseen paths in the map for the insert step
            // below.
            val file = map.remove(item.path)
            // A file counts as modified only when its timestamp differs from the stored time. Any
            // cached local copy becomes stale and is dropped, so the row has no cache until it is
            // fetched again.
            if (file != null && item.time != file.timestamp) {
                Logger.info(logTag, "smb file modified: %s (%d -> %d)", file.path, item.time, file.timestamp)

                item.time = file.timestamp
                val cached = item.cache
                item.cache = null

                result.addUpdate()

                // The file is deleted only for a non-empty cache path, and the message is logged
                // only when the delete succeeds.
                if (!TextUtils.isEmpty(cached) && File(cached).delete()) {
                    Logger.info(logTag, "smb file cache invalidated: %s", cached)
                }
            }
        }

        if (fileDbs.size > 0) {
            dao.updateInTx(fileDbs)
        }

        // For example, if 100 photos are buffered and 70 already have rows, 30 are inserted and
        // reported as new.
        val inserted = map.size
        if (inserted > 0) {
            val newItems = map.values.map {
                Logger.info(logTag, "found new image: %s", it.path)
                LanCache(it.path, null, it.timestamp)
            }

            dao.insertInTx(newItems)
        }

        result.addNew(inserted)
    }

    private interface PhotoCallback {
        fun onPhotoFound(photo: LanCacheEntry)
    }

    /**
     * Recursive depth-first walk that checks for unsubscription before listing and before each
     * child, so a cancel stops the walk within one entry. Exclusions apply only to directories, by
     * prefix test against each excluded path. Files are kept when their name matches the image
     * regex. Listing errors are not caught here, so they reach the retry loop in populate.
     */
    private fun scanDirectory(
            subscriber: Subscriber<in Any>,
            path: String,
            credentials: SmbCredentials?,
            callback: PhotoCallback?,
            excludes: List<String>
    ) {
        if (subscriber.isUnsubscribed) {
            Logger.info(logTag, "unsubscribed, stop indexing")
            return
        }

        val fileObj = path.parseSmbEntry()

        val children = helper.listChildren(fileObj, credentials)
        for (vo in children) {
            if (subscriber.isUnsubscribed) {
                Logger.info(logTag, "unsubscribed, stop indexing")
                return
            }

            val smbPath = vo.toSmbPath()
            Logger.debug(logTag, "detected %s", smbPath)

            if (vo is SmbDirectory) {
                var skip = false
                for (p in excludes) {
                    if (Settings2.isUnder(smbPath, p)) {
                        skip = true
                        break
                    }
                }
                if (skip) {
                    Logger.info(logTag, "skip excluded dir: %s", smbPath)
                } else {
                    scanDirectory(subscriber, smbPath, credentials, callback, excludes)
                }
            } else if (vo is SmbFile) {
                val name = vo.name
                if (Regex(ImageFilter.imageNameRegex()).matches(name)) {
                    val fileObject = LanCacheEntry(smbPath, credentials, vo.lastModifiedTime)
                    callback?.onPhotoFound(fileObject)
                }
            }
        }
    }

    override val logTag: String
        get() = "LanIndexer"

    override fun populate(result: Indexer.IndexResult) {
        val dao = PhotoStore.getDatabase().lanCacheDao

        BatchQuery.create(dao) {
            // Resetting the flag first means any row not reached by this run stays unindexed and
            // is soft-deleted at the end.
            it.forEach { it.isIndexed = false }

            Logger.info(logTag, "mark %d items as non-indexed", it.size)
            dao.updateInTx(it)
        }.runInBatches()

        val servers = Settings2.getSmbServersNow()

        if (servers == null || servers.items == null || servers.items.size == 0) {
            Logger.info(logTag, "no smb servers selected")
        } else {
            val data = HashMap<String, LanCacheEntry>()

            for (server in servers.sortedItems) {
                if (subscriber.isUnsubscribed) {
                    Logger.info(logTag, "unsubscribed, stop indexing")
                    break
                } else if (TextUtils.isEmpty(server.path)) {
                    continue
                }

                val folders = server.folders
                if (folders.isNullOrEmpty()) {
                    continue
                }

                // Credentials are omitted only when both username and password are empty, and the
                // first constructor argument is always passed as an empty string.
                val credentials =
                        if (TextUtils.isEmpty(server.username) && TextUtils.isEmpty(server.password)) {
                            null
                        } else {
                            SmbCredentials("", server.username, server.password.toCharArray())
                        }

                var connectionError = false

                try {
                    val rootObj = server.path.parseSmbEntry()
                    // A probe listing of the share root. If it fails, the server's folders are
                    // skipped and the outer catch handles the error.
                    helper.listChildren(rootObj, credentials)

                    Logger.info(logTag, "smb server accessible: %s", server.path)
                    // a reachable server is rated up
                    if (server.weight < Integer.MAX_VALUE) {
                        server.weight++
                        Settings2.saveSmbServer(server)
                    }

                    if (subscriber.isUnsubscribed) {
                        Logger.info(logTag, "unsubscribed, stop indexing")
                        break
                    }

                    val rootPath = server.path.replace("/$".toRegex(), "")
                    val excludedPaths = ArrayList<String>(
                            if (server.foldersExclude == null) {
                                0
                            } else {
                                server.foldersExclude.size
                            }
                    )

                    server.foldersExclude?.let {
                        it.forEach {
                            excludedPaths.add(rootPath + it)
                        }
                    }

                    Logger.info(logTag, "excluded dirs: %s", excludedPaths)

                    for (folder in folders) {
                        val path = rootPath + folder

                        // Up to three attempts per folder, and a success breaks out early. An
                        // access error stops retrying this folder but still lets the next folder
                        // be tried, while it marks the server for the listener.
                        for (i in 0 until 3) {
                            Logger.info(logTag, "start scanning %s (attempt #%d)", path, (i + 1))

                            try {
                                scanDirectory(
                                        subscriber,
                                        path,
                                        credentials,
                                        object : PhotoCallback {
                                            override fun onPhotoFound(photo: LanCacheEntry) {
                                                // The map is keyed by path, so a path reported twice
                                                // keeps only its latest entry.
                                                data[photo.path] = photo

                                                // Flushes every 100 entries to bound memory and
                                                // transaction size. The map is cleared afterwards
                                                // because updateIndex leaves unseen paths in it.
                                                if (data.size >= 100) {
                                                    updateIndex(dao, data, result)
                                                    data.clear()
                                                }
                                            }
                                        },
                                        excludedPaths
                                )

                                break
                            } catch (e: Exception) {
                                Logger.error(logTag, e, "failed to scan %s (attempt #%d)", path, (i + 1))

                                // no point retrying a folder without access
                                if (e is SmbNoAccessException) {
                                    connectionError = true
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(logTag, e, "failed to scan server %s", server.path)
                    if (e is SmbNoAccessException) {
                        connectionError = true
                    }
                }

                if (connectionError) {
                    listener?.onServerAccessDenied(server, credentials)
                }
            }

            // Writes out the remainder that did not fill a batch of 100.
            if (data.size > 0) {
                updateIndex(dao, data, result)
                data.clear()
            }
        }

        // Cancelled runs did not see every file, so all rows are re-marked indexed. Otherwise the
        // delete pass below would drop rows that were simply never reached.
        if (subscriber.isUnsubscribed) {
            Logger.info(logTag, "premature sync termination")

            BatchQuery.create(dao) {
                it.forEach { it.isIndexed = true }

                Logger.info(logTag, "mark %d items as indexed (recover)", it.size)
                dao.updateInTx(it)
            }.runInBatches()

            return
        }

        // The query applies only a limit. Each batch marks its rows deleted, which takes them out
        // of the Indexed=false, Deleted!=true filter for the next query.
        BatchQuery.create(dao, { d, limit, offset ->
            d.queryBuilder()
                    .where(
                            LanCacheDao.Properties.Indexed.eq(false),
                            LanCacheDao.Properties.Deleted.notEq(true)
                    )
                    .limit(limit)
        }, {
            it.forEach { it.isDeleted = true }

            result.addDelete(it.size)
            dao.updateInTx(it)

            Logger.info(logTag, "deleted %d items", it.size)
        }).runInBatches()

        // The total counts every row not soft-deleted, including rows kept by a cancelled run.
        result.totalCount = dao.queryBuilder()
                .where(LanCacheDao.Properties.Deleted.notEq(true))
                .count()
                .toInt()

        // A row is displayable when it is neither deleted nor already displayed.
        result.displayableCount = dao.queryBuilder()
                .where(
                        LanCacheDao.Properties.Deleted.notEq(true),
                        LanCacheDao.Properties.Displayed.notEq(true)
                )
                .count()
                .toInt()
    }

}
