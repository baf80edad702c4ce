/*
 * Wraps the Google Photos REST service for linking an account, paging albums and shared albums,
 * streaming an album's media to a listener, refreshing media info in batches, downloading files
 * and caching album titles. Every network call is built as a QuotaRequest and run through
 * executeRequest. That method gets a token for the current account, sets it on PhotosService,
 * retries once after revoking a token rejected with 401, and on 429 stamps a quota time that
 * blocks further calls of the same family (API or download) for a cooling interval. Linking runs
 * onAccountSelected, then linkAccount, which stores the account key once a token arrives; a
 * recoverable auth error launches an activity whose result comes back through onActivityResult.
 * Album titles are kept in the PhotoStore album cache so getAlbumTitle can often skip the network.
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos

import analytics.Analytics
import analytics.AnalyticsEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import model.GooglePhotosAlbumCache
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import retrofit2.Call
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.bo.fotoo.engine.fetchers.google.GoogleSignInHelper
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.UserRecoverableAuthException
import app.photo.PhotoStore
import accounts.GoogleAccountHelper
import app.photo2.PermissionActivityHost
import logging.Logger
import photos.model.GooglePhotosAlbum
import photos.model.GooglePhotosBatchGetMediaInfoResponse
import photos.model.GooglePhotosListAlbumResponse
import photos.model.GooglePhotosListSharedAlbumResponse
import photos.model.GooglePhotosMedia
import photos.model.GooglePhotosSearchMediaRequest
import photos.model.GooglePhotosSearchMediaResponse
import net.openid.appauth.AuthorizationException
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Response
import app.settings.FeatureGate
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.alarm.ToastUtils
import java.io.File
import java.io.IOException

/**
 * Google Photos 工具类。
 */
class GooglePhotosHelper(context: Context, activityHolder: PermissionActivityHost, helper: GoogleSignInHelper) : GoogleAccountHelper(context, activityHolder, helper) {

    /**
     * Account name held in memory. getAccountName fills it lazily from the account preference,
     * onAccountSelected sets it before linking, and unlink and completeLink (when no account is
     * stored) clear it.
     */
    private var accountName: String? = null

    /**
     * 检查缓存是否过期。24 天过期。
     */
    private fun isCacheStale(album: GooglePhotosAlbumCache): Boolean {
        // The threshold is 1000 × 60 × 60 × 24 × 24 = 2,073,600,000 ms, or 24 days, computed as
        // Long. The comparison is strict, so a row updated exactly 24 days ago still counts as
        // fresh, while one updated 25 days ago is stale.
        return System.currentTimeMillis() - album.updatedAt > (1000L * 60 * 60 * 24 * 24)
    }

    /**
     * Strategy object that executeRequest drives. quotaTime is read for the cooling check and
     * written on 429. setQuotaExhausted is called after every response. createCall is invoked once
     * per attempt, and parseResponse runs only on a successful response.
     */
    private interface QuotaRequest<T> {
        /**
         * Epoch milliseconds of the last 429 seen for this quota family; executeRequest compares
         * it with the current time.
         */
        var quotaTime: Long
        fun setQuotaExhausted(exhausted: Boolean)

        @Throws(IOException::class)
        fun createCall(): Call<T>

        @Throws(IOException::class)
        fun parseResponse(response: Response<T>): T
    }

    /**
     * API quota family, backed by FeatureGate.apiQuotaTime and apiQuotaExhausted. Every metadata
     * call (album and shared-album paging, media search, batch get, single album fetch) shares
     * this state.
     */
    private abstract class ApiQuotaRequest<T> : QuotaRequest<T> {
        override var quotaTime: Long
            get() = FeatureGate.apiQuotaTime
            set(value) {
                FeatureGate.apiQuotaTime = value
            }

        /**
         * Logging and analytics fire only when the flag is set; passing false just clears it,
         * which executeRequest does on success and on non-429 failures.
         */
        override fun setQuotaExhausted(exhausted: Boolean) {
            if (exhausted) {
                Logger.warn(TAG, "Google Photos api quota exhausted")
                Analytics.track(AnalyticsEvent("API Quota Exhausted").put("Google Photos (Official)", "API"))
            }
            FeatureGate.apiQuotaExhausted = exhausted
        }
    }

