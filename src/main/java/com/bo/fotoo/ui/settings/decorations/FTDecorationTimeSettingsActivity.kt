/*
 * Settings screen for the date/time decoration: a draggable preview (`timeView`) sits over a
 * background image, with a switch to enable the decoration and a button that opens a customize
 * dialog. Each decoration setting is observed as a stream, and a small nested subscriber forwards
 * every emitted value to the preview. The enable-setting stream also fades the preview and options
 * panel in or out. Location fixes from `LocationPresenter` are cached and handed to the customize
 * dialog, and the same presenter feeds the weather stream. Drag results are written to the
 * `"decor_pos"` preference and compared in `onDestroy` with the value read at creation to decide
 * whether to report analytics.
 */
package com.bo.fotoo.ui.settings.decorations

import analytics.Analytics
import analytics.AnalyticsEvent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import androidx.core.view.ViewCompat
import app.activity.ToolbarActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import databinding.FTDecorationTimeSettingsBinding
import app.decor.CustomizeDialogFragment
import location.LocationPresenter
import logging.Logger
import com.bo.fotoo.R
import app.settings.Settings2
import rx.Subscription
import app.subscriber.LoggingSubscriber
import weather.WeatherData
import weather.WeatherUtil

class FTDecorationTimeSettingsActivity : ToolbarActivity() {

    /**
     * Lateinit, so every use in `onCreate` after `super.onCreate` relies on `createContentView`
     * having already assigned it; reading it earlier throws.
     */
    private lateinit var binding: FTDecorationTimeSettingsBinding

