/*
 * The callback is read when an option is chosen, not when the dialog is built, so setCallback may
 * run after creation; with no callback the choice is dropped. Subclasses can override
 * createOptionsDialog to supply another dialog.
 */
package app.home.dialogs

import android.app.Dialog
import android.os.Bundle
import com.bo.fotoo.ui.home.PhotoStreamOptionsDialog
import ui.dialog.FullScreenDialogFragment

/**
 * A stream's options sheet: 1 selects folders, 2 disables the stream.
 */
open class OptionsDialogFragment : FullScreenDialogFragment() {
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun createFullScreenDialog(savedInstanceState: Bundle?, fullScreen: Boolean): Dialog {
        return createOptionsDialog(savedInstanceState, { callback?.invoke(it) }, fullScreen)
    }

    protected open fun createOptionsDialog(
        savedInstanceState: Bundle?,
        callback: PhotoStreamOptionsDialog.PhotoStreamOptionsListener?,
        fullScreen: Boolean
    ): Dialog {
        return PhotoStreamOptionsDialog(requireContext(), callback, fullScreen)
    }
}