    /**
     * Download quota family, kept in separate FeatureGate fields. A 429 on a file download
     * therefore does not block metadata calls, and a metadata 429 does not block downloads.
     */
    private abstract class DownloadQuotaRequest<T> : QuotaRequest<T> {
        override var quotaTime: Long
            get() = FeatureGate.downloadQuotaTime
            set(value) {
                FeatureGate.downloadQuotaTime = value
            }

        override fun setQuotaExhausted(exhausted: Boolean) {
            if (exhausted) {
                Logger.warn(TAG, "Google Photos download quota exhausted")
                Analytics.track(AnalyticsEvent("API Quota Exhausted").put("Google Photos (Official)", "Download"))
            }
            FeatureGate.downloadQuotaExhausted = exhausted
        }
    }

    /**
     * 拉取指定页的相册列表。
     */
    @Throws(IOException::class, GoogleAuthException::class)
    private fun fetchAlbumPage(pageToken: String?): GooglePhotosListAlbumResponse {
        // Fetches a single page of PAGE_SIZE (50) albums; a null pageToken asks for the first
        // page.
        return executeRequest(object : ApiQuotaRequest<GooglePhotosListAlbumResponse>() {
            @Throws(IOException::class)
            override fun createCall(): Call<GooglePhotosListAlbumResponse> {
                Logger.info(TAG, "request to list albums, next page token: $pageToken")
                return PhotosService.service.listAlbums(PAGE_SIZE, pageToken)
            }

            override fun parseResponse(response: Response<GooglePhotosListAlbumResponse>): GooglePhotosListAlbumResponse {
                // A successful response is assumed to carry a body; a null body fails here with a
                // NullPointerException.
                return response.body()!!
            }
        })
    }

    /**
     * 拉取指定页的图片列表。
     */
    @Throws(IOException::class, GoogleAuthException::class)
    private fun fetchMediaPage(albumId: String, pageToken: String?): GooglePhotosSearchMediaResponse {
        return executeRequest(object : ApiQuotaRequest<GooglePhotosSearchMediaResponse>() {
            @Throws(IOException::class)
            override fun createCall(): Call<GooglePhotosSearchMediaResponse> {
                Logger.info(TAG, "request to list photos in album: $albumId, next page token: $pageToken")
                // Searches media by album id, MEDIA_PAGE_SIZE (100) items per page, resuming from
                // pageToken when one is given.
                val searchRequest = GooglePhotosSearchMediaRequest(albumId, MEDIA_PAGE_SIZE, pageToken)
                return PhotosService.service.searchMediaItems(searchRequest)
            }

            override fun parseResponse(response: Response<GooglePhotosSearchMediaResponse>): GooglePhotosSearchMediaResponse {
                return response.body()!!
            }
        })
    }

    /**
     * 拉取指定页的共享相册列表。
     */
    @Throws(IOException::class, GoogleAuthException::class)
    private fun fetchSharedAlbumPage(pageToken: String?): GooglePhotosListSharedAlbumResponse {
        return executeRequest(object : ApiQuotaRequest<GooglePhotosListSharedAlbumResponse>() {
            @Throws(IOException::class)
            override fun createCall(): Call<GooglePhotosListSharedAlbumResponse> {
                Logger.info(TAG, "request to list shared albums, next page token: $pageToken")
                // Same paging scheme as listAlbums, but the service call for shared albums.
                return PhotosService.service.listSharedAlbums(PAGE_SIZE, pageToken)
            }

            override fun parseResponse(response: Response<GooglePhotosListSharedAlbumResponse>): GooglePhotosListSharedAlbumResponse {
                return response.body()!!
            }
        })
    }

