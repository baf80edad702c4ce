package fullscreen

import android.view.View
import android.view.Window

/**
 * API 21 以下旧版 API 系统 UI 实现。
 * 通过 [android.view.View.setSystemUiVisibility] 隐藏/显示 状态栏与导航栏。
 *
 * @see ModernWindowUi 使用 [androidx.core.view.WindowInsetsControllerCompat]
 */
internal class LegacyWindowUi(private val window: Window) : WindowUiStrategy {

    /**
     * Keeps the three LAYOUT flags, so content still lays out behind the bars and does not jump
     * when they reappear.
     */
    @Suppress("DEPRECATION")
    override fun showSystemUi() {
        window.decorView.systemUiVisibility = (
            // setup layout
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
    }

    @Suppress("DEPRECATION")
    override fun hideSystemUi() {
        // Assignment replaces every flag. FULLSCREEN and HIDE_NAVIGATION are the two that
        // LegacyFullScreenMonitor checks. With IMMERSIVE, bars revealed by a swipe stay visible
        // until hidden again.
        window.decorView.systemUiVisibility = (
            // setup layout
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // specify state
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    // specify show or hide effect
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
            )
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // ignore for old devices
    }

}