    private lateinit var locationPresenter: LocationPresenter
    /**
     * `initialTimePos` is read from prefs at the end of `onCreate`; `savedTimePos` changes only on
     * a positive drag result, so 0 means "not dragged this session".
     */
    private var initialTimePos = 0
    private var savedTimePos = 0
    /**
     * The dialog most recently shown, kept so location callbacks can reach it and so a repeat
     * click can dismiss it before opening a new one.
     */
    private var customizeDialog: CustomizeDialogFragment? = null
    /**
     * Null until the first fix arrives; a failure does not clear it, so a later dialog still gets
     * the last known fix.
     */
    private var currentLocation: Location? = null

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = FTDecorationTimeSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.fotoo_decor_time)
        Picasso.get()
            .load(R.drawable.ft_decor_time_settings_background)
            .fit().centerCrop().memoryPolicy(MemoryPolicy.NO_STORE)
            .into(binding.backgroundImage)

        locationPresenter = LocationPresenter(this)
        locationPresenter.addListener(object : LocationPresenter.LocationUpdateListener {
            override fun onLocation(location: Location) {
                currentLocation = location
                // Forwarded only if a dialog has been opened; otherwise the fix is just cached.
                this@FTDecorationTimeSettingsActivity.customizeDialog?.setLocation(location)
            }

            override fun onFailure() {
                // The open dialog is told there is no location, while `currentLocation` keeps the
                // last fix for future dialogs.
                this@FTDecorationTimeSettingsActivity.customizeDialog?.setLocation(null)
            }
        })
        addFollower(locationPresenter)

        // The `!!` throws if the stored setting returns null.
        binding.dateTimeSwitch.setChecked(Settings2.getDecorDateTime().get()!!, false)
        binding.dateTimeSwitch.setOnSwitchCheckedChangeListener { view: CompoundButton?, isChecked: Boolean ->
            onDateTimeSwitchChanged(
                view,
                isChecked
            )
        }
        // Initial sync of the button with the switch; `onDateTimeSwitchChanged` keeps them in step
        // afterwards.
        binding.customizeButton.isEnabled = binding.dateTimeSwitch.isChecked
        binding.timeView.setDisplayMode(1)
        binding.timeView.setEnableDragMode(true)
        binding.timeView.setOnDragResultListener { position: Int -> onTimePositionChanged(position) }
        binding.timeView.setSizeFactor(Settings2.getDecorSizeFactor().get()!!)
        // Both panels start hidden and transparent; `fadeInPanels` reveals them when the
        // enable-setting stream emits true.
        binding.timeView.visibility = View.GONE
        binding.optionsPanel.alpha = 0f
        trackSubscription { observeDateTimeBackground() }
        trackSubscription { observeTimePosition() }
        trackSubscription { observeDateTimeFlags() }
        trackSubscription { observeWeatherVisibility() }
        // Uses `locationPresenter`, so this must stay after its initialization above.
        addPendingCall { observeWeatherData() }
        trackSubscription { observeDetailsBackground() }
        trackSubscription { observeLegendIcons() }
        trackSubscription { observeDateTimeAnimation() }
        trackSubscription { observeDetailsAnimation() }
        // Defaults to 0 when the key was never written.
        initialTimePos = Settings2.getPrefs().getInt("decor_pos", 0)
        binding.customizeButton.setOnClickListener { view: View -> onCustomizeClicked(view) }
    }

    override fun onBackPressed() {
        // While the preview holds focus, the first back press only moves focus to the customize
        // button; a second one leaves the screen.
        if (binding.timeView.hasFocus()) {
            binding.customizeButton.requestFocus()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Report the time position only when the user dragged it somewhere new
        if (initialTimePos != savedTimePos && savedTimePos != 0) {
            // Example: opened at position 3 and dragged to 5 gives an event with 5; dragged back
            // to 3, or never dragged, gives none.
            val event: AnalyticsEvent = AnalyticsEvent("Decorations")
            event.put("Position", savedTimePos)
            Analytics.track(event)
        }
    }

    private fun observeDateTimeBackground(): Subscription {
        return Settings2.getDecorBg().asObservable()
            .subscribe(DateTimeBackgroundObserver(this))
    }

    private fun observeTimePosition(): Subscription {
        return Settings2.getDecorPos().asObservable()
            .subscribe(TimePositionObserver(this))
    }

    private fun observeDateTimeFlags(): Subscription {
        return Settings2.getDecorDateTimeFlags().asObservable()
            .subscribe(DateTimeFlagsObserver(this))
    }

    private fun observeWeatherVisibility(): Subscription {
        // Observes the same setting the switch's initial state was read from, so the preview
        // visibility and panel fades follow the decoration toggle.
        return Settings2.getDecorDateTime().asObservable()
            .subscribe(WeatherVisibilityObserver(this))
    }

    private fun observeWeatherData(): Subscription {
        return WeatherUtil.observe(locationPresenter, false)
            .subscribe(WeatherDataObserver(this))
    }

    private fun observeDetailsBackground(): Subscription {
        return Settings2.getDecorDetailsBg().asObservable()
            .subscribe(
                DetailsBackgroundObserver(
                    this
                )
            )
    }

    private fun observeLegendIcons(): Subscription {
        return Settings2.getDecorDetailsLegendIcons().asObservable()
            .subscribe(LegendIconsObserver(this))
    }

    private fun observeDateTimeAnimation(): Subscription {
        return Settings2.getDecorDateTimeAnimation().asObservable()
            .subscribe(DateTimeAnimationObserver(this))
    }

    private fun observeDetailsAnimation(): Subscription {
        return Settings2.getDecorDetailsAnimation().asObservable()
            .subscribe(DetailsAnimationObserver(this))
    }

    private fun onDateTimeSwitchChanged(view: CompoundButton?, isChecked: Boolean) {
        // Stored under `"decor_date_time"`; the button is enabled or disabled right here rather
        // than waiting on a stream.
        Settings2.getPrefs().edit().putBoolean("decor_date_time", isChecked).apply()
        binding.customizeButton.isEnabled = isChecked
        val event: AnalyticsEvent = AnalyticsEvent("Decorations")
        // Sent as the string `"true"` or `"false"`.
        event.put("Time Enabled", isChecked.toString())
        Analytics.track(event)
    }

    private fun onTimePositionChanged(position: Int) {
        // Zero or negative results are ignored entirely, which keeps `savedTimePos` at 0 as the
        // "no drag" marker checked in `onDestroy`.
        if (position > 0) {
            savedTimePos = position
            Settings2.getPrefs().edit().putInt("decor_pos", position).apply()
            Logger.debug(
                "FTDecorationTimeSettingsActivity",
                "save time pos: %d",
                position
            )
        }
    }

    private fun onCustomizeClicked(v: View) {
        // Dismissing first keeps at most one dialog tracked, so location updates go only to the
        // visible one.
        if (customizeDialog != null) {
            customizeDialog?.dismiss()
        }
        val dialog: CustomizeDialogFragment = CustomizeDialogFragment()
        // Seeded with the cached fix, which is null if none has arrived yet.
        dialog.setLocation(currentLocation)
        dialog.show(supportFragmentManager, "CustomizeDialog")
        customizeDialog = dialog
    }

    private fun fadeInPanels() {
        binding.timeView.visibility = View.VISIBLE
        // Reset to transparent so the fade always starts from 0, even if a fade-out was still
        // running.
        binding.timeView.alpha = 0f
        ViewCompat.animate(binding.timeView)
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        // Starts the panel one full height below its resting place, then slides it to 0 while
        // fading in; if the panel has not been laid out yet, its height is 0 and it only fades.
        binding.optionsPanel.translationY = binding.optionsPanel.height.toFloat()
        ViewCompat.animate(binding.optionsPanel)
            .alpha(1f).translationY(0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    private fun fadeOutPanels() {
        // The preview becomes `GONE` only in the end action, after the fade completes; the options
        // panel stays `VISIBLE` at alpha 0.
        ViewCompat.animate(binding.timeView)
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { this.hideTimeView() }
            .start()
        ViewCompat.animate(binding.optionsPanel)
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    private fun hideTimeView() {
        binding.timeView.visibility = View.GONE
    }

    /**
     * Each observer holds the activity and writes the emitted value straight into the preview; the
     * other classes below follow the same pattern for their own setting.
     */
    class DateTimeBackgroundObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Boolean>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(enable: Boolean) {
            activity.binding.timeView.setEnableDateTimeBackground(enable)
        }
    }

    class TimePositionObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Int>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(position: Int) {
            activity.binding.timeView.setTimePosition(position)
        }
    }

    class DateTimeFlagsObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Int>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(flags: Int) {
            activity.binding.timeView.setDateTimeFlags(flags)
        }
    }

    class WeatherVisibilityObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Boolean>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(visible: Boolean) {
            // The weather part of the preview follows the same toggle as the panels.
            activity.binding.timeView.setDateTimeWeatherVisibility(if (visible) View.VISIBLE else View.GONE)
            if (visible) {
                activity.fadeInPanels()
            } else {
                activity.fadeOutPanels()
            }
        }
    }

    class WeatherDataObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<WeatherData>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(data: WeatherData) {
            // Empty data turns weather off instead of leaving earlier icon and temperature shown.
            if (WeatherData.isEmpty(data)) {
                activity.binding.timeView.setEnableWeather(false)
            } else {
                activity.binding.timeView.setEnableWeather(true)
                activity.binding.timeView.setWeatherInfo(data.iconRes, data.temperature)
            }
        }
    }

    class DetailsBackgroundObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Boolean>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(enable: Boolean) {
            activity.binding.timeView.setEnableDetailsBackground(enable)
        }
    }

    class LegendIconsObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Boolean>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(enable: Boolean) {
            activity.binding.timeView.setEnableDetailsLegendIcons(enable)
        }
    }

    class DateTimeAnimationObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Int>(
            "FTDecorationTimeSettingsActivity"
        ) {
        /**
         * The animation value is passed through unchanged; the details observer below does the
         * same for its own setting.
         */
        override fun onNext(a: Int) {
            activity.binding.timeView.setDateTimeDisplayAnimation(a)
        }
    }

    class DetailsAnimationObserver(private val activity: FTDecorationTimeSettingsActivity) :
        LoggingSubscriber<Int>(
            "FTDecorationTimeSettingsActivity"
        ) {
        override fun onNext(a: Int) {
            activity.binding.timeView.setDetailsDisplayAnimation(a)
        }
    }
}
