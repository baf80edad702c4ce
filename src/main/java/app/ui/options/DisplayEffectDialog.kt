/*
 * Shows display effect settings: an effect list, a bokeh-background switch, a match-orientation
 * switch and a seek bar for animation duration. A click in the list changes which extra controls
 * are visible and is then forwarded to an optional listener. Switch and seek bar changes are saved
 * to preferences immediately and tracked in analytics. The seek bar maps progress 0 to 100
 * inversely onto 120000 to 6000, so 100 is the shortest duration.
 */
package app.ui.options

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger
import app.options.DisplayEffectOptionsAdapter
import app.settings.Settings2
import app.ui.binding.SettingsBinding2
import ui.dialog.FullScreenDialog
import ui.dialog.ItemClickAdapter

class DisplayEffectDialog(context: Context) : FullScreenDialog(context), ItemClickAdapter.OnItemClickListener<Pair<Int, String>> {

	val adapter: DisplayEffectOptionsAdapter = DisplayEffectOptionsAdapter(context)
	private var listener: ItemClickAdapter.OnItemClickListener<Pair<Int, String>>? = null

	private lateinit var binding: SettingsBinding2

	/**
	 * Registers this dialog as the adapter's click handler, so onItemClick updates visibility
	 * before forwarding to the external listener.
	 */
	init {
		adapter.setClickListener(this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = SettingsBinding2.inflate(layoutInflater)
		setContentView(binding.root)

		val recyclerList = binding.recyclerList
		recyclerList.layoutManager = LinearLayoutManager(recyclerList.context)
		recyclerList.adapter = adapter
		recyclerList.isNestedScrollingEnabled = false

		binding.titleText.setOnClickListener { view ->
			onCloseClicked(view)
		}

		// Throws if the stored setting is null.
		val bokehBackground = Settings2.getDisplayEffectBokehBg().get()!!
		binding.firstSwitch.setChecked(bokehBackground, false)

		binding.firstSwitch.setOnSwitchCheckedChangeListener { buttonView, isChecked ->
			onBokehToggled(buttonView, isChecked)
		}

		binding.secondSwitch.setChecked(Settings2.getMatchPhotoOrientation(), false)
		binding.secondSwitch.setOnSwitchCheckedChangeListener { buttonView, isChecked ->
			onMatchOrientationToggled(buttonView, isChecked)
		}

		val displayEffect = Settings2.getDisplayEffect().get()!!
		updateVisibility(displayEffect)

		// The seek bar is inverted: a longer duration gives a lower progress value.
		val animSpeed = Settings2.getDisplayEffectAnimationSpeed().get()!!
		// E.g. a stored 63000 gives (63000 - 6000) / 114000 * 100 = 50, so progress is 50; a
		// stored 6000 gives progress 100.
		val percentage = ((animSpeed - MIN_DURATION).toFloat() / (MAX_DURATION - MIN_DURATION) * 100).toInt()
		binding.seekBar.progress = 100 - percentage
		// Attached after the initial progress is set, so loading the value does not write it back.
		binding.seekBar.setOnSeekBarChangeListener(AnimationDurationListener(MAX_DURATION, MIN_DURATION))
	}

	private fun onCloseClicked(view: View) {
		dismiss()
	}

	/**
	 * Effect 2 shows firstSwitch and firstView, 1 shows thirdView and contentLayout, 3 to 5 show
	 * all four, and 6 hides all four; other ids leave visibility as it is.
	 */
	private fun updateVisibility(effectId: Int) {
		when (effectId) {
			2 -> {
				binding.firstSwitch.visibility = View.VISIBLE
				binding.firstView.visibility = View.VISIBLE
				binding.thirdView.visibility = View.GONE
				binding.contentLayout.visibility = View.GONE
			}
			1 -> {
				binding.thirdView.visibility = View.VISIBLE
				binding.contentLayout.visibility = View.VISIBLE
				binding.firstSwitch.visibility = View.GONE
				binding.firstView.visibility = View.GONE
			}
			3, 4, 5 -> {
				binding.firstSwitch.visibility = View.VISIBLE
				binding.firstView.visibility = View.VISIBLE
				binding.thirdView.visibility = View.VISIBLE
				binding.contentLayout.visibility = View.VISIBLE
			}
			6 -> {
				binding.firstSwitch.visibility = View.GONE
				binding.firstView.visibility = View.GONE
				binding.thirdView.visibility = View.GONE
				binding.contentLayout.visibility = View.GONE
			}
			else -> {
			}
		}
	}

	/**
	 * Visibility is updated first, then the item is forwarded whether or not a listener is set.
	 */
	override fun onItemClick(item: Pair<Int, String>) {
		updateVisibility(item.first)
		listener?.onItemClick(item)
	}

	fun setItemClickListener(listener: ItemClickAdapter.OnItemClickListener<Pair<Int, String>>?) {
		this.listener = listener
	}

	/**
	 * Converts progress to a duration on every change but persists it only when no drag is in
	 * progress, so a drag saves once, on release.
	 */
	private class AnimationDurationListener(private val maxDuration: Long, private val minDuration: Long) : SeekBar.OnSeekBarChangeListener {

		private var tracking = false
		private var duration: Long = 0

		private fun applyDuration() {
			Logger.debug(TAG, "update display effect duration: %d", duration)
			// Clamps before saving, although progress 0 to 100 already maps into the range.
			if (duration > maxDuration) {
				duration = maxDuration
			} else if (duration < minDuration) {
				duration = minDuration
			}

			val prefs = Settings2.getPrefs()
			prefs.edit().putLong("display_effect_animation_speed_v2", duration).apply()
			Analytics.track(AnalyticsEvent("Display Effect Animation Duration")
				.put("Item", duration))
		}

		override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
			// E.g. progress 25 gives 0.75 * 114000 + 6000 = 91500.
			val percentage = (100 - progress) / 100f
			duration = (percentage * (maxDuration - minDuration) + minDuration).toLong()
			if (!tracking) {
				applyDuration()
			}
		}

		override fun onStartTrackingTouch(seekBar: SeekBar) {
			tracking = true
		}

		override fun onStopTrackingTouch(seekBar: SeekBar) {
			tracking = false
			applyDuration()
		}
	}

	companion object {
		private const val TAG = "DisplayEffectOptionsDialog"

		private const val MAX_DURATION = 120000L
		private const val MIN_DURATION = 6000L

		/**
		 * Writes the preference key directly rather than through a Settings2 setter, unlike
		 * onMatchOrientationToggled.
		 */
		private fun onBokehToggled(button: CompoundButton, checked: Boolean) {
			val prefs = Settings2.getPrefs()
			prefs.edit().putBoolean("display_effect_bokeh_bg", checked).apply()
			Analytics.track(AnalyticsEvent("Display Effect Bokeh Background")
				.put("Enable", checked.toString()))
		}

		private fun onMatchOrientationToggled(button: CompoundButton, checked: Boolean) {
			Settings2.setMatchPhotoOrientation(checked)
			Analytics.track(AnalyticsEvent("Display Effect Match Orientation")
				.put("Enable", checked.toString()))
		}
	}

}
