/*
 * Reacts to two system broadcasts. After boot it may launch the splash from the background, starts
 * the foreground service when any power-sync mode is set, and always re-checks all schedule
 * entries. A change in the exact-alarm permission state only re-checks the schedule entries.
 */
package com.bo.fotoo.ui.broadcast

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bo.fotoo.ui.service.OreoForegroundService
import com.bo.fotoo.ui.settings.schedule.ScheduleManager
import com.bo.fotoo.ui.splash.FTSplashActivity
import logging.Logger
import app.settings.Settings2
import com.bo.fotoo.R
import app.alarm.LaunchAppUtil

class FTSystemEventBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private const val TAG: String = "FTSystemEventBroadcastReceiver"
  }

  override fun onReceive(context: Context, intent: Intent) {
    Logger.i(TAG, "action=" + intent.action)
    when (intent.action) {
      Intent.ACTION_BOOT_COMPLETED -> onBootCompleted(context)
      // Any other action is ignored. The permission action is handled the same way whichever
      // direction the state changed.
      AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> onExactAlarmPermissionGranted(
          context)
    }
  }

  private fun onBootCompleted(context: Context) {
    Logger.i(TAG, "on device boot")
    if (Settings2.getLaunchOnBoot()) {
      Logger.log("launching on boot")
      val intent: Intent = FTSplashActivity.newIntent(context, launchOnBoot = true)
      LaunchAppUtil.launchFromBackground(
          context, intent, context.getString(R.string.notification_title_launch_on_boot))
    }
    // A power-sync value of 0 matches neither the connect nor the disconnect reaction, so only
    // then is the service left unstarted.
    if (Settings2.getPowerSync() != 0) {
      OreoForegroundService.start(context)
    }
    ScheduleManager.checkAllEntries(context)
  }

  private fun onExactAlarmPermissionGranted(context: Context) {
    Logger.i(TAG, "on exact alarm permission granted")
    ScheduleManager.checkAllEntries(context)
  }
}
