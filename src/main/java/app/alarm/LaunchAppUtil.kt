/*
 * Starts an activity from the background. Before Q it starts it directly; from Q on it starts it
 * directly only with overlay permission, and otherwise posts a silent, high-priority alarm
 * notification whose full-screen intent opens it. cancelNotification removes that notification by
 * the same id.
 */
package app.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.bo.fotoo.R
import androidx.core.app.NotificationCompat
import logging.Logger

object LaunchAppUtil {
    @JvmStatic
    fun launchFromBackground(
        context: Context,
        intent: Intent,
        notificationTitle: CharSequence
    ) {
        // Required to start an activity from a non-activity context; CLEAR_TASK also clears the
        // task the activity would join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hasDrawnOverlayPerm = Settings.canDrawOverlays(context)
            if (hasDrawnOverlayPerm) {
                try {
                    context.startActivity(intent)
                    Logger.d(
                        "LaunchAppUtil",
                        "Q or later with draw system overlay permission, launch immediately"
                    )
                    return
                } catch (e: Exception) {
                    Logger.e(
                        "LaunchAppUtil", e,
                        "Q or later with draw system overlay permission, " +
                                "but failed to launch immediately"
                    )
                }
            }
            Logger.d(
                "LaunchAppUtil",
                "Q or later, launch by notification full-screen intent"
            )
            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )
            // Without a NotificationManager nothing is launched and nothing is logged.
            if (notificationManager == null) {
                return
            }

            // Created once with high importance; an existing channel with this id is reused
            // unchanged.
            if (notificationManager.getNotificationChannel("channel_schedules") == null) {
                val channel = NotificationChannel(
                    "channel_schedules",
                    context.getString(R.string.schedules_channel_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                notificationManager.createNotificationChannel(channel)
            }

            // Set only on the notification path, so the started activity can tell that it came
            // from the full-screen intent.
            intent.putExtra("EXTRA_LAUNCHED_FROM_BG", true)

            // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE keeps its contents
            // from being filled in by others.
            val fullScreenPendingIntent = PendingIntent.getActivity(
                context, 481, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_ONE_SHOT
                }
            )
            val notification =
                NotificationCompat.Builder(context, "channel_schedules")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(notificationTitle)
                    .setContentText(context.getString(R.string.launch_app_notification_text))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setSound(null)
                    .setVibrate(longArrayOf())
                    .setContentIntent(fullScreenPendingIntent)
                    .setFullScreenIntent(fullScreenPendingIntent, true)
                    .setAutoCancel(true)
                    .build()
            // This id must match the one cancelNotification removes.
            notificationManager.notify(2113, notification)
        } else {
            Logger.d("LaunchAppUtil", "pre Q, launch immediately")
            // There is no try here, so a failed start throws to the caller.
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun cancelNotification(context: Context) {
        val manager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as? NotificationManager

        if (manager == null) {
            return
        }

        manager.cancel(2113)
    }
}
