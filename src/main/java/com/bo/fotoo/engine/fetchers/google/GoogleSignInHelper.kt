/*
 * Signs users into Google accounts and issues, revokes and signs out OAuth access tokens, using
 * either Google Play services sign-in or an AppAuth activity when Play services are unavailable.
 * requestScopes starts the interactive flow through the host; the activity result then goes to
 * handleSignInResult, which stores an auth mode per (pixelId, email) through FeatureGate, plus a
 * serialized AuthState for AppAuth. getAccessToken, revokeAccessToken and signOut read that stored
 * mode to pick the backend. The AppAuth paths wrap callback APIs in RxJava Observables on the io
 * scheduler and block on them, so those calls block their caller's thread.
 */
package com.bo.fotoo.engine.fetchers.google

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import app.photo2.PermissionActivityHost
import java.io.IOException
import logging.Logger
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import org.json.JSONException
import app.settings.FeatureGate
import rx.Emitter
import rx.Observable
import rx.schedulers.Schedulers

class GoogleSignInHelper(
    private val context: Context,
    private val holder: PermissionActivityHost
) {
    companion object {
        private const val TAG = "GoogleSignInHelper"
        /**
         * Request code handed to the Play services error dialog, so the host can recognize the
         * dialog's activity result.
         */
        const val PLAY_SERVICE_UNAVAILABLE_RC = 122

        // auth modes stored per account
        private const val AUTH_MODE_GOOGLE_PLAY = 0
        /**
         * Only AUTH_MODE_APPAUTH is matched explicitly elsewhere; any other stored mode falls into
         * the Google Play branches.
         */
        private const val AUTH_MODE_APPAUTH = 1
    }

    private fun isPlayServicesAvailable(context: Context): Boolean {
        // 0 is the success result of GoogleApiAvailability; any other code sends requestScopes
        // down the AppAuth path.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
    }

    /**
     * The outcome arrives later as an activity result under requestCode, launched via the host;
     * pixelId only matters once the result is handled.
     */
    fun requestScopes(pixelId: Int, requestCode: Int, scopes: Array<String>) {
        if (isPlayServicesAvailable(context)) {
            requestGoogleSignIn(pixelId, requestCode, scopes)
        } else {
            // With no attached activity nothing is launched and no result will ever arrive.
            val activity = holder.getActivity() ?: return
            launchAuthActivity(activity, requestCode, scopes)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class, AuthorizationException::class)
    fun getAccessToken(pixelId: Int, email: String, scopes: Array<String>): String {
        // Prefers the current activity as context and falls back to the constructor's context.
        val context = holder.getActivity() ?: context

        // The branch depends on the mode stored by handleSignInResult for this exact pixelId and
        // email pair.
        return when (FeatureGate.getAuthMode(pixelId, email)) {
            AUTH_MODE_APPAUTH -> fetchAppAuthToken(context, pixelId, email)
            else -> fetchGoogleToken(context, email, scopes)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class, AuthorizationException::class)
    fun revokeAccessToken(pixelId: Int, email: String, token: String) {
        val context = holder.getActivity() ?: context

        when (FeatureGate.getAuthMode(pixelId, email)) {
            AUTH_MODE_APPAUTH -> revokeAppAuthToken(context, pixelId, email)
            else -> clearGoogleToken(context, token)
        }
    }

    fun handleSignInResult(pixelId: Int, data: Intent): String? {
        // A missing extra reads as false, so the intent is treated as a Play sign-in result.
        val isAppAuth = data.getBooleanExtra("EXTRA_IS_APP_AUTH", false)

        return if (isAppAuth) {
            val email = data.getStringExtra("EXTRA_EMAIL")
            val state = data.getStringExtra("EXTRA_AUTH_STATE")
            // A missing or empty state and an unparsable state all end as null, which makes this
            // branch return null.
            val authState = if (state.isNullOrEmpty()) {
                null
            } else {
                try {
                    AuthState.jsonDeserialize(state)
                } catch (e: JSONException) {
                    Logger.error(TAG, e, "failed to decode auth state for email: %s", email)
                    null
                }
            }

            // Both an email and a parsed state are required; the raw JSON string is stored, not a
            // re-serialized copy.
            if (!email.isNullOrEmpty() && authState != null) {
                Logger.info(TAG, "set google app auth state for email: %s", email)
                FeatureGate.setAuthMode(pixelId, email, AUTH_MODE_APPAUTH)
                FeatureGate.setAuthState(pixelId, email, state)
                email
            } else {
                null
            }
        } else {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            return try {
                val account = task.getResult(ApiException::class.java)
                // Falls back to the account name when the email field is absent.
                val email = account?.email ?: account?.account?.name

                // Only the mode is stored here; Play tokens are fetched on demand by
                // fetchGoogleToken.
                if (!email.isNullOrEmpty()) {
                    FeatureGate.setAuthMode(pixelId, email, AUTH_MODE_GOOGLE_PLAY)
                    email
                } else {
                    null
                }
            } catch (e: ApiException) {
                // ApiException covers failed or cancelled sign-ins; its status code is logged and
                // null is returned.
                Logger.error(TAG, "signInResult:failed code=%d", e.statusCode)
                null
            }
        }
    }

    /**
     * Shows Play services' own resolution dialog for the given error code; its result returns
     * under PLAY_SERVICE_UNAVAILABLE_RC.
     */
    fun showPlayServicesError(activity: Activity, code: Int) {
        val api = GoogleApiAvailability.getInstance()
        api.showErrorDialogFragment(
            activity, code,
            PLAY_SERVICE_UNAVAILABLE_RC
        )
    }

    fun signOut(pixelId: Int, email: String, scopes: Array<String>) {
        // AppAuth sign-out only clears the locally stored state; the stored mode stays
        // AUTH_MODE_APPAUTH.
        if (FeatureGate.getAuthMode(pixelId, email) == AUTH_MODE_APPAUTH) {
            FeatureGate.setAuthState(pixelId, email, null)
            Logger.info(TAG, "signed out successful: app=$pixelId email=$email")
        } else {
            // Built like requestGoogleSignIn's options: "email" comes first and is removed from
            // scopes, so ["email", "photos"] yields Scope("email"), Scope("photos") with no
            // duplicate.
            val gso = GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("email"), *scopes.filter { "email" != it }.map { Scope(it) }.toTypedArray())
                .build()

            val signInClient = holder.getActivity()?.let {
                GoogleSignIn.getClient(it, gso)
            } ?: GoogleSignIn.getClient(context, gso)

            // Asynchronous; signOut returns before the sign-out completes.
            signInClient.signOut()
                .addOnCompleteListener { task ->
                    logSignOutResult(pixelId, email, task)
                }
        }
    }

    private fun logSignOutResult(pixelId: Int, email: String, task: Task<Void>) {
        Logger.info(TAG, "signed out successful: app=$pixelId email=$email")
    }

    private fun launchAuthActivity(activity: Activity, requestCode: Int, scopes: Array<String>) {
        AppAuthActivity.start(activity, requestCode, scopes)
    }

    private fun requestGoogleSignIn(pixelId: Int, requestCode: Int, scopes: Array<String>) {
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("email"), *scopes.filter { "email" != it }.map { Scope(it) }.toTypedArray())
            .build()

        // Returns without starting anything when no activity is attached.
        val activity = holder.getActivity() ?: return
        val signInClient = GoogleSignIn.getClient(activity, gso)
        // Signs out first so the sign-in intent starts from a signed-out client;
        // addOnCompleteListener launches the intent whether or not the sign-out succeeded.
        signInClient.signOut()
            .addOnCompleteListener { startSignInIntent(signInClient, requestCode) }
    }

    private fun startSignInIntent(client: GoogleSignInClient, requestCode: Int) {
        holder.startActivityForResult(client.signInIntent, requestCode)
    }

    @Throws(AuthorizationException::class)
    private fun fetchAppAuthToken(
        context: Context,
        pixelId: Int,
        email: String
    ): String {
        // Turns AppAuth's callback into a blocking call: first() waits on the calling thread until
        // the emitter delivers a token or an error.
        try {
            return Observable
                .create<String>({ emitter ->
                    refreshAppAuthToken(pixelId, email, context, emitter)
                }, Emitter.BackpressureMode.NONE)
                .doOnError {
                    Logger.error(TAG, it, "error getting app auth token for account: %s", email)
                }
                .subscribeOn(Schedulers.io())
                .toBlocking()
                .first()
        } catch (e: RuntimeException) {
            // The blocking operator wraps checked exceptions in a RuntimeException, so an
            // AuthorizationException cause is unwrapped to match @Throws; anything else is
            // rethrown unchanged.
            val cause = e.cause
            if (cause is AuthorizationException) {
                throw cause
            }

            throw e
        }
    }

    private fun refreshAppAuthToken(
        pixelId: Int,
        email: String,
        context: Context,
        emitter: Emitter<String>
    ) {
        try {
            // A missing state is parsed as an empty string; any JSONException becomes
            // JSON_DESERIALIZATION_ERROR, which the outer catch passes to onError.
            val authStateJson = FeatureGate.getAuthState(pixelId, email)
            val authState = try {
                AuthState.jsonDeserialize(authStateJson ?: "")
            } catch (e: JSONException) {
                Logger.warn("failed to decode app auth state: app=$pixelId email=$email")
                throw AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR
            }

            val service = AuthorizationService(context)

            // Disposes the service if the subscriber unsubscribes before the callback runs.
            emitter.setCancellation {
                service.dispose()
            }

            // Refreshes only when AppAuth considers the token stale; the callback disposes the
            // service before emitting.
            authState.performActionWithFreshTokens(service) { accessToken, idToken, authException ->
                service.dispose()

                if (authException != null) {
                    emitter.onError(authException)
                } else {
                    emitter.onNext(accessToken)
                    emitter.onCompleted()
                }
            }
        } catch (e: Exception) {
            // Routes every failure, including the rethrown deserialization error, to onError so
            // fetchAppAuthToken receives it.
            emitter.onError(e)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class)
    private fun fetchGoogleToken(
        context: Context,
        email: String,
        scopes: Array<String>
    ): String {
        val accountId = Account(email, "com.google")
        // The scope string is "oauth2: " plus the space-joined scopes, e.g. ["a", "b"] gives
        // "oauth2: a b".
        return GoogleAuthUtil.getToken(
            context,
            accountId,
            "oauth2: " + scopes.joinToString(separator = " ")
        )
    }

    @Throws(AuthorizationException::class)
    private fun revokeAppAuthToken(context: Context, pixelId: Int, email: String) {
        try {
            // subscribe() blocks until completion or error; only an AuthorizationException cause
            // is rethrown, and other runtime failures stop here.
            Observable
                .create<Any>({ emitter ->
                    invalidateAppAuthToken(context, pixelId, email, emitter)
                }, Emitter.BackpressureMode.NONE)
                .subscribeOn(Schedulers.io())
                .toBlocking()
                .subscribe()
        } catch (e: RuntimeException) {
            val cause = e.cause
            if (cause is AuthorizationException) {
                throw cause
            }
        }
    }

    private fun invalidateAppAuthToken(
        context: Context,
        pixelId: Int,
        email: String,
        emitter: Emitter<Any>
    ) {
        try {
            // The service is created first so the cancellation hook can dispose it.
            val service = AuthorizationService(context)

            emitter.setCancellation {
                service.dispose()
            }

            val authStateJson = FeatureGate.getAuthState(pixelId, email)
            val authState = try {
                AuthState.jsonDeserialize(authStateJson ?: "")
            } catch (e: JSONException) {
                Logger.warn("failed to decode app auth state: app=$pixelId email=$email")
                throw AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR
            }

            // Forces performActionWithFreshTokens to run a token refresh even if the current
            // access token has not expired.
            authState.setNeedsTokenRefresh(true)

            authState.performActionWithFreshTokens(service) { accessToken, idToken, authException ->
                service.dispose()

                if (authException != null) {
                    Logger.error(TAG, authException, "error invalidating app auth token for account: %s", email)
                    emitter.onError(authException)
                } else {
                    Logger.info(TAG, "app auth token refreshed: %s", email)
                    // After a successful refresh the stored state is cleared, so getAccessToken
                    // for this account fails until a new AppAuth sign-in stores fresh state.
                    FeatureGate.setAuthState(pixelId, email, null)

                    emitter.onCompleted()
                }
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    @Throws(GoogleAuthException::class, IOException::class)
    private fun clearGoogleToken(context: Context, accessToken: String) {
        // Removes the token from GoogleAuthUtil's cache so the next getToken call obtains a new
        // one.
        GoogleAuthUtil.clearToken(context, accessToken)
    }
}
