/*
 * Lays the window out edge to edge, drawing behind the system bars, and keeps the screen on while
 * the window is visible.
 */
package display

import android.content.Context
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat

/** Window set-up for the full-screen screensaver. */
object ScreenUtils {
    @JvmStatic
    fun setupWindow(context: Context, window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
