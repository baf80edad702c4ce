package app.crash

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import app.alarm.AlarmUtil
import app.alarm.AppLifeCycleMonitor
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger
import app.util.ThrowableUtils
import com.bo.fotoo.ui.home.FTHomeActivity
import com.bo.fotoo.ui.splash.FTSplashActivity

/**
 * 用于捕获未处理异常的 @see UncaughtExceptionHandler
 */
class CrashHandler(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    /**
     * Only a crash while FTHomeActivity is in the foreground can schedule a restart. Every other
     * crash goes to defaultHandler, and a null defaultHandler means nothing more is done.
     */
    override fun uncaughtException(t: Thread, e: Throwable)  {
        Logger.error(TAG, e, "====== APP CRASHED ======")

        val isForeground = AppLifeCycleMonitor.getForegroundStream().toBlocking().first()
        // activityClass stays null in the background, so the class check below sends background
        // crashes to defaultHandler.
        val activityClass = if (isForeground) AppLifeCycleMonitor.getActivityClassStream().toBlocking().first() else null

        Logger.debug(TAG, "is foreground: %s, activity: %s", isForeground, activityClass)

        // the process is in the background
        // or not in the slideshow activity
        // __NOTE__: we only handle the slideshow activity for now
        if (activityClass != FTHomeActivity::class.java) {
            // pass the exception on to the default handler
            defaultHandler?.uncaughtException(t, e)
            return
        }

        // we have caught an OOM error
        // __NOTE__: in some cases, the OOM error may be a cause of the thrown exception
        if (e is OutOfMemoryError || ThrowableUtils.getRootCause(e) is OutOfMemoryError) {
            // An OOM thrown directly and an OOM that is the root cause of a wrapped throwable both
            // count.
            Logger.warn(TAG, "caught an OOM error in slideshow, schedule reboot in 3s")
            // schedule a restart of the app
            scheduleRestart(3 * 1000)
            // kill the current process
            Analytics.track(AnalyticsEvent("Recovery Scheduled"))
            // Exit runs 1 s later on the crashing thread, while the restart alarm is set for 3 s. The
            // process is therefore gone before the splash screen starts. defaultHandler is never
            // called on this path.
            try {
                Thread.sleep(1000)
            } catch (ie: InterruptedException) {
            }
            Process.killProcess(Process.myPid())
            return
        }

        defaultHandler?.uncaughtException(t, e)
    }

    private fun createRestartIntent(): Intent {
        // The restart intent carries the recovery count plus one.
        val intent = FTSplashActivity.newIntent(context, recoveryCount = recoveryCount + 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return intent
    }

    private fun scheduleRestart(delayMillis: Long) {
        val intent = createRestartIntent()
        // Request code 26213 with FLAG_ONE_SHOT. FLAG_IMMUTABLE is added only from API 23 (M).
        val pendingIntent = PendingIntent.getActivity(context,
            26213,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_ONE_SHOT
        )
        // This is a wall-clock trigger: a delay of 3000 ms fires at now + 3000.
        val triggerAt = System.currentTimeMillis() + delayMillis
        AlarmUtil.scheduleExactAlarm(context, triggerAt, pendingIntent, false)
    }

    companion object {
        private const val TAG = "CrashHandler"

        /**
         * This is process-wide and starts at 0 in every new process.
         */
        var recoveryCount = 0

        fun setCrashCount(count: Int) {
            recoveryCount = count
        }

        fun getCrashCount() = recoveryCount
    }
}
