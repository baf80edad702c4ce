/*
 * Decides whether a power connect or disconnect should start or stop the slideshow through the
 * splash screen. When charging active hours are switched on, either event is dropped early if the
 * current time is outside the configured daily window. The power-sync setting then picks the
 * reaction: a value of 1 or 3 acts on connect, 2 or 3 acts on disconnect, and any other value does
 * nothing. Each reaction reads the foreground state once from AppLifeCycleMonitor. A connect
 * launches the splash from the background only when the app is not in front. A disconnect starts
 * the splash with the stop flag only when the app is in front.
 */
package com.bo.fotoo.ui.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import com.bo.fotoo.ui.splash.FTSplashActivity
import logging.Logger
import app.settings.Settings2
import com.bo.fotoo.R
import app.schedule.ScheduleSettings
import app.subscriber.LoggingSubscriber
import app.alarm.AppLifeCycleMonitor
import app.alarm.LaunchAppUtil
import java.util.Calendar

class FTChargingBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private const val TAG = "FTChargingBroadcastReceiver"
  }

  override fun onReceive(context: Context, intent: Intent) {
    Logger.i(TAG, "charging status: $intent")
    val isConnected = Intent.ACTION_POWER_CONNECTED == intent.action
    val isDisconnected = Intent.ACTION_POWER_DISCONNECTED == intent.action
    // Only the two power actions go through the active-hours gate; any other action falls through
    // and matches neither branch below.
    if (isConnected || isDisconnected) {
      if (Settings2.getChargingActiveHours().get()!!) {
        if (!isWithinActiveHours(Settings2.getChargingActiveHoursInfo())) {
          return
        }
      }
    }
    val powerSync = Settings2.getPowerSync()
    if (isConnected && (powerSync == 1 || powerSync == 3)) {
      // take(1) uses only the current foreground state and then ends the subscription, so later
      // foreground changes cannot launch the splash again.
      AppLifeCycleMonitor.getForegroundStream()
          .take(1)
          .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
            override fun onNext(value: Boolean) {
              launchSplash(value)
            }

            private fun launchSplash(isForeground: Boolean) {
              if (!isForeground) {
                val intent = FTSplashActivity.newIntent(context, powerSyncStart = true)
                LaunchAppUtil.launchFromBackground(
                    context, intent,
                    context.getString(R.string.notification_title_launch_on_charging))
              }
            }
          })
    } else if (isDisconnected && (powerSync == 2 || powerSync == 3)) {
      AppLifeCycleMonitor.getForegroundStream()
          .take(1)
          .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
            override fun onNext(value: Boolean) {
              launchSplash(value)
            }

            private fun launchSplash(isForeground: Boolean) {
              if (isForeground) {
                val intent = FTSplashActivity.newIntent(context, powerSyncStop = true)
                // The receiver's context is not an activity, so starting an activity from it needs
                // a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
              }
            }
          })
    }
  }


  /**
   * Returns true when start or stop is missing. Start is inclusive and stop is exclusive, so a
   * window with equal start and stop is never active. Example with 22:00 to 06:00: at 02:00
   * today's start is still ahead, so start moves to yesterday 22:00, stop stays at today 06:00,
   * and the result is active. At 10:00 the same shift leaves a stop that has already passed, so
   * the result is inactive. At 23:00 start is today 22:00, stop moves to tomorrow 06:00, and the
   * result is active.
   */
  private fun isWithinActiveHours(schedule: ScheduleSettings?): Boolean {
    if (schedule?.start == null || schedule.stop == null) {
      Logger.w(TAG, "charging active hours info is invalid, default to active")
      return true
    }
    val now: Long = Calendar.getInstance().timeInMillis
    val calStart: Calendar = Calendar.getInstance()
    calStart.set(Calendar.HOUR_OF_DAY, schedule.start.hour)
    calStart.set(Calendar.MINUTE, schedule.start.minute)
    calStart.set(Calendar.SECOND, 0)
    calStart.set(Calendar.MILLISECOND, 0)
    var startTime: Long = calStart.timeInMillis
    // A window that crosses midnight and has not yet reached today's start began yesterday.
    val crossesMidnight = schedule.stop.hour * 60 + schedule.stop.minute <
        schedule.start.hour * 60 + schedule.start.minute
    if (crossesMidnight && startTime - now > 0) {
      startTime -= DateUtils.DAY_IN_MILLIS
    }
    if (startTime - now > 0) {
      Logger.i(TAG, "charging inactive: before active hours")
      return false
    }
    val calStop: Calendar = Calendar.getInstance()
    calStop.set(Calendar.HOUR_OF_DAY, schedule.stop.hour)
    calStop.set(Calendar.MINUTE, schedule.stop.minute)
    calStop.set(Calendar.SECOND, 0)
    calStop.set(Calendar.MILLISECOND, 0)
    var stopTime: Long = calStop.timeInMillis
    // Stop can only fall before start here for a window that crosses midnight and whose start
    // stayed today, so stop belongs to tomorrow.
    if (stopTime < startTime) {
      stopTime += DateUtils.DAY_IN_MILLIS
    }
    if (stopTime - now <= 0) {
      Logger.i(TAG, "charging inactive: after active hours")
      return false
    }
    Logger.i(TAG, "charging active: now=%d start=%d end=%d", now, startTime, stopTime)
    return true
  }
}
