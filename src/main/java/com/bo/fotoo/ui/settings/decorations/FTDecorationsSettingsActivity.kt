/*
 * Builds a live preview screen for the slideshow decorations, where each stored display setting is
 * watched and pushed straight into one preview view over a sample background image. onCreate loads
 * the background, hides the preview, and then has bindSettings start one reactive subscription per
 * setting; each subscriber's onNext calls a setter on binding.decorationView. Some subscriptions
 * merge several settings with combineLatest to decide visibility or to build flag pairs. A slider
 * rescales the preview and saves the rounded factor, and two rows open the time and photo-detail
 * sub-screens and record an analytics event.
 */
package com.bo.fotoo.ui.settings.decorations

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.ViewCompat

import analytics.Analytics
import analytics.AnalyticsEvent
import com.bo.fotoo.R
import app.activity.ToolbarActivity
import app.ui.binding.DecorationsSettingsBinding
import util.DateFormatter
import location.LocationPresenter
import logging.Logger
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import weather.WeatherData
import weather.WeatherUtil

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.Locale

import rx.Observable
import rx.Subscription

/**
 * Settings screen whose subscribers all write into the same binding, so binding must be assigned
 * before any subscription is started.
 */
class FTDecorationsSettingsActivity : ToolbarActivity() {

    /**
     * Assigned in createContentView; being lateinit, any read before that assignment throws
     * instead of returning null.
     */
    private lateinit var binding: DecorationsSettingsBinding
    /**
     * Created in onCreate and registered as a follower before bindSettings runs, because
     * createWeatherSource reads it.
     */
    private lateinit var locationPresenter: LocationPresenter

    companion object

    /**
     * The size slider row is hidden at once, while the preview fades out over 300 ms and only
     * becomes GONE when that fade ends.
     */
    private fun hideContent() {
        binding.layoutSizeFactor.visibility = View.GONE
        ViewCompat.animate(binding.decorationView)
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { binding.decorationView.visibility = View.GONE }
                .start()
    }

    /**
     * Each factory is handed to trackSubscription except the weather one, which goes to
     * addPendingCall, so weather is registered differently from the settings subscriptions.
     */
    private fun bindSettings() {
        trackSubscription { createDateTimeEnabledSource(this) }
        trackSubscription { createDateTimeWeatherSource(this) }
        trackSubscription { createDateTimeBackgroundSource(this) }
        trackSubscription { createTimePositionSource(this) }
        trackSubscription { createDateTimeFlagsSource(this) }
        addPendingCall { createWeatherSource(this) }
        trackSubscription { createPhotoDetailsVisibilitySource(this) }
        trackSubscription { createPhotoFlagsSource(this) }
        trackSubscription { createDetailsBackgroundSource(this) }
        trackSubscription { createLegendIconsSource(this) }
        trackSubscription { createDateTimeAnimationSource(this) }
        trackSubscription { createDetailsAnimationSource(this) }
    }

