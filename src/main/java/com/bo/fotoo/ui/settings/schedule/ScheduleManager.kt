/*
 * Computes alarm times for schedule entries and arms or cancels their exact alarms. An entry may
 * have a start and a stop ScheduleInfo. Repeating ones are placed on the next matching weekday
 * from now, and one-shot ones on the first matching hour and minute at or after a base time.
 * Alarms are broadcast PendingIntents to FTAlarmReceiver with request code 0, told apart only by
 * the per-entry action, so scheduleEntry, cancelAlarms and the receiver must build intents the
 * same way. isFailed checks the latest due trigger against the lastRunTime stamped by the
 * receiver.
 */
package com.bo.fotoo.ui.settings.schedule

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.alarm.AlarmUtil
import logging.Logger
import app.schedule.ScheduleEntry
import app.schedule.ScheduleInfo
import app.schedule.ScheduleList
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

object ScheduleManager {

    /**
     * Keeps the calendar's date and replaces only the time of day, clearing seconds and
     * milliseconds so triggers fall on whole minutes.
     */
    private fun setTimeOfDay(cal: Calendar, info: ScheduleInfo) {
        cal.set(Calendar.HOUR_OF_DAY, info.hour)
        cal.set(Calendar.MINUTE, info.minute)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    /**
     * One-shot placement. With a base of 10:30 and a 09:00 schedule, 09:00 the same day is
     * earlier, so the result is 09:00 the next day. A time equal to the base is kept.
     */
    private fun nextTriggerAfter(info: ScheduleInfo, minTriggerTime: Long): Long {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(minTriggerTime)
        setTimeOfDay(cal, info)
        if (cal.getTimeInMillis() < minTriggerTime) {
            cal.add(Calendar.DATE, 1) // if the set time is already passed, set to tomorrow
        }
        return cal.getTimeInMillis()
    }

    /**
     * Today counts only if it is a repeat day and now is strictly before the set time. Otherwise
     * days are walked forward, with the weekday wrapped into Calendar's 1..7 range. From Saturday
     * (7) with only Monday (2) repeating, i=1 gives 1 and i=2 gives 2, so the alarm is two days
     * ahead.
     */
    private fun nextTriggerFromNow(info: ScheduleInfo): Long {
        val cal = Calendar.getInstance()
        val nowMillis = cal.timeInMillis
        setTimeOfDay(cal, info)
        val setTimeMillis = cal.timeInMillis
        val today = cal.get(Calendar.DAY_OF_WEEK)
        if (info.isRepeatOnDay(today) && nowMillis < setTimeMillis) {
            return setTimeMillis
        }
        for (i in 1..7) {
            cal.add(Calendar.DATE, 1)
            var day = today + i
            if (day > 7) {
                day -= 7
            }
            if (info.isRepeatOnDay(day)) {
                return cal.timeInMillis
            }
        }
        // Reached only when no weekday repeats; scheduleEntry calls this only for schedules where
        // hasRepeat() is true.
        throw IllegalStateException("failed to calculate alarm millis for $info")
    }

    /**
     * Calculate the previous trigger time in milliseconds.
     * @return previous trigger time in millis, or 0 if no previous trigger time.
     */
    private fun previousTriggerMillis(info: ScheduleInfo): Long {
        val cal = Calendar.getInstance()
        if (info.hasRepeat()) {
            val setTimeCal = Calendar.getInstance()
            setTimeCal[Calendar.HOUR_OF_DAY] = info.hour
            setTimeCal[Calendar.MINUTE] = info.minute
            setTimeCal[Calendar.SECOND] = 0
            setTimeCal[Calendar.MILLISECOND] = 0
            var day = cal[Calendar.DAY_OF_WEEK]
            if (info.isRepeatOnDay(day) && setTimeCal.timeInMillis < cal.timeInMillis) {
                return setTimeCal.timeInMillis
            }
            for (i in 1..7) {
                setTimeCal.add(Calendar.DATE, -1)
                day -= 1
                if (day == 0) {
                    day = 7
                }
                if (info.isRepeatOnDay(day)) {
                    return setTimeCal.timeInMillis
                }
            }
            return 0
        } else {
            val setTimeCal = Calendar.getInstance()
            setTimeCal[Calendar.HOUR_OF_DAY] = info.hour
            setTimeCal[Calendar.MINUTE] = info.minute
            setTimeCal[Calendar.SECOND] = 0
            setTimeCal[Calendar.MILLISECOND] = 0
            val scheduledTriggerMillis = setTimeCal.timeInMillis
            return if (scheduledTriggerMillis <= cal.timeInMillis) {
                scheduledTriggerMillis
            } else 0
        }
    }

    fun cancelAlarms(context: Context, entry: ScheduleEntry) {
        Logger.log(TAG, "cancel %s", entry)
        // cancel start schedule
        val onIntent = FTAlarmReceiver.createOnIntent(context, entry.id)
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so only alarms that
        // were armed get cancelled.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_NO_CREATE
        }
        var displayOnPi = PendingIntent.getBroadcast(
            context, 0,
            onIntent, flags
        )
        if (displayOnPi != null) {
            Logger.log(TAG, "cancel start schedule %s", entry)
            AlarmUtil.cancelAlarm(context, displayOnPi)
        }

        // cancel stop schedule
        val offIntent = FTAlarmReceiver.createOffIntent(context, entry.id)
        val displayOffPi = PendingIntent.getBroadcast(
            context, 0,
            offIntent, flags
        )
        if (displayOffPi != null) {
            Logger.log(TAG, "cancel stop schedule %s", entry)
            AlarmUtil.cancelAlarm(context, displayOffPi)
        }
    }

