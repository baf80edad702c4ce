/*
 * Hosts GalleryAlbumSelectView in a full-screen dialog. The fragment builds the dialog and
 * forwards configuration changes to it, and the dialog starts the first album load as soon as it
 * is created.
 */
package com.bo.fotoo.ui.folder

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import ui.dialog.FullScreenDialogFragment

class GalleryFolderDialogFragment : FullScreenDialogFragment() {
    override fun createFullScreenDialog(savedInstanceState: Bundle?, fullScreen: Boolean): Dialog {
        return GalleryFolderDialog(requireContext(), fullScreen)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The nullable cast lets the safe call skip the forward when no dialog exists.
        val dialog = dialog as GalleryFolderDialog?
        dialog?.onConfigurationChanged(newConfig)
    }

    class GalleryFolderDialog(private val inputContext: Context, fullScreen: Boolean) :
        FolderDialog(inputContext, fullScreen) {
        override fun createContent(): BaseFolderView {
            return GalleryAlbumSelectView(inputContext)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            contentView?.refresh(true)
        }
    }
}
