/*
 * A dialog anchored to the bottom of the screen, with a transparent window background,
 * half-strength dimming behind it and the input-method slide animation. Every setContentView
 * overload wraps the given content in a ContentLayout before passing it to the window. A
 * fullScreen flag, given to the constructor or restored from the saved bundle, adds the in-screen
 * and inset-decor layout flags. The flag is saved under KEY_FULL_SCREEN. After showing, the window
 * is sized to full width and wrapped height.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

open class FullScreenDialog
@JvmOverloads constructor(
  context: Context,
  private var fullScreen: Boolean = false
) : Dialog(context) {

  override fun dismiss() {
    try {
      super.dismiss()
    } catch (ignore: Exception) {
    }
  }

  open fun onConfigurationChanged(newConfig: Configuration) {
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Window features must be requested before content is set, and subclasses set their content
    // only after calling this onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.apply {
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      setGravity(Gravity.BOTTOM)
      setWindowAnimations(android.R.style.Animation_InputMethod)
      addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
      attributes.dimAmount = 0.5f
      // A restored value replaces the one passed to the constructor, so a recreated dialog keeps
      // its earlier mode.
      savedInstanceState?.let {
        fullScreen = it.getBoolean("KEY_FULL_SCREEN")
      }
      if (fullScreen) {
        addFlags(
          WindowManager.LayoutParams
            .FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        )
      }
    }
  }

  override fun onSaveInstanceState(): Bundle {
    val bundle = super.onSaveInstanceState()
    bundle.putBoolean("KEY_FULL_SCREEN", fullScreen)
    return bundle
  }

  override fun setContentView(view: View) {
    val layout = ContentLayout(context)
    layout.addView(view)
    super.setContentView(layout)
  }

  override fun show() {
    super.show()
    window?.setLayout(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
  }

  override fun setContentView(layoutResID: Int) {
    val layout = ContentLayout(context)
    layoutInflater.inflate(layoutResID, layout)
    super.setContentView(layout)
  }

  override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
    val layout = ContentLayout(context)
    layout.addView(view)
    super.setContentView(layout, params)
  }
}
