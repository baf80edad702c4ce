/*
 * Keeps a foreground service running on Android O and later, with a low-importance notification,
 * so that a charging receiver stays registered for power-connected and power-disconnected
 * broadcasts. The companion's start and stop both send requests through startForegroundService,
 * and the stop request differs only in carrying a stop action that onStartCommand answers with
 * stopSelf. onCreate posts the notification before registering the receiver, and onDestroy
 * unregisters that same receiver instance, so the receiver lives exactly as long as the service
 * instance.
 */
package com.bo.fotoo.ui.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.bo.fotoo.ui.broadcast.FTChargingBroadcastReceiver
import com.bo.fotoo.ui.home.FTHomeActivity
import logging.Logger
import com.bo.fotoo.R

@TargetApi(Build.VERSION_CODES.O)
class OreoForegroundService : Service() {
    /**
     * A single instance is shared by registerChargingReceiver and onDestroy, because unregistering
     * needs the very object that was registered.
     */
    private val chargingReceiver = FTChargingBroadcastReceiver()

    companion object ForegroundServiceLauncher {
        @JvmStatic
        fun start(context: Context) {
            // Below O the call does nothing, so older versions never get this service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log("launching oreo foreground service to detect charging activities")

                val intent =
                    Intent(context, OreoForegroundService::class.java)

                context.startForegroundService(intent)
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log("stopping oreo foreground service")

                val intent = Intent(
                    context, OreoForegroundService::class.java
                ).setAction("OreoForegroundService.ACTION_STOP")

                // Stopping is sent as a start request. If the service is not running, this first
                // creates it, and onCreate's startForeground call satisfies the foreground start
                // before stopSelf ends it.
                context.startForegroundService(intent)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means no client can bind; the service is driven only by start requests.
        return null
    }

    override fun onCreate() {
        super.onCreate()

        showForegroundNotification()
        registerChargingReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(chargingReceiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "OreoForegroundService.ACTION_STOP" -> {
                stopSelf()
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // arrive with a null intent, which the safe call above treats as no action.
        return START_STICKY
    }

    private fun showForegroundNotification() {
        val channelName = getString(R.string.notificationChannelTitleDefault)
        val channelDesc = getString(R.string.notificationChannelDescriptionDefault)

        // The builder below uses the same channel id, and the two must match for the notification
        // to be shown under this channel.
        val notificationChannel = NotificationChannel(
            "FG_NOTIF_CHANNEL_ID", channelName,
            NotificationManager.IMPORTANCE_LOW
        )

        notificationChannel.description = channelDesc
        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)
        notificationChannel.setShowBadge(false)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(notificationChannel)


        // Open the home screen.
        val pendingIntent = Intent(this, FTHomeActivity::class.java)
            .let { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // From M on the PendingIntent is immutable, so whoever fires it cannot alter the
                // wrapped intent; tapping opens the home screen in a fresh task.
                PendingIntent.getActivity(
                    this, 0, intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                )
            }

        val notification = Notification.Builder(this, "FG_NOTIF_CHANNEL_ID")
            .setContentTitle(getText(R.string.foregroundNotificationTitle))
            .setContentText(getText(R.string.foregroundNotificationText))
            .setSmallIcon(R.drawable.notification_icon)
            .setContentIntent(pendingIntent)
            .build()

        // Runs from onCreate, so every request that creates the service, the stop request
        // included, is followed by startForeground with this notification id.
        startForeground(842, notification)
    }

    private fun registerChargingReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)

        registerReceiver(chargingReceiver, filter)
    }
}
