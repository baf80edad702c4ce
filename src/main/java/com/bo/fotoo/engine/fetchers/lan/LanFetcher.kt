/*
 * Supplies photos from SMB network shares, backed by a local database table of LAN cache rows. The
 * IndexedQueue base drives indexing through indexPhotos, which runs LanIndexer, publishes counts
 * and asks for credentials when a server denies access. fetchAll and fetchFor turn rows into
 * LanPathValidator descriptors by reusing a downloaded local copy or downloading a new one.
 * Observers started in init switch the fetcher status and stop indexing when the saved server list
 * changes. scannedServers is shared by the access-denied callback and the credentials listener, so
 * each denied server is prompted once until new credentials are saved.
 */
package com.bo.fotoo.engine.fetchers.lan

import analytics.Analytics
import analytics.AnalyticsEvent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.alarm.NetworkUtils
import app.photo.PhotoStore
import app.photo2.PhotoDescriptor
import app.smb.SmbCredentials
import app.smb.parseSmbFile
import rx.functions.Func1
import app.smb2.SmbServerConfig
import app.smb2.SmbServerList
import com.bo.fotoo.db.beans.LanCacheDao
import com.bo.fotoo.engine.exceptions.FetcherMismatchException
import model.LanCache
import logging.Logger
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.QueryBuilder
import lanbeto.IndexStatus
import lanbeto.IndexedQueue
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import app.settings.Settings2
import app.storage.AppDirs
import util.PathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit

class LanFetcher(private val helper: LanHelper) : IndexedQueue<LanPathValidator>("lan") {

    /**
     * Built once and shared by every fetchAll caller; each subscription runs CacheIndexQuery on
     * the IO scheduler.
     */
    private val fetchNextObservable = Observable.create(CacheIndexQuery()).subscribeOn(Schedulers.io())
    /**
     * Holds the paths of servers already prompted for credentials; synchronized because the
     * indexer callback and the credentials listener both change it.
     */
    private val scannedServers = Collections.synchronizedSet(HashSet<String>())
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Available rows are those not deleted, displayable rows are also not yet displayed, and
     * refillable rows are already displayed, so the queue can cycle back through them.
     */
    private inner class CacheIndexQuery : QueueFetcher<LanCache, String>() {

        override fun getDao(): AbstractDao<LanCache, String> {
            return PhotoStore.getDatabase().lanCacheDao
        }

        override fun getDisplayFilter(): Property {
            return LanCacheDao.Properties.Path
        }

        override fun queryAvailable(dao: AbstractDao<LanCache, String>): QueryBuilder<LanCache> {
            return dao.queryBuilder().where(LanCacheDao.Properties.Deleted.notEq(true))
        }

        override fun queryDisplayable(dao: AbstractDao<LanCache, String>): QueryBuilder<LanCache> {
            return dao.queryBuilder().where(LanCacheDao.Properties.Deleted.notEq(true), LanCacheDao.Properties.Displayed.notEq(true))
        }

        override fun queryRefillable(dao: AbstractDao<LanCache, String>): QueryBuilder<LanCache> {
            return dao.queryBuilder().where(LanCacheDao.Properties.Deleted.notEq(true), LanCacheDao.Properties.Displayed.eq(true))
        }

        override fun getRangeFilter(): Property {
            return LanCacheDao.Properties.Time
        }

        override fun loadPhoto(data: LanCache): LanPathValidator {
            val dao = getDao()
            // The cast holds because getDao returns the database's LanCacheDao.
            val lanCacheDao = dao as LanCacheDao
            return resolveDescriptor(lanCacheDao, data)
        }
    }

    init {
        observeEnabled()
        observeSmbServers()
    }

    private fun observeEnabled() {
        Settings2.getLan().asObservable().subscribe { enabled: Boolean ->
            setFetcherStatus(if (enabled) IndexStatus.ENABLED else IndexStatus.DISABLED)
        }
    }

    /**
     * Waits for 5 quiet seconds, drops values whose hash equals the previous one, and skips the
     * first remaining value, which is the list at subscription time, so only later edits stop
     * indexing.
     */
    private fun observeSmbServers() {

        // react to changes of the saved SMB servers
        Settings2.getSmbServers().debounce(5, TimeUnit.SECONDS)
            .distinctUntilChanged(NullSafeHashFunction)
            .skip(1)
            .subscribe { stopIndexing() }
    }

    override fun fetchAll(): Observable<LanPathValidator> {
        return fetchNextObservable
    }

    private fun downloadSmbFile(smbFile: String, credentials: SmbCredentials?): String {
        return helper.smbClient.readStream(smbFile.parseSmbFile(), credentials, SmbFileSaver)
    }

