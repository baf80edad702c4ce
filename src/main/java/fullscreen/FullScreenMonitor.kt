package fullscreen

import android.os.Build
import android.view.Window

/**
 * 全面屏状态监听抽象，根据 API 级别选择不同实现：
 * - API 21+：[ModernFullScreenMonitor] 使用 WindowInsets
 * - API 21 以下：[LegacyFullScreenMonitor] 使用 SystemUiVisibility
 *
 * 全面屏定义：系统状态栏与导航栏均被隐藏时认为处于全面屏/沉浸式状态。
 */
internal abstract class FullScreenMonitor(val listener: Listener) {

    /** 全面屏状态变化回调接口 */
    fun interface Listener {
        /** @param isFullScreen true 表示当前处于全面屏状态，false 表示已退出全面屏 */
        fun onFullScreenChanged(isFullScreen: Boolean)
    }

    /**
     * Chooses the monitor by the same API 21 split as WindowUiStrategy.create.
     */
    companion object Companion {
        /**
         * 根据 API 级别创建对应的全面屏监听器。
         * @param window 当前 Activity 的 Window
         * @param listener 状态变化回调
         * @return API 21+ 返回 [ModernFullScreenMonitor]，API 21 以下返回 [LegacyFullScreenMonitor]
         */
        fun create(window: Window, listener: Listener): FullScreenMonitor {
            // Exactly API 21 takes the modern branch.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ModernFullScreenMonitor(window, listener)
            } else {
                LegacyFullScreenMonitor(window, listener)
            }
        }
    }
}