    /**
     * 执行请求。
     */
    @Throws(IOException::class, GoogleAuthException::class)
    private fun <T> executeRequest(request: QuotaRequest<T>): T {
        // 配额用尽，提前抛出异常
        if (System.currentTimeMillis() - request.quotaTime <= QUOTA_EXHAUSTED_COOLING_INTERVAL) {
            // Fails fast with a synthetic 429 while within QUOTA_EXHAUSTED_COOLING_INTERVAL of
            // quotaTime. Example: with a 429 recorded at time t, a call at t+20 s throws here, and
            // a call at t+31 s goes on to the network.
            throw GooglePhotosNetworkException(429, "Google Photos quota exhausted and still cooling now")
        }
        // With RETRY_COUNT = 1, a 401 allows at most two attempts: the first, and one more after
        // revoking the token.
        var retries = RETRY_COUNT
        // Each branch that leaves the loop sets this variable first, so the throw after the loop
        // always has a value.
        var lastException: GooglePhotosNetworkException
        @Suppress("LoopWithTooManyJumpStatements")
        while (true) {
            // The token is requested inside the loop so that the attempt after revokeAccessToken
            // asks for a token again instead of reusing the rejected one.
            val token = getToken(getAccountName(), arrayOf(SCOPE))
            PhotosService.setAccessToken(token)
            // execute() is synchronous, so executeRequest and every public method that calls it
            // must run off the main thread. A new Call is created on each pass.
            val response = request.createCall().execute()
            if (response.isSuccessful) {
                // 成功，恢复标记
                request.setQuotaExhausted(false)
                // Only a successful response is parsed. A download's parseResponse writes the file
                // at this point, so write errors surface from here as IOException.
                return request.parseResponse(response)
            }
            // Converting the response reads the error body text, so that body is consumed here.
            lastException = response.toNetworkException()
            Logger.warn(TAG, "request failed: %d (%s)", lastException.statusCode, lastException.message)
            val code = lastException.statusCode
            if (code == 401) {
                // A 401 is an auth problem, not a quota one, so the exhausted flag is cleared
                // before retrying or giving up.
                request.setQuotaExhausted(false)
                if (retries > 0) {
                    retries--
                    Logger.info(TAG, "token expired, refreshing token")
                    // The rejected token is revoked so the next pass requests a token again.
                    signInHelper.revokeAccessToken(serviceType, getAccountName(), token)
                    Logger.info(TAG, "retrying (remaining %d times)", retries)
                } else {
                    Logger.warn(TAG, "token expired even after refreshing, give up")
                    break
                }
            } else if (code == 429) {
                // 配额用尽，标记
                request.setQuotaExhausted(true)
                // Starts the cooling window for this request's quota family; the failure is thrown
                // without a retry.
                request.quotaTime = System.currentTimeMillis()
                break
            } else {
                // Any other failure code (403, 404, 5xx and so on) clears the flag and is thrown
                // at once, with no retry.
                request.setQuotaExhausted(false)
                break
            }
        }
        throw lastException
    }

    /**
     * 缓存相册。
     */
    private fun cacheAlbum(album: GooglePhotosAlbum) {
        // An album with an empty id cannot key a cache row, so it is skipped.
        if (album.albumId.isEmpty()) return
        // If the database exposes no DAO, caching is silently skipped.
        val dao = PhotoStore.getDatabase().googlePhotosAlbumCacheDao ?: return
        val cached = dao.load(album.albumId)
        if (cached == null) {
            // A new row is stamped with the current time, so it counts as fresh for isCacheStale.
            dao.insert(GooglePhotosAlbumCache(album.albumId, album.title, 0, System.currentTimeMillis(), 0))
        } else {
            // Updating an existing row refreshes its title and resets the 24-day staleness clock.
            cached.title = album.title
            cached.updatedAt = System.currentTimeMillis()
            dao.update(cached)
        }
    }

    @Throws(IOException::class)
    private fun Response<*>.toNetworkException(): GooglePhotosNetworkException {
        // Keeps the HTTP code along with the raw error body text, or an empty string when the
        // response has no error body.
        return GooglePhotosNetworkException(code(), errorBody()?.string() ?: "")
    }

    /**
     * Every public fetch calls this first, so an unlinked state throws
     * GooglePhotosUnauthorizedException before any network request is made.
     */
    private fun getAccountName(): String {
        if (accountName.isNullOrEmpty()) {
            accountName = FeatureGate.getAccountPref().get()
        }
        return accountName?.takeIf { it.isNotEmpty() }
                ?: throw GooglePhotosUnauthorizedException()
    }

    fun hasAccount(): Boolean {
        // KEY_ACCOUNT_V2 is written only in linkAccount's onNext, that is, after a token was
        // actually obtained.
        return !TextUtils.isEmpty(FeatureGate.prefs.getString(KEY_ACCOUNT_V2, null))
    }

    fun isLinked(): Boolean {
        // Needs both the stored account and the linked flag that completeLink sets.
        return hasAccount() && FeatureGate.prefs.getBoolean(KEY_LINKED_V2, false)
    }

