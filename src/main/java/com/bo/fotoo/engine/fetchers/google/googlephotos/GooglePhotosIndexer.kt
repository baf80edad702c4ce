/*
 * Keeps a local cache table of photo records in step with the image items listed in the albums
 * selected in settings, and counts new, updated and deleted items in an IndexResult. populate
 * first clears the indexed flag through a batch pass over the cache with no condition given. Each
 * selected album then either gets its flags set back (while its cooldown runs) or is listed page
 * by page and merged through syncAlbumItems in chunks of 100, which sets the flag again. A final
 * pass marks still-unflagged rows as deleted, so the indexed flag carries "seen in this run"
 * between all these steps.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos

import android.text.TextUtils
import com.bo.fotoo.db.beans.GooglePhotosCacheDao
import app.photo.PhotoStore
import model.GooglePhotosAlbumCache
import model.GooglePhotosCache
import batch.BatchQuery
import lanbeto.Indexer
import photos.model.GooglePhotosMedia
import app.settings.Settings2
import rx.Subscriber
import logging.Logger
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The subscriber is only polled for cancellation, between albums and once after the album loop; it
 * never receives items from here.
 */
class GooglePhotosIndexer(
        private val helper: GooglePhotosHelper,
        private val subscriber: Subscriber<in Any>
) : Indexer() {

  override val logTag: String = "GooglePhotosIndexer"

  /**
   * Larger albums wait longer before being listed again; for example 800 items gives one hour,
   * 10000 gives one day because the test is strictly greater, and 500 gives ten minutes.
   */
  private fun coolDownMillis(numItems: Int): Long {
    return if (numItems > 10000) {
      TimeUnit.DAYS.toMillis(3)
    } else if(numItems > 1000) {
      TimeUnit.DAYS.toMillis(1)
    } else if(numItems > 500) {
      TimeUnit.HOURS.toMillis(1)
    } else {
      TimeUnit.MINUTES.toMillis(10)
    }
  }

  /**
   * Sets the indexed flag back on this album's rows so that the final deletion pass in populate
   * leaves them alone when the album was skipped or failed. The query uses only the limit: each
   * handled batch becomes indexed and drops out of the filter, so the next read from the start
   * finds fresh rows.
   */
  private fun recoverUnindexed(dao: GooglePhotosCacheDao, albumId: String) {
    BatchQuery.create<GooglePhotosCache, String>(
            dao,
            { d, limit, offset ->
              d.queryBuilder().where(
                      GooglePhotosCacheDao.Properties.Indexed.eq(false),
                      GooglePhotosCacheDao.Properties.AlbumId.eq(albumId)
              ).limit(limit)
            },
            { data ->
              if (!data.isNullOrEmpty()) {
                for (photo in data) {
                  photo.isIndexed = true
                }
                Logger.i(logTag, "mark %d items as indexed (recover)", data.size)
                dao.updateInTx(data)
              }
            }
    ).runInBatches()
  }

  /**
   * Consumes the map: ids that already have a row are removed as they are merged, and whatever is
   * left is inserted as new rows. The caller must clear the map afterwards.
   */
  private fun syncAlbumItems(dao: GooglePhotosCacheDao, albumId: String,
                             albumTitle: String?, map: MutableMap<String, GooglePhotosMedia>,
                             result: IndexResult) {
    // Update same item.
    val list = dao.queryBuilder()
        .where(GooglePhotosCacheDao.Properties.Id.`in`(map.keys))
        .list()
    for (photo in list) {
      photo.isIndexed = true
      photo.isDeleted = false
      // Removing the entry is what keeps the later insert step from creating a second row for an
      // id that already exists.
      val media = map.remove(photo.id)
      if (media != null) {
        photo.name = media.filename
        photo.albumName = albumTitle
        val creation = media.mediaMetadata?.creationTimeMillis ?: 0
        // A creation time of 0 means the metadata lacked it, so the stored time is kept rather
        // than overwritten with 0.
        if (creation != 0L) {
          if (photo.time != creation) {
            Logger.i(logTag, "google photos create time updated: %s (%d -> %d)",
                media.id, photo.time, creation)
            photo.time = creation
            // Invalidate cache file.
            val oldPath = photo.cache.orEmpty()
            // Clearing the path and deleting the file means the cached file no longer describes a
            // record whose time has changed; only this case counts as an update.
            photo.cache = null
            result.addUpdate()
            if (!TextUtils.isEmpty(oldPath)) {
              if (File(oldPath).delete()) {
                Logger.i(logTag, "google photos file cache invalidated: %s", oldPath)
              }
            }
          }
        }
      }
    }
    if (list.size > 0) {
      dao.updateInTx(list)
      Logger.i(logTag, "updated %d cache items", list.size)
    }
    // Insert new item.
    val numNew = map.size
    if (numNew > 0) {
      val newList = ArrayList<GooglePhotosCache>(numNew)
      for (media in map.values) {
        newList.add(GooglePhotosCache(
            media.id,
            albumId,
            media.baseUrl,
            null,
            media.mediaMetadata?.creationTimeMillis ?: 0,
            System.currentTimeMillis(),
            media.filename,
            albumTitle
        ))
        Logger.i(logTag, "found new image: %s(%s) [%s(%s)]",
            media.filename, media.id, albumTitle, albumId)
      }
      dao.insertInTx(newList)
    }
    // Called even when numNew is 0.
    result.addNew(numNew)
  }

  /**
   * Reads and writes the database directly on the calling thread and may make several network
   * calls per album, so it can run long.
   */
  override fun populate(result: IndexResult) {
    val dao = PhotoStore.getDatabase().googlePhotosCacheDao
    val albumDao = PhotoStore.getDatabase().googlePhotosAlbumCacheDao
    // A null setting is treated like an empty selection, which marks every live row deleted.
    val selectedAlbums = Settings2.getGphotosAlbumsNow() ?: arrayOf()
    if (selectedAlbums.isEmpty()) {
      Logger.i(logTag, "no albums selected")
      // No album selected.
      BatchQuery.create<GooglePhotosCache, String>(
              dao,
              { d, limit, offset ->
                d.queryBuilder().where(
                        GooglePhotosCacheDao.Properties.Deleted.notEq(true)
                ).limit(limit)
              },
              { data ->
                if (!data.isNullOrEmpty()) {
                  result.addDelete(data.size)
                  for (photo in data) {
                    photo.isDeleted = true
                  }
                  dao.updateInTx(data)
                  Logger.i(logTag, "deleted %d items (no albums selected)", data.size)
                }
              }
      ).runInBatches()
    } else {
      // Every row starts the run unflagged; only rows seen in a listing or restored by a recovery
      // get the flag back before the deletion pass.
      BatchQuery.create<GooglePhotosCache, String>(dao) { data ->
        if (!data.isNullOrEmpty()) {
          for (photo in data) {
            photo.isIndexed = false
          }
          Logger.i(logTag, "mark %d items as non-indexed", data.size)
          dao.updateInTx(data)
        }
      }.runInBatches()
      // The map is shared across albums and the listener, so it is cleared after every sync and on
      // failure to keep one album's items out of the next.
      val map: MutableMap<String, GooglePhotosMedia> = HashMap()
      var albumTitle: String? = null
      for (albumId in selectedAlbums) {
        if (subscriber.isUnsubscribed) {
          Logger.i(logTag, "unsubscribed, stop indexing")
          break
        }
        // Query album index time.
        val album = albumDao.load(albumId) as GooglePhotosAlbumCache?;
        val lastIndexTime = album?.indexTime ?: 0
        val albumSize = album?.itemCount ?: 0
        // Throttle by size-scaled cool down.
        val numItems = albumSize
        val coolDownMillis = coolDownMillis(numItems)
        Logger.i(logTag, "calc album index cool down: id=%s size=%d interval=%d",
            albumId, numItems, coolDownMillis
        )
        // A missing album record gives index time 0 and size 0, so the ten-minute cooldown is long
        // past and the album is listed.
        if (System.currentTimeMillis() - lastIndexTime <= coolDownMillis) {
          Logger.i(logTag, "album cooling down, skip indexing: id=%s last_index=%d",
              albumId, lastIndexTime
          )
          // Recover items.
          recoverUnindexed(dao, albumId)
        } else {
          // Fetch album title,
          albumTitle = null
          try {
            Logger.i(logTag, "getting google photos album title: id=%s", albumId)
            // A failed title lookup leaves albumTitle null, and indexing goes on with a null album
            // name.
            albumTitle = helper.getAlbumTitle(albumId)
            Logger.i(logTag, "getting google photos album title result: id=%s title=%s",
                albumId, albumTitle
            )
          } catch (e: Exception) {
            Logger.e(logTag, e, "failed to get google photos album title: id=%s", albumId)
          }
          // Fetch data.
          var albumIndexed = false
          try {
            Logger.i(logTag, "indexing google photos album %s (%s)", albumId, albumTitle)
            helper.listMediaInAlbum(
                albumId,
                object : GooglePhotosHelper.MediaListener {
                  override fun onMediaLoaded(items: List<GooglePhotosMedia>) {
                    for (photo in items) {
                      if (!photo.isImage) {
                        continue
                      }
                      map[photo.id] = photo
                      // Flushing at 100 entries bounds memory and the size of the id IN query.
                      if (map.size >= 100) {
                        // Sync with remote data source.
                        syncAlbumItems(dao, albumId, albumTitle, map, result)
                        map.clear()
                      }
                    }
                  }

                  override fun onAlbumRemoved(albumId: String) {
                    // The selection array was already read, so this removal only affects later
                    // runs.
                    Settings2.removeGphotosAlbums(listOf(albumId))
                  }
                }
            )
            // Set only after listing completes, so a failure in the remaining sync or the deletion
            // pass still lets the index result be updated.
            albumIndexed = true
            // Sync remainder.
            if (map.size > 0) {
              syncAlbumItems(dao, albumId, albumTitle, map, result)
              map.clear()
            }
            // Mark items of this album that were not listed as deleted.
            BatchQuery.create<GooglePhotosCache, String>(
                    dao,
                    { d, limit, offset ->
                      d.queryBuilder().where(
                              GooglePhotosCacheDao.Properties.Indexed.eq(false),
                              GooglePhotosCacheDao.Properties.Deleted.notEq(true),
                              GooglePhotosCacheDao.Properties.AlbumId.eq(albumId)
                      ).limit(limit)
                    },
                    { data ->
                      if (!data.isNullOrEmpty()) {
                        for (photo in data) {
                          photo.isDeleted = true
                        }
                        result.addDelete(data.size)
                        dao.updateInTx(data)
                        Logger.i(logTag, "deleted %d items in album %s", data.size, albumId)
                      }
                    }
            ).runInBatches()
          } catch (e: Exception) {
            Logger.e(logTag, e, "failed to index selected album %s", albumId)
            map.clear()
            // An album that is forbidden or not found still counts as indexed.
            if (!albumIndexed && e is GooglePhotosNetworkException) {
              // For 403 or 404 the recovery below keeps the album's rows, and its index time is
              // still recorded, so the cooldown applies on the next run.
              albumIndexed = e.statusCode == 403 || e.statusCode == 404
            }
            // Recover items.
            recoverUnindexed(dao, albumId)
            // Skip updating index result if the album was not indexed.
            if (!albumIndexed) {
              Logger.i(logTag, "album not indexed successfully, skip updating index result: id=%s", albumId)
              // Skipping the index-time update lets the album be listed again on the next run with
              // no cooldown.
              continue
            }
          }
          // Update index result.
          val numItems = dao.queryBuilder()
              .where(GooglePhotosCacheDao.Properties.Deleted.notEq(true),
                  GooglePhotosCacheDao.Properties.AlbumId.eq(albumId))
              .count().toInt()
          val indexTime = System.currentTimeMillis()
          Logger.i(logTag, "update album index result: id=%s item_count=%d index_time=%d",
              albumId, numItems, indexTime
          )
          val indexedAlbum = albumDao.load(albumId) as GooglePhotosAlbumCache?
          if (indexedAlbum == null) {
            albumDao.insert(GooglePhotosAlbumCache(
                albumId, null, numItems, 0, indexTime))
          } else {
            indexedAlbum.itemCount = numItems
            indexedAlbum.indexTime = indexTime
            albumDao.update(indexedAlbum)
          }
        }
      }
    }
    // Cancellation point.
    if (subscriber.isUnsubscribed) {
      Logger.i(logTag, "premature sync termination")
      // Recover items.
      BatchQuery.create<GooglePhotosCache, String>(dao) { data ->
        if (!data.isNullOrEmpty()) {
          for (photo in data) {
            photo.isIndexed = true
          }
          Logger.i(logTag, "mark %d items as indexed (recover)", data.size)
          dao.updateInTx(data)
        }
      }.runInBatches()
      return
    }
    // Set unlisted items as deleted.
    BatchQuery.create<GooglePhotosCache, String>(
            dao,
            { d, limit, offset ->
              d.queryBuilder().where(
                      GooglePhotosCacheDao.Properties.Indexed.eq(false),
                      GooglePhotosCacheDao.Properties.Deleted.notEq(true)
              ).limit(limit)
            },
            { data ->
              if (!data.isNullOrEmpty()) {
                for (photo in data) {
                  photo.isDeleted = true
                }
                result.addDelete(data.size)
                dao.updateInTx(data)
                Logger.i(logTag, "deleted %d items", data.size)
              }
            }
    ).runInBatches()
    // Set result stats.
    result.totalCount = dao.queryBuilder()
        .where(GooglePhotosCacheDao.Properties.Deleted.notEq(true))
        .count().toInt()
    // Counts live rows whose displayed flag is not set.
    result.displayableCount = dao.queryBuilder()
        .where(GooglePhotosCacheDao.Properties.Deleted.notEq(true),
            GooglePhotosCacheDao.Properties.Displayed.notEq(true))
        .count().toInt()
  }
}
