/*
 * Reports full-screen changes on older platforms by listening to the decor view's system UI
 * visibility flags. The listener is notified only when the computed state differs from the last
 * one.
 */
package fullscreen

import android.view.View
import android.view.View.OnSystemUiVisibilityChangeListener
import android.view.Window
import logging.Logger

/**
 * API 21 以下旧版全面屏监听器。
 * 通过 [View.OnSystemUiVisibilityChangeListener] 监听系统 UI 可见性变化，根据 FULLSCREEN 与 HIDE_NAVIGATION 标志判断是否为全面屏。
 *
 * @see ModernFullScreenMonitor
 */
@Suppress("DEPRECATION")
internal class LegacyFullScreenMonitor(window: Window, listener: FullScreenMonitor.Listener) :
    FullScreenMonitor(listener), OnSystemUiVisibilityChangeListener {

    /**
     * Null until the first callback, so the first visibility change is always forwarded, whichever
     * state it reports.
     */
    private var lastState: Boolean? = null

    init {
        window.decorView.setOnSystemUiVisibilityChangeListener(this)
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        // Both bits must be set; a visibility with only FULLSCREEN set gives false, and so does
        // one with only HIDE_NAVIGATION set.
        val fullScreenNow =
            visibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
                    && visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
        Logger.log(
            "FullScreenMonitorV19",
            "system ui visibility change: %d fullscreen=%s",
            visibility,
            fullScreenNow
        )
        if (lastState != fullScreenNow) {
            lastState = fullScreenNow
            listener.onFullScreenChanged(fullScreenNow)
        }
    }
}