    /**
     * With an account stored, this only sets the linked flag. Without one, it clears the in-memory
     * name and starts authorization for SCOPE again.
     */
    fun completeLink() {
        if (hasAccount()) {
            Logger.info(TAG, "google photos linked")
            FeatureGate.prefs.edit().putBoolean(KEY_LINKED_V2, true).apply()
        } else {
            accountName = null
            requestAuth(SCOPE)
        }
    }

    /**
     * Emits again whenever either preference changes, combining their latest values.
     */
    fun observeLinked(): Observable<Boolean> {
        // 只有已链接且账号不为空时才算链接成功
        return Observable.combineLatest(FeatureGate.getLinkedPref().asObservable(), FeatureGate.getAccountPref().asObservable()) { isLinked, account ->
            isLinked!! && !TextUtils.isEmpty(account)
        }
    }

    /** The control wall's name for observeLinked. */
    fun observePhotosLinked(): Observable<Boolean> = observeLinked()

    /**
     * Collects pages until at least MAX_ALBUM (20) albums are gathered or no pages remain, then
     * returns them with the token to resume from. The cap is checked only between pages, so one
     * full page of 50 non-empty albums returns all 50. If skipEmpty leaves only 12 albums from
     * page one, page two is fetched.
     */
    @Throws(GoogleAuthException::class, IOException::class, AuthorizationException::class)
    fun listAlbums(skipEmpty: Boolean, pageToken: String?): AlbumPage {
        val accountName = getAccountName()
        val albums = mutableListOf<GooglePhotosAlbum>()
        var nextPageToken = pageToken
        try {
            // The token is set once up front; executeRequest still fetches and sets one again on
            // every page.
            val token = getToken(accountName, arrayOf(SCOPE))
            PhotosService.setAccessToken(token)
            do {
                Logger.info(TAG, "listing albums: page_token=%s", nextPageToken)
                val response = fetchAlbumPage(nextPageToken)
                Logger.info(TAG, "list albums result: %d items, next page token: %s", response.albums?.size
                        ?: 0, response.nextPageToken)
                response.albums?.forEach { album ->
                    cacheAlbum(album)
                    if (!skipEmpty || album.mediaItemsCount > 0) {
                        albums.add(album)
                    }
                }
                nextPageToken = response.nextPageToken
                Logger.info(TAG, "loaded %d albums in current page", albums.size)
            } while (albums.size < MAX_ALBUM && !nextPageToken.isNullOrEmpty())
        } catch (e: Exception) {
            // This may launch the recovery activity, but the exception is rethrown in any case.
            handleAuthError(e)
            Logger.error(TAG, e, "failed to list albums")
            throw e
        }
        // A null or empty nextPageToken tells the caller there are no more pages.
        return AlbumPage(albums, nextPageToken)
    }

    @Throws(GoogleAuthException::class, IOException::class, AuthorizationException::class)
    fun listMediaInAlbum(albumId: String, listener: MediaListener?) {
        Logger.info(TAG, "listing media in album %s", albumId)
        var nextPageToken: String? = null
        val accountName = getAccountName()
        var totalLoaded = 0
        try {
            val token = getToken(accountName, arrayOf(SCOPE))
            PhotosService.setAccessToken(token)
            do {
                val response = fetchMediaPage(albumId, nextPageToken)
                Logger.info(TAG, "list media: %d items, next page token: %s", response.mediaItems?.size
                        ?: 0, response.nextPageToken)
                val items = response.mediaItems
                // A null listener is allowed; pages are then only counted and logged.
                if (items != null && listener != null) {
                    listener.onMediaLoaded(items)
                }
                totalLoaded += items?.size ?: 0
                Logger.info(TAG, "loaded %d media in album %s", totalLoaded, albumId)
                nextPageToken = response.nextPageToken
                if (nextPageToken.isNullOrEmpty()) {
                    Logger.info(TAG, "loaded all media in album %s", albumId)
                }
            } while (!nextPageToken.isNullOrEmpty())
        } catch (e: Exception) {
            if (handleAuthError(e)) {
                // The auth activity has been started, so the album is left as is and the call
                // returns without error.
                return // 需要授权
            }
            if (e is GooglePhotosNetworkException) {
                val code = e.statusCode
                if (code == 404) {
                    Logger.info(TAG, "album no longer exists, removed from selection: %s", albumId)
                    listener?.onAlbumRemoved(albumId)
                    return
                } else if (code == 403) {
                    Logger.info(TAG, "album no permission to access: %s", albumId)
                    return
                }
            }
            Logger.error(TAG, e, "failed to list media in album [%s]", albumId)
            throw e
        }
    }

