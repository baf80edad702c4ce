/*
 * Asks the user, through a dialog and then system screens, for the permissions an activity needs
 * to be started from the background, and reports the outcome to queued callbacks.
 * checkBackgroundLaunch queues a callback and either answers at once or shows the dialog.
 * Accepting the dialog requests notification permission first on API 33+, then overlay permission
 * on API Q+, with each step chained through an activity result launcher. notifyGrantResult fires
 * and clears all queued callbacks whenever a result is reached.
 */
package app.alarm

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.bo.fotoo.R
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import logging.Logger
import app.permission2.MultiplePermissionsContract
import app.permission2.MultiplePermissionsContract.PermissionState
import app.permission2.PermissionHelper
import app.permission2.SettingsResultContract
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Lint's API check is silenced; the API-gated calls rely on the SDK checks in
 * hasBackgroundLaunchPermission and requestNextPermission, or on being reached only after one of
 * them.
 */
@SuppressLint("NewApi")
class LaunchAppPermissionManager(
    private val context: ComponentActivity
) {
    /**
     * Launchers are registered while the object is built, so the activity must create this object
     * before it reaches STARTED, as the ActivityResult API requires.
     */
    private val notificationLauncher = context.registerForActivityResult(
        MultiplePermissionsContract(
            context,
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        )
    ) { states ->
        onNotificationPermissionResult(states)
    }

    /**
     * Opened when notification permission is denied permanently; the lambda answers with a fresh
     * POST_NOTIFICATIONS check and ignores its two arguments.
     */
    private val appSettingsLauncher = context.registerForActivityResult(
        SettingsResultContract { _, _ ->
            PermissionHelper.hasPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
    ) { granted ->
        onSettingsPermissionResult(granted)
    }

    private val overlaySettingsLauncher = context.registerForActivityResult(
        OverlayPermissionContract(context)
    ) { granted ->
        onOverlayPermissionResult(granted)
    }

    /**
     * Callbacks waiting for the next result; several checkBackgroundLaunch calls made before a
     * result all receive that same result.
     */
    private val grantCallbacks = mutableListOf<(Boolean) -> Unit>()

    /**
     * Always true before Q. From Q on, overlay permission is needed, plus notification permission
     * on API 33+; e.g. API 31 with overlay granted passes without a notification check.
     */
    private fun hasBackgroundLaunchPermission(context: Context): Boolean {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                true
            }

            else -> {
                val hasDrawOverlayPerm = Settings.canDrawOverlays(context)
                val hasNotificationPerm = (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                                PermissionHelper.hasPermission(
                                    context, Manifest.permission.POST_NOTIFICATIONS
                                )
                        )
                hasDrawOverlayPerm && hasNotificationPerm
            }
        }
    }

    private fun notifyGrantResult(result: Boolean) {
        if (result) {
            Logger.i(
                "LaunchAppPermissionManager",
                "all permissions granted, ok to launch from background"
            )
        } else {
            Logger.w(
                "LaunchAppPermissionManager",
                "permissions not granted, cannot launch from background"
            )
        }

        // Calls each queued callback once with the result and empties the list, since the
        // predicate always returns true.
        grantCallbacks.removeAll { callback ->
            callback(result)
            true
        }
    }

    /**
     * Requests only the first missing permission; the next step follows from that launcher's
     * result handler, and success is reported if nothing is missing.
     */
    private fun requestNextPermission(dialog: MaterialDialog, action: DialogAction) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    !PermissionHelper.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS) -> {
                Logger.i("LaunchAppPermissionManager", "requesting post notification permission")
                notificationLauncher.launch(Unit)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !hasOverlayPermission() -> {
                Logger.i("LaunchAppPermissionManager", "requesting draw system overlay permission")
                overlaySettingsLauncher.launch(Unit)
            }

            else -> {
                notifyGrantResult(true)
            }
        }
    }

    private fun onPermissionDenied(dialog: MaterialDialog, action: DialogAction) {
        notifyGrantResult(false)
    }

    private fun onOverlayPermissionResult(granted: Boolean) {
        Logger.i(
            "LaunchAppPermissionManager",
            "draw overlay permission granted: $granted"
        )
        notifyGrantResult(granted)
    }

    /** API Q or later */
    private fun hasOverlayPermission(): Boolean {
        return Settings.canDrawOverlays(context)
    }

    private fun onNotificationPermissionResult(
        results: List<MultiplePermissionsContract.PermissionState>
    ) {
        // Only one permission was requested, so exactly one state is expected; single throws
        // otherwise.
        val result = results.single()
        Logger.i(
            "LaunchAppPermissionManager",
            "post notification permission result: $result"
        )
        // Any state other than the three handled fires no callback, so queued callbacks keep
        // waiting.
        when (result) {
            PermissionState.GRANTED -> {
                ensureOverlayPermission()
            }

            PermissionState.REJECTED -> {
                notifyGrantResult(false)
            }

            PermissionState.REJECTED_ALWAYS -> {
                // A permanent denial can only be undone in app settings; the outcome comes back
                // through appSettingsLauncher.
                appSettingsLauncher.launch(Unit)
            }

            else -> {}
        }
    }

    private fun onSettingsPermissionResult(granted: Boolean) {
        if (granted) {
            ensureOverlayPermission()
        } else {
            notifyGrantResult(false)
        }
    }

    /** API Q or later */
    private fun ensureOverlayPermission() {
        // Final step once notification permission is settled: reports true at once if overlay is
        // already allowed.
        if (hasOverlayPermission()) {
            notifyGrantResult(true)
        } else {
            overlaySettingsLauncher.launch(Unit)
        }
    }

    /**
     * The callback is queued before the check, so even an immediate answer reaches it through
     * notifyGrantResult.
     */
    fun checkBackgroundLaunch(onGrantResult: (Boolean) -> Unit) {
        grantCallbacks.add(onGrantResult)

        if (hasBackgroundLaunchPermission(context)) {
            notifyGrantResult(true)
        } else {
            MaterialDialog.Builder(context)
                .title(R.string.launch_app_permission_title)
                .content(R.string.launch_app_permission_message)
                .positiveText(R.string.launch_app_permission_positive)
                .negativeText(R.string.launch_app_permission_negative)
                .onPositive { dialog, action ->
                    requestNextPermission(dialog, action)
                }
                .onNegative { dialog, action ->
                    onPermissionDenied(dialog, action)
                }
                .cancelListener {
                    // Cancelling the dialog reports false, the same as the negative button.
                    notifyGrantResult(false)
                }
                .show()
        }
    }

    /**
     * Opens the system overlay screen for this app; parseResult ignores resultCode and intent and
     * reports whether overlay is allowed on return, using the context given at construction.
     */
    private class OverlayPermissionContract(
        private val context: Context
    ) : ActivityResultContract<Unit, Boolean>() {

        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}")
            )
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return Settings.canDrawOverlays(context)
        }
    }

    companion object
}
