/*
 * Supplies OAuth bearer tokens to Google HTTP client requests through AppAuth-based sign-in, and
 * retries once after a 401. initialize gives each request its own AuthInterceptor. Before each
 * send, the interceptor's intercept calls the shared, synchronized fetchToken. fetchToken retries
 * failed token lookups with exponential backoff, sleeping between tries. On a first 401,
 * handleResponse revokes the tokens and asks the client to resend, which runs intercept again for
 * a fresh token.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive

import com.bo.fotoo.engine.fetchers.google.GoogleSignInHelper
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpResponse
import com.google.api.client.http.HttpUnsuccessfulResponseHandler
import com.google.api.client.util.BackOffUtils
import com.google.api.client.util.ExponentialBackOff
import com.google.api.client.util.Sleeper
import logging.Logger
import net.openid.appauth.AuthorizationException
import java.io.IOException
import java.io.InterruptedIOException

class GoogleAppAuthRequestInitializer(
        private val accountId: Int,
        private val signInHelper: GoogleSignInHelper,
        private val scopes: Array<String>) : HttpRequestInitializer {

    /**
     * Passed to getAccessToken and to revocation. Inside AuthInterceptor it is shadowed by the
     * interceptor's own token, so the outer one is reached through the qualified this. Volatile so
     * writes from other threads are visible.
     */
    @Volatile
    var token: String = ""

    /**
     * Shared by every request. fetchToken is synchronized and resets it on entry, so only one
     * token lookup drives the backoff state at a time.
     */
    private val backoff = ExponentialBackOff()

    override fun initialize(requestImpl: HttpRequest?) {
        // A new interceptor for each request keeps the retried flag and saved token per request,
        // not global.
        val interceptor = AuthInterceptor()
        requestImpl?.setInterceptor(interceptor)
        requestImpl?.setUnsuccessfulResponseHandler(interceptor)
    }

    inner class AuthInterceptor : HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {

        private var retried = false
        /**
         * Token sent with this request's latest attempt, kept so a 401 can revoke exactly that
         * token.
         */
        private var token: String? = null

        @Throws(IOException::class)
        override fun intercept(request: HttpRequest) {
            val url = request.url
            val accessToken = fetchToken(url)
            // save for retry
            token = accessToken
            request.headers.setAuthorization("Bearer $accessToken")
        }

        @Throws(IOException::class)
        override fun handleResponse(request: HttpRequest, response: HttpResponse, supportRetry: Boolean): Boolean {
            // Only the first 401 triggers revocation and returns true, which asks the client to
            // resend; intercept then fetches a new token. A second 401, or any other status,
            // returns false and the failure is not retried here.
            if (response.statusCode == 401 && !retried) {
                retried = true
                // revoke existing token
                signInHelper.revokeAccessToken(accountId, this@GoogleAppAuthRequestInitializer.token, token ?: "")
                return true
            }
            return false
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun fetchToken(url: GenericUrl): String {
        backoff.reset()
        // Loops until a token is returned; handleAuthError either sleeps before the next try or
        // throws, which ends the loop.
        while (true) {
            try {
                return signInHelper.getAccessToken(accountId, token, scopes)
            } catch (e: IOException) {
                handleAuthError(url, e)
            }
            catch (e: AuthorizationException) {
                handleAuthError(url, e)
            }
        }
    }

    @Throws(IOException::class)
    private fun handleAuthError(url: GenericUrl, e: Exception) {
        Logger.error(TAG, e, "get token failed: %s", url)
        try {
            // BackOffUtils.next sleeps for the next backoff interval and returns false once the
            // backoff reports stop; the original exception is then rethrown unchanged.
            if (!BackOffUtils.next(Sleeper.DEFAULT, backoff)) {
                throw e
            }
            Logger.info(TAG, "ready to retry: %s", url)
        } catch (ie: InterruptedException) {
            // Restores the interrupt flag and rethrows as an InterruptedIOException so callers
            // that handle only IOException still see it.
            Thread.currentThread().interrupt()
            val interrupted = InterruptedIOException("interrupted while waiting to retry: $url")
            interrupted.initCause(ie)
            throw interrupted
        }
    }

    companion object {
        private val TAG = "GoogleAppAuthRequestInitializer"
    }
}
