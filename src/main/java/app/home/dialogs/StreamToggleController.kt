/*
 * Handles taps on the stream list. Each click opens either an options dialog for a stream that is
 * already on, or a setup flow, and the gallery asks for image permissions first. Option callbacks
 * pass 1 or 2 into a per-stream handler that opens a folder picker or turns the stream off and
 * tracks an analytics event. Every dialog goes through showDialog, which counts open dialogs so
 * subclasses get hooks when the first one opens and the last one closes. The activity must forward
 * permission results to onPermissionResult for the gallery flows to continue.
 */
package app.home.dialogs

import android.app.Dialog
import android.content.DialogInterface
import app.activity.FollowableActivity
import analytics.Analytics
import analytics.AnalyticsEvent
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import app.dropbox.setup.DropboxSetupDialog
import app.gallery.setup.GallerySetupDialog
import app.mibevan.StreamSetupDialog
import app.googlephotos.setup.GooglePhotosSetupDialog
import app.lan.LanSetupDialog
import app.onedrive.setup.OneMibeVanDialog
import app.permission2.PermissionHelper
import app.photo2.PhotoEngine
import app.settings.FeatureGate
import app.settings.Settings2
import com.bo.fotoo.R
import com.bo.fotoo.ui.folder.DropboxFolderDialogFragment
import com.bo.fotoo.ui.folder.FolderDialogFragment
import com.bo.fotoo.ui.folder.FolderSelectDialogFragment
import com.bo.fotoo.ui.folder.GalleryFolderDialogFragment
import com.bo.fotoo.ui.folder.GoogleDriveFolderDialogFragment
import com.bo.fotoo.ui.folder.OneDriveFolderDialogFragment
import com.bo.fotoo.ui.settings.StreamsView
import ui.dialog.BaseDialogFragment

/**
 * fromSettings is passed on as the full-screen flag, or as the setup-dialog argument, of every
 * dialog opened here.
 */
