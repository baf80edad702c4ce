/*
 * Shows the Google Drive folder picker in a full-screen dialog, built from the activity and the
 * engine's Drive helper. The content view gets the first chance at the back key, and a load starts
 * right after the dialog is created.
 */
package com.bo.fotoo.ui.folder

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import app.photo2.PhotoEngine
import ui.dialog.FullScreenDialogFragment

class GoogleDriveFolderDialogFragment : FullScreenDialogFragment() {
    override fun createFullScreenDialog(savedInstanceState: Bundle?, fullScreen: Boolean): Dialog {
        return GoogleDriveFolderDialog(requireActivity(), fullScreen)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = dialog as GoogleDriveFolderDialog?
        dialog?.onConfigurationChanged(newConfig)
    }

    private class GoogleDriveFolderDialog(private val activity: Activity, fullScreen: Boolean) :
        FolderDialog(activity, fullScreen) {
        override fun onBackPressed() {
            // When the content view handles back itself and returns true, the dialog stays open. A
            // false result or a missing content view falls through to the normal back handling.
            if (contentView?.handleSubclassBack() == true) {
                return
            }
            super.onBackPressed()
        }

        override fun createContent(): BaseFolderView {
            return GoogleDriveFolderSelectView(
                activity,
                PhotoEngine.getInstance().googleDriveHelper
            )
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            contentView?.refresh(true)
        }
    }
}
