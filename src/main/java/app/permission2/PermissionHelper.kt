/*
 * Checks, requests and interprets runtime permissions through the framework's requestPermissions
 * and onRequestPermissionsResult flow, with MaterialDialog prompts. requestPermissions shows a
 * rationale dialog first when any permission needs one, and records that choice in rationaleShown.
 * The host activity then passes its result arrays to onPermissionsResult, which reads that flag to
 * decide whether a final denial earns a dialog leading to the app's settings screen.
 * audioPermissions and imagePermissions pick storage or media permissions by SDK level, and
 * hasAllPermissions performs the grant check behind the other has methods.
 */
package app.permission2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import logging.Logger

/**
 * Convenience class to help with common permission checking and requesting
 */
object PermissionHelper {

    /**
     * Shared by every caller of this object: true when the latest requestPermissions call went
     * through the rationale dialog, and false when it requested directly. onPermissionsResult
     * reads it to decide whether to show the settings prompt.
     */
    private var rationaleShown = false

    /**
     * Adds a colon and newline unless current already ends with them, then appends a blank line
     * and a bulleted item; for example, current "X" and extra "Y" give "X:\n\n · Y".
     */
    private fun appendRationale(current: String, extra: String): String {
        val sb = if (!current.endsWith(":\n")) "$current:\n" else current
        return "$sb\n · $extra"
    }