    private fun resolveDescriptor(dao: LanCacheDao, cache: LanCache): LanPathValidator {
        val path = cache.path
        val cachePath = cache.cache
        val parentPath = PathUtils.getFileName(path)
        val key = PathUtils.extractFolderName(path)
        // A cached path is reused only while its file still exists; a missing or empty path falls
        // through to a fresh download.
        if (!TextUtils.isEmpty(cachePath) && File(cachePath).exists()) {
            Logger.d("lan", "cache available %s", cache.cache)
            return LanPathValidator(path, cachePath, parentPath, key)
        }
        val serverRoot = helper.extractServerRoot(cache.path)
        val server = if (!serverRoot.isNullOrEmpty()) Settings2.getSmbServer(serverRoot) else null
        // Credentials are built only when the matching server has a username; otherwise null is
        // passed to the download.
        val credentials = if (server != null && !TextUtils.isEmpty(server.username)) SmbCredentials(
            "",
            server.username,
            server.password.toCharArray()
        ) else null
        val pathFile = downloadSmbFile(path, credentials)
        // An empty download result throws, so the row keeps its old cache value.
        if (TextUtils.isEmpty(pathFile)) {
            throw RuntimeException("lan smb photo: failed to download")
        }
        Logger.d("lan", "lan smb photo saved to %s", pathFile)
        // Saving the temp path on the row lets the next resolve of this photo skip the network.
        cache.cache = pathFile
        dao.update(cache)
        return LanPathValidator(path, pathFile, parentPath, key)
    }

    private class ServerCredentialsListener(private val fetcher: LanFetcher, private val server: SmbServerConfig) :
        LanHelper.CredentialsListener {
        /**
         * Removes the server from scannedServers so a later denial can prompt again, saves the new
         * login, then stops indexing the same way a server-list change does.
         */
        override fun onCredentials(username: String, password: String) {
            fetcher.scannedServers.remove(server.path)
            server.username = username
            server.password = password
            Settings2.saveSmbServer(server)
            fetcher.stopIndexing()
        }
    }

    override fun fetchFor(descriptor: PhotoDescriptor): Observable<LanPathValidator> {
        if (descriptor is LanPathValidator) {
            return Observable.fromCallable<LanPathValidator> {
                val dao = PhotoStore.getDatabase().lanCacheDao
                // The descriptor's path is used as the row key; a missing row ends the observable
                // with an error.
                val cache = dao.load(descriptor.path)
                        ?: throw RuntimeException("lan smb photo: cache not found")
                resolveDescriptor(dao, cache)
            }
                .subscribeOn(Schedulers.io())
        }

        // Any other descriptor type fails at once without touching the database.
        return Observable.error(FetcherMismatchException(descriptor, this))
    }

    override fun getPhotoClass(): Class<LanPathValidator> = LanPathValidator::class.java

    /**
     * Returns false when offline or unsubscribed; otherwise returns whether the index run reported
     * changes.
     */
    override fun indexPhotos(subscriber: Subscriber<Any>): Boolean {
        if (!NetworkUtils.getInstance().isConnected()) {
            Logger.d("lan", "device not connected to network, skip indexing")
            return false
        }
        if (subscriber.isUnsubscribed) {
            Logger.d("lan", "unsubscribed, stop indexing")
            return false
        }

        val indexer = LanIndexer(helper, subscriber)
        indexer.setListener(object : LanIndexer.ServerListener {
            override fun onServerAccessDenied(server: SmbServerConfig, credentials: SmbCredentials?) {
                // Each server path is prompted at most once until its credentials listener removes
                // it; the dialog is posted to the main thread after 5 seconds.
                if (scannedServers.contains(server.path)) {
                    return
                }
                scannedServers.add(server.path)
                mainHandler.postDelayed({ helper.showAddServerDialog(server.name, credentials, ServerCredentialsListener(this@LanFetcher, server)) }, 5000L)
            }
        })

        val indexResult = indexer.index()
        setDisplayableCount(indexResult.totalCount)
        setDisplayQueueSize(indexResult.displayableCount, true)

        // The stored count only grows: with 40 stored, a run finding 55 stores 55 and tracks an
        // event, while a run finding 30 changes nothing.
        val lanCount = Settings2.getPrefs().getInt("photo_count_lan", 0)
        if (indexResult.totalCount > lanCount) {
            Settings2.getPrefs().edit().putInt("photo_count_lan", indexResult.totalCount).apply()
            Analytics.track(AnalyticsEvent("Photo Count").put("Lan", indexResult.totalCount))
        }

        // With zero photos found, setForeground(true) is called unless the subscriber has gone in
        // the meantime.
        if (indexResult.totalCount == 0) {

            //test if unsubscribed, then we can bail out early
            if (subscriber.isUnsubscribed) {
                Logger.d("lan", "unsubscribed, stop indexing")
                return false
            }
            setForeground(true)
        }

        return indexResult.hasChanges()
    }

    private object NullSafeHashFunction : Func1<SmbServerList?, Int> {
        override fun call(servers: SmbServerList?): Int {
            // A null list hashes to 0 so distinctUntilChanged can still compare it.
            return if (servers != null) servers.hashCode() else 0
        }
    }

    /**
     * Copies the SMB stream into a new temp file and returns its absolute path; only the output
     * stream is closed here.
     */
    private object SmbFileSaver : (InputStream) -> String {
        override fun invoke(fis: InputStream): String {
            val file = AppDirs.createTempFile("smb")
            return FileOutputStream(file).use { stream ->
                fis.copyTo(stream)
                file.absolutePath
            }
        }
    }
}
