/*
 * Reports full-screen changes from window insets, treating the window as full screen only when
 * neither status bars nor navigation bars are visible. It forwards only changes of that state to
 * the listener.
 */
package fullscreen

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import logging.Logger

/**
 * API 21+ 现代全面屏监听器。
 * 通过 [OnApplyWindowInsetsListener] 监听 WindowInsets 变化，根据状态栏与导航栏是否消失判断是否为全面屏。
 *
 * @see LegacyFullScreenMonitor 用于 API 21 以下；API 21+ 使用本类
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ModernFullScreenMonitor(window: Window, listener: FullScreenMonitor.Listener) :
    FullScreenMonitor(listener), OnApplyWindowInsetsListener {

    /**
     * Null before the first dispatch, so the first insets pass always notifies the listener.
     */
    private var lastState: Boolean? = null

    init {
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, this)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val fullScreenNow = !insets.isVisible(WindowInsetsCompat.Type.navigationBars())
                && !insets.isVisible(WindowInsetsCompat.Type.statusBars())
        Logger.log("FullScreenMonitorV21", "on apply window insets: fullscreen=%s", fullScreenNow)
        if (lastState != fullScreenNow) {
            lastState = fullScreenNow
            listener.onFullScreenChanged(fullScreenNow)
        }
        // Delegating to the view's default handling keeps the decor view applying insets as it
        // would without this listener installed.
        return ViewCompat.onApplyWindowInsets(v, insets)
    }
}
