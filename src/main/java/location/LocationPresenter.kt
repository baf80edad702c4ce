/*
 * Delivers device locations to registered listeners through either Play services' fused provider
 * (mode 0) or the platform LocationManager's network provider (mode 1). It switches to platform
 * mode when a fused result lacks a location or the settings check fails. Each request passes four
 * steps in order: it waits until the host is resumed, checks coarse location permission, verifies
 * location settings, and only then starts updates. Permission and settings dialogs pick the chain
 * up again through onRequestPermissionsResult, onActivityResult or onResume. Outcomes fan out
 * through the listener list, which locationUpdates wraps as an Observable of one location.
 */
package location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import com.bo.fotoo.R
import app.activity.BaseFollower
import logging.Logger
import app.permission2.PermissionHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import rx.Emitter
import rx.Observable
import java.util.concurrent.CopyOnWriteArrayList

class LocationPresenter(context: Context)
    : BaseFollower(context) {

    companion object {
        /**
         * Request codes are matched in onRequestPermissionsResult and onActivityResult to tell
         * which dialog a result belongs to.
         */
        const val REQUEST_PERMISSION = 35111
        const val REQUEST_CHECK_SETTINGS = 35112
    }

    /**
     * Forwards each result's last location to every listener. A result without one counts as a
     * failure: it stops fused updates and reruns the whole request chain in platform mode.
     */
    private inner class FusedCallback : LocationCallback() {

        override fun onLocationResult(result: LocationResult) {
            val location = result.lastLocation
            if (location != null) {
                Logger.info(logTag, "success retrieve location")
                listeners.forEach { it.onLocation(location) }
            } else {
                Logger.info(logTag, "failed to retrieve location: result is null")
                listeners.forEach { it.onFailure() }
                /* stop listening to location updates */
                Logger.info(logTag, "stop listening to location updates")
                fusedCallback?.let { fusedClient?.removeLocationUpdates(it) }
                /* fall back to platform location manager */
                Logger.info(logTag, "falling back to platform location manager")
                // Setting mode before requestLocation sends checkLocationSettings into its
                // platform branch. The request still passes the paused and permission checks
                // again.
                mode = 1
                requestLocation()
            }
        }

    }

    /**
     * Filters platform fixes, passing on only those judged better than the last fix it passed on.
     */
    private inner class PlatformLocationListener : LocationListener {

        private var lastLocation: Location? = null

        /**
         * Times are in milliseconds, and 1000 * 60 * 2 is a two-minute window. A fix more than two
         * minutes newer always wins, and one more than two minutes older always loses. Inside the
         * window, a more accurate fix (a smaller radius, so a negative delta) wins. A newer fix
         * that is equally or less accurate wins only if it is worse by at most 200. Example: a fix
         * 30 s newer with accuracy 250 against 100 gives delta 150 and is accepted, while 400
         * against 100 gives 300 and is rejected. A fix with the same time and accuracy is
         * rejected.
         */
        private fun isBetterLocation(location: Location, existingLocation: Location?): Boolean {
            if (existingLocation == null) return true
            val timeDelta = location.time - existingLocation.time
            val isOlder = timeDelta < -1000 * 60 * 2
            val isNewer = timeDelta > 0
            val isSignificantlyNewer = timeDelta > 1000 * 60 * 2
            if (isSignificantlyNewer) return true
            if (isOlder) return false
            // toInt truncates, so a fix that is only 0.5 better gives delta 0 and counts as less
            // accurate.
            val accuracyDelta = (location.accuracy - existingLocation.accuracy).toInt()
            val isLessAccurate = accuracyDelta >= 0
            if (isLessAccurate) {
                // An empty branch falls through to return true, so a newer fix within 200 is
                // accepted.
                if (isNewer && accuracyDelta <= 200) {
                } else {
                    return false
                }
            }
            return true
        }

        override fun onLocationChanged(location: Location) {
            Logger.info(logTag, "on platform location changed: %s", location)
            if (isBetterLocation(location, lastLocation)) {
                Logger.info(logTag, "on better location: %s", location)
                listeners.forEach { it.onLocation(location) }
                // The baseline moves only when a fix is passed on, so dropped fixes never become
                // the reference.
                lastLocation = location
            } else {
                Logger.info(logTag, "location not better, dropped: %s", location)
            }
        }

        /**
         * Provider state changes are ignored here; whether the provider is enabled is checked only
         * in checkLocationSettings.
         */
        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

    }

    interface LocationUpdateListener {

        fun onLocation(location: Location)

        fun onFailure()

    }

    private val tag = "LocationPresenter"
    override val logTag: String
        get() = tag

    /**
     * Note relies on iterator not throw ConcurrentModificationException, use CopyOnWriteArrayList.
     */
    private val listeners = CopyOnWriteArrayList<LocationUpdateListener>()
    /**
     * Set when a request arrives while paused, or when the user agrees to open location settings.
     * onResume clears it and reruns requestLocation once.
     */
    private var resumeRequested = false
    /**
     * Starts true, so any request made before the first onResume is deferred until then.
     */
    private var paused = true

    /* current system in use, 0 fused, 1 platform */
    private var mode = 0
    /* fused system objects */
    private val fusedClient: FusedLocationProviderClient?
    private val locationRequest: LocationRequest?
    private val fusedCallback: FusedCallback?
    /* platform system objects */
    private val locationManager: LocationManager?
    private val platformListener: PlatformLocationListener?
    private var providerName: String? = null

    /**
     * The location manager and platform listener are always created so platform mode can serve as
     * a fallback; the fused client, request and callback are non-null only with Play services. The
     * !! uses below depend on this.
     */
    init {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            Logger.info(logTag, "google play services available")
            mode = 0
            fusedClient = LocationServices.getFusedLocationProviderClient(context)
            // The same request object is later passed to the settings check, so settings are
            // verified against these interval and priority values.
            locationRequest = LocationRequest.create().apply {
                /* default interval 1 min */
                setInterval(60000)
                /* fastest interval 5 sec */
                setFastestInterval(5000)
                setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            }
            fusedCallback = FusedCallback()
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            platformListener = PlatformLocationListener()
        } else {
            Logger.info(logTag, "using platform location manager")
            mode = 1
            fusedClient = null
            locationRequest = null
            fusedCallback = null
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            platformListener = PlatformLocationListener()
        }
    }

    fun addListener(listener: LocationUpdateListener) {
        // The list allows duplicates, so a listener added twice is called twice per event.
        listeners.add(listener)
    }

    fun removeListener(listener: LocationUpdateListener) {
        // Removes one occurrence of the listener.
        listeners.remove(listener)
    }

    /**
     * Each subscription registers its own listener and starts a request. The first location is
     * emitted followed by completion, and a failure becomes onError. Failures are reported before
     * the fallback to platform mode, so a subscriber can receive an error even if platform mode
     * later finds a location.
     */
    fun locationUpdates(): Observable<Location> = Observable.create<Location>({ emitter ->
        val listener = object : LocationUpdateListener {
            override fun onLocation(location: Location) {
                emitter.onNext(location)
                emitter.onCompleted()
            }

            override fun onFailure() {
                emitter.onError(RuntimeException("failed to get location"))
            }
        }
        addListener(listener)
        // Unsubscribing removes this subscription's listener so it gets no further callbacks.
        emitter.setCancellation { removeListener(listener) }
        requestLocation()
    }, Emitter.BackpressureMode.LATEST)

    /**
     * While paused, only the flag is set, so several calls made while paused collapse into one
     * request on resume.
     */
    fun requestLocation() {
        if (paused) {
            Logger.info(logTag, "currently paused, continue request when resumed")
            resumeRequested = true
            return
        }
        // Without permission inside an Activity, a permission dialog is shown and the chain
        // continues from onRequestPermissionsResult. Outside an Activity nothing further happens,
        // and listeners are not notified.
        if (!hasLocationPermission()) return
        checkLocationSettings()
    }

    private fun hasLocationPermission(): Boolean {
        // Only coarse location permission is checked and requested.
        return if (PermissionHelper.hasPermission(context, ACCESS_COARSE_LOCATION)) {
            Logger.info(logTag, "permission granted")
            true
        } else if (context is Activity) {
            Logger.info(logTag, "permission not granted, requesting permission")
            PermissionHelper.requestPermission(context as Activity, REQUEST_PERMISSION,
                    ACCESS_COARSE_LOCATION,
                    R.string.permission_request_coarse_location_content)
            false
        } else {
            Logger.info(logTag, "permission not granted, skip requesting permission as not in activity context")
            false
        }
    }

    /**
     * In fused mode, registers the shared callback with a null looper argument. In platform mode,
     * it first replays the last known fix through platformListener so that fix also goes through
     * isBetterLocation. It then asks for updates no more often than every 60000 ms and 1000 m.
     */
    @SuppressLint("MissingPermission")
    private fun startUpdates() {
        Logger.info(logTag, "on settings verified")
        if (mode == 0) {
            fusedClient!!.requestLocationUpdates(locationRequest!!, fusedCallback!!, null)
        } else if (locationManager != null) {
            // providerName is assigned only in checkLocationSettings' platform branch; until then,
            // platform mode requests nothing here.
            if (!providerName.isNullOrBlank()) {
                /* dump last known location */
                val lastLoc = locationManager.getLastKnownLocation(providerName!!)
                if (lastLoc != null) {
                    Logger.info(logTag, "using last loc: %s", lastLoc)
                    platformListener!!.onLocationChanged(lastLoc)
                }
                /* request updates */
                Logger.info(logTag, "requesting location updates using platform provider: %s", providerName)
                locationManager.requestLocationUpdates(providerName!!, 60000, 1000f, platformListener!!)
            }
        }
    }

    /**
     * In fused mode, the settings client answers asynchronously. Success starts updates, and
     * failure either launches the system resolution dialog (answered in onActivityResult) or
     * notifies listeners and retries in platform mode. In platform mode, only the network provider
     * is considered.
     */
    private fun checkLocationSettings() {
        Logger.info(logTag, "verifying location settings")
        if (mode == 0) {
            /* build request */
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            /* check settings */
            val task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build())
            task.addOnSuccessListener {
                startUpdates()
            }
            task.addOnFailureListener {
                Logger.debug(logTag, "on settings disabled: %s", it)
                /* verify failure */
                val code = (it as? ApiException)?.statusCode
                when (code) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        /* try fix the settings by launch system dialog */
                        Logger.info(logTag, "attempt to fix settings")
                        // Resolution needs both an Activity and a resolvable exception; otherwise
                        // this takes the same failure-and-fallback path as the other codes.
                        if (context is Activity && it is ResolvableApiException) {
                            try {
                                it.startResolutionForResult(context as Activity, REQUEST_CHECK_SETTINGS)
                            } catch (exception: IntentSender.SendIntentException) {
                                Logger.exception(logTag, exception)
                                Logger.error(logTag, "unable to fix settings")
                                listeners.forEach { it.onFailure() }
                                /* fall back to platform location manager */
                                Logger.warn(logTag, "falling back to platform location manager")
                                // Listeners hear of the failure before the platform retry begins.
                                mode = 1
                                requestLocation()
                            }
                        } else {
                            Logger.error(logTag, "unable to fix settings")
                            listeners.forEach { it.onFailure() }
                            /* fall back to platform location manager */
                            Logger.warn(logTag, "falling back to platform location manager")
                            mode = 1
                            requestLocation()
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        /* cannot fix, invoke failure */
                        Logger.error(logTag, "unable to fix settings")
                        listeners.forEach { it.onFailure() }
                        /* fall back to platform location manager */
                        Logger.warn(logTag, "falling back to platform location manager")
                        mode = 1
                        requestLocation()
                    }
                    else -> { /* disable location fix */
                        Logger.error(logTag, "unable to fix settings")
                        listeners.forEach { it.onFailure() }
                        /* fall back to platform location manager */
                        Logger.warn(logTag, "falling back to platform location manager")
                        mode = 1
                        requestLocation()
                    }
                }
            }
        } else {
            // An absent network provider ends the request with a failure. mode stays 1, so there
            // is no further fallback.
            if (locationManager?.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                if (!LocationManager.NETWORK_PROVIDER.isBlank()) {
                    Logger.info(logTag, "using provider: %s", LocationManager.NETWORK_PROVIDER)
                    /* if the provider is not enabled, prompt request enable */
                    if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // With an Activity, the user is asked before the location settings screen
                        // opens.
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // With no Activity context to show the prompt, or no activity to handle the
                        // location settings screen, there is nothing to prompt, so listeners fail at once.
                        if (context is Activity && intent.resolveActivity(context.packageManager) != null) {
                            Logger.info(logTag, "provider disabled: %s, prompting user", LocationManager.NETWORK_PROVIDER)
                            MaterialDialog.Builder(context)
                                    .content(R.string.location_enable_content)
                                    .positiveText(R.string.btn_ok)
                                    .negativeText(R.string.btn_cancel)
                                    .onPositive { _, _ ->
                                        resumeRequested = true
                                        if (context is Activity) {
                                            context.startActivity(intent)
                                        } else {
                                            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                        }
                                    }.onNegative { _, _ ->
                                        Logger.warn(logTag, "user rejects proposal to enable provider: %s", LocationManager.NETWORK_PROVIDER)
                                        // Declining ends the request with a failure, and no retry
                                        // is scheduled.
                                        listeners.forEach { it.onFailure() }
                                    }.show()
                        } else {
                            Logger.warn(logTag, "provider disabled: %s, no action can be done", LocationManager.NETWORK_PROVIDER)
                            listeners.forEach { it.onFailure() }
                        }
                    } else {
                        Logger.info(logTag, "provider enabled: %s", LocationManager.NETWORK_PROVIDER)
                        // startUpdates reads providerName, so it must be set before that call.
                        providerName = LocationManager.NETWORK_PROVIDER
                        startUpdates()
                    }
                } else {
                    Logger.warn(logTag, "no provider can be used")
                    listeners.forEach { it.onFailure() }
                }
            } else {
                Logger.warn(logTag, "location manager is null or no provider is available")
                listeners.forEach { it.onFailure() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The argument is evaluated only when fusedClient is non-null, so fusedCallback!! is never
        // reached in platform-only setups.
        fusedClient?.removeLocationUpdates(fusedCallback!!)
        // The platform listener is always created, so its removal runs whenever a location manager
        // exists.
        locationManager?.removeUpdates(platformListener!!)
    }

    /**
     * Clears paused first, so the replayed requestLocation passes its paused check.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        if (resumeRequested) {
            resumeRequested = false
            requestLocation()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a flag: updates already registered keep running while paused, and only new requests
        // wait.
        paused = true
    }

    /**
     * Handles the result of the settings resolution dialog. RESULT_OK starts updates directly
     * without checking settings again. Any other result fails the listeners and keeps fused mode,
     * with no fallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            Logger.info(logTag, "fix settings result: %d", resultCode)
            if (resultCode == Activity.RESULT_OK) {
                startUpdates()
            } else {
                Logger.info(logTag, "unable to fix settings")
                listeners.forEach { it.onFailure() }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results are handled only with an Activity context, which is also the only case where
        // hasLocationPermission shows a permission dialog.
        if (context is Activity) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == REQUEST_PERMISSION) {
                // The request chain reruns, starting from the paused and permission checks, only
                // when PermissionHelper.onPermissionsResult returns true.
                if (PermissionHelper.onPermissionsResult(context as Activity, permissions, grantResults)) {
                    requestLocation()
                }
            }
        }
    }

}
