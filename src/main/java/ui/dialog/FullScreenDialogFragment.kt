/*
 * Carries a fullScreen flag through createDialog into createFullScreenDialog and keeps it in the
 * saved state under KEY_FULL_SCREEN, so a recreated fragment rebuilds its dialog in the same mode.
 */
package ui.dialog

import android.app.Dialog
import android.os.Bundle

abstract class FullScreenDialogFragment : BaseDialogFragment() {

  private var fullScreen = false

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("KEY_FULL_SCREEN", fullScreen)
  }

  override fun createDialog(savedInstanceState: Bundle?): Dialog {
    // A restored value replaces one set through setFullScreen.
    savedInstanceState?.let {
      fullScreen = it.getBoolean("KEY_FULL_SCREEN")
    }
    return createFullScreenDialog(savedInstanceState, fullScreen)
  }

  protected abstract fun createFullScreenDialog(
    savedInstanceState: Bundle?,
    fullScreen: Boolean
  ): Dialog

  fun getFullScreenDialog(): Dialog? = dialog

  fun setFullScreen(value: Boolean) {
    fullScreen = value
  }
}