    /**
     * Takes the later of the start and stop previous triggers and compares it with lastRunTime.
     * Example: daily 09:00 start and 18:00 stop, both after enableTime and reportTime, checked at
     * 20:00 with lastRunTime 09:00:01, gives 18:00 > lastRunTime, so the check fails.
     */
    fun isFailed(entry: ScheduleEntry): Boolean {
        Logger.log(TAG, "check failed %s", entry)

        if (!entry.enabled) {
            return false
        }

        var scheduledTime: Long = 0

        val startSchedule = entry.startSchedule
        startSchedule?.let {
            scheduledTime = previousTriggerMillis(it)
        }

        val stopSchedule = entry.stopSchedule
        stopSchedule?.let {
            val stopScheduledTime = previousTriggerMillis(it)
            if (stopScheduledTime > scheduledTime) {
                scheduledTime = stopScheduledTime
            }
        }

        // Special case: we'll assume there's no alarm failure if scheduled time is earlier
        // than schedule enable time, or last time we report no alarm failure.
        if (scheduledTime < entry.enableTime || scheduledTime < entry.reportTime) {
            scheduledTime = 0
        }

        // A zero scheduledTime, which comes from having no previous trigger or from the cut-off
        // above, never counts as failed.
        val failed = scheduledTime != 0L && scheduledTime > entry.lastRunTime
        Logger.log(
            TAG, "failed=%s scheduled=%d lastrun=%d",
            failed, scheduledTime, entry.lastRunTime
        )
        return failed
    }

    class ScheduleCheckCallback(
        private val onCheckExactAlarmPermission: () -> Boolean,
        val context: Context
    ) :
        LoggingSubscriber<ScheduleList>(TAG) {
        /**
         * A null list does nothing. The permission is queried once, on the first enabled entry,
         * and that answer is reused. While it is denied, enabled entries are left as they are, but
         * disabled entries still have their alarms cancelled.
         */
        override fun onNext(t: ScheduleList?) {
            t?.items?.let { entries ->
                var exactAlarmPermission: Boolean? = null
                for (entry in entries) {
                    if (entry.enabled) {
                        exactAlarmPermission = if (exactAlarmPermission == null) {
                            onCheckExactAlarmPermission()
                        } else {
                            exactAlarmPermission
                        }
                        if (exactAlarmPermission) {
                            scheduleEntry(context, entry)
                        }
                    } else {
                        cancelAlarms(context, entry)
                    }
                }
            }
        }
    }

