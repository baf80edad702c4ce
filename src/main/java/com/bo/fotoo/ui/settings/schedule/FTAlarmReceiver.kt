/*
 * Receives the per-entry schedule alarms and turns them into app launches or shutdowns. Each
 * broadcast action is a fixed on or off prefix followed by the schedule entry id; the companion
 * builds these intents and ScheduleManager arms them. For either kind, the entry is looked up in
 * Settings2, its lastRunTime is stamped and saved, and ScheduleManager.scheduleEntry arms the next
 * period or disables the entry. Only after that does a single foreground-state reading decide
 * whether to open the splash screen or ask it to close.
 */
package com.bo.fotoo.ui.settings.schedule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alarm.AppLifeCycleMonitor
import app.alarm.BatteryUtils
import app.alarm.LaunchAppUtil
import com.bo.fotoo.R
import logging.Logger
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import com.bo.fotoo.ui.splash.FTSplashActivity

class FTAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action.isNullOrEmpty()) {
            return
        }
        if (action.startsWith(ACTION_ALARM_ON)) {
            // Stripping the prefix recovers the id: an action of ACTION_ALARM_ON followed by "abc"
            // gives entryId "abc".
            val entryId = action.replace(ACTION_ALARM_ON.toRegex(), "")
            Logger.log(TAG, "receive alarm on: id=%s", entryId)
            val entry = Settings2.getSchedule(entryId)
            // Entries that were deleted or switched off after their alarm was armed stop here, and
            // neither settings nor alarms are touched.
            if (entry == null || !entry.enabled) {
                Logger.log(TAG, "no enabled schedule entry matching id %s, skipped", entryId)
                return
            }
            // lastRunTime is saved before rescheduling because ScheduleManager.isFailed counts a
            // trigger as missed when its time is later than this value.
            entry.lastRunTime = System.currentTimeMillis()
            Settings2.saveSchedule(entry)
            Logger.log(TAG, "update schedule entry last run time: %d", entry.lastRunTime)
            // set for next period
            Logger.log(TAG, "attempt to set next schedule or disable: %s", entry)
            // After a one-shot start fires, its time is no longer in the future, so only the stop
            // alarm can be armed. Once neither can be armed, scheduleEntry disables the entry.
            ScheduleManager.scheduleEntry(context, entry)
            // check for start schedule charging only
            val startSchedule = entry.startSchedule
            // The charging check comes after rescheduling, so a skipped start still leaves the
            // next period armed.
            if (startSchedule != null && startSchedule.chargingOnly && !BatteryUtils.isCharging(
                    context
                )
            ) {
                Logger.log(
                    TAG,
                    "scheduled start is charging only but device not charging, quit"
                )
                return
            }

            // bring self to foreground
            AppLifeCycleMonitor.getForegroundStream()
                .take(1)
                .subscribe(OpenHomeCallback(context))
        } else if (action.startsWith(ACTION_ALARM_OFF)) {
            val entryId = action.replace(ACTION_ALARM_OFF.toRegex(), "")
            Logger.log(TAG, "receive alarm off: id=%s", entryId)
            val entry = Settings2.getSchedule(entryId)
            if (entry == null || !entry.enabled) {
                Logger.log(TAG, "no enabled schedule entry matching id %s, skipped", entryId)
                return
            }
            entry.lastRunTime = System.currentTimeMillis()
            Settings2.saveSchedule(entry)
            Logger.log(TAG, "update schedule entry last run time: %d", entry.lastRunTime)
            // set for next period
            Logger.log(
                TAG,
                "attempt to set next schedule or disable: %s",
                entry
            )
            ScheduleManager.scheduleEntry(context, entry)

            // force close self
            AppLifeCycleMonitor.getForegroundStream()
                .take(1)
                .subscribe(CloseHomeCallback(context))
        }
    } //End onReceive

    /**
     * Takes the first foreground value, cast to Boolean, and launches the splash activity through
     * LaunchAppUtil only when the app is in the background.
     */
    private class OpenHomeCallback(val context: Context) : LoggingSubscriber<Any?>(TAG) {
        override fun onNext(t: Any?) {
            val isForeground = t as Boolean
            Logger.log(TAG, "check app is foreground: %s", isForeground)
            if (!isForeground) {
                // if self not in foreground, then launch self
                Logger.log(TAG, "app is not foreground, launching home activity")
                val intent =
                    FTSplashActivity.newIntent(context, true)
                val notifyTitle =
                    context.getString(R.string.title_scheduled_to_start)
                LaunchAppUtil.launchFromBackground(
                    context,
                    intent, notifyTitle
                )
            }
        }
    }

    /**
     * Counterpart of OpenHomeCallback for the off alarm. It acts only when the app is in the
     * foreground, and then starts the splash activity with the newIntent variant used for shutting
     * down.
     */
    private class CloseHomeCallback(private val context: Context) : LoggingSubscriber<Any?>(TAG) {
        override fun onNext(t: Any?) {
            val isForeground = t as Boolean
            Logger.log(TAG, "check app is foreground: %s", isForeground)
            if (isForeground) {
                Logger.log(TAG, "app is foreground, notifying home activity to shut down")
                val intent = FTSplashActivity.newIntent(context, null, true)
                // The receiver's context is not an Activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    companion object {
        private const val TAG = "FTAlarmReceiver"
        private const val ACTION_ALARM_ON = "com.bo.fotoo.ui.settings.schedule.FTAlarmReceiver.ACTION_ALARM_ON_"
        private const val ACTION_ALARM_OFF = "com.bo.fotoo.ui.settings.schedule.FTAlarmReceiver.ACTION_ALARM_OFF_"

        /**
         * Appending the entry id makes each entry's on and off intents differ in action. Android
         * compares actions when matching PendingIntents, so ScheduleManager can arm and cancel
         * alarms per entry while sharing one request code.
         */
        fun createOnIntent(context: Context, actionSuffix: String): Intent {
            val intent = Intent(context, FTAlarmReceiver::class.java)
            intent.action = ACTION_ALARM_ON + actionSuffix
            return intent
        }

        fun createOffIntent(context: Context, actionSuffix: String): Intent {
            val intent = Intent(context, FTAlarmReceiver::class.java)
            intent.action = ACTION_ALARM_OFF + actionSuffix
            return intent
        }
    }
}
