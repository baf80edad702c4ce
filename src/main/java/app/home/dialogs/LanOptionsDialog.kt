/*
 * Reuses the generic options dialog for the LAN stream, replacing only its title and message with
 * the LAN strings.
 */
package app.home.dialogs

import android.app.Dialog
import android.os.Bundle
import com.bo.fotoo.R
import com.bo.fotoo.ui.home.PhotoStreamOptionsDialog

class LanOptionsDialog : OptionsDialogFragment() {
    override fun createOptionsDialog(
        savedInstanceState: Bundle?,
        callback: PhotoStreamOptionsDialog.PhotoStreamOptionsListener?,
        fullScreen: Boolean
    ): Dialog {
        // The cast assumes the parent builds a PhotoStreamOptionsDialog; any other dialog type
        // would throw ClassCastException here.
        val dialog = super.createOptionsDialog(savedInstanceState, callback, fullScreen) as PhotoStreamOptionsDialog
        val context = requireContext()
        dialog.setTitle(context.getString(R.string.title_lan))
        dialog.setMessage(context.getString(R.string.options_message_lan))
        return dialog
    }
}
