/*
 * A DialogFragment base that leaves building the dialog to subclasses through createDialog. It
 * passes each dismissal to one optional listener after the framework's own handling. It skips
 * showing once the FragmentManager has saved its state.
 */
package ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment() {

  /**
   * Only one listener is kept; a later setOnDismissListener call replaces it, and null clears it.
   */
  private var dismissListener: DialogInterface.OnDismissListener? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return createDialog(savedInstanceState)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    dismissListener?.onDismiss(dialog)
  }

  override fun show(manager: FragmentManager, tag: String?) {
    // Once the manager has saved its state, nothing is shown.
    if (manager.isStateSaved) {
      return
    }
    super.show(manager, tag)
  }

  fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
    dismissListener = listener
  }

  protected abstract fun createDialog(savedInstanceState: Bundle?): Dialog
}
