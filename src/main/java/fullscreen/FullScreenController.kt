/*
 * Keeps a window in immersive full screen by scheduling system bar hiding on a main-thread
 * handler, while a FullScreenMonitor created in init reports the actual state. The fullScreen flag
 * changes only through onFullScreenChanged, and it gates both entering and exiting. Entering posts
 * a hide after 300 ms and starts a check that runs every 5 seconds and re-enters while the flag is
 * false. Call release last: it stops the check loop and drops every pending task.
 */
package fullscreen

import android.os.Handler
import android.os.Looper
import android.view.Window
import logging.Logger

/**
 * 全面屏/沉浸式控制器。
 *
 * 协调 [FullScreenMonitor]（观察全面屏状态变化）与 [WindowUiStrategy]（按 API 隐藏/显示系统 UI），
 * 并提供延迟进入全面屏、周期性校验全面屏状态等能力。
 *
 * @see FullScreenMonitor
 * @see WindowUiStrategy
 */
internal class FullScreenController(window: Window) : FullScreenMonitor.Listener {
    private val tag = FullScreenController::class.java.simpleName
    private val handler = Handler(Looper.getMainLooper())
    private val uiStrategy: WindowUiStrategy = WindowUiStrategy.create(window)
    /**
     * Starts false until the monitor first reports, so the first enterFullScreen call always
     * schedules a hide.
     */
    private var fullScreen = false
    private var released = false

    init {
        // The returned monitor is not kept; its constructor registers it on the decor view, which
        // then calls back into this controller.
        FullScreenMonitor.create(window, this)
    }

    /** 隐藏系统 UI 任务。 */
    private val hideSystemUiTask = Runnable {
        uiStrategy.hideSystemUi()
    }

    /** 进入全面屏任务（隐藏系统 UI 并启动周期校验）。 */
    private val enterFullScreenTask = Runnable {
        enterFullScreen()
    }

    /** 周期性校验任务：若未处于全面屏则尝试重新进入，并每 5 秒再次校验。 */
    private val checkFullScreenTask = object : Runnable {
        override fun run() {
            if (released) {
                Logger.log(tag, "already released, stop schedule events")
                return
            }
            if (!fullScreen) {
                Logger.log(tag, "check full screen: false, attempt to enter full screen again")
                enterFullScreen()
            }
            // Re-posts itself, so the check repeats every 5 seconds until exitFullScreen removes
            // it or release sets released.
            handler.postDelayed(this, 5000)
        }
    }

    /** 移除进入全面屏与隐藏系统 UI 任务。 */
    private fun removeCallbacks() {
        handler.removeCallbacks(enterFullScreenTask)
        handler.removeCallbacks(hideSystemUiTask)
    }

    /**
     * 全面屏状态变化回调（来自 [FullScreenMonitor.Listener]）。
     *
     * @param isFullScreen 当前是否处于全面屏状态
     */
    override fun onFullScreenChanged(isFullScreen: Boolean) {
        Logger.log(tag, "onStateChanged: fullscreen=%s", isFullScreen)
        fullScreen = isFullScreen
    }

    /**
     * 延迟进入全面屏（3 秒后执行）。
     */
    fun postponeFullScreen() {
        Logger.log(tag, "delay fullscreen: 3000")
        // Cancels any earlier pending enter or hide, so repeated calls push entry to 3 seconds
        // after the latest call.
        removeCallbacks()
        handler.postDelayed(enterFullScreenTask, 3000)
    }

    /**
     * 进入全面屏（隐藏系统 UI），并启动周期性校验。
     * 若已处于全面屏则仅打印日志不重复执行。
     */
    fun enterFullScreen() {
        Logger.log(tag, "enter fullscreen: wasFullScreen=$fullScreen")
        if (fullScreen) {
            Logger.log(tag, "already in fullscreen")
        } else {
            removeCallbacks()
            handler.postDelayed(hideSystemUiTask, 300)
            // Removing the check before posting it means that two external calls leave a single
            // pending check, 5 seconds after the later call.
            handler.removeCallbacks(checkFullScreenTask)
            handler.postDelayed(checkFullScreenTask, 5000)
        }
    }

    /**
     * 退出全面屏（显示系统 UI），并停止周期性校验。
     * 若当前未处于全面屏则不显示系统 UI，仅打印日志。
     */
    fun exitFullScreen() {
        Logger.log(tag, "exit fullscreen: wasFullScreen=$fullScreen")
        removeCallbacks()
        handler.removeCallbacks(checkFullScreenTask)
        // Bars are shown only when the monitor reports full screen; otherwise only the pending
        // tasks are cancelled.
        if (fullScreen) {
            uiStrategy.showSystemUi()
        } else {
            Logger.log(tag, "already not in fullscreen")
        }
    }

    /**
     * 窗口焦点变化时委派给 [uiStrategy]。
     *
     * @param hasFocus 窗口是否获得焦点
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        uiStrategy.onWindowFocusChanged(hasFocus)
    }

    /** 标记已释放并清空 Handler 所有回调。 */
    fun release() {
        released = true
        // A null token removes every pending callback and message, including the check loop; the
        // released flag also stops a check already running from posting itself again.
        handler.removeCallbacksAndMessages(null)
        Logger.log(tag, "released")
    }
}
