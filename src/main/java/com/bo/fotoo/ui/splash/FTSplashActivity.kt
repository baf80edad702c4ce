/*
 * Applies the saved screen rotation, then immediately forwards its intent extras to FTHomeActivity
 * and finishes itself without transition animations.
 */
package com.bo.fotoo.ui.splash

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.activity.FollowableActivity
import com.bo.fotoo.ui.home.FTHomeActivity
import logging.Logger
import app.settings.Settings2

class FTSplashActivity : FollowableActivity() {

    companion object {
        /**
         * Only non-null arguments become extras, so a missing flag can be told apart from false.
         * Passing a recoveryCount also sets EXTRA_RECOVERY to true. FLAG_ACTIVITY_CLEAR_TOP clears
         * any activities above an existing instance of this activity in the task.
         */
        fun newIntent(
            context: Context,
            alarmStart: Boolean? = null,
            alarmStop: Boolean? = null,
            powerSyncStart: Boolean? = null,
            powerSyncStop: Boolean? = null,
            launchOnBoot: Boolean? = null,
            recoveryCount: Int? = null,
        ): Intent {
            return Intent(context, FTSplashActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (alarmStart != null) {
                    putExtra("EXTRA_ALARM_START", alarmStart)
                }
                if (alarmStop != null) {
                    putExtra("EXTRA_ALARM_STOP", alarmStop)
                }
                if (powerSyncStart != null) {
                    putExtra("EXTRA_POWER_SYNC_START", powerSyncStart)
                }
                if (powerSyncStop != null) {
                    putExtra("EXTRA_POWER_SYNC_STOP", powerSyncStop)
                }
                if (launchOnBoot != null) {
                    putExtra("EXTRA_LAUNCH_ON_BOOT", launchOnBoot)
                }
                if (recoveryCount != null) {
                    putExtra("EXTRA_RECOVERY", true)
                    putExtra("EXTRA_RECOVERY_COUNT", recoveryCount)
                }
            }
        }
    }

    private fun applyOrientation() {
        val rotation = Settings2.getScreenRotation().get()!!
        // Option 3 and any unknown value both fall back to SCREEN_ORIENTATION_USER. For example,
        // option 2 gives sensor-driven landscape.
        val orientation = when (rotation) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            3 -> ActivityInfo.SCREEN_ORIENTATION_USER
            4 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else -> ActivityInfo.SCREEN_ORIENTATION_USER
        }

        Logger.d("FTSplashActivity", "init orientation: option=%d, orientation=%d", rotation, orientation)
        requestedOrientation = orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Orientation is requested before the home activity is launched.
        applyOrientation()

        // All extras are passed on unchanged, and may be null, so the home activity sees the same
        // alarm, power-sync, boot and recovery flags. finish removes this activity from the back
        // stack.
        FTHomeActivity.launch(this, intent?.extras, Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()

        // Suppresses this activity's exit animation, matching the NO_ANIMATION flag on the launch.
        overridePendingTransition(0, 0)
    }
}
