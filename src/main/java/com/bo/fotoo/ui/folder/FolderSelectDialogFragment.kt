/*
 * Shows a full-screen album picker backed by the Google Photos helper of the shared PhotoEngine,
 * and reloads it whenever that helper requests a refresh. The fragment registers itself as a
 * refresh listener when it builds the dialog and unregisters in onDismiss, so those two calls must
 * stay paired. Refresh requests and configuration changes are passed on to the inner dialog. That
 * dialog loads its content when created and lets the content view handle a back press before
 * falling back to the default.
 */
package com.bo.fotoo.ui.folder

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import app.photo2.PhotoEngine
import accounts.GoogleAccountHelper.RefreshListener
import ui.dialog.FullScreenDialogFragment

class FolderSelectDialogFragment : FullScreenDialogFragment(), RefreshListener {
    override fun createFullScreenDialog(savedInstanceState: Bundle?, fullscreen: Boolean): Dialog {
        val engine = PhotoEngine.getInstance()
        // Paired with removeListener in onDismiss; without that removal the helper would keep
        // calling a dismissed fragment.
        engine.googlePhotosHelper.addListener(this)

        val context: Context = requireContext()

        return FolderSelectDialog(context, fullscreen)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val engine = PhotoEngine.getInstance()
        engine.googlePhotosHelper.removeListener(this)
    }

    override fun onRefreshRequested() {
        // Skips the reload while the fragment is not attached, since the dialog and its context
        // may no longer be usable.
        if (this.isAdded) {
            reloadContent()
        }
    }

    /** Reloads the albums in the shown dialog. */
    private fun reloadContent() {
        (getFullScreenDialog() as FolderSelectDialog?)?.reload()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Nullable cast, because the configuration can change before the dialog exists.
        val dialog = getFullScreenDialog() as FolderSelectDialog?
        if (dialog != null) {
            dialog.onConfigurationChanged(newConfig)
        }
    }

    private class FolderSelectDialog(
        inputContext: Context,
        fullscreen: Boolean
    ) :
        FolderDialog(inputContext, fullscreen) {
        private val inputContext: Context

        init {
            this.inputContext = inputContext
        }

        override fun createContent(): BaseFolderView {
            val engine = PhotoEngine.getInstance()
            return AlbumSelectView(inputContext, engine.googlePhotosHelper)
        }

        fun reload() {
            contentView?.refresh(true)
        }

        override fun onBackPressed() {
            val contentView = this.contentView
            // The content view gets the first chance to consume back, for example to step out of a
            // subfolder; the dialog's default back runs only when there is no content view or it
            // returns false.
            if (contentView == null ||
                !contentView.handleSubclassBack()
            ) {
                super.onBackPressed()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val contentView = this.contentView
            // Starts the first load as soon as the dialog is created; the safe call skips it if
            // the content view is null.
            contentView?.refresh(true)
        }
    }
}
