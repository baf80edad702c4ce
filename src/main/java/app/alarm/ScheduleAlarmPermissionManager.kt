/*
 * Runs callbacks once the app may schedule exact alarms. If the permission is already there, a
 * callback runs at once; otherwise it is queued and a dialog offers to open the system exact-alarm
 * settings screen through an activity-result launcher. On return the contract re-checks the
 * permission, and the companion handler either drains the queue or drops it.
 */
package app.alarm

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import logging.Logger
import com.bo.fotoo.R

class ScheduleAlarmPermissionManager(private val activity: ComponentActivity) {
    private val pendingCallbacks = ArrayList<() -> Unit>()
    private val permissionLauncher: ActivityResultLauncher<Unit>
    init {
        // registerForActivityResult must run before the activity is started, so the manager has to
        // be built while the activity is being created.
        permissionLauncher = activity.registerForActivityResult(ExactAlarmContract(activity)) {
            onPermissionResult(this, it)
        }
    }

    private fun runPendingCallbacks() {
        Logger.i("ScheduleAlarmPermissionManager",
            "all permissions granted, ok to schedule exact alarm")
        // removeAll with an always-true predicate runs each callback and empties the list in one
        // pass.
        pendingCallbacks.removeAll { it(); true }
    }

    fun runWhenExactAlarmAllowed(onPermissionGranted: () -> Unit) {
        if (AlarmUtil.canScheduleExactAlarms(activity)) {
            onPermissionGranted()
        } else {
            pendingCallbacks.add(onPermissionGranted)
            MaterialDialog.Builder(activity)
                .content(R.string.grant_alarm_permission)
                .positiveText(R.string.grant)
                .negativeText(R.string.cancel)
                .onPositive(this::requestExactAlarmPermission)
                .show()
        }
    }

    private fun requestExactAlarmPermission(dialog: MaterialDialog, which: DialogAction) {
        Logger.i("ScheduleAlarmPermissionManager",
            "requesting schedule exact alarm permission")
        permissionLauncher.launch(Unit)
    }

    @SuppressLint("NewApi")
    class ExactAlarmContract(private val context: Context) :
        ActivityResultContract<Unit, Boolean>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
        }
        /**
         * The result code and intent are ignored; the grant is read back through
         * canScheduleExactAlarms on the stored context.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return AlarmUtil.canScheduleExactAlarms(context)
        }
    }
    companion object {
        private fun onPermissionResult(manager: ScheduleAlarmPermissionManager, granted: Boolean) {
            Logger.i("ScheduleAlarmPermissionManager",
                "schedule exact alarm permission granted: $granted")
            if (granted) {
                manager.runPendingCallbacks()
            } else {
                // On denial the queued callbacks are dropped, so a later request starts with an
                // empty queue.
                manager.pendingCallbacks.clear()
            }
        }
    }
}
