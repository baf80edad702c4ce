package fullscreen

import android.os.Build
import android.view.Window

/**
 * 窗口系统 UI 隐藏/显示 策略接口。
 *
 * 根据 API 级别选择具体实现：
 * - API 21+：[ModernWindowUi] 使用 [androidx.core.view.WindowInsetsControllerCompat]
 * - API 21 以下：[LegacyWindowUi] 使用 SystemUiVisibility
 *
 * @see ModernWindowUi
 * @see LegacyWindowUi
 */
internal sealed interface WindowUiStrategy {

    /**
     * Uses the same API 21 split as FullScreenMonitor.create, so each strategy is paired with the
     * matching monitor.
     */
    companion object Companion {
        /**
         * 根据 API 级别创建对应的 [WindowUiStrategy] 实现。
         *
         * @param window 当前 Activity 的 [Window]
         * @return API 21+ 返回 [ModernWindowUi]；API 21 以下返回 [LegacyWindowUi]
         */
        fun create(window: Window): WindowUiStrategy {
            // LOLLIPOP is API 21, so devices at exactly 21 get ModernWindowUi.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ModernWindowUi(window)
            } else {
                LegacyWindowUi(window)
            }
        }
    }

    /** 隐藏系统 UI（进入全面屏/沉浸式）。 */
    fun hideSystemUi()

    /** 显示系统 UI（退出全面屏）。 */
    fun showSystemUi()

    /**
     * 窗口焦点变化时回调。
     *
     * @param hasFocus 窗口是否获得焦点
     */
    fun onWindowFocusChanged(hasFocus: Boolean)
}