    @Throws(GoogleAuthException::class, IOException::class, AuthorizationException::class)
    fun listSharedAlbums(skipEmpty: Boolean, pageToken: String?): AlbumPage {
        val accountName = getAccountName()
        val albums = mutableListOf<GooglePhotosAlbum>()
        var nextPageToken = pageToken
        try {
            val token = getToken(accountName, arrayOf(SCOPE))
            PhotosService.setAccessToken(token)
            do {
                Logger.info(TAG, "listing shared albums: page_token=%s", nextPageToken)
                val response = fetchSharedAlbumPage(nextPageToken)
                Logger.info(TAG, "list shared albums result: %d items, next page token: %s", response.sharedAlbums?.size
                        ?: 0, response.nextPageToken)
                response.sharedAlbums?.forEach { album ->
                    cacheAlbum(album)
                    if (!skipEmpty || album.mediaItemsCount > 0) {
                        albums.add(album)
                    }
                }
                nextPageToken = response.nextPageToken
                Logger.info(TAG, "loaded %d shared albums in current page", albums.size)
            } while (albums.size < MAX_ALBUM && !nextPageToken.isNullOrEmpty())
        } catch (e: Exception) {
            handleAuthError(e)
            Logger.error(TAG, e, "failed to list shared albums: page_token=%s", nextPageToken)
            throw e
        }
        return AlbumPage(albums, nextPageToken)
    }

    /**
     * Clears the account key, the exhausted-time key and the linked flag, removes the
     * gphotos_albums_v2 selection from Settings2, and signs out.
     */
    fun unlink() {
        Logger.info(TAG, "unlink")
        FeatureGate.prefs.edit()
                .remove(KEY_ACCOUNT_V2)
                .remove(KEY_EXHAUSTED_TIME)
                .putBoolean(KEY_LINKED_V2, false).apply()
        Settings2.getPrefs().edit().remove("gphotos_albums_v2").apply()
        // Sign-out uses only the in-memory name. If getAccountName never loaded it, signOut is
        // skipped even when an account was stored.
        accountName.takeIf { !it.isNullOrEmpty() }?.let { signInHelper.signOut(serviceType, accountName!!, arrayOf(SCOPE)) }
        accountName = null
    }

    /**
     * 链接账户。
     */
    private fun linkAccount(accountName: String) {
        val activity = host.getActivity()
        // The progress dialog is shown only when the host currently has an activity; later dismiss
        // calls tolerate its absence.
        val dialog = activity?.let { context ->
            MaterialDialog.Builder(context).content(R.string.linkingTitle).progress(true, 0).cancelable(false).show()
        }

        // 执行一次授权，等待相关界面处理，并获取相关授权
        Observable.fromCallable { getToken(accountName, arrayOf(SCOPE)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<String>(TAG) {
                    // If handleAuthError started the auth activity, the link is left pending;
                    // onActivityResult retries linkAccount once the user returns.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dialog?.dismiss()
                        if (handleAuthError(e)) return
                        Logger.info(TAG, "google photos account failed to link")
                        ToastUtils.showResource(context, R.string.googlePhotosLinkFailed)
                        // Any other failure resets the account state so hasAccount stays false.
                        unlink() // 未能正常获取授权，重置信息
                    }

                    // 能获取到 token 才算真正的链接完成
                    override fun onNext(token: String) {
                        // The token value itself is discarded. Storing KEY_ACCOUNT_V2 is what
                        // makes hasAccount true; the linked flag is set separately by
                        // completeLink.
                        Logger.info(TAG, "google photos account linked")
                        dialog?.dismiss()
                        FeatureGate.prefs.edit().putString(KEY_ACCOUNT_V2, accountName).apply()
                    }
                })
    }