    /**
     * Before R, both read and write external storage are needed; from R up to TIRAMISU only read
     * is needed; from TIRAMISU on, the granular READ_MEDIA_AUDIO is used instead.
     */
    private val audioPermissions: Array<String>
        private get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            arrayOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf("android.permission.READ_EXTERNAL_STORAGE")
        } else {
            arrayOf("android.permission.READ_MEDIA_AUDIO")
        }

    /**
     * Follows the same SDK split as audioPermissions, but from TIRAMISU on both the image and
     * video media permissions are required.
     */
    val imagePermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            arrayOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf("android.permission.READ_EXTERNAL_STORAGE")
        } else {
            arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        // Wraps the single permission so that it goes through the same grant loop as
        // hasAllPermissions.
        val permissions: Array<String> = arrayOf<String>(permission)
        return hasAllPermissions(context, permissions);
    }

    /**
     * Requests a single permission.
     */
    @JvmStatic
    fun requestPermission(
        activity: Activity,
        requestCode: Int,
        permission: String,
        message: Int
    ) {
        requestPermissions(activity, requestCode, arrayOf<String>(permission), message)
    }

    /**
     * Requests the given permissions. If a rationale should be shown for any of them, a dialog
     * with the given message is shown first and the request is made from its callback.
     *
     * @param permissions The permissions to request
     */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        message: Int
    ) {
        Logger.log("PermissionUtil", "Permission has NOT been granted. Requesting permission.")

        // The first permission that needs a rationale shows the dialog and returns, with the
        // caller's message as content and rationale_button as the positive label. The actual
        // request then happens only if the user presses the positive button.
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationaleShown = true;
                showRationaleDialog(activity, message, R.string.rationale_button
                ) { dialog: MaterialDialog?, action: DialogAction? ->
                    requestAfterRationale(
                        activity,
                        permissions,
                        requestCode,
                        dialog,
                        action
                    )
                }
                return
            }
        }
        // No permission needs a rationale, so the flag is cleared and the system dialog is
        // requested at once.
        rationaleShown = false;
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Runs from the rationale dialog's positive button; the answers reach the activity's
     * onRequestPermissionsResult under the same requestCode.
     */
    private fun requestAfterRationale(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        dialog: MaterialDialog?,
        action: DialogAction?
    ) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Shows the title resource as content and the message resource as the positive label; only the
     * positive button is wired to callback, and the negative one has none.
     */
    private fun showRationaleDialog(
        activity: Activity,
        title: Int,
        message: Int,
        callback: MaterialDialog.SingleButtonCallback
    ) {
        MaterialDialog.Builder(activity)
            .content(title)
            .positiveText(message)
            .negativeText(R.string.dialog_secondary_button)
            .onPositive(callback)
            .show()
    }

    /**
     * Builds the same dialog as showRationaleDialog, but takes already-built text as content,
     * which is what the settings prompt needs.
     */
    private fun showRationaleMessage(
        activity: Activity,
        message: String,
        title: Int,
        callback: MaterialDialog.SingleButtonCallback
    ) {
        MaterialDialog.Builder(activity)
            .content(message)
            .positiveText(title)
            .negativeText(R.string.dialog_secondary_button)
            .onPositive(callback)
            .show()
    }

    /**
     * Parses the results of a RequestPermissionResult. Returns true if all permissions were granted
     * and false otherwise. When a denied permission no longer shows a rationale, a dialog leading
     * to the app's settings is shown.
     *
     * @param activity     The Activity calling this method
     * @param permissions  The permissions needed for the operation. If any of these are denied
     * false will be returned.
     * @param grantResults The results supplied by the Activity
     * @return Returns true only if everything has been granted and false otherwise.
     */
    @JvmStatic
    fun onPermissionsResult(
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        // The framework delivers empty result arrays when a request is interrupted, so this case
        // counts as not granted.
        if (grantResults.size == 0) {
            return false
        }
        // Indexes grantResults by the positions in permissions, so grantResults must be at least
        // as long as permissions.
        val size = permissions.size
        for (i in 0 until size) {
            if (grantResults[i] != PERMISSION_GRANTED) {
                // A denial with no rationale due means the system will no longer show its dialog.
                // Right after a rationale dialog this returns false silently; otherwise it builds
                // the settings prompt.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    if (rationaleShown)
                        return false
                    rationaleShown = false;
                    // Adds one bullet for each known permission in the whole request, not just the
                    // denied one, and unknown permissions add nothing. READ_EXTERNAL_STORAGE is
                    // labelled storage before R and files and media from R on.
                    var message: String = activity.getString(R.string.rational_go_to_settings)
                    for (permission in permissions) {
                        when (permission) {
                            "android.permission.READ_EXTERNAL_STORAGE" -> message =
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    appendRationale(
                                        message,
                                        activity.getString(R.string.storage)
                                    )
                                } else {
                                    appendRationale(
                                        message,
                                        activity.getString(R.string.files_and_media)
                                    )
                                }
                            "android.permission.WRITE_EXTERNAL_STORAGE" -> message =
                                appendRationale(
                                    message,
                                    activity.getString(R.string.storage)
                                )
                            "android.permission.GET_ACCOUNTS" -> message =
                                appendRationale(
                                    message,
                                    activity.getString(R.string.contacts)
                                )
                            "android.permission.ACCESS_COARSE_LOCATION" -> message =
                                appendRationale(
                                    message,
                                    activity.getString(R.string.location)
                                )
                            "android.permission.ACCESS_MEDIA_LOCATION" -> message =
                                appendRationale(
                                    message,
                                    activity.getString(R.string.access_media_location)
                                )
                        }
                    }
                    // The positive button opens the app's details settings. This method does not
                    // wait for the dialog and returns false straight away.
                    showRationaleMessage(
                        activity,
                        message,
                        R.string.settings_dialog_button
                    ) { dialog: MaterialDialog?, action: DialogAction? ->
                        openAppSettings(
                            activity,
                            dialog,
                            action
                        )
                    }
                }
                // Stops at the first denied permission, so the ones after it are never examined.
                return false
            }
        }
        return true
    }

    /**
     * Opens the application details settings screen for this package; 5945 is the request code
     * that the activity receives back in onActivityResult.
     */
    private fun openAppSettings(activity: Activity, dialog: MaterialDialog?, action: DialogAction?) {
        val settingsIntent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        settingsIntent.data = uri
        activity.startActivityForResult(settingsIntent, 5945)
    }

    @SuppressLint("NewApi")
    fun hasAudioPermissions(context: Context): Boolean {
        // True only when every permission in the set chosen for the current SDK level is granted.
        return hasAllPermissions(context, audioPermissions)
    }

    @SuppressLint("NewApi")
    fun hasImagePermissions(context: Context): Boolean {
        return hasAllPermissions(context, imagePermissions)
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    fun hasAllPermissions(
        context: Context,
        permissions: Array<String>,
    ): Boolean {
        for (permission: String in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PERMISSION_GRANTED
            ) return false;
        }
        return true;
    }

    /**
     * Requests the SDK-specific set, with the same rationale handling as requestPermissions; the
     * activity should pass its result arrays to onPermissionsResult.
     */
    fun requestAudioPermissions(activity: Activity, requestCode: Int, message: Int) {
        requestPermissions(activity, requestCode, audioPermissions, message)
    }

    fun requestImagePermissions(activity: Activity, requestCode: Int, message: Int) {
        requestPermissions(activity, requestCode, imagePermissions, message)
    }
}
