/*
 * Hosts the Dropbox folder browser in a full-screen dialog: the dialog's content is a
 * DropboxFolderView built with the engine's Dropbox helper, and configuration changes are passed
 * on to that dialog.
 */
package com.bo.fotoo.ui.folder

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import ui.dialog.FullScreenDialogFragment
import app.photo2.PhotoEngine

class DropboxFolderDialogFragment : FullScreenDialogFragment() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (dialog as DropboxFolderDialog?)?.onConfigurationChanged(newConfig)
    }

    override fun createFullScreenDialog(
        savedInstanceState: Bundle?, fullScreen: Boolean
    ): Dialog {
        return DropboxFolderDialog(requireContext(), fullScreen)
    }

    private class DropboxFolderDialog(private val context: Context, fullScreen: Boolean) :
        FolderDialog(context, fullScreen) {

        override fun onBackPressed() {
            // Back first goes to the view (closing search or moving up a folder); the dialog's own
            // back runs only when the view returns false or there is no view.
            if (!(contentView?.handleSubclassBack() ?: false)) {
                super.onBackPressed()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Starts loading the current folder as soon as the dialog is created.
            contentView?.refresh(true)
        }

        override fun createContent(): BaseFolderView {
            val dropboxHelper = PhotoEngine.getInstance().dropboxHelper
            return DropboxFolderView(context, dropboxHelper)
        }
    }
}