    /**
     * 批量获取媒体详情。
     */
    @Throws(GoogleAuthException::class, IOException::class, AuthorizationException::class)
    fun batchGetMediaInfo(mediaItems: List<String>): GooglePhotosBatchGetMediaInfoResponse {
        val accountName = getAccountName()
        // Like the paging methods, this sets a token up front even though executeRequest fetches
        // one again.
        val token = getToken(accountName, arrayOf(SCOPE))
        PhotosService.setAccessToken(token)
        try {
            Logger.info(TAG, "batch get media info: size=%s", mediaItems.size)
            return executeRequest(object : ApiQuotaRequest<GooglePhotosBatchGetMediaInfoResponse>() {
                override fun createCall(): Call<GooglePhotosBatchGetMediaInfoResponse> {
                    // 目前通过进行裁切防止越界
                    val items = if (mediaItems.size > MEDIA_BATCH_GET_LIMIT) mediaItems.subList(0, MEDIA_BATCH_GET_LIMIT) else mediaItems
                    // Counts against the API quota family, not the download quota family.
                    return PhotosService.service.batchGetMediaItems(items)
                }

                override fun parseResponse(response: Response<GooglePhotosBatchGetMediaInfoResponse>): GooglePhotosBatchGetMediaInfoResponse {
                    Logger.info(TAG, "batch get media info success")
                    return response.body()!!
                }
            })
        } catch (e: Exception) {
            handleAuthError(e)
            Logger.error(TAG, e, "failed to batch get media info")
            throw e
        }
    }

    /**
     * 下载图片。
     *
     * @param mediaId  图片 ID
     * @param baseUrl  URL
     * @param output   保存到的目标文件
     * @param refresh  提供需要一并刷新的图片 ID，并接收刷新后的媒体信息
     */
    @Throws(GooglePhotosNetworkException::class, GoogleAuthException::class, IOException::class, AuthorizationException::class)
    fun downloadMedia(mediaId: String, baseUrl: String, output: File, refresh: MediaUrlProvider?) {
        // The stored baseUrl is tried first. Any failure other than 401 or 429 is treated as a
        // possibly expired URL: the item is refreshed with batchGetMediaInfo and the download is
        // retried once with the new URL. Every failure, including one from the retry, is rethrown
        // to the caller.
        try {
            Logger.info(TAG, "attempt direct download: id=%s base_url=%s", mediaId, baseUrl)
            try {
                downloadDirect(output, baseUrl)
                Logger.info(TAG, "direct download success: id=%s base_url=%s", mediaId, baseUrl)
            } catch (e: GooglePhotosNetworkException) {
                Logger.info(TAG, "direct download failed: code=%d msg=%s id=%s base_url=%s", e.statusCode, e.message, mediaId, baseUrl)
                // These codes are rethrown without a refresh; a new URL would not help, and
                // executeRequest has already handled the 401 retry.
                if (e.statusCode == 401 || e.statusCode == 429) {
                    // HTTP 401 未授权，HTTP 429 被要求限速
                    throw e
                }

                // 有过期的可能
                val mediaIds = listOf(mediaId).toMutableList()
                // The requested id comes first, followed by any extra ids from the provider, so
                // those items get fresh URLs in the same batch call.
                refresh?.getExtraMediaIds(mediaId)?.let(mediaIds::addAll)
                Logger.info(TAG, "attempt refresh media info (base url expired): ids=%s", mediaIds)
                // The refresh goes through the API quota family, so it can itself fail with a 429
                // or other network error, which propagates.
                val response = batchGetMediaInfo(mediaIds)

                // 更新这次请求的图片信息
                val newMedia = mutableListOf<GooglePhotosMedia>()
                // Logs use getOrNull(index) to match results to requested ids. Items carrying a
                // status are logged, and only items that include mediaItem are kept.
                response.mediaItemResults!!.forEachIndexed { index, result ->
                    val status = result.status
                    if (status != null) {
                        Logger.info(TAG, "failed to refresh media: id=%s, err=%d, msg=%s", mediaIds.getOrNull(index), status.code, status.message)
                    }
                    val media = result.mediaItem
                    if (media != null) {
                        newMedia.add(media)
                    }
                }
                Logger.info(TAG, "media refreshed: count=%d", newMedia.size)
                if (newMedia.isNotEmpty()) {
                    // The provider receives every refreshed item, extras included, and only when
                    // at least one came back.
                    refresh?.onMediaRefreshed(newMedia)
                }

                // 刷新完毕后再重新获取 URL，并再次下载
                val newBaseUrl = newMedia.find { it.id == mediaId }?.baseUrl
                // If the requested id is not among the refreshed items or has no base URL, the
                // download fails with IllegalArgumentException.
                if (newBaseUrl.isNullOrEmpty()) {
                    throw IllegalArgumentException("invalid media info: base url is null")
                }
                Logger.info(TAG, "attempt retry download: id=%s base_url=%s", mediaId, newBaseUrl)
                // A second failure is not retried again; it reaches the outer catch.
                downloadDirect(output, newBaseUrl)
                Logger.info(TAG, "retry download success: id=%s base_url=%s", mediaId, newBaseUrl)
            }
        } catch (e: Exception) {
            // This covers the direct attempt, the refresh and the retry, so a recoverable auth
            // error from any of them can launch the auth activity before the rethrow.
            handleAuthError(e)
            Logger.warn(TAG, "failed to download from google photos: id=$mediaId")
            throw e // 下载通过抛出异常来处理
        }
    }

