/*
 * Lists the stored schedule entries and routes the user's actions on them. A Settings2 schedule
 * stream feeds ScheduleListCallback, which fills ScheduleAdapter or shows the empty view. The
 * adapter reports clicks, long clicks and toggles back through ScheduleListener. Adding or editing
 * an entry requires exact-alarm permission and opens FTScheduleEditActivity, a long click offers
 * deletion, and toggles are debounced on the main handler before being saved and then armed or
 * cancelled through ScheduleManager.
 */
package com.bo.fotoo.ui.settings.schedule

import com.bo.fotoo.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.activity.ToolbarActivity
import app.alarm.AlarmUtil
import app.alarm.GsonProvider
import app.alarm.ScheduleAlarmPermissionManager
import analytics.Analytics
import analytics.AnalyticsEvent
import app.schedule.ScheduleEntry
import app.schedule.ScheduleList
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.binding.FabRecyclerBinding
import com.afollestad.materialdialogs.MaterialDialog

class FTScheduleSettingsActivity : ToolbarActivity(), ScheduleAdapter.ScheduleListener {

    /**
     * Assigned only in createContentView, which must have run before onCreate's body reads it.
     */
    private lateinit var binding: FabRecyclerBinding
    private val adapter: ScheduleAdapter = ScheduleAdapter().apply {
        setListener(this@FTScheduleSettingsActivity)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val exactAlarmPermission = ScheduleAlarmPermissionManager(this)

    @SuppressLint("NewApi")
    private fun checkExactAlarmPermission(): Boolean {
        val canSchedule = AlarmUtil.canScheduleExactAlarms(this)
        if (!canSchedule) {
            exactAlarmPermission.runWhenExactAlarmAllowed { }
        }
        return canSchedule
    }

    override fun onEnabledChanged(entry: ScheduleEntry, enabled: Boolean) {
        // Toggles of one entry within 1000 ms collapse into the last one; the entry's id is the
        // token, so a pending toggle of a different entry stays.
        val token = entry.id.intern()
        mainHandler.removeCallbacksAndMessages(token)
        mainHandler.postAtTime(ScheduleToggleRunnable(entry, enabled, this), token, SystemClock.uptimeMillis() + 1000)
    }

    /**
     * Only the setting is removed here. No alarm is cancelled, and an alarm that is still armed is
     * skipped by FTAlarmReceiver once getSchedule no longer returns the entry.
     */
    override fun onItemLongClick(entry: ScheduleEntry) {
        MaterialDialog.Builder(this)
            .items(getString(R.string.delete_schedule))
            .itemsCallback { _, _, _, _ ->
                Settings2.removeSchedule(entry)
                Analytics.track(AnalyticsEvent("Schedule Delete"))
            }
            .show()
    }

    override fun onItemClick(entry: ScheduleEntry) {
        if (!checkExactAlarmPermission()) {
            return
        }

        // The entry reaches the editor as Gson JSON; a null or empty result launches nothing.
        val json = GsonProvider.get().toJson(entry)
        if (json?.isNotEmpty() == true) {
            FTScheduleEditActivity.launchWithEntry(this, json)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.title_schedules)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter

        binding.fab.setOnClickListener {
            if (checkExactAlarmPermission()) {
                FTScheduleEditActivity.launch(this)
            }
        }

        trackSubscription {
            Settings2.getSchedules().subscribe(ScheduleListCallback(this))
        }
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = FabRecyclerBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Runs after the debounce delay with the last toggle state. scheduleEntry returns at once for
     * an entry whose enabled field is false, so enabling depends on this entry object carrying the
     * new state.
     */
    private class ScheduleToggleRunnable(
        private val entry: ScheduleEntry,
        private val enable: Boolean,
        private val activity: FTScheduleSettingsActivity) : Runnable {
        override fun run() {
            Settings2.setScheduleEnabled(entry, enable)
            if (enable) {
                ScheduleManager.scheduleEntry(activity, entry)
            } else {
                ScheduleManager.cancelAlarms(activity, entry)
            }
            val event = AnalyticsEvent("Schedule Toggle")
            event.put("Enable", enable.toString())
            Analytics.track(event)
        }
    }

    private class ScheduleListCallback(val activity: FTScheduleSettingsActivity) : LoggingSubscriber<ScheduleList>("FTScheduleSettingsActivity") {
        override fun onNext(t: ScheduleList?) {
            val items = t?.items
            // A null list, an empty list and a stream error all lead to the same empty state, with
            // focus moved to the add button.
            if (items != null && items.isNotEmpty()) {
                activity.binding.emptyView.visibility = View.GONE

                activity.adapter.setSchedules(items)
            } else {
                activity.adapter.setSchedules(null)

                activity.binding.emptyView.visibility = View.VISIBLE
                activity.binding.fab.requestFocus()
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            activity.adapter.setSchedules(null)

            activity.binding.emptyView.visibility = View.VISIBLE
            activity.binding.fab.requestFocus()
        }
    }
}
