package com.bo.fotoo.engine.fetchers.google

import a6.g_2
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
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
import sh.c_2
import sh.e_2

/**
 * Chooses between Google Play sign-in and AppAuth. The choice is made from Play services
 * availability when access is requested, and from the auth mode stored per pixelId and email when
 * tokens are fetched or revoked.
 */
internal class GoogleSignInHelper(
    private val context: Context,
    private val holder: PermissionActivityHost
) {
    companion object {
        private const val TAG = "GoogleSignInHelper"
        /**
         * Request code passed with the Play services error.
         */
        const val PLAY_SERVICE_UNAVAILABLE_RC = 122

        // auth modes stored per account
        private const val AUTH_MODE_GOOGLE_PLAY = 0
        private const val AUTH_MODE_APPAUTH = 1
    }

    private fun isPlayServicesAvailable(context: Context): Boolean {
        return g_2.o().g(context) == 0
    }

    fun requestScopes(pixelId: Int, scopes: Array<String>) {
        if (isPlayServicesAvailable(context)) {
            requestGoogleSignIn(pixelId, scopes)
        } else {
            // Without Play services and without an activity, the request does nothing.
            val activity = holder.activity ?: return
            launchAuthActivity(activity, pixelId, scopes)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class, AuthorizationException::class)
    fun getAccessToken(pixelId: Int, email: String, scopes: Array<String>): String {
        // The activity is preferred as context when one is attached.
        val context = holder.activity ?: context

        // Any stored mode other than AUTH_MODE_APPAUTH, including one never set, takes the Google
        // Play path.
        return when (FeatureGate.getAuthMode(pixelId, email)) {
            AUTH_MODE_APPAUTH -> fetchAppAuthToken(context, pixelId, email)
            else -> fetchGoogleToken(context, email, scopes)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class, AuthorizationException::class)
    fun revokeAccessToken(pixelId: Int, email: String, token: String) {
        val context = holder.activity ?: context

        when (FeatureGate.getAuthMode(pixelId, email)) {
            AUTH_MODE_APPAUTH -> revokeAppAuthToken(context, pixelId, email)
            else -> clearGoogleToken(context, token)
        }
    }

    fun handleSignInResult(pixelId: Int, data: Intent): String? {
        val isAppAuth = data.getBooleanExtra("EXTRA_IS_APP_AUTH", false)

        return if (isAppAuth) {
            val email = data.getStringExtra("EXTRA_EMAIL")
            val state = data.getStringExtra("EXTRA_AUTH_STATE")
            // A missing or empty state counts as no state, the same as one that fails to decode.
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

            // Mode and state are stored only when both an email and a decodable state are present;
            // otherwise nothing is recorded and null is returned.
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
                val email = account?.h1() ?: account?.account?.name

                // An account with no usable email records no auth mode and yields null.
                if (!email.isNullOrEmpty()) {
                    FeatureGate.setAuthMode(pixelId, email, AUTH_MODE_GOOGLE_PLAY)
                    email
                } else {
                    null
                }
            } catch (e: ApiException) {
                Logger.error(TAG, "signInResult:failed code=%d", e.b())
                null
            }
        }
    }

    fun showPlayServicesError(activity: Activity, code: Int) {
        val api = g_2.o()
        api.p(
            activity, code,
            PLAY_SERVICE_UNAVAILABLE_RC
        )
    }

    fun signOut(pixelId: Int, email: String, scopes: Array<String>) {
        if (FeatureGate.getAuthMode(pixelId, email) == AUTH_MODE_APPAUTH) {
            // Only the stored state is cleared; the account's auth mode stays AUTH_MODE_APPAUTH.
            FeatureGate.setAuthState(pixelId, email, null)
            Logger.info(TAG, "signed out successful: app=$pixelId email=$email")
        } else {
            val gso = GoogleSignInOptions
                .Builder(GoogleSignInOptions.T4)
                .requestScopes(Scope("email"), *scopes.filter { "email" != it }.map { Scope(it) }.toTypedArray())
                .build()

            val signInClient = holder.activity?.let {
                GoogleSignIn.getClient(it, gso)
            } ?: GoogleSignIn.getClient(context, gso)

            signInClient.A()
                .addOnCompleteListener { task ->
                    logSignOutResult(pixelId, email, task)
                }
        }
    }

    private fun logSignOutResult(pixelId: Int, email: String, task: Task<Void>) {
        Logger.info(TAG, "signed out successful: app=$pixelId email=$email")
    }

    private fun launchAuthActivity(activity: Activity, pixelId: Int, scopes: Array<String>) {
        AppAuthActivity.start(activity, pixelId, scopes)
    }

    private fun requestGoogleSignIn(pixelId: Int, scopes: Array<String>) {
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.T4)
            .requestScopes(Scope("email"), *scopes.filter { "email" != it }.map { Scope(it) }.toTypedArray())
            .build()

        // Without an activity no sign-in is started and no result will arrive.
        val activity = holder.activity ?: return
        val signInClient = GoogleSignIn.getClient(activity, gso)
        // The sign-in intent starts whenever this task completes, whether it succeeded or failed.
        signInClient.A()
            .addOnCompleteListener { startSignInIntent(signInClient, pixelId) }
    }

    private fun startSignInIntent(client: GoogleSignInClient, pixelId: Int) {
        // pixelId doubles as the request code for the sign-in result.
        holder.startActivityForResult(client.signInIntent, pixelId)
    }

    @Throws(AuthorizationException::class)
    private fun fetchAppAuthToken(
        context: Context,
        pixelId: Int,
        email: String
    ): String {
        try {
            return e_2
                .r<String>({ emitter ->
                    refreshAppAuthToken(pixelId, email, context, emitter)
                }, c_2.a_2.NONE)
                .z {
                    Logger.error(TAG, it, "error getting app auth token for account: %s", email)
                }
                .p0(gi.a_2.e())
                .A0()
                .b()
        } catch (e: RuntimeException) {
            // An AuthorizationException carried as the cause is rethrown unwrapped, so callers see
            // the type declared in @Throws; any other RuntimeException is rethrown as is.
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
        emitter: c_2<String>
    ) {
        try {
            val authStateJson = FeatureGate.getAuthState(pixelId, email)
            val authState = try {
                AuthState.jsonDeserialize(authStateJson)
            } catch (e: JSONException) {
                Logger.warn("failed to decode app auth state: app=$pixelId email=$email")
                // A state that cannot be decoded becomes an AuthorizationException, so it leaves
                // fetchAppAuthToken as the declared exception type.
                throw AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR
            }

            val service = AuthorizationService(context)

            emitter.c {
                service.dispose()
            }

            authState.performActionWithFreshTokens(service) { accessToken, idToken, authException ->
                service.dispose()

                if (authException != null) {
                    emitter.b(authException)
                } else {
                    emitter.d(accessToken)
                    emitter.a()
                }
            }
        } catch (e: Exception) {
            emitter.b(e)
        }
    }

    @Throws(IOException::class, GoogleAuthException::class)
    private fun fetchGoogleToken(
        context: Context,
        email: String,
        scopes: Array<String>
    ): String {
        // "com.google" is the Android account type for Google accounts.
        val accountId = Account(email, "com.google")
        return s5.a_2.b(
            context,
            accountId,
            "oauth2: " + scopes.joinToString(separator = " ")
        )
    }

    @Throws(AuthorizationException::class)
    private fun revokeAppAuthToken(context: Context, pixelId: Int, email: String) {
        try {
            e_2
                .r<Any>({ emitter ->
                    invalidateAppAuthToken(context, pixelId, email, emitter)
                }, c_2.a_2.NONE)
                .p0(gi.a_2.e())
                .A0()
                .d()
        } catch (e: RuntimeException) {
            // Only an AuthorizationException cause is rethrown from here.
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
        emitter: c_2<Any>
    ) {
        try {
            val service = AuthorizationService(context)

            emitter.c {
                service.dispose()
            }

            val authStateJson = FeatureGate.getAuthState(pixelId, email)
            val authState = try {
                AuthState.jsonDeserialize(authStateJson)
            } catch (e: JSONException) {
                Logger.warn("failed to decode app auth state: app=$pixelId email=$email")
                throw AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR
            }

            // Forcing a refresh makes performActionWithFreshTokens replace the current access
            // token instead of reusing it; the stored state is cleared only when that refresh
            // succeeds, and it is kept on error.
            authState.setNeedsTokenRefresh(true)

            authState.performActionWithFreshTokens(service) { accessToken, idToken, authException ->
                service.dispose()

                if (authException != null) {
                    Logger.error(TAG, authException, "error invalidating app auth token for account: %s", email)
                    emitter.b(authException)
                } else {
                    Logger.info(TAG, "app auth token refreshed: %s", email)
                    FeatureGate.setAuthState(pixelId, email, null)

                    emitter.a()
                }
            }
        } catch (e: Exception) {
            emitter.b(e)
        }
    }

    @Throws(GoogleAuthException::class, IOException::class)
    private fun clearGoogleToken(context: Context, accessToken: String) {
        s5.a_2.a(context, accessToken)
    }
}
