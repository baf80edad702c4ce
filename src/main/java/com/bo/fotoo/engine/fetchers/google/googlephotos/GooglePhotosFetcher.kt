/*
 * Serves Google Photos items to the display queue from a local greenDAO cache table, downloading
 * files on demand. Indexing runs through GooglePhotosIndexer and updates the queue counts.
 * CachedPhotoSource gives QueueFetcher its DAO and row filters and hands each chosen record to
 * fetchPhoto. fetchPhoto returns the cached file if it exists; otherwise it downloads the file,
 * using a URL provider that supplies extra ids to refresh and writes refreshed metadata back. On
 * the queue path, an HTTP 429 swaps in a cached fallback photo and adjusts both rows' displayed
 * flags. The helper's linked state switches the fetcher between ENABLED and DISABLED.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos

import analytics.Analytics
import analytics.AnalyticsEvent
import android.text.TextUtils
import com.bo.fotoo.db.beans.GooglePhotosCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import com.google.android.gms.auth.GoogleAuthException
import model.GooglePhotosCache
import app.storage.AppDirs
import logging.Logger
import photos.model.GooglePhotosMedia
import net.openid.appauth.AuthorizationException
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
import app.photo.PhotoStore
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit

class GooglePhotosFetcher(
  private val helper: GooglePhotosHelper
) : IndexedQueue<GooglePhotosAlbumValidator>("gphotos") {
  /**
   * Every fetchAll call returns this same observable instance, which runs CachedPhotoSource on the
   * io scheduler.
   */
  private val fetchNext = Observable.create(CachedPhotoSource())
      .subscribeOn(Schedulers.io())
  /**
   * Used only by findFallbackPhoto to pick among cached rows.
   */
  private val random = Random()

  init {
    // Called from init so the status follows the linked state from construction on.
    observeEnabledState()
  }

  /**
   * Returns a non-deleted row whose cache file exists. The earliest-downloaded row not marked
   * displayed is preferred, then any row at random. Returns null when no row has a cache path or
   * none of their files exist.
   */
  private fun findFallbackPhoto(dao: GooglePhotosCacheDao): GooglePhotosCache? {
    val candidates = dao.queryBuilder()
        .where(
            GooglePhotosCacheDao.Properties.Cache.isNotNull(),
            GooglePhotosCacheDao.Properties.Deleted.notEq(true)
        )
        .orderAsc(GooglePhotosCacheDao.Properties.DownloadTime)
        .list()
    if (candidates.isEmpty()) {
      Logger.warn(name, "load fallback photo failed: no cache found")
      return null
    }

    // Rows are sorted by ascending download time, so the first match is the oldest undisplayed
    // photo still on disk.
    for (candidate in candidates) {
      if (!candidate.isDisplayed && File(candidate.cache).exists()) {
        Logger.debug(name, "located fallback photo by first non displayed: %s (%s)", candidate.id, candidate.albumName)
        return candidate
      }
    }

    // Random draw without replacement: each tried index is removed, so 3 candidates cost at most 3
    // file checks, and the loop ends once every file is found missing.
    val candidateIndexes = candidates.indices.toMutableList()
    while (candidateIndexes.isNotEmpty()) {
      val index = candidateIndexes.removeAt(random.nextInt(candidateIndexes.size))
      val selected = candidates[index]
      if (File(selected.cache).exists()) {
        Logger.debug(name, "located fallback photo by random: %s (%s)", selected.id, selected.albumName)
        return selected
      }
    }
    Logger.warn(name, "load fallback photo failed: no valid cache found")

    return null
  }

  @Throws(
      GooglePhotosNetworkException::class,
      GoogleAuthException::class,
      IOException::class,
      AuthorizationException::class
  )
  /**
   * Returns the existing cache file when the path is non-empty and present. Otherwise it downloads
   * into a new temp file and saves that path and the download time on the row. retryOnQuota
   * enables the 429 fallback; every other failure propagates.
   */
  private fun fetchPhoto(
      dao: GooglePhotosCacheDao,
      cache: GooglePhotosCache,
      retryOnQuota: Boolean
  ): GooglePhotosAlbumValidator {
    val id = cache.id
    val filename = cache.name
    var path = cache.cache
    if (!TextUtils.isEmpty(path) && File(path).exists()) {
      Logger.debug(name, "cache available %s", cache.cache)
      return GooglePhotosAlbumValidator(id, cache.albumId, path, filename, cache.albumName)
    }

    Logger.debug(name, "downloading photo: id=%s", id)
    val file = AppDirs.createTempFile("google-photo-v2")
    // Handed to helper.downloadMedia, which can ask for extra ids and report refreshed media back
    // through it.
    val urlProvider = object : GooglePhotosHelper.MediaUrlProvider {
      // The first query keeps only rows not marked displayed. If it fills all 49 slots, those ids
      // are used. Otherwise a query over all non-deleted rows replaces them; for example, 20
      // undisplayed hits trigger the broader query.
      override fun getExtraMediaIds(mediaToExclude: String): List<String> {
        var candidates = queryCandidates(mediaToExclude, true, 49)
        if (candidates.size == 49) {
          Logger.debug(name, "retrieve refresh candidates: from non-displayed (size=%d)", candidates.size)
        } else {
          candidates = queryCandidates(mediaToExclude, false, 49)
          Logger.debug(name, "retrieve refresh candidates: regardless displayed or not (size=%d)", candidates.size)
        }
        return candidates
      }

      // Both branches drop the excluded id, deleted rows and rows refreshed within the last 50
      // minutes. When displayedOnly is true, rows marked displayed are also dropped.
      private fun queryCandidates(mediaIdToExclude: String?, displayedOnly: Boolean, limit: Int): List<String> {
        // The !! throws if the setting has no value.
        val photoOrder = Settings2.getPhotoOrder().get()!!
        val thresholdTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(50)
        val queryBuilder = dao.queryBuilder()
        if (displayedOnly) {
          queryBuilder.where(
              GooglePhotosCacheDao.Properties.Id.notEq(mediaIdToExclude),
              GooglePhotosCacheDao.Properties.Deleted.notEq(true),
              GooglePhotosCacheDao.Properties.Displayed.notEq(true),
              GooglePhotosCacheDao.Properties.RefreshTime.lt(thresholdTime)
          )
        } else { // exclude all deleted photos
          queryBuilder.where(
              GooglePhotosCacheDao.Properties.Id.notEq(mediaIdToExclude),
              GooglePhotosCacheDao.Properties.Deleted.notEq(true),
              GooglePhotosCacheDao.Properties.RefreshTime.lt(thresholdTime)
          )
        }
        // sort by the photo order setting
        when (photoOrder) {
          // Order 1, 5, 6 or any unlisted value sorts by time ascending; 2 sorts by name
          // descending, 3 by name ascending, and 4 by time descending.
          1, 5, 6 -> queryBuilder.orderAsc(GooglePhotosCacheDao.Properties.Time)
          2 -> queryBuilder.orderDesc(GooglePhotosCacheDao.Properties.Name)
          3 -> queryBuilder.orderAsc(GooglePhotosCacheDao.Properties.Name)
          4 -> queryBuilder.orderDesc(GooglePhotosCacheDao.Properties.Time)
          else -> queryBuilder.orderAsc(GooglePhotosCacheDao.Properties.Time)
        }
        val mediaItems = queryBuilder.limit(limit).list()
        // Only ids are returned.
        return mediaItems.mapTo(ArrayList(mediaItems.size)) { it.id }
      }

      // Matches refreshed items to stored rows by id and ignores ids with no row. It updates name,
      // url, time (only when metadata is present) and refresh time, then saves all rows in one
      // transaction. The new refresh time keeps these rows out of queryCandidates for 50 minutes.
      override fun onMediaRefreshed(mediaItems: List<GooglePhotosMedia>) {
        val updateMediaMap = mediaItems.associateBy { it.id }
        val existingMedias = dao.queryBuilder()
            .where(GooglePhotosCacheDao.Properties.Id.`in`(updateMediaMap.keys))
            .list()
        for (media in existingMedias) {
          val updated = updateMediaMap[media.id]
          if (updated != null) {
            media.name = updated.filename
            media.url = updated.baseUrl
            if (updated.mediaMetadata != null) {
              media.time = updated.mediaMetadata!!.creationTimeMillis
            }
            media.refreshTime = System.currentTimeMillis()
            Logger.debug(name, "refreshed media: %s (%s)", updated.id, updated.filename)
          }
        }
        dao.updateInTx(existingMedias)
        Logger.debug(name, "updated db records of refreshed media: count=%d", existingMedias.size)
      }
    }

    try {
      helper.downloadMedia(id, cache.url, file, urlProvider)
    } catch (e: GooglePhotosNetworkException) {
      // Only the queue path passes retryOnQuota as true; fetchFor passes false, so its 429 errors
      // are rethrown.
      if (retryOnQuota && e.statusCode == 429) { // fallback to cache
        Logger.warn(name, "unable to download photo due to api exhausted, fallback to cached photo")
        val fallback = findFallbackPhoto(dao)
        if (fallback != null) {
          // Clearing the requested row's displayed flag lets queryDisplayable, which excludes
          // displayed rows, offer it again. Marking the fallback stops it from being picked again
          // as undisplayed.
          if (cache.isDisplayed) {
            Logger.warn(name, "unmark displayed due to quota exhausted: id=%s", id)
            cache.isDisplayed = false
            dao.update(cache)
          }
          if (!fallback.isDisplayed) {
            Logger.debug(name, "mark as displayed (fallback): id=%s", fallback.id)
            fallback.isDisplayed = true
            dao.update(fallback)
          }
          return GooglePhotosAlbumValidator(fallback.id, fallback.albumId, fallback.cache, fallback.name, fallback.albumName)
        }
      }
      // Reached for non-429 errors, when retryOnQuota is false, or when no fallback file exists.
      throw e
    }
    // The stored path is the temp file's, not one returned by the download.
    path = file.absolutePath
    if (TextUtils.isEmpty(path)) {
      throw RuntimeException("google photos photo: failed to download")
    }
    Logger.debug(name, "google photos photo saved to %s", path)
    // Once the path is saved, later fetchPhoto calls for this row return the file without network
    // access.
    cache.cache = path
    cache.downloadTime = System.currentTimeMillis()
    dao.update(cache)
    return GooglePhotosAlbumValidator(id, cache.albumId, path, filename, cache.albumName)
  }

  private fun observeEnabledState() {
    helper.observeLinked().subscribe { enabled ->
      setFetcherStatus(if (enabled) IndexStatus.ENABLED else IndexStatus.DISABLED)
    }
  }

  override fun getPhotoClass() = GooglePhotosAlbumValidator::class.java

  /**
   * Loads the row by the descriptor's photoId and fails if none exists. Other descriptor types
   * fail with FetcherMismatchException.
   */
  override fun fetchFor(descriptor: PhotoDescriptor): Observable<GooglePhotosAlbumValidator> {
    return if (descriptor is GooglePhotosAlbumValidator) {
      Observable.fromCallable {
        val dao = PhotoStore.getDatabase().googlePhotosCacheDao
        val cache = dao.load(descriptor.photoId)
            ?: throw RuntimeException("google photos photo: cache not found")
        fetchPhoto(dao, cache, false)
      }
          .subscribeOn(Schedulers.io())
    } else Observable.error(FetcherMismatchException(descriptor, this))
  }

  override fun fetchAll() = this.fetchNext

  override fun createStatusCombiner(status: Observable<IndexStatus>): ForegroundStatus {
    return GooglePhotosFetcherStatus(status)
  }

  /**
   * Returns false without indexing when not linked or already unsubscribed. Otherwise it returns
   * whether the indexer reported changes.
   */
  override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
    if (!helper.isLinked()) {
      Logger.warn(name, "google photos is not linked")
      return false
    }
    if (subscriber.isUnsubscribed) {
      Logger.debug(name, "unsubscribed, stop indexing")
      return false
    }

    val result = GooglePhotosIndexer(helper, subscriber).index()
    // totalCount goes to setDisplayableCount, while displayableCount sets the queue size.
    setDisplayableCount(result.totalCount)
    setDisplayQueueSize(result.displayableCount, true)

    // The stored count only grows, and analytics fires only on a new maximum. For example, 120
    // after 100 is tracked, while 90 after 120 is not and 120 stays stored.
    val lastCount = Settings2.getPrefs().getInt("photo_count_google_photos_v2", 0)
    if (result.totalCount > lastCount) {
      Settings2.getPrefs().edit().putInt("photo_count_google_photos_v2", result.totalCount).apply()
      Analytics.track(AnalyticsEvent("Photo Count")
          .put("Google Photos (Official)", result.totalCount))
    }
    // With an empty library, unsubscription is checked again before setForeground(true) is called.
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
   * Gives QueueFetcher three row filters: available means not deleted, displayable means also not
   * marked displayed, and refillable means not deleted but marked displayed. Loading goes through
   * fetchPhoto with the quota fallback enabled.
   */
  private inner class CachedPhotoSource : QueueFetcher<GooglePhotosCache, String>() {
    override fun getRangeFilter(): Property = GooglePhotosCacheDao.Properties.Time

    override fun getDisplayFilter(): Property = GooglePhotosCacheDao.Properties.Name

    override fun getDao(): AbstractDao<GooglePhotosCache, String> {
      return PhotoStore.getDatabase().googlePhotosCacheDao
    }

    override fun queryAvailable(dao: AbstractDao<GooglePhotosCache, String>): QueryBuilder<GooglePhotosCache> {
      return dao.queryBuilder()
          .where(GooglePhotosCacheDao.Properties.Deleted.notEq(true))
    }

    override fun queryDisplayable(dao: AbstractDao<GooglePhotosCache, String>): QueryBuilder<GooglePhotosCache> {
      return dao.queryBuilder()
          .where(
              GooglePhotosCacheDao.Properties.Deleted.notEq(true),
              GooglePhotosCacheDao.Properties.Displayed.notEq(true)
          )
    }

    override fun queryRefillable(dao: AbstractDao<GooglePhotosCache, String>): QueryBuilder<GooglePhotosCache> {
      return dao.queryBuilder()
          .where(
              GooglePhotosCacheDao.Properties.Deleted.notEq(true),
              GooglePhotosCacheDao.Properties.Displayed.eq(true)
          )
    }

    @Throws(
        GooglePhotosNetworkException::class,
        GoogleAuthException::class,
        IOException::class,
        AuthorizationException::class
    )
    override fun loadPhoto(data: GooglePhotosCache): GooglePhotosAlbumValidator {
      // The cast holds because getDao returns the database's googlePhotosCacheDao.
      return fetchPhoto(getDao() as GooglePhotosCacheDao, data, true)
    }
  }
}