    fun checkAllEntries(
        context: Context,
        onCheckExactAlarmPermission: () -> Boolean = { AlarmUtil.canScheduleExactAlarms(context) }
    ) {
        // take(1) handles a single snapshot, so later schedule changes do not rerun this check.
        Settings2.getSchedules()
            .take(1)
            .subscribe(ScheduleCheckCallback(onCheckExactAlarmPermission, context))
    }

    /**
     * Times that have already passed are refused without arming anything. FLAG_UPDATE_CURRENT with
     * the same request code and action reuses the entry's PendingIntent instead of adding another.
     */
    private fun scheduleAlarm(context: Context, scheduledTimeMillis: Long, intent: Intent): Boolean {
        val now = Calendar.getInstance()
        if (scheduledTimeMillis < now.timeInMillis) {
            Logger.log(TAG, "schedule not set, already in the past")
            return false
        }

        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val alarmIntent = PendingIntent.getBroadcast(
            context, 0,
            intent, flags
        )
        AlarmUtil.scheduleExactAlarm(
            context,
            scheduledTimeMillis,
            alarmIntent,
            true
        )
        return true
    }

    fun scheduleEntry(context: Context, entry: ScheduleEntry) {
        Logger.log(TAG, "set %s", entry)
        if (!entry.enabled) {
            Logger.warn(TAG, "entry disabled: %s", entry)
            return
        }
        val now = System.currentTimeMillis()
        val formatter = DateFormat.getInstance()
        // One-shot starts are placed from enableTime, not now, so once a one-shot start has fired
        // it is not armed again.
        val minTriggerTime = entry.enableTime
        var startTriggerTime: Long? = null
        var startScheduled = false
        val startSchedule = entry.startSchedule
        startSchedule?.let {
            startTriggerTime = if (it.hasRepeat()) {
                nextTriggerFromNow(it)
            } else {
                nextTriggerAfter(it, minTriggerTime)
            }
            // startTriggerTime keeps its value even when that time has passed, because the
            // one-shot stop is placed after it.
            if (startTriggerTime!! > now) {
                Logger.log(
                    TAG, "setting start schedule at " +
                            formatter.format(Date(startTriggerTime!!))
                )
                val alarmIntent = FTAlarmReceiver.createOnIntent(context, entry.id)
                scheduleAlarm(context, startTriggerTime!!, alarmIntent)
                startScheduled = true
            } else {
                Logger.warn(
                    TAG, "start schedule already in the past: " +
                            formatter.format(Date(startTriggerTime!!))
                )
            }
        }
        val stopSchedule = entry.stopSchedule
        stopSchedule?.let {
            val stopTriggerTime = if (it.hasRepeat()) {
                nextTriggerFromNow(it)
            } else {
                // With a one-shot start of 09:00 and stop of 08:30 on an entry enabled at 08:00,
                // the stop lands at 08:30 the next day.
                nextTriggerAfter(it, startTriggerTime ?: minTriggerTime)
            }
            if (stopTriggerTime > now) {
                Logger.log(
                    TAG, "setting stop schedule at " +
                            formatter.format(Date(stopTriggerTime))
                )
                val alarmIntent = FTAlarmReceiver.createOffIntent(context, entry.id)
                scheduleAlarm(context, stopTriggerTime, alarmIntent)
                // Returning here keeps the entry enabled even if its start was not armed.
                return
            }
            Logger.warn(
                TAG, "stop schedule already in the past: " +
                        formatter.format(Date(stopTriggerTime))
            )
        }
        // Reached only when no stop alarm was armed; the entry is disabled only if the start was
        // not armed either.
        if (!startScheduled) {
            // not start alarm set => set invalid
            Logger.log(
                TAG,
                "schedule invalid, mark as disabled: %s", entry
            )
            Settings2.setScheduleEnabled(entry, false)
        }
    }

    private const val TAG = "ScheduleManager"
}
