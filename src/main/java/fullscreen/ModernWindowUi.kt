/*
 * Hides and shows the system bars through the window's insets controller. The controller's
 * behavior is set at construction and again on refocus, so a swipe reveals the bars only briefly
 * before they hide again.
 */
package fullscreen

import android.annotation.TargetApi
import android.os.Build
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * API 21+ 现代系统 UI 实现。
 * 使用 [WindowInsetsControllerCompat] 的 BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE，滑动时短暂显示后自动隐藏。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ModernWindowUi(window: Window) : WindowUiStrategy {
    /**
     * Although the value is lazy, init reads it at once, so the lookup runs during construction,
     * and a null controller throws there.
     */
    private val insetsControllerLazy = lazy { WindowCompat.getInsetsController(window, window.decorView)!! }
    private val insetsController: WindowInsetsControllerCompat get() = insetsControllerLazy.value

    init {
        @Suppress("DEPRECATION")
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
    }

    override fun showSystemUi() {
        insetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    override fun hideSystemUi() {
        // systemBars covers both status and navigation bars, the same pair that
        // ModernFullScreenMonitor checks to decide full screen.
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // 获得焦点时重新设置系统栏行为
        if (hasFocus) {
            @Suppress("DEPRECATION")
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        }
    }
}
