package com.bo.fotoo.engine.fetchers.dropbox

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import com.dropbox.core.DbxException
import com.dropbox.core.DbxHost
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.RetryException
import com.dropbox.core.android.Auth
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.v2.DbxClientV2
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import app.photo2.PhotoEngine
import http.ClientConfigurer
import logging.Logger
import app.alarm.NetworkUtils
import app.settings.FeatureGate
import app.settings.Settings2
import settings.Tls12Settings
import app.subscriber.LoggingSubscriber
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLHandshakeException

/**
 * Keeps the link state, weak listener references and a Dropbox client built lazily from the stored
 * key. The client is dropped whenever the key changes, so the next request rebuilds it.
 */
class DropboxHelper(private val context: Context) {
    private val requestConfig = createRequestConfig()
    private var linking = false //flag to indicate whether user have initiated a linking action
    /**
     * Weak references let a listener that is never removed be collected. The copy-on-write list
     * lets onResume iterate while listeners are added or removed.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<LinkListener>>()
    @Volatile
    private var dropboxClient: DbxClientV2? = null

    /**
     * Create a client using the stored key so we can make
     * actual requests
     */
    private fun createClientFromStoredKey(): DbxClientV2 {
        // A missing key and an empty key both count as not linked, so no client is ever built
        // without a key.
        val key = FeatureGate.preferences().getString("db_access_key_v2", null)
        if (key.isNullOrEmpty()) {
            throw DropboxNotLinkedException()
        }
        return DbxClientV2(requestConfig, key, host)
    }

    private fun createRequestConfig(): DbxRequestConfig {
        return DbxRequestConfig //
                .newBuilder("Fotoo/2.3.10014") //
                .withHttpRequestor(OkHttp3Requestor(ClientConfigurer.configure(OkHttp3Requestor.defaultOkHttpClientBuilder()).build())) //
                .build()
    }

    /**
     * Make IO calls to ensure support to TLS 1.2.
     * This method may take a while to run
     */
    @Synchronized
    private fun ensureTls12() {
        // On API 22 and above this returns before checking the network or TLS status.
        // @Synchronized keeps concurrent callers from probing at the same time.
        if (Build.VERSION.SDK_INT >= 22) {
            //no check on API 22 or above
            return
        }

        // Without a network the status stays UNSET, so the probe runs again on the next call.
        if (!NetworkUtils.getInstance().isConnected()) {
            Logger.debug(TAG, "skip checking tls: no network")
            return
        }

        // check if we have TLS 1.2 support
        val status = Tls12Settings.Status
        // The probe runs only while the status is UNSET. An IOException other than
        // SSLHandshakeException leaves it UNSET so it is tried again; YES and NO are never
        // re-probed here.
        if (status.state == Tls12Settings.Status.State.UNSET) {
            val okHttpClient = ClientConfigurer.configure(OkHttpClient.Builder()).build()

            val request = Request.Builder()
                    .url("https://www.dropbox.com/1/connect")
                    .get()
                    .build()
            try {
                okHttpClient.newCall(request).execute().close()
                status.state = Tls12Settings.Status.State.YES
                Logger.verbose(TAG, "device compatible with tls 1.2")
            } catch (e : IOException) {
                Logger.error(TAG, e, "tls 1.2 connection test failed")
                if (e is SSLHandshakeException) {
                    Tls12Settings.Status.state = Tls12Settings.Status.State.NO
                    Logger.warn(TAG, "device not compatible with tls 1.2")
                }
            }

        }

        //TLS 1.2 is not natively supported, try installing it
        if (Tls12Settings.Status.state == Tls12Settings.Status.State.NO) {
            // This runs right after a failed probe and on every later call once NO is stored.
            // Failures are wrapped in DbxTls12Exception so that handleTls12Error can branch on the
            // cause.
            try {
                Logger.debug(TAG, "attempt to install tls 1.2")
                ProviderInstaller.installIfNeeded(context)
                Logger.debug(TAG, "tls12 ready")
            } catch (e: Exception) {
                Logger.warn(TAG, e, "failed to install TLS 1.2")
                throw DbxTls12Exception(e)
            }

        }
    }

    fun interface LinkListener {
        fun onLinkResult()
    }

    /**
     * Add a listener for authentication result.
     *
     * @param listener the listener
     */
    fun addListener(listener: LinkListener) {
        listeners.add(WeakReference(listener))
    }

