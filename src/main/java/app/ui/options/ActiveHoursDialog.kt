/*
 * Shows a full-screen dialog for the charging active-hours setting: a switch, a list of toggle
 * options and the time range text built from ScheduleSettings. The switch's value is stored in
 * preferences, and it shows or hides the range row. Option checks and range-row clicks go to an
 * ActiveHoursListener. That listener is optional, and without one these events are ignored. Each
 * switch change is also reported as an analytics event.
 */
package app.ui.options

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Analytics
import analytics.AnalyticsEvent
import app.options.ToggleOptionAdapter
import app.schedule.ScheduleSettings
import app.settings.Settings2
import app.ui.binding.RecyclerPageBinding
import ui.dialog.FullScreenDialog
import ui.dialog.MultiChoiceAdapter
import java.util.Locale

class ActiveHoursDialog(context: Context) : FullScreenDialog(context, false), MultiChoiceAdapter.OnOptionCheckedListener<Pair<Int, String>> {

	private var listener: ActiveHoursListener? = null
	private var activeHours: ScheduleSettings? = null

	private lateinit var binding: RecyclerPageBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = RecyclerPageBinding.inflate(layoutInflater)
		setContentView(binding.footer)

		// Caps the list frame at 70% of screen height; e.g. a 1920 px tall screen gives 1344 px.
		binding.frame.maxHeight = (context.resources.displayMetrics.heightPixels * 0.7).toInt()

		val list = binding.list
		list.layoutManager = LinearLayoutManager(list.context)
		val adapter = ToggleOptionAdapter(list.context)
		adapter.setCheckedListener(this@ActiveHoursDialog)
		list.adapter = adapter

		// The non-null assertion throws if the stored setting is null.
		val enabled = Settings2.getChargingActiveHours().get()!!
		binding.switchItem.setChecked(enabled, false)

		binding.switchItem.setOnSwitchCheckedChangeListener { buttonView, enabled ->
			onActiveHoursToggled(buttonView, enabled)
		}

		setRangeVisible(enabled)

		setActiveHours(Settings2.getChargingActiveHoursInfo())
		// activeHours was just assigned, so this throws if getChargingActiveHoursInfo returned
		// null, whereas setActiveHours alone skips display for null.
		showRange(activeHours!!)

		binding.itemFirst.setOnClickListener { view ->
			onEditClicked(view)
		}

		binding.title.setOnClickListener { view ->
			onCloseClicked(view)
		}
	}

	private fun onActiveHoursToggled(buttonView: CompoundButton, enabled: Boolean) {
		setRangeVisible(enabled)
		val prefs = Settings2.getPrefs()
		prefs.edit().putBoolean("charging_active_hours", enabled).apply()
		Analytics.track(AnalyticsEvent("Charging").put("Active Hours", enabled.toString()))
	}

	private fun onEditClicked(view: View) {
		if (listener != null) {
			listener!!.onRangeClicked(view)
		}
	}

	private fun onCloseClicked(view: View) {
		dismiss()
	}

	private fun showRange(activeHours: ScheduleSettings) {
		// Locale.ENGLISH keeps the digits ASCII; e.g. 7:05 to 22:30 renders as "07:05 - 22:30".
		val timeRange = String.format(Locale.ENGLISH,
			"%02d:%02d - %02d:%02d",
			activeHours.start.hour,
			activeHours.start.minute,
			activeHours.stop.hour,
			activeHours.stop.minute)

		binding.itemFirst.setContent(timeRange)
	}

	private fun setRangeVisible(visible: Boolean) {
		binding.secondSection.visibility = if (visible) View.VISIBLE else View.GONE
		binding.itemFirst.visibility = if (visible) View.VISIBLE else View.GONE
	}

	override fun onOptionChecked(option: Pair<Int, String>, isChecked: Boolean) {
		if (listener != null) {
			listener!!.onItemChecked(option.first, isChecked)
		}
	}

	/**
	 * Non-null values must arrive after onCreate, because showRange writes to binding, which is
	 * only assigned there.
	 */
	fun setActiveHours(activeHours: ScheduleSettings?) {
		this.activeHours = activeHours
		if (activeHours == null) return
		showRange(activeHours)
	}

	fun setActiveHoursListener(listener: ActiveHoursListener?) {
		this.listener = listener
	}

	interface ActiveHoursListener {
		fun onItemChecked(which: Int, isChecked: Boolean)

		fun onRangeClicked(view: View)
	}

}