    /**
     * Shows the photo-details block only when combinePhotoDetails is true, re-evaluated whenever
     * any of the three settings changes.
     */
    private fun createPhotoDetailsVisibilitySource(activity: FTDecorationsSettingsActivity): Subscription {
        val source1 = Settings2.getDecorPhotoDetails().asObservable()
        val source2 = Settings2.getDecorPhotoDetailsFlags().asObservable()
        val source3 = Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable()
        // combineLatest emits nothing until all three settings have emitted once, then emits again
        // on every later change of any one of them.
        return Observable
                .combineLatest(source1, source2, source3, this@FTDecorationsSettingsActivity::combinePhotoDetails)
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyPhotoDetailsVisibility(visible: Boolean) {
                        binding.decorationView.setPhotoDetailsVisibility(if (visible) View.VISIBLE else View.GONE)
                    }

                    override fun onNext(visible: Boolean) {
                        applyPhotoDetailsVisibility(visible)
                    }
                })
    }

    // Details are shown when enabled and at least one detail or the time taken (bit 1) is on
    private fun combinePhotoDetails(enabled: Any, photoDetailsFlags: Any, timeTakenFlags: Any): Boolean {
        // The casts throw ClassCastException if a setting emits another type. Example: enabled
        // true, detail flags 0, time-taken flags 3 gives 3 and 1 = 1, so true; with enabled false
        // the result is false whatever the flags are.
        return (enabled as Boolean &&
                ((photoDetailsFlags as Int) > 0 ||
                        ((timeTakenFlags as Int) and 1) == 1))
    }

    /**
     * Passes both flag sets to the preview and fills it with fixed sample text so each flag change
     * shows a visible effect.
     */
    private fun createPhotoFlagsSource(activity: FTDecorationsSettingsActivity): Subscription {
        val source1 = Settings2.getDecorPhotoDetailsFlags().asObservable()
        val source2 = Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable()
        return Observable
                .combineLatest(source1, source2, this@FTDecorationsSettingsActivity::combinePhotoFlags)
                .subscribe(object : LoggingSubscriber<Pair<Int, Int>>("FTDecorationsSettingsActivity") {
                    override fun onNext(t: Pair<Int, Int>) {
                        binding.decorationView.applyPhotoInfoFlags(t.first!!, t.second!!)
                        binding.decorationView.setPhotoName("Photo.jpg")
                        binding.decorationView.setPhotoParentName("Family")
                        // The sample time taken is written only while bit 1 of the time-taken
                        // flags is set, and it is formatted from the current date with those
                        // flags.
                        if ((t.second!! and 1) == 1) {
                            val date = Date()
                            binding.decorationView.setPhotoTimeTaken(DateFormatter.format(activity, date, t.second!!))
                        }
                        // Bit 8 of the detail flags selects the longer sample location. Example:
                        // flags 9 gives 9 and 8 = 8, so the variant that includes the state is
                        // shown.
                        if ((t.first!! and 8) == 8) {
                            binding.decorationView.setPhotoLocation("Yellowstone National Park, Wyoming, US")
                        } else {
                            binding.decorationView.setPhotoLocation("Yellowstone National Park, US")
                        }
                    }
                })
    }

    /**
     * Packs the two flag values into one pair so the subscriber receives both on each emission; a
     * non-Int value fails the cast.
     */
    private fun combinePhotoFlags(photoDetailsFlags: Any, timeTakenFlags: Any): Pair<Int, Int> {
        return Pair(photoDetailsFlags as Int, timeTakenFlags as Int)
    }

    /**
     * Turns the details background on or off in the preview as that setting changes.
     */
    private fun createDetailsBackgroundSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDetailsBg().asObservable()
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyDetailsBackground(visible: Boolean) {
                        binding.decorationView.setEnableDetailsBackground(visible)
                    }

                    override fun onNext(visible: Boolean) {
                        applyDetailsBackground(visible)
                    }
                })
    }

    /**
     * Turns the legend icons in the details block on or off as that setting changes.
     */
    private fun createLegendIconsSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDetailsLegendIcons().asObservable()
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyLegendIcons(visible: Boolean) {
                        binding.decorationView.setEnableDetailsLegendIcons(visible)
                    }

                    override fun onNext(visible: Boolean) {
                        applyLegendIcons(visible)
                    }
                })
    }

    /**
     * Forwards the stored date-time animation type to the preview unchanged.
     */
    private fun createDateTimeAnimationSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDateTimeAnimation().asObservable()
                .subscribe(object : LoggingSubscriber<Int>("FTDecorationsSettingsActivity") {
                    private fun applyDateTimeAnimation(type: Int) {
                        binding.decorationView.setDateTimeDisplayAnimation(type)
                    }

                    override fun onNext(t: Int) {
                        applyDateTimeAnimation(t)
                    }
                })
    }

    /**
     * Forwards the stored details animation type to the preview unchanged.
     */
    private fun createDetailsAnimationSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDetailsAnimation().asObservable()
                .subscribe(object : LoggingSubscriber<Int>("FTDecorationsSettingsActivity") {
                    private fun applyDetailsAnimation(type: Int) {
                        binding.decorationView.setDetailsDisplayAnimation(type)
                    }

                    override fun onNext(t: Int) {
                        applyDetailsAnimation(t)
                    }
                })
    }

    /**
     * Decides whether the whole preview is shown at all, from the date-time and photo-details
     * toggles together.
     */
    private fun createDateTimeEnabledSource(activity: FTDecorationsSettingsActivity): Subscription {
        val source1 = Settings2.getDecorDateTime().asObservable()
        val source2 = Settings2.getDecorPhotoDetails().asObservable()
        return Observable
                .combineLatest(source1, source2, this@FTDecorationsSettingsActivity::combineDateTimeEnabled)
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyContentVisibility(visible: Boolean) {
                        // Each emission restarts a fade, so toggling a setting animates the
                        // preview in or out.
                        if (visible) {
                            showContent()
                        } else {
                            hideContent()
                        }
                    }

                    override fun onNext(visible: Boolean) {
                        applyContentVisibility(visible)
                    }
                })
    }

    /**
     * True when either toggle is on; only when both are false is the preview hidden. Example:
     * date-time false and photo details true gives true, so the preview stays visible.
     */
    private fun combineDateTimeEnabled(dateTime: Any, photoDetails: Any): Boolean {
        return ((dateTime as Boolean) || (photoDetails as Boolean))
    }

    /**
     * The weather row follows the date-time toggle alone, so switching off date-time also hides
     * weather.
     */
    private fun createDateTimeWeatherSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDateTime().asObservable()
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyDateTimeWeather(enableWeather: Boolean) {
                        binding.decorationView.setDateTimeWeatherVisibility(if (enableWeather) View.VISIBLE else View.GONE)
                    }

                    override fun onNext(enableWeather: Boolean) {
                        applyDateTimeWeather(enableWeather)
                    }
                })
    }

    /**
     * Turns the date-time background on or off in the preview as that setting changes.
     */
    private fun createDateTimeBackgroundSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorBg().asObservable()
                .subscribe(object : LoggingSubscriber<Boolean>("FTDecorationsSettingsActivity") {
                    private fun applyDateTimeBackground(visible: Boolean) {
                        binding.decorationView.setEnableDateTimeBackground(visible)
                    }

                    override fun onNext(visible: Boolean) {
                        applyDateTimeBackground(visible)
                    }
                })
    }

    /**
     * Forwards the stored time position value to the preview unchanged.
     */
    private fun createTimePositionSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorPos().asObservable()
                .subscribe(object : LoggingSubscriber<Int>("FTDecorationsSettingsActivity") {
                    private fun applyTimePosition(type: Int) {
                        binding.decorationView.setTimePosition(type)
                    }

                    override fun onNext(t: Int) {
                        applyTimePosition(t)
                    }
                })
    }

    /**
     * Forwards the stored date-time flags to the preview unchanged.
     */
    private fun createDateTimeFlagsSource(activity: FTDecorationsSettingsActivity): Subscription {
        return Settings2.getDecorDateTimeFlags().asObservable()
                .subscribe(object : LoggingSubscriber<Int>("FTDecorationsSettingsActivity") {
                    private fun applyDateTimeFlags(flags: Int) {
                        binding.decorationView.setDateTimeFlags(flags)
                    }

                    override fun onNext(t: Int) {
                        applyDateTimeFlags(t)
                    }
                })
    }

    /**
     * Feeds weather from the location presenter into the preview, so this needs locationPresenter
     * to be set first.
     */
    private fun createWeatherSource(activity: FTDecorationsSettingsActivity): Subscription {
        return WeatherUtil
                .observe(locationPresenter, false)
                .subscribe(object : LoggingSubscriber<WeatherData>("FTDecorationsSettingsActivity") {
                    override fun onNext(data: WeatherData) {
                        // Data that WeatherData.isEmpty reports as empty turns weather off;
                        // otherwise the icon and temperature are set on each emission.
                        if (WeatherData.isEmpty(data)) {
                            binding.decorationView.setEnableWeather(false)
                        } else {
                            binding.decorationView.setEnableWeather(true)
                            binding.decorationView.setWeatherInfo(data.iconRes, data.temperature)
                        }

                    }
                })
    }

    /**
     * Alpha is reset to 0 before the fade, so the preview always fades in from fully transparent.
     */
    private fun showContent() {
        binding.decorationView.visibility = View.VISIBLE
        binding.decorationView.alpha = 0f
        ViewCompat.animate(binding.decorationView)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        // The slider row is shown only with the preview, matching hideContent, which hides it.
        binding.layoutSizeFactor.visibility = View.VISIBLE
    }

    /**
     * Rounds the slider value to two decimals before use. Example: 0.125 becomes 0.13 under
     * HALF_UP, and the label then shows 13%.
     */
    private fun onSizeFactorChanged(activity: FTDecorationsSettingsActivity, newValue: Float) {
        val normalizedValue = BigDecimal(newValue.toDouble()).setScale(2, RoundingMode.HALF_UP).toFloat()
        Logger.debug("FTDecorationsSettingsActivity", "update decorations size factor: %f", normalizedValue)
        // The preview and label are updated first, then the rounded value is saved, so what is
        // shown and what is stored are the same value.
        activity.updateSizeFactor(normalizedValue)
        // SharedPreferences apply commits to memory at once and writes to disk in the background
        // without reporting failure.
        Settings2.getPrefs().edit().putFloat("decor_size_factor", normalizedValue).apply()
    }

    /**
     * Opens the time sub-screen and then records an analytics event naming it.
     */
    private fun openTimeSettings(activity: FTDecorationsSettingsActivity, v: View) {
        activity.startActivity(Intent(activity, FTDecorationTimeSettingsActivity::class.java))
        val event = AnalyticsEvent("Settings View")
        event.put("Item", "Decorations - Time")
        Analytics.track(event)
    }

    /**
     * Opens the photo-details sub-screen and then records an analytics event naming it.
     */
    private fun openPhotoDetailsSettings(activity: FTDecorationsSettingsActivity, v: View) {
        activity.startActivity(Intent(activity, FTDecorationPhotoDetailsSettingsActivity::class.java))
        val event = AnalyticsEvent("Settings View")
        event.put("Item", "Decorations - Photo Details")
        Analytics.track(event)
    }

    /**
     * Formats the factor as a whole percent with the English locale, so 0.88 shows as 88% whatever
     * the device locale is.
     */
    private fun updateSizeFactor(newValue: Float) {
        binding.textSizeFactor.text = String.format(Locale.ENGLISH, "%.0f%%", newValue * 100)
        binding.decorationView.setSizeFactor(newValue)
    }

    /**
     * Order matters: the presenter and the hidden preview must be ready before bindSettings, and
     * the stored factor is applied before the listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.decorations)
        locationPresenter = LocationPresenter(this)
        addFollower(locationPresenter)

        // fit and centerCrop scale the pattern to the image view's measured size, and NO_STORE
        // keeps the result out of Picasso's memory cache.
        val request: RequestCreator = Picasso.get()
                .load(R.drawable.pattern_dog)
                .fit()
                .centerCrop()
                .memoryPolicy(MemoryPolicy.NO_STORE)
        request.into(binding.imageBackground)

        binding.decorationView.setDisplayMode(1)
        // The preview starts hidden; the first emission of the date-time enabled source then shows
        // it or keeps it hidden.
        binding.decorationView.visibility = View.GONE
        bindSettings()

        // The non-null assertion throws if the stored size factor is null.
        val defaultFactor = Settings2.getDecorSizeFactor().get()!!
        binding.sliderSizeFactor.setProgress(defaultFactor)
        updateSizeFactor(defaultFactor)

        // Every progress change is rounded, applied and saved through onSizeFactorChanged.
        binding.sliderSizeFactor.setOnSliderProgressChangeListener { newValue -> onSizeFactorChanged(this, newValue) }

        binding.itemTime.setOnClickListener { v -> openTimeSettings(this, v) }
        binding.itemPhotoDetails.setOnClickListener { v -> openPhotoDetailsSettings(this, v) }
    }

    /**
     * Inflates the layout and stores the binding that every other method depends on.
     */
    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = DecorationsSettingsBinding.inflate(layoutInflater)
        return binding.root
    }
}