    @Throws(GoogleAuthException::class, IOException::class)
    private fun downloadDirect(output: File, baseUrl: String) {
        // Runs under the download quota family. The returned body is ignored; the file is written
        // in parseResponse.
        executeRequest(object : DownloadQuotaRequest<ResponseBody>() {
            override fun createCall(): Call<ResponseBody> {
                // The stored baseUrl is passed through PhotosService.fullSizeUrl to form the URL
                // actually requested.
                val url = PhotosService.fullSizeUrl(baseUrl)
                return PhotosService.service.downloadMedia(url)
            }

            @Throws(IOException::class)
            override fun parseResponse(response: Response<ResponseBody>): ResponseBody {
                val body = response.body()!!
                // use closes the response body and the file sink even when writing fails. The body
                // returned below has therefore already been closed.
                body.use {
                    output.sink().buffer().use { sink -> sink.writeAll(it.source()) }
                }
                return body
            }
        })
    }

    /**
     * Service type passed to signInHelper for revokeAccessToken and signOut.
     */
    override fun getServiceType(): Int = 1

    /**
     * Request code used by the base class; it differs from AUTH_ACCOUNT_REQUEST, which this class
     * handles itself.
     */
    override fun getRequestCode(): Int = 0x7813

    override fun onAccountSelected(accountName: String) {
        // The name is stored before linking so onActivityResult can reuse it after an auth screen.
        this.accountName = accountName
        linkAccount(accountName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The base class gets the first chance at the result; only results it does not handle
        // reach the auth-request branch.
        val handled = super.onActivityResult(requestCode, resultCode, data)
        if (handled) {
            return true
        }
        // AUTH_ACCOUNT_REQUEST is the code handleAuthError uses to launch the recovery activity.
        if (requestCode == AUTH_ACCOUNT_REQUEST) {
            // A local copy allows the smart cast to a non-null String.
            val accountName = accountName
            if (resultCode == Activity.RESULT_OK && !accountName.isNullOrEmpty()) {
                linkAccount(accountName)
            } else {
                Logger.info(TAG, "google photos account auth failed or canceled")
                unlink() // 未能正常获取授权，重置信息
                // This method returns false for this request code as well; it returns true only
                // when the base class handled the result.
                onAuthFailed()
            }
        }
        return false
    }

    /**
     * Serves the title from the cache while the row is fresh. A stale row is still served unless
     * photo details are enabled and the album-name bit (value 2) is set in the details flags. For
     * example, flags 3 gives 3 and 2 = 2, so the title is fetched remotely, while flags 1 gives 0
     * and the cached title is returned. A missing row always goes to the network.
     */
    @Throws(GoogleAuthException::class, IOException::class)
    fun getAlbumTitle(albumId: String): String {
        // 先看是否有缓存
        val cachedAlbum = PhotoStore.getDatabase().googlePhotosAlbumCacheDao.load(albumId)
        if (cachedAlbum != null) {
            // 缓存存在，再判断是否已过期
            if (!isCacheStale(cachedAlbum)) {
                Logger.info(TAG, "get album title from cache (unexpired): id=%s title=%s", cachedAlbum.albumId, cachedAlbum.title)
                return cachedAlbum.title
            } else if (Settings2.getDecorPhotoDetails().get() != true) {
                Logger.info(TAG, "get album title from cache (expired but photo details disabled): id=%s title=%s", cachedAlbum.albumId, cachedAlbum.title)
                return cachedAlbum.title
            } else if ((Settings2.getDecorPhotoDetailsFlags().get() ?: 0) and 2 != 2) {
                Logger.info(TAG, "get album title from cache (expired but album name not enabled in photo details): id=%s title=%s", cachedAlbum.albumId, cachedAlbum.title)
                return cachedAlbum.title
            }
        }

        // 已过期或缓存无，重新加载远程数据
        Logger.info(TAG, "loading album info from remote: id=%s", albumId)
        try {
            // Unlike the public listing methods, this path does not call getAccountName first; the
            // token comes from executeRequest.
            val album = executeRequest(object : ApiQuotaRequest<GooglePhotosAlbum>() {
                override fun createCall(): Call<GooglePhotosAlbum> {
                    return PhotosService.service.getAlbum(albumId)
                }

                override fun parseResponse(response: Response<GooglePhotosAlbum>): GooglePhotosAlbum {
                    return response.body()!!
                }
            })
            Logger.info(TAG, "loading album info success: id=%s", albumId)
            // Caching the fetched album resets its timestamp, so the next lookup within 24 days is
            // served from the cache.
            cacheAlbum(album)
            Logger.info(TAG, "get album title from remote: id=%s title=%s", album.albumId, album.title)
            // A null title is returned as an empty string.
            return album.title.orEmpty()
        } catch (e: Exception) {
            handleAuthError(e)
            Logger.error(TAG, e, "failed to get album info: id=%s", albumId)
            throw e
        }
    }

    override fun getTag(): String {
        return TAG
    }

    /**
     * Only a UserRecoverableAuthException that carries an intent is acted on: its activity is
     * started with AUTH_ACCOUNT_REQUEST. True means user action is pending; every other throwable
     * yields false and is left to the caller.
     */
    fun handleAuthError(throwable: Throwable): Boolean {
        if (throwable is UserRecoverableAuthException) {
            val intent = throwable.intent
            if (intent != null) {
                host.startActivityForResult(intent, AUTH_ACCOUNT_REQUEST)
                return true
            }
        }
        return false
    }

    /**
     * 相册列表分页数据。
     */
    class AlbumPage(val pageItems: List<GooglePhotosAlbum>, val nextPageToken: String?)

    /**
     * 拉取图片时的监听。
     */
    interface MediaListener {
        /**
         * 图片被拉取到。
         */
        fun onMediaLoaded(media: List<GooglePhotosMedia>)

        /**
         * 相册已被删除。
         */
        fun onAlbumRemoved(albumId: String)
    }

    /**
     * 刷新媒体的监听。
     */
    interface MediaUrlProvider {
        /**
         * 获取需要额外进行刷新的图片 ID。
         */
        fun getExtraMediaIds(mediaId: String): List<String>?

        /**
         * 媒体已刷新。
         */
        fun onMediaRefreshed(media: List<GooglePhotosMedia>)
    }

    companion object {

        /**
         * Album-count threshold that listAlbums and listSharedAlbums check between pages.
         */
        private const val MAX_ALBUM = 20
        private const val TAG = "GooglePhotosHelper"
        /**
         * Read-only Google Photos library scope, requested for every token and used when signing
         * out.
         */
        private const val SCOPE = "https://www.googleapis.com/auth/photoslibrary.readonly"
        private const val KEY_ACCOUNT_V2 = "gphotos_ac_v2"
        private const val KEY_LINKED_V2 = "gphotos_linked_v2"
        /**
         * This key is only removed here, in unlink.
         */
        private const val KEY_EXHAUSTED_TIME = "gphotos_exhausted_time"
        private const val PAGE_SIZE = 50 // 50 results per page
        private const val MEDIA_PAGE_SIZE = 100 // 100 photos per page
        private const val MEDIA_BATCH_GET_LIMIT = 50 // 单次批量获取的上限
        /**
         * Extra attempts executeRequest allows after a 401.
         */
        private const val RETRY_COUNT = 1
        /**
         * Request code for launching the recovery activity from handleAuthError; it is matched in
         * onActivityResult.
         */
        private const val AUTH_ACCOUNT_REQUEST = 0x7815

        // 配额用尽后的冷却时间
        private const val QUOTA_EXHAUSTED_COOLING_INTERVAL = 30000L
    }
}
