/*
 * Runs Google sign-in through AppAuth inside an activity that is started for a result. The first
 * onCreate builds an authorization-code request for openid, email and the caller's scopes. It also
 * gives AppAuth a PendingIntent that brings this activity back with ACTION_COMPLETE.
 * handleResponse exchanges the code for tokens and reads the email from the ID token. finishWith
 * then returns the email and the serialized AuthState.
 */
package com.bo.fotoo.engine.fetchers.google

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import logging.Logger
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import org.json.JSONObject

/**
 * Google sign-in without Play services: runs the AppAuth authorization-code flow in the browser
 * and returns the account's email and AppAuth state (EXTRA_IS_APP_AUTH, EXTRA_EMAIL,
 * EXTRA_AUTH_STATE) to the caller.
 */
class AppAuthActivity : Activity() {

    private var service: AuthorizationService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        service = AuthorizationService(this)
        // A restored instance has a non-null savedInstanceState, so no second request starts. A
        // launch that already carries the completion action is handled instead of starting a
        // request.
        if (savedInstanceState == null && !handleResponse(intent)) {
            val scopes = intent.getStringArrayExtra(EXTRA_SCOPES) ?: arrayOf()
            val request = AuthorizationRequest.Builder(configuration(), CLIENT_ID,
                ResponseTypeValues.CODE, Uri.parse(REDIRECT_URI))
                .setScopes(listOf("openid", "email") + scopes)
                .build()
            // The completion intent carries ACTION_COMPLETE, which is the only action that
            // handleResponse accepts.
            val complete = Intent(this, AppAuthActivity::class.java).setAction(ACTION_COMPLETE)
            service!!.performAuthorizationRequest(request,
                PendingIntent.getActivity(this, 0, complete, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleResponse(intent)
    }

    override fun onDestroy() {
        service?.dispose()
        super.onDestroy()
    }

    private fun handleResponse(intent: Intent): Boolean {
        if (intent.action != ACTION_COMPLETE) return false
        val response = AuthorizationResponse.fromIntent(intent)
        val error = AuthorizationException.fromIntent(intent)
        // With no response, AppAuth reported an error or a cancellation, so the caller gets
        // RESULT_CANCELED.
        if (response == null) {
            Logger.warn(TAG, "authorization failed: %s", error)
            finishWith(null, null)
            return true
        }
        val state = AuthState(response, error)
        // The token exchange finishes asynchronously, so the activity stays open until the
        // callback calls finishWith. state.update records the token or the exception before the
        // state is serialized.
        service!!.performTokenRequest(response.createTokenExchangeRequest()) { token, exception ->
            state.update(token, exception)
            val email = token?.idToken?.let { emailOf(it) }
            // A failed exchange leaves token null, so both values are null and the caller gets
            // RESULT_CANCELED.
            finishWith(email, if (token != null) state.jsonSerializeString() else null)
        }
        return true
    }

    private fun finishWith(email: String?, state: String?) {
        // Both values are required: an ID token without an email claim also ends in
        // RESULT_CANCELED.
        if (email != null && state != null) {
            setResult(RESULT_OK, Intent()
                .putExtra("EXTRA_IS_APP_AUTH", true)
                .putExtra("EXTRA_EMAIL", email)
                .putExtra("EXTRA_AUTH_STATE", state))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val TAG = "AppAuthActivity"
        private const val EXTRA_SCOPES = "scopes"
        private const val ACTION_COMPLETE = "com.bo.fotoo.APP_AUTH_COMPLETE"
        private const val CLIENT_ID = "fotoo.apps.googleusercontent.com"
        private const val REDIRECT_URI = "com.bo.fotoo:/oauth2redirect"

        /** The Google sign-in service; tests point it at a stand-in. */
        @JvmStatic
        var authUrl = "https://accounts.google.com/o/oauth2/v2/auth"

        @JvmStatic
        var tokenUrl = "https://oauth2.googleapis.com/token"

        private fun configuration() = AuthorizationServiceConfiguration(Uri.parse(authUrl), Uri.parse(tokenUrl))

        /** The email claim of an ID token (its payload is base64url JSON). */
        private fun emailOf(idToken: String): String? {
            val parts = idToken.split(".")
            // A token with fewer than two dot-separated parts has no payload. For
            // header.payload.signature, parts[1] is the payload.
            if (parts.size < 2) return null
            val json = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            return JSONObject(json).optString("email").takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, scopes: Array<String>) {
            activity.startActivityForResult(Intent(activity, AppAuthActivity::class.java)
                .putExtra(EXTRA_SCOPES, scopes), requestCode)
        }
    }
}