open class StreamToggleController(
    private val activity: FollowableActivity,
    val fromSettings: Boolean,
) : StreamsView.InteractListener {
    /**
     * Number of dialogs shown through showDialog and not yet dismissed. For example, options with
     * a picker on top gives 2, and only the dismissal that brings it back to 0 fires
     * onAllDialogsClosed.
     */
    private var activeDialogs = 0
    /**
     * Last Dialog shown. A dismissal clears it only when the dismissed dialog is still this one,
     * so an older dialog closing does not wipe a newer reference.
     */
    private var dialog: Dialog? = null
    /**
     * Same rule as dialog, for the last BaseDialogFragment shown.
     */
    private var sheet: BaseDialogFragment? = null

    private fun onDialogClosed() {
        activeDialogs--
        if (activeDialogs == 0) onAllDialogsClosed()
    }

    /**
     * Hook for subclasses, run when the open count drops back to zero.
     */
    protected open fun onAllDialogsClosed() {}

    private fun onDialogOpened() {
        // A value of 1 after the increment means no other counted dialog was open.
        activeDialogs++
        if (activeDialogs == 1) onFirstDialogOpened()
    }

    /**
     * Hook for subclasses, run when the count goes from 0 to 1, before that dialog is shown.
     */
    protected open fun onFirstDialogOpened() {}

    /**
     * Resumes the two flows that had to ask for image permissions. Other request codes are
     * ignored, and nothing opens unless PermissionHelper.onPermissionsResult returns true.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_GALLERY -> {
                if (PermissionHelper.onPermissionsResult(activity, permissions, grantResults)) {
                    showDialog(GallerySetupDialog(activity, fromSettings))
                }
            }
            REQUEST_PERMISSION_PHOTO_PICKER -> {
                if (PermissionHelper.onPermissionsResult(activity, permissions, grantResults)) {
                    // The picker opens with the same full-screen setting it gets when opened
                    // directly from handleGalleryAction.
                    val fragment = GalleryFolderDialogFragment()
                    fragment.setFullScreen(fromSettings)
                    showDialog(fragment)
                }
            }
        }
    }

    /**
     * Takes Any so that platform dialogs and dialog fragments share one path; anything else is
     * ignored and not counted. The dismiss listener is set before the count rises and the dialog
     * shows, so every counted open is paired with a decrement.
     */
    protected fun showDialog(dialog: Any) {
        if (dialog is Dialog) {
            this.dialog = dialog
            dialog.setOnDismissListener { onDialogDismissed(this, dialog, it) }
            onDialogOpened()
            dialog.show()
        } else if (dialog is BaseDialogFragment) {
            sheet = dialog
            dialog.setOnDismissListener { onSheetDismissed(this, dialog, it) }
            onDialogOpened()
            // The fragment's class name is used as the transaction tag.
            dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
        }
    }

    override fun onGooglePhotosClicked() {
        // A linked account gets the options dialog; otherwise the setup dialog starts linking.
        if (PhotoEngine.getInstance().googlePhotosHelper.isLinked()) {
            val fragment = OptionsDialogFragment()
            fragment.setFullScreen(fromSettings)
            // The options fragment reports the chosen action as an Int through this callback.
            fragment.setCallback { handlePhotosAction(it) }
            showDialog(fragment)
        } else {
            showDialog(GooglePhotosSetupDialog(activity, fromSettings))
        }
    }

    override fun onGoogleDriveClicked() {
        if (PhotoEngine.getInstance().googleDriveHelper.isLinked()) {
            val fragment = OptionsDialogFragment()
            fragment.setFullScreen(fromSettings)
            fragment.setCallback { handleGoogleDriveAction(it) }
            showDialog(fragment)
        } else {
            showDialog(StreamSetupDialog(activity, fromSettings))
        }
    }

    override fun onGalleryClicked() {
        // The gallery's on state is stored in the "gallery" preference, which handleGalleryAction
        // sets back to false.
        if (Settings2.getPrefs().getBoolean("gallery", false)) {
            val fragment = OptionsDialogFragment()
            fragment.setFullScreen(fromSettings)
            fragment.setCallback { handleGalleryAction(it) }
            showDialog(fragment)
        } else {
            // Without the permission the setup dialog is shown from onPermissionResult
            if (PermissionHelper.hasImagePermissions(activity)) {
                showDialog(GallerySetupDialog(activity, fromSettings))
            } else {
                PermissionHelper.requestImagePermissions(activity,
                    REQUEST_PERMISSION_GALLERY, R.string.msg_permission_deny2)
            }
        }
    }

    override fun onLanClicked() {
        // LAN uses its own options subclass, with LAN title and message, and the "lan" preference
        // as its on flag.
        if (Settings2.getPrefs().getBoolean("lan", false)) {
            val fragment = LanOptionsDialog()
            fragment.setFullScreen(fromSettings)
            fragment.setCallback { handleLanAction(it) }
            showDialog(fragment)
        } else {
            showDialog(LanSetupDialog(activity, fromSettings))
        }
    }

    override fun onOneDriveClicked() {
        // OneDrive's state comes from a FeatureGate value rather than a helper's link state or a
        // preference.
        if (FeatureGate.oneDriveEnabled().get()!!) {
            val fragment = OptionsDialogFragment()
            fragment.setFullScreen(fromSettings)
            fragment.setCallback { handleOneDriveAction(it) }
            showDialog(fragment)
        } else {
            showDialog(OneMibeVanDialog(activity, fromSettings))
        }
    }

    override fun onDropboxClicked() {
        if (PhotoEngine.getInstance().dropboxHelper.isLinked) {
            val fragment = OptionsDialogFragment()
            fragment.setFullScreen(fromSettings)
            fragment.setCallback { handleDropboxAction(it) }
            showDialog(fragment)
        } else {
            showDialog(DropboxSetupDialog(activity, fromSettings))
        }
    }

    // 1 opens the folder picker, 2 asks before disabling Dropbox.
    private fun handleDropboxAction(which: Int) {
        when (which) {
            1 -> {
                val dialog = DropboxFolderDialogFragment()
                dialog.setFullScreen(fromSettings)
                showDialog(dialog)
            }
            2 -> {
                // The confirmation goes through showDialog, so it counts as an open dialog;
                // unlinking happens only from its positive button.
                showDialog(MaterialDialog.Builder(activity)
                    .content(R.string.title_disable_stream,
                        activity.getString(R.string.msg_selection_remove))
                    .positiveText(R.string.button_remove)
                    .negativeText(R.string.cancel)
                    .onPositive(this::disableDropbox)
                    .build())
            }
        }
    }

    private fun disableDropbox(dialog: MaterialDialog, which: DialogAction) {
        PhotoEngine.getInstance().dropboxHelper.unlink()
        // Count is read after the unlink call, so it is taken once Dropbox has been told to
        // unlink.
        val event = AnalyticsEvent("Stream Toggle")
        event.put("Disable", "Dropbox")
        event.put("Count", PhotoEngine.getInstance().countSources())
        Analytics.track(event)
    }

    // 1 opens the folder picker (asking for the permission first), 2 disables the gallery.
    private fun handleGalleryAction(which: Int) {
        when (which) {
            1 -> {
                // Without permissions the picker waits for onPermissionResult under
                // REQUEST_PERMISSION_PHOTO_PICKER.
                if (PermissionHelper.hasImagePermissions(activity).not()) {
                    PermissionHelper.requestImagePermissions(activity,
                        REQUEST_PERMISSION_PHOTO_PICKER, R.string.msg_permission_deny2)
                } else {
                    val fragment = GalleryFolderDialogFragment()
                    fragment.setFullScreen(fromSettings)
                    showDialog(fragment)
                }
            }
            2 -> {
                // Gallery and LAN are turned off at once, with no confirmation dialog; apply
                // updates the value in memory and saves it to disk in the background.
                Settings2.getPrefs().edit().putBoolean("gallery", false).apply()
                val event = AnalyticsEvent("Stream Toggle")
                event.put("Disable", "Gallery")
                event.put("Count", PhotoEngine.getInstance().countSources())
                Analytics.track(event)
            }
        }
    }

    // 1 opens the folder picker, 2 asks before disabling Google Photos.
    private fun handlePhotosAction(which: Int) {
        when (which) {
            1 -> {
                val fragment = FolderSelectDialogFragment()
                fragment.setFullScreen(fromSettings)
                showDialog(fragment)
            }
            2 -> {
                // Google Photos and Google Drive share this title string and differ only in the
                // message.
                showDialog(MaterialDialog.Builder(activity)
                    .content(R.string.title_disable_google_stream,
                        activity.getString(R.string.msg_photos_disable))
                    .positiveText(R.string.button_disable)
                    .negativeText(R.string.cancel)
                    .onPositive { dialog, which -> disablePhotos(dialog, which) }
                    .build())
            }
        }
    }

    /**
     * Same tracking as disableDropbox, labelled "Google Photos (Official)".
     */
    private fun disablePhotos(dialog: MaterialDialog, which: DialogAction) {
        PhotoEngine.getInstance().googlePhotosHelper.unlink()
        val event = AnalyticsEvent("Stream Toggle")
        event.put("Disable", "Google Photos (Official)")
        event.put("Count", PhotoEngine.getInstance().countSources())
        Analytics.track(event)
    }

    // 1 opens the folder picker, 2 asks before disabling Google Drive.
    private fun handleGoogleDriveAction(which: Int) {
        when (which) {
            1 -> {
                val fragment = GoogleDriveFolderDialogFragment()
                fragment.setFullScreen(fromSettings)
                showDialog(fragment)
            }
            2 -> {
                showDialog(MaterialDialog.Builder(activity)
                    .content(R.string.title_disable_google_stream,
                        activity.getString(R.string.msg_drive_disable))
                    .positiveText(R.string.button_disable)
                    .negativeText(R.string.cancel)
                    .onPositive { dialog, which -> disableGoogleDrive(dialog, which) }
                    .build())
            }
        }
    }

    /**
     * Same tracking as disableDropbox, labelled "Google Drive".
     */
    private fun disableGoogleDrive(dialog: MaterialDialog, which: DialogAction) {
        PhotoEngine.getInstance().googleDriveHelper.unlink()
        val event = AnalyticsEvent("Stream Toggle")
        event.put("Disable", "Google Drive")
        event.put("Count", PhotoEngine.getInstance().countSources())
        Analytics.track(event)
    }

    // 1 opens the folder picker, 2 disables the LAN stream.
    private fun handleLanAction(which: Int) {
        when (which) {
            1 -> {
                val fragment = FolderDialogFragment()
                fragment.setFullScreen(fromSettings)
                showDialog(fragment)
            }
            2 -> {
                Settings2.getPrefs().edit().putBoolean("lan", false).apply()
                val event = AnalyticsEvent("Stream Toggle")
                event.put("Disable", "Lan")
                event.put("Count", PhotoEngine.getInstance().countSources())
                Analytics.track(event)
            }
        }
    }

    // 1 opens the folder picker, 2 asks before disabling OneDrive.
    private fun handleOneDriveAction(which: Int) {
        when (which) {
            1 -> {
                val fragment = OneDriveFolderDialogFragment()
                fragment.setFullScreen(fromSettings)
                showDialog(fragment)
            }
            2 -> {
                showDialog(MaterialDialog.Builder(activity)
                    .content(R.string.title_disable_stream,
                        activity.getString(R.string.msg_one_drive_disable))
                    .positiveText(R.string.button_remove)
                    .negativeText(R.string.cancel)
                    .onPositive { dialog, which -> disableOneDrive(dialog, which) }
                    .build())
            }
        }
    }

    /**
     * Same tracking as disableDropbox, labelled "OneDrive".
     */
    private fun disableOneDrive(dialog: MaterialDialog, which: DialogAction) {
        PhotoEngine.getInstance().oneDriveHelper.unlink()
        val event = AnalyticsEvent("Stream Toggle")
        event.put("Disable", "OneDrive")
        event.put("Count", PhotoEngine.getInstance().countSources())
        Analytics.track(event)
    }

    companion object {
        /**
         * The two codes must differ so that onPermissionResult can tell which flow to resume.
         */
        private const val REQUEST_PERMISSION_GALLERY = 20850
        private const val REQUEST_PERMISSION_PHOTO_PICKER = 20851

        /**
         * Runs from a Dialog's dismiss listener. The count drops first, so onAllDialogsClosed runs
         * before the dialog field is cleared.
         */
        private fun onDialogDismissed(
            controller: StreamToggleController,
            dialog: Any,
            di: DialogInterface
        ) {
            controller.onDialogClosed()
            if (controller.dialog === dialog) {
                controller.dialog = null
            }
        }

        /**
         * Fragment counterpart of onDialogDismissed, clearing sheet under the same identity rule.
         */
        private fun onSheetDismissed(
            controller: StreamToggleController,
            dialog: Any,
            di: DialogInterface
        ) {
            controller.onDialogClosed()
            if (controller.sheet === dialog) {
                controller.sheet = null
            }
        }
    }
}
