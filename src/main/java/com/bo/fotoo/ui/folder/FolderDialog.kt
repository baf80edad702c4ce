/*
 * Base for full-screen dialogs that host a folder view, supplied by a subclass, inside a framed
 * layout with a label that closes the dialog. createContent is called once in onCreate. The
 * content is sized to the screen height then and again on each configuration change. Back presses
 * go to the content first, and the dialog closes only if the content does not consume them.
 */
package com.bo.fotoo.ui.folder

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import app.ui.binding.FrameTextBinding2
import ui.dialog.FullScreenDialog

abstract class FolderDialog(
    context: Context,
    fullScreen: Boolean
) : FullScreenDialog(context, fullScreen) {

    /**
     * Null until onCreate runs, or if createContent returns null; sizing and back handling then
     * skip it.
     */
    protected var contentView: BaseFolderView? = null

    // Keeps the content at 70% of the screen height
    private fun updateHeight() {
        contentView?.also { content ->
            val screenHeight = content.context.resources.displayMetrics.heightPixels
            // For example, a 1920-pixel-tall screen gives 1344 pixels.
            val height = (0.7 * screenHeight).toInt()
            content.minimumHeight = height
            content.layoutParams.height = height
            content.requestLayout()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateHeight()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val layoutBinding = FrameTextBinding2.inflate(layoutInflater)
        setContentView(layoutBinding.root)

        contentView = createContent()
        contentView?.also { content ->
            layoutBinding.frameLayout.addView(content)
            // Called after addView so the content already has layout params to change.
            updateHeight()
        }
        layoutBinding.labelText.setOnClickListener {
            onCloseClick(it)
        }
    }

    override fun onBackPressed() {
        if (contentView?.handleSubclassBack() == true) {
            return
        }
        super.onBackPressed()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    protected abstract fun createContent(): BaseFolderView?
}