    /**
     * Link the backend and wait for user to complete the link flow. This method also initiates
     * a handshake with user and will check if TLS 1.2 is usable. Installation of TLS 1.2
     * may happen if necessary.
     *
     * @param context the context
     */
    fun link(context: Context) {
        // With a key already stored this only sets db_linked. No dialog, TLS check or auth flow
        // runs.
        if (isKeyStored) {
            Logger.debug(TAG, "dropbox linked")
            FeatureGate.preferences().edit() //
                    .putBoolean("db_linked", true) //
                    .apply()
            return
        }

        val progressDialog = MaterialDialog.Builder(context) //
                .content(R.string.pleaseWait) //
                .progress(true, 0) //
                .cancelable(false) //
                .show()

        // ensureTls12 runs inside the stream, so a DbxTls12Exception arrives in b() below instead
        // of being thrown to the caller. The progress dialog is dismissed on both paths.
        Observable
                .fromCallable { ensureTls12() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<Unit>(TAG) {
                    override fun onNext(value: Unit) {
                        progressDialog.dismiss()

                        val authIntent = Intent("com.dropbox.android.AUTHENTICATE_V2")
                        authIntent.setPackage("com.dropbox.android")
                        val packageManager = context.packageManager
                        val authInfo = packageManager.resolveActivity(authIntent, PackageManager.MATCH_DEFAULT_ONLY)
                        // The Dropbox app counts as present only if it resolves the auth action
                        // with an exported activity.
                        val dropboxInstalled = authInfo?.activityInfo?.exported == true

                        if (dropboxInstalled) {
                            Logger.warn(TAG, "link: dropbox installed")
                            //dropbox installed, we can invoke the linking flow
                            startDropboxAuth()
                        } else {
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.setData(Uri.parse("https://www.dropbox.com/1/connect"))
                            val browserInfo = packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                            val browserInstalled = browserInfo?.activityInfo?.exported == true

                            // This starts as true, so Chrome is required only on KitKat or older
                            // when a browser exists. Elsewhere a resolvable browser is enough.
                            var chromeInstalled = true
                            if (browserInstalled) {
                                if (isLegacyAndroid()) {
                                    try {
                                        packageManager.getPackageInfo("com.android.chrome", 0)
                                        Logger.debug(TAG, "chrome installed")
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        Logger.warn(TAG, "chrome not installed")
                                        chromeInstalled = false
                                    }

                                }
                            }

                            // The warning appears when there is no browser, or on legacy Android
                            // without Chrome. Proceeding still starts auth, and
                            // DropboxWebAuthActivity is enabled first only when no browser
                            // resolves.
                            if (browserInstalled && chromeInstalled) {
                                startDropboxAuth()
                            } else {
                                Logger.warn(TAG, "link warning: neither dropbox or browser is installed")
                                MaterialDialog.Builder(context) //
                                        .content(R.string.noBrowserWarning) //
                                        .positiveText(R.string.proceed) //
                                        .negativeText(R.string.cancel) //
                                        .onPositive({ _, _ ->
                                            if (!browserInstalled) {
                                                //no browser is present, we need to enable auth activity then
                                                setAuthActivityEnabled(context)
                                            }
                                            startDropboxAuth()
                                        }) //
                                        .show()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)

                        progressDialog.dismiss()

                        if (e is DbxTls12Exception) {
                            handleTls12Error(e)
                        }
                    }
                })
    }

    /**
     * DONT_KILL_APP keeps the process alive while the component state changes.
     */
    private fun setAuthActivityEnabled(context: Context) {
        Logger.debug(TAG, "enabling DropboxWebAuthActivity")
        val pm = context.packageManager
        pm.setComponentEnabledSetting(ComponentName(context, "com.bo.fotoo.ui.dropbox.DropboxWebAuthActivity"), //
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, //
                PackageManager.DONT_KILL_APP)
    }

    /**
     * Double-checked creation. It throws DropboxNotLinkedException when no key is stored. onResume
     * and unlink reset it to null.
     */
    private val client: DbxClientV2
        get() {
            dropboxClient?.let { return it }
            synchronized(this@DropboxHelper) {
                dropboxClient?.let { return it }
                val c = createClientFromStoredKey()
                dropboxClient = c
                return c
            }
        }

    val isKeyStored: Boolean
        get() = FeatureGate.preferences().getString("db_access_key_v2", null)
                ?.isNotEmpty()
                ?: false

    /**
     * Both the key and db_linked are required. onResume stores only the key; db_linked is set by a
     * later link() call that finds the key.
     */
    val isLinked: Boolean
        get() = isKeyStored && FeatureGate.preferences().getBoolean("db_linked", false)

    /**
     * Observe the linking status of the dropbox backend.
     *
     * @return an observable
     */
    fun observeLinked(): Observable<Boolean> {
        // Same rule as isLinked, applied to the two preference streams.
        return Observable.combineLatest( //
                FeatureGate.dropboxLinked().asObservable(), //
                FeatureGate.dropboxAccessKey().asObservable() //
        ) { linked: Boolean, key: String? -> linked && !key.isNullOrEmpty() }
    }

    /** The control wall's name for observeLinked. */
    fun observeDropboxLinked(): Observable<Boolean> = observeLinked()

    /**
     * Restore state.
     *
     * @param savedInstanceState the saved instance state
     */
    fun restoreState(savedInstanceState: Bundle) {
        // Restoring the flag lets onResume still look for a token after the host is recreated
        // during the auth flow.
        linking = savedInstanceState.getBoolean(KEY_IS_LINKING)
    }

    /**
     * Save state to a bundle.
     *
     * @param outState the bundle
     */
    fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_IS_LINKING, linking)
    }

    private fun isLegacyAndroid(): Boolean {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
    }

    /**
     * Perform linking. Shows an error dialog if the authentication flow cannot be started.
     */
    private fun startDropboxAuth() {
        Logger.debug(TAG, "start link")
        // Set before the attempt, so it stays true even if starting authentication throws.
        linking = true
        try {
            Auth.startOAuth2Authentication(context, APP_KEY)
        } catch (e: Exception) {
            Logger.error(TAG, e)
            MaterialDialog.Builder(context) //
                    .content(R.string.dropboxLinkFailed) //
                    .positiveText(R.string.ok) //
                    .show()
        }

    }

    /**
     * Handle TLS 1.2 installation or support failure
     *
     * @param e exception that caused the failure
     */
    fun handleTls12Error(e: DbxTls12Exception) {
        // Without a current activity no dialog is shown.
        val activity = PhotoEngine.getInstance().getActivity() ?: return

        // Only these three causes produce UI; any other cause is only ignored here. The repairable
        // case passes the exception's status code and request code 4660 on unchanged.
        if (e.cause is GooglePlayServicesRepairableException) {
            Logger.warn(TAG, "Google Play services is out of date, disabled, etc. "
                    + "Prompt the user to install/update/enable Google Play services.")
            GoogleApiAvailability.getInstance().showErrorDialogFragment(activity,
                    (e.cause as GooglePlayServicesRepairableException).connectionStatusCode,  //
                    4660)

        } else if (e.cause is GooglePlayServicesNotAvailableException) {
            Logger.warn(TAG, "Indicates a non-recoverable error; the ProviderInstaller is not able "
                    + "to install an up-to-date Provider.")

            MaterialDialog.Builder(activity) //
                    .content(R.string.tls12Unavailable) //
                    .positiveText(R.string.ok) //
                    .show()
        } else if (e.cause is SSLHandshakeException) {
            Logger.warn(TAG, "Indicates TLS 1.2 not usable despite all previous effort in installing it.")
            //TLS 1.2 can be sort of supported, though SSLHandshakeException implies it does not work

            MaterialDialog.Builder(activity) //
                    .content(R.string.tls12Unavailable) //
                    .positiveText(R.string.ok) //
                    .show()
        }
    }

    /**
     * Remove a listener along with any cleared references.
     * Recommended to execute this method on lifecycle terminal operations such as fragment or
     * activity finish to avoid memory leak.
     *
     * @param listener the listener
     */
    fun removeListener(listener: LinkListener) {
        // Matches by identity and drops cleared references in the same pass. Collecting first
        // keeps removal out of the loop.
        val deadListeners = ArrayList<WeakReference<LinkListener>>()
        for (ref in listeners) {
            val l = ref.get()
            if (l == null || l === listener) {
                deadListeners.add(ref)
            }
        }

        if (!deadListeners.isEmpty()) {
            listeners.removeAll(deadListeners)
        }
    }

    fun onResume() {
        // Acts only after startDropboxAuth has set the flag.
        if (!linking) {
            //no linking in-progress
            return
        }

        val accessToken = Auth.getOAuth2Token()
        // No token means no completed auth. Listeners are notified and linking stays true, so a
        // later resume checks again.
        if (accessToken == null || accessToken.length == 0) {
            //this is a false callback, maybe user is simply returning from the authentication activity
            //directly rather than performing an authentication
            for (linkListener in listeners) {
                val l = linkListener.get()
                l?.onLinkResult()
            }
            return
        }

        // Listeners are not notified on this path. Clearing the cached client makes the next
        // request use the new token.
        linking = false
        Logger.debug(TAG, "obtained dropbox access key")
        val editor =
            FeatureGate.preferences().edit().putString("db_access_key_v2", accessToken)
        editor.apply()
        dropboxClient = null
    }

    /**
     * Execute a request made to dropbox.
     * The implementation will handle all the common errors as well as retry upon failure
     *
     * @param request the request
     * @param <T> the outcome type
     * @return the outcome
     * @throws DbxException if it is a non-recoverable error
     *
     */
    @Throws(DbxException::class)
    fun <T> executeRequest(request: DropboxCall<T>): T? {
        try {
            return request.call(client)
        } catch (e : DbxException) {
            // A revoked token unlinks and returns null instead of throwing, so callers must handle
            // a null result.
            if (e is InvalidAccessTokenException) {
                //revoked by user, make the user to relink
                Logger.info(TAG, "we have been revoked by user")
                unlink()
                return null
            } else if (e is RetryException) {
                //we need to retry the request
                val ms = e.backoffMillis
                // There is no retry limit: each RetryException sleeps for its backoff and
                // recurses, adding a stack frame. An interrupt during the sleep returns null.
                Logger.info(TAG, "RetryException caught, retrying in %d ms", ms)

                //retry the request with some delay
                try {
                    Thread.sleep(ms.toLong())
                } catch (ie: InterruptedException) {
                    return null
                }

                Logger.debug(TAG, "retry request $request")
                return executeRequest(request)
            } else if (e is DbxTls12Exception) {
                // Only an unavailable Play services provider unlinks. Every DbxTls12Exception is
                // still rethrown.
                if (e.cause is GooglePlayServicesNotAvailableException) {
                    //in this occasion we are unlikely able to recover from the error
                    Logger.info(TAG, "not possible to install TLS 1.2, unlinking")
                    unlink()
                }

                //rethrow
                throw e
            } else if (e is NetworkIOException) {
                //filter out any TLS errors among the causes
                var cause: Throwable? = e.cause
                // The whole cause chain is walked. The first SSLHandshakeException found unlinks
                // and is rethrown as the cause of a DbxTls12Exception, which handleTls12Error's
                // last branch matches.
                while (cause != null) {
                    if (cause is SSLHandshakeException) {
                        Logger.info(TAG, "TLS 1.2 not usable, unlinking")
                        unlink()
                        throw DbxTls12Exception(cause)
                    }

                    cause = cause.cause
                }

                //the error will be rethrown
                throw e
            } else {
                throw e
            }
        }
    }

    /**
     * Unlink backend & database.
     */
    fun unlink() {
        // Clears the cached client, the key and db_linked, and also removes the chosen and
        // excluded Dropbox folders.
        Logger.debug(TAG, "unlink")
        this.dropboxClient = null
        FeatureGate.preferences().edit() //
                .remove("db_access_key_v2") //
                .putBoolean("db_linked", false) //
                .apply()
        Settings2.getPrefs().edit() //
                .remove("dropbox_dirs") //
                .remove("dropbox_dirs_exclude") //
                .apply()
    }

    companion object {
        private const val KEY_IS_LINKING = "KEY_IS_LINKING"
        private const val TAG = "DropboxHelper"
        const val APP_KEY = "YOUR_DROPBOX_APP_KEY"

        /** The Dropbox service hosts: all at the host of the system property "fotoo.dropbox.url" when set. */
        private val host: DbxHost
            get() = System.getProperty("fotoo.dropbox.url")?.let { java.net.URI(it).authority }
                    ?.let { DbxHost(it, it, it, it) } ?: DbxHost.DEFAULT
    }
}
