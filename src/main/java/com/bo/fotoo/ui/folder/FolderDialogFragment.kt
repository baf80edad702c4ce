/*
 * Dialog fragment that shows a folder dialog for picking LAN folders, using the LAN helper from
 * the PhotoEngine instance. The content is refreshed right after the dialog is created.
 * Configuration changes received by the fragment are passed on to the dialog so it can resize its
 * content.
 */
package com.bo.fotoo.ui.folder

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import app.photo2.PhotoEngine
import ui.dialog.FullScreenDialogFragment

class FolderDialogFragment : FullScreenDialogFragment() {

    private class FolderDialogImpl(
        private val context: Context,
        fullScreen: Boolean
    ) : FolderDialog(context, fullScreen) {

        override fun createContent(): BaseFolderView? {
            val helper = PhotoEngine.getInstance().lanHelper
            return LanFolderSelectView(context, helper)
        }

        override fun onCreate(bundle: Bundle?) {
            super.onCreate(bundle)
            // Runs after the base onCreate has created and attached the content, so the first load
            // starts once the view is in place.
            contentView?.refresh(true)
        }

    }

    override fun createFullScreenDialog(
        bundle: Bundle?,
        fullScreen: Boolean
    ): Dialog {
        return FolderDialogImpl(requireContext(), fullScreen)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (getFullScreenDialog() as FolderDialogImpl?)?.onConfigurationChanged(newConfig)
    }
}
