/*
 * Wraps the platform AlarmManager: it looks the manager up and logs a warning when it is absent,
 * reports whether exact alarms are allowed, and sets an RTC wakeup alarm using the strongest call
 * the API level and permission allow.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import logging.Logger

object AlarmUtil {
    fun cancelAlarm(context: Context, pi: PendingIntent) {
        getAlarmManager(context)?.cancel(pi)
    }

    fun getAlarmManager(context: Context): AlarmManager? {
        return ContextCompat.getSystemService(context, AlarmManager::class.java).also {
            if (it == null) Logger.w("AlarmUtil", "AlarmManager is null")
        }
    }

    fun canScheduleExactAlarms(context: Context): Boolean {
        // There is no exact-alarm permission below Android 12 (S), so this is true there; from S
        // on, a missing AlarmManager gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            || getAlarmManager(context)?.canScheduleExactAlarms() == true
    }

    fun scheduleExactAlarm(context: Context, triggerAtMillis: Long,
        pi: PendingIntent, exactRequired: Boolean) {
        val am = getAlarmManager(context) ?: return Logger.w("AlarmUtil", "Alarm not set: AlarmManager is null")
        // Below M only setExact exists. With permission the alarm is exact even in idle; without
        // it the alarm is inexact in idle, unless exactRequired, in which case nothing is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else if (canScheduleExactAlarms(context)) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else if (exactRequired.not()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else {
            Logger.w("AlarmUtil", "Alarm not set: enforcing exact alarm but no permission")
        }
    }
}
