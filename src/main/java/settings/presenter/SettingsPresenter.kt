/*
 * Drives the settings screen in two modes: mode 2 is the daydream screen and any other value is
 * the normal screen. Each row in SettingsBinding gets a click handler that opens a dialog or an
 * activity, writes the choice to Settings2 preferences and records an analytics event. The init
 * block does all the wiring in order: it hides rows the mode does not support, tints icons, syncs
 * switches from saved values before attaching their listeners, and starts observers for premium
 * status, cache size and the loading state. Cache sizing and cache clearing run on RxJava
 * background schedulers and return to the main thread before touching views. The charging
 * active-hours editor sends its result back through onActivityResult.
 */
package settings.presenter

import com.bo.fotoo.R
import analytics.Analytics
import analytics.AnalyticsEvent
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.activity.BaseFollower
import app.activity.FollowableActivity
import app.alarm.GsonProvider
import app.alarm.LaunchAppPermissionManager
import app.alarm.ToastUtils
import app.schedule.ScheduleSettings
import app.settings.FeatureGate
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.binding.InfoPanelBinding
import app.ui.binding.SettingsBinding
import app.ui.options.ActiveHoursDialog
import app.ui.options.CacheOptionsDialog
import app.ui.options.DisplayEffectDialog
import app.ui.options.PhotoOrderDialog
import app.options.DisplayIntervalOptionsAdapter
import app.options.ScreenRotationOptionsAdapter
import app.options.TransitionEffectOptionsAdapter
import app.options.UpdateIntervalOptionsAdapter
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.ui.service.OreoForegroundService
import com.bo.fotoo.ui.settings.activehours.FTActiveHoursSettingsActivity
import com.bo.fotoo.ui.settings.backgroundmusic.FTBackgroundMusicSettingsActivity
import com.bo.fotoo.ui.settings.decorations.FTDecorationsSettingsActivity
import com.bo.fotoo.ui.settings.interval.FTEditIntervalActivity
import com.bo.fotoo.ui.settings.schedule.FTScheduleSettingsActivity
import com.bo.fotoo.ui.settings.timer.FTTimerSettingsActivity
import com.bo.fotoo.ui.widgets.FTTextView
import logging.Logger
import premium.PremiumPresenter
import ui.dialog.OptionsDialog
import ui.transition.TransitionPreviewDialog
import app.storage.AppDirs
import utils.PlayStore
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * The constructor only stores its arguments; the init block at the end of the class does all the
 * setup. The mode value is compared with 2 throughout to tell the daydream screen from the normal
 * one.
 */
class SettingsPresenter(
    private val activity: FollowableActivity,
    private val binding: SettingsBinding,
    private val mode: Int
) : BaseFollower(activity) {
    /**
     * Labels whose leading compound drawable is recoloured by tintIcons; the list is assigned once
     * in init, before tintIcons runs.
     */
    private lateinit var iconTextViews: List<FTTextView>
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread. It is used to delay
     * the rating reminder and to move transition-preview failures and dialog dismissal back to the
     * UI thread.
     */
    private val handler: Handler
    /**
     * Reports purchase state, loads products and shows the go-premium dialog. It is added to the
     * activity as a follower in init, next to this presenter.
     */
    private val navigator: PremiumPresenter
    /**
     * Checks permission to launch from the background before launch on boot or the first charging
     * option is enabled; it answers through a boolean callback.
     */
    private val permissionHelper: LaunchAppPermissionManager
    /**
     * Holds the most recent charging dialog, so that a new one can replace a visible one and a
     * result from the interval editor can update the dialog while it is showing.
     */
    private var chargingDialog: ActiveHoursDialog? = null
    /**
     * Set the first time the daydream tip is shown, so repeated premium callbacks on this
     * presenter show it only once. It is not saved, so a new presenter starts as false.
     */
    private var tipShown: Boolean = false
    /**
     * Holds the last rating reminder dialog, so that showRatingReminder does not stack a second
     * copy on top of a visible one.
     */
    private var ratingDialog: MaterialDialog? = null

    // mode 2 is the daydream settings screen
    private val screenName: String
        /**
         * Used as the event name for every row-click analytics event, so events from the two
         * screens can be told apart.
         */
        private get() = if (mode == 2) {
            "Daydream Settings View"
        } else "Settings View"

    override val logTag: String
        get() = tag

    /**
     * Each resume queries purchases again, which can trigger onPremiumChanged, and then checks
     * whether the rating reminder is due.
     */
    override fun onResume() {
        super.onResume()
        navigator.queryPurchases()
        checkRatingReminder()
    }

    /**
     * Only request code 33906 is handled; other codes fall through after the base class call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // request code for editing the charging active hours
            33906 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // A null Intent or a missing extra gives null here, and the empty check below
                    // then skips parsing.
                    val entryStr = data?.getStringExtra("EXTRA_ENTRY")
                    if (!entryStr.isNullOrEmpty()) {
                        val entry: ScheduleSettings?
                        entry = GsonProvider.get().fromJson(entryStr, ScheduleSettings::class.java)
                        if (entry != null) {
                            Settings2.setChargingActiveHoursInfo(entry)
                            Logger.debug(logTag, "saved charging active hours")

                            // try to update active hours in dialog
                            if (chargingDialog != null && chargingDialog!!.isShowing) {
                                // Refreshes the open dialog so the range it shows matches what was
                                // just saved.
                                chargingDialog!!.setActiveHours(entry)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun onChargingClick(view: View) {
        showChargingDialog()
    }

    private fun onDaydreamTipConfirmed(dialog: MaterialDialog, which: DialogAction) {
        navigator.showGoPremiumDialog("Daydream Settings", false)
    }

    /**
     * Clicking the row toggles the switch through performClick, so the switch's checked listener
     * does the work and the permission check still applies.
     */
    private fun onLaunchOnBootClick(view: View) {
        binding.launchOnBootSwitch.performClick()
    }

    /**
     * The drawable is wrapped and then mutated before tinting, so the tint applies to this copy
     * and not to the shared state that other users of the same resource see.
     */
    private fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        var drawable = drawable
        drawable = DrawableCompat.wrap(drawable)
        drawable = drawable.mutate()
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    private fun onPremiumClick(view: View) {
        val src = if (mode == 2) "Daydream Settings" else "Settings"
        navigator.showGoPremiumDialog(src, false)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Premium")
        Analytics.track(event)
    }

    /**
     * Index 0 of compoundDrawables is the start-side drawable. Labels without one are skipped, and
     * the end-side slots are cleared when the tinted drawable is set.
     */
    private fun tintIcons() {
        val color: Int = ContextCompat.getColor(activity, R.color.iconTint)
        for (icon in iconTextViews) {
            val drawable: Drawable? = icon.compoundDrawables[0]
            if (drawable != null) {
                icon.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, color), null, null, null)
            }
        }
    }

    /**
     * Selecting a fixed interval saves it right away. Selecting automatic only shows an
     * explanation dialog and writes nothing.
     */
    private fun onUpdateIntervalClick(view: View) {
        val dialog: OptionsDialog = OptionsDialog(context, false)
        val context: Context = dialog.getContext()
        val adapter: UpdateIntervalOptionsAdapter = UpdateIntervalOptionsAdapter(context)
        adapter.listener = (object : UpdateIntervalOptionsAdapter.Listener {
            override fun onAutoSelected() {
                val context: Context = dialog.getContext()
                val msgFmt: String = context.getString(R.string.intervalAutoDescription)
                // Precondition: the string resource contains the %1$s placeholder. The text before
                // it is unchanged by the replacement, so this index is also where the substituted
                // range starts in the message.
                val start: Int = msgFmt.indexOf("%1\$s")
                val message: String = msgFmt.replace("%1\$s", "5 min ~ 1 hour")
                val highlightedMessage: SpannableStringBuilder = SpannableStringBuilder(message)
                // The span length 14 equals the length of the substituted text "5 min ~ 1 hour",
                // so only the range is highlighted.
                highlightedMessage.setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(
                        dialog.getContext(),
                        R.color.highlight
                    )
                ), start, start + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                MaterialDialog.Builder(dialog.getContext())
                    .title(R.string.intervalAutoTitle)
                    .content(highlightedMessage)
                    .positiveText(R.string.intervalAutoConfirm)
                    .show()
            }

            override fun onIntervalSelected(interval: Int) {
                Logger.debug(logTag, "updated update interval: %s", interval)
                // Stored as an int under update_interval; the analytics event sends the same value
                // as text.
                Settings2.getPrefs().edit().putInt("update_interval", interval).apply()
                val event: AnalyticsEvent = AnalyticsEvent("Update Interval")
                event.put("Item", Integer.toString(interval))
                Analytics.track(event)
            }
        })
        dialog.setAdapter(adapter)
        dialog.setShowDismiss(true)
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Update Interval")
        Analytics.track(event)
    }

    /**
     * Only enabling option 1 needs a permission check. Disabling anything, or enabling option 2,
     * is applied at once.
     */
    private fun onChargingOptionChanged(option: Int, enabled: Boolean) {
        Logger.debug(logTag, "update charging option, option=%d, enabled=%s", option, enabled)
        if (option != 1 || !enabled) {
            applyChargingOption(option, enabled)
            return
        }

        // enabling while charging option, check if we have necessary permissions
        permissionHelper.checkBackgroundLaunch {
            // True means background launch is allowed, so option 1 is enabled. Otherwise nothing
            // changes and the dialog opens again so its checkbox shows the saved state.
            if (it) {
                applyChargingOption(1, true)
            } else {
                // not allowed, show the charging dialog again
                showChargingDialog()
            }
        }
    }

    /**
     * Stores the display interval as text, either the selected number in decimal or the literal
     * "custom".
     */
    private fun onDisplayTimeClick(view: View) {
        val dialog: OptionsDialog = OptionsDialog(context, false)
        val context: Context = dialog.getContext()
        val adapter: DisplayIntervalOptionsAdapter = DisplayIntervalOptionsAdapter(context)
        adapter.setListener(object : DisplayIntervalOptionsAdapter.IntervalListener {
            override fun onIntervalSelected(interval: Long) {
                saveDisplayInterval(interval.toString())
            }

            override fun onCustomSelected() {
                saveDisplayInterval("custom")
            }

            // Shared by both callbacks, so a fixed value and "custom" take the same path into the
            // display_interval preference and analytics.
            private fun saveDisplayInterval(interval: String) {
                Logger.debug(logTag, "updated display interval: %s", interval)
                Settings2.getPrefs().edit().putString("display_interval", interval).apply()
                val event: AnalyticsEvent = AnalyticsEvent("Display Time")
                event.put("Item", interval)
                Analytics.track(event)
            }
        })
        dialog.setAdapter(adapter)
        dialog.setShowDismiss(true)
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Display Time")
        Analytics.track(event)
    }

    /**
     * Writes the preference in both directions, but only enabling it sends an analytics event.
     */
    private fun setLaunchOnBoot(enabled: Boolean) {
        Settings2.getPrefs().edit().putBoolean("launch_on_boot", enabled).apply()
        if (enabled) {
            Analytics.track(AnalyticsEvent("Launch On Boot"))
        }
    }

    /**
     * The dialog closes itself in onScreenRotationSelected, so setShowDismiss is not set here.
     */
    private fun onScreenRotationClick(view: View) {
        val dialog: OptionsDialog = OptionsDialog(context, false)
        val context: Context = dialog.getContext()
        val adapter: ScreenRotationOptionsAdapter = ScreenRotationOptionsAdapter(context)
        adapter.setClickListener { item ->
            onScreenRotationSelected(adapter, dialog, item)
        }
        dialog.setAdapter(adapter)
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Screen Rotation")
        Analytics.track(event)
    }

    private fun onKeepScreenOnClick(view: View) {
        binding.keepScreenOnSwitch.performClick()
    }

    /**
     * Shows the cache limit and reset options; the reset path asks for confirmation before
     * deleting anything.
     */
    private fun onCacheClick(view: View) {
        val dialog: CacheOptionsDialog = CacheOptionsDialog(context)
        dialog.listener = (object : CacheOptionsDialog.CacheLimitListener {
            // Trims the cache to the new limit before saving it. Saving the limit also changes the
            // observed limit, so computeCacheSize measures the size again.
            override fun onLimitSet(limit: Int) {
                AppDirs.trimCache(limit)
                Settings2.setCacheLimit(limit)
            }

            override fun onReset() {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // cacheSizeText being GONE marks a clear that is still running.
                // onCacheClearConfirmed hides it and CacheDeleteObserver shows it again, so a
                // second clear cannot start in between.
                if (binding.cacheSizeText.getVisibility() == View.GONE) {
                    // cache being cleared
                    // can't clear again
                    return
                }
                MaterialDialog.Builder(dialog.getContext())
                    .content(R.string.clearCacheMessage)
                    .positiveText(R.string.clearCacheConfirm)
                    .negativeText(R.string.clearCacheCancel)
                    .onPositive { dialog, which -> onCacheClearConfirmed(dialog, which) }
                    .show()
            }

            // The dialog and which parameters are not used; confirming hides the size, shows the
            // progress view and starts deletion.
            private fun onCacheClearConfirmed(dialog: MaterialDialog, which: DialogAction) {
                // hide cache size and show progress dialog
                binding.cacheSizeText.setVisibility(View.GONE)
                binding.cacheProgress.show()
                // ClearCacheTask runs on the io scheduler and CacheDeleteObserver receives the
                // result on the main thread. The subscription is not kept, so leaving the screen
                // does not cancel it.
                Observable.fromCallable(ClearCacheTask())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CacheDeleteObserver(this@SettingsPresenter))
                Analytics.track(AnalyticsEvent("Clear Cache"))
            }
        })
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Cache")
        Analytics.track(event)
    }

    private fun onRateClick(view: View) {
        openRatingPage()
    }

    private fun onFeedbackClick(view: View) {
        sendFeedbackEmail()
    }

    private fun onDisplayEffectClick(view: View) {
        val dialog: DisplayEffectDialog = DisplayEffectDialog(context)
        dialog.setItemClickListener { item ->
            onDisplayEffectSelected(dialog, item)
        }
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Display Effect")
        Analytics.track(event)
    }

    /**
     * power_sync holds 0 to 3. Option 1 sets or clears the value 1 and option 2 sets or clears the
     * value 2, so both on gives 3. Any other option leaves the value as it was.
     */
    private fun applyChargingOption(option: Int, enabled: Boolean) {
        Logger.debug(logTag, "apply charging option, option=%d, enabled=%s", option, enabled)
        // power sync is a bit set: 1 = open when charging starts, 2 = close when charging stops
        val current: Int = Settings2.getPowerSync()
        var newOption: Int = current
        // Example: with current = 2, enabling option 1 gives 3. Disabling option 2 from 3 gives 1.
        // Enabling option 1 when it is already on (1 or 3) changes nothing, and values outside 0
        // to 3 are never changed.
        when (option) {
            1 -> if (!enabled) {
                newOption = if (current == 1) {
                    0
                } else if (current == 3) {
                    2
                } else {
                    current
                }
            } else {
                newOption = if (current == 0) {
                    1
                } else if (current == 2) {
                    3
                } else {
                    current
                }
            }
            2 -> if (!enabled) {
                newOption = if (current == 2) {
                    0
                } else if (current == 3) {
                    1
                } else {
                    current
                }
            } else {
                newOption = if (current == 0) {
                    2
                } else if (current == 1) {
                    3
                } else {
                    current
                }
            }
            else -> {
            }
        }
        // Nothing is written, the service is left alone and no event is sent unless the value
        // actually changes. The value is stored as a string.
        if (current != newOption) {
            Logger.debug(logTag, "power sync setting applied: %d", newOption)
            Settings2.getPrefs()
                .edit()
                .putString("power_sync", java.lang.String.valueOf(newOption))
                .apply()

            // apply while charging option
            if (newOption != 0) {
                // Any non-zero value, meaning at least one charging behaviour is on, keeps the
                // foreground service running; 0 stops it.
                OreoForegroundService.start(context)
            } else {
                OreoForegroundService.stop(context)
            }
            val event: AnalyticsEvent = AnalyticsEvent("Charging")
            event.put("Item", newOption)
            Analytics.track(event)
        }
    }

    /**
     * The checks run in order: not in daydream mode, never rated, never sent feedback, at least 10
     * app entries since the last reminder, and at least a week since then. The reminder shows only
     * if all of them pass.
     */
    private fun checkRatingReminder() {
        if (mode == 2) {
            // always hide rating reminder in daydream settings
            return
        }
        Logger.debug(logTag, "checkRatingReminder")
        val prefs: SharedPreferences = Settings2.getPrefs()

        // never show rating reminder if user has clicked on 'rate me' or 'feedback'
        if (prefs.getLong("last_remind_ratings_rate_time", 0) > 0) {
            Logger.debug(logTag, "already clicked \"rate me\" before, skip")
            return
        }
        if (prefs.getLong("last_remind_ratings_feedback_time", 0) > 0) {
            Logger.debug(logTag, "already clicked \"feedback\" before, skip")
            return
        }

        // show rating reminder only after at least 10 app entries since the last reminder
        val lastEnterAppCount: Int = prefs.getInt("last_remind_ratings_enter_app_count", 0)
        val enterAppCount: Int = prefs.getInt("enter_app_count", 0)
        // Example: enter_app_count 25 with a last reminder count of 12 gives 13, which is not
        // below 10, so the check passes. At 21 the difference is 9 and the check stops here.
        val deltaEnterAppCount: Int = enterAppCount - lastEnterAppCount
        if (deltaEnterAppCount < RATING_REMINDER_MIN_ENTER_APP_COUNT) {
            Logger.debug(
                logTag, "entered app %d times < %d, skip", deltaEnterAppCount,
                RATING_REMINDER_MIN_ENTER_APP_COUNT
            )
            return
        }

        // show rating reminder at least 1 week after last reminder
        val lastRemindTime: Long = prefs.getLong("last_remind_ratings_shown_time", 0)
        val currentTime: Long = System.currentTimeMillis()
        // With no earlier reminder, lastRemindTime is 0 and the difference is the whole current
        // time, so the first reminder is never held back by the cooldown.
        val delta: Long = currentTime - lastRemindTime
        if (delta < RATING_REMINDER_INTERVAL) {
            Logger.debug(
                logTag, "still cooling down: %d/%d, skip", delta,
                RATING_REMINDER_INTERVAL
            )
            return
        }
        // The dialog appears one second later, but the counters are written now. If the activity
        // finishes first, this reminder is used up without being seen.
        handler.postDelayed({ showRatingReminder() }, 1000)

        // update last remind time
        prefs.edit()
            .putInt("last_remind_ratings_enter_app_count", enterAppCount)
            .putLong("last_remind_ratings_shown_time", currentTime)
            .apply()
        val event: AnalyticsEvent = AnalyticsEvent("Remind Rating")
        Analytics.track(event)
    }

    /**
     * Runs from the handler a second after the check, so it first makes sure the activity is not
     * finishing and no reminder is already visible.
     */
    private fun showRatingReminder() {
        if (activity.isFinishing) {
            return
        }
        if (ratingDialog != null && ratingDialog!!.isShowing()) {
            // already shown
            return
        }
        val dialog: MaterialDialog = MaterialDialog.Builder(context)
            .customView(R.layout.rating_reminder_dialog, false)
            .build()
        val view: View? = dialog.getCustomView()
        if (view != null) {
            val panel: InfoPanelBinding = InfoPanelBinding.bind(view)
            // Index 2 is the end-side drawable of the value text; it is tinted with the reminder
            // colour.
            val drawable: Drawable =
                panel.valueText.getCompoundDrawables().get(2)
            val drawableColor: Int =
                ContextCompat.getColor(dialog.getContext(), R.color.reminderIcon)
            panel.valueText.setCompoundDrawables(null, null, tintDrawable(drawable, drawableColor), null)
            // The icon dismisses only. The title sends feedback and the subtitle opens the review
            // flow, and both of those write a timestamp that stops future reminders.
            panel.icon.setOnClickListener(View.OnClickListener { view -> onRatingLaterClick(dialog, view) })
            panel.titleText.setOnClickListener(View.OnClickListener { view -> onRatingFeedbackClick(dialog, view) })
            panel.subtitleText.setOnClickListener(View.OnClickListener { view -> onRatingReviewClick(dialog, view) })
        }
        // Stored before show so a later call can see the dialog as showing.
        ratingDialog = dialog
        dialog.show()
    }

    private fun onRatingLaterClick(dialog: MaterialDialog, view: View?) {
        dialog.dismiss()
    }

    private fun onRatingFeedbackClick(dialog: MaterialDialog, view: View?) {
        dialog.dismiss()
        sendFeedbackEmail()
    }

    private fun onRatingReviewClick(dialog: MaterialDialog, view: View?) {
        dialog.dismiss()
        openRatingPage()
        Analytics.track(AnalyticsEvent("Remind Rating Conversion"))
    }

    /**
     * The subscription from computeCacheSize is handed to trackSubscription.
     */
    private fun loadCacheSize() {
        trackSubscription { computeCacheSize() }
    }

    /**
     * combineLatest emits only after the limit and the directory have each emitted once, and then
     * again on any change. distinctUntilChanged drops repeated values, so the size is measured
     * again only when a setting really changes.
     */
    private fun computeCacheSize(): Subscription {
        val limitObv = Settings2.getCacheLimit().asObservable().distinctUntilChanged()
        val dirObv = Settings2.getCacheDir().asObservable().distinctUntilChanged()
        // the emitted values are ignored, any change triggers a recalculation
        val combine: (Int, String?) -> Any? = { _, _ -> null }
        return Observable.combineLatest(limitObv, dirObv, Func2(combine))
            .observeOn(Schedulers.computation())
            .map { _ ->
                val cacheDir: File? = AppDirs.dirFor("image")
                AppDirs.ensureDir(cacheDir)
                val size: Long = AppDirs.sizeOf(cacheDir)
                val sizeStr: String = AppDirs.formatSize(size)
                Logger.debug(
                    logTag, "calculating cache size: %d -> %s",
                    size, sizeStr
                )
                sizeStr
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingSubscriber<String>(logTag) {
                // Runs on the main thread because of the observeOn just above; this sets the
                // formatted size as the row's text.
                override fun onNext(sizeStr: String) {
                    binding.cacheSizeText.setText(sizeStr)
                }
            })
    }

    /**
     * The saved value is applied before the listener is attached, so this first sync does not
     * write the preference or send an event.
     */
    private fun initKeepScreenOn() {
        binding.keepScreenOnSwitch.setChecked(Settings2.getKeepScreenOn().get())

        // call jumpDrawablesToCurrentState() to avoid unwanted animation.
        binding.keepScreenOnSwitch.jumpDrawablesToCurrentState()
        binding.keepScreenOnSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onKeepScreenOnChanged(
                buttonView, isChecked
            )
        })
    }

    /**
     * save keep screen on
     *
     * @param buttonView unused button view
     * @param isChecked  keep screen on status
     */
    private fun onKeepScreenOnChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Logger.debug(logTag, "update keep screen on: %s", isChecked)
        Settings2.getPrefs().edit().putBoolean("keep_screen_on", isChecked).apply()
        Analytics.track(AnalyticsEvent("Keep Screen On").put("Enable", java.lang.Boolean.toString(isChecked)))
    }

    /**
     * The listener is removed first because this method also runs after a denied permission.
     * Resetting the switch would otherwise call onLaunchOnBootChanged again and loop back into the
     * permission check.
     */
    private fun initLaunchOnBoot() {
        val launchOnBootSwitch: SwitchCompat = binding.launchOnBootSwitch
        launchOnBootSwitch.setOnCheckedChangeListener(null)
        launchOnBootSwitch.setChecked(Settings2.getLaunchOnBoot())
        launchOnBootSwitch.jumpDrawablesToCurrentState()
        launchOnBootSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onLaunchOnBootChanged(
                buttonView, isChecked
            )
        })
    }

    /**
     * Turning the switch off is saved at once. Turning it on is saved only after the permission
     * callback allows it; otherwise initLaunchOnBoot puts the switch back to the saved value.
     */
    private fun onLaunchOnBootChanged(buttonView: CompoundButton?, enabled: Boolean) {
        Logger.debug(logTag, "update launch on boot: %s", enabled)
        if (!enabled) {
            // no need to check permission if disabled
            setLaunchOnBoot(false)
            return
        }

        // check if we have permission to boot from background
        permissionHelper.checkBackgroundLaunch {
            if (it) {
                // allowed to boot from background
                setLaunchOnBoot(true)
            } else {
                // not allowed, reset the switch to the saved setting
                initLaunchOnBoot()
            }
        }
    }

    /**
     * Runs before the listeners are set up. Daydream mode hides screen rotation, keep screen on,
     * rate and feedback; the normal mode hides active hours.
     */
    private fun hideUnsupportedItems() {
        if (mode == 2) {
            // hide unsupported items in Daydream mode
            // screen rotation item
            binding.screenRotationDivider.setVisibility(View.GONE)
            binding.screenRotationLayout.setVisibility(View.GONE)

            // keep screen on item
            binding.keepScreenOnDivider.setVisibility(View.GONE)
            binding.keepScreenOnLayout.setVisibility(View.GONE)

            // rate me item
            binding.rateDivider.setVisibility(View.GONE)
            binding.rateLayout.setVisibility(View.GONE)

            // feedback item
            binding.feedbackDivider.setVisibility(View.GONE)
            binding.feedbackLayout.setVisibility(View.GONE)
            binding.feedbackSectionDivider.setVisibility(View.GONE)
        } else {
            // hide unsupported items in normal settings mode
            // active hours
            binding.activeHoursLayout.setVisibility(View.GONE)
            binding.activeHoursDivider.setVisibility(View.GONE)
        }
    }

    /**
     * The premium row stays disabled until the first purchase-state or billing-error callback
     * arrives. The returned subscription is the loading-state observer from observeSetting.
     */
    private fun initCacheSection(): Subscription {
        // show premium section
        binding.premiumSection.setVisibility(View.VISIBLE)
        binding.premiumLayout.setEnabled(false)

        // subscribe premium changes
        navigator.addListener(object : PremiumPresenter.PremiumListener {
            // Any purchase-state report enables the row. A non-null purchase hides both premium
            // views. A null purchase loads products, shows the banner and, on the daydream screen,
            // shows the one-time tip.
            override fun onPremiumChanged(current: PurchaseInfo?) {
                binding.premiumLayout.setEnabled(true)
                binding.premiumText.setText(R.string.goPremium)
                if (current != null) {
                    // already a premium user
                    binding.premiumSection.setVisibility(View.GONE)
                    binding.premiumBanner.setVisibility(View.GONE)
                } else {
                    // not a premium user
                    // query products
                    navigator.queryProductDetails()

                    // show premium banner
                    binding.premiumSection.setVisibility(View.VISIBLE)
                    binding.premiumBanner.setVisibility(View.VISIBLE)
                    if (mode == 2) {
                        showDaydreamTip()
                    }
                }
            }

            override fun onProductsLoaded(products: ProductInfo?) {}
            // Disables the row and replaces its text, so a billing failure cannot open the premium
            // flow from here.
            override fun onBillingError(responseCode: Int) {
                binding.premiumLayout.setEnabled(false)
                binding.premiumText.setText(R.string.billingUnavailable)
            }

            override fun onPurchaseResult(responseCode: Int) {}
        })
        return trackSubscription { observeSetting(binding) }
    }

    /**
     * While the feature gate reports loading, the premium banner is hidden, and it is shown again
     * when loading ends. This runs independently of onPremiumChanged, so the later call decides
     * the banner's visibility.
     */
    private fun observeSetting(binding: SettingsBinding): Subscription {
        return FeatureGate.observeLoading().subscribe(object : LoggingSubscriber<Boolean>(logTag) {
            override fun onNext(loading: Boolean) {
                setProgressVisible(loading)
            }

            fun setProgressVisible(visible: Boolean) {
                binding.premiumBanner.setVisibility(if (visible) View.GONE else View.VISIBLE)
            }
        })
    }

    /**
     * Shows the feature gate debug id, then a blank line, then a fixed version label.
     */
    private fun showVersion() {
        val about: TextView = binding.aboutText
        about.setText(FeatureGate.debugId())
        about.append("\n\n")
        about.append("v2.3.10014")
    }

    /**
     * Opens the go-premium dialog with "Transition Effect" as the source; the preview dialog's
     * selection listener calls this.
     */
    private fun onTransitionTipConfirmed() {
        navigator.showGoPremiumDialog("Transition Effect", false)
    }

    /**
     * The preview dialog reports its crash through an uncaught-exception handler that may run on
     * another thread. The error is logged, and the switch to a plain picker is posted to the main
     * thread.
     */
    private fun onTransitionPreviewError(
        previewDialog: TransitionPreviewDialog,
        thread: Thread?,
        ex: Throwable?
    ) {
        Logger.error(logTag, ex, "failed to show transition preview dialog")
        handler.post(Runnable { showTransitionPicker(previewDialog) })
    }

    /**
     * Replaces the failed preview with a checkbox list. Several transitions can be on at once, and
     * each toggle is saved through onTransitionSelected.
     */
    private fun showTransitionPicker(previewDialog: TransitionPreviewDialog) {
        // dismiss preview dialog
        previewDialog.dismiss()

        // show a regular selector dialog instead of using preview dialog
        val dialog: OptionsDialog = OptionsDialog(previewDialog.getContext(), false)
        val context: Context = previewDialog.getContext()
        val adapter: TransitionEffectOptionsAdapter = TransitionEffectOptionsAdapter(context)
        adapter.setCheckedListener { item, checked ->
            onTransitionSelected(
                item, checked
            )
        }
        dialog.setAdapter(adapter)
        dialog.show()
    }

    /**
     * Checking adds the transition id and sends an event, while unchecking removes it without an
     * event.
     */
    private fun onTransitionSelected(item: Pair<Int, String>, checked: Boolean) {
        if (checked) {
            Settings2.addTransition(item.first)
            val event: AnalyticsEvent = AnalyticsEvent("Transition Effect")
            event.put("Item", item.first)
            Analytics.track(event)
        } else {
            Settings2.removeTransition(item.first)
        }
    }

    /**
     * Choosing the option that is already selected returns early, with no preference write and no
     * event.
     */
    private fun onPhotoOrderSelected(dialog: PhotoOrderDialog, item: Pair<Int, String>) {
        val selected: Int = dialog.adapter.getSelectedId()
        if (selected != null && selected == item.first) {
            return
        }
        dialog.adapter.setSelectedId(item.first)
        Settings2.getPrefs().edit().putInt("photo_order", item.first).apply()
        val event: AnalyticsEvent = AnalyticsEvent("Photo Order")
        event.put("Item", item.first)
        Analytics.track(event)
    }

    private fun onTransitionEffectClick(view: View) {
        val dialog: TransitionPreviewDialog = TransitionPreviewDialog(context)
        // Lets a failure inside the preview dialog fall back to showTransitionPicker instead of
        // taking down the screen.
        dialog.setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler({ thread, ex ->
            onTransitionPreviewError(
                dialog, thread, ex
            )
        }))
        dialog.setSelectionListener {
            onTransitionTipConfirmed()
        }
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Transition Effect")
        Analytics.track(event)
    }

    /**
     * A changed choice updates the adapter, saves screen_rotation, sends an event and closes the
     * dialog through the handler, after this click has been handled. Choosing the current option
     * just closes the dialog.
     */
    private fun onScreenRotationSelected(
        adapter: ScreenRotationOptionsAdapter, dialog: OptionsDialog,
        item: Pair<Int, String>
    ) {
        val selectedRotation: Int = adapter.getSelectedRotation()
        if (item.first == null || selectedRotation != item.first) {
            adapter.setSelectedRotation(item.first)
            Logger.debug(
                logTag, "updated screen rotation: %s (%d)",
                item.second, item.first
            )

            // sync pref value change if previous value is loaded
            Settings2.getPrefs().edit().putInt("screen_rotation", item.first).apply()
            val event: AnalyticsEvent = AnalyticsEvent("Screen Rotation")
            event.put("Item", item.first)
            Analytics.track(event)
            handler.post(Runnable { dismissSelectorDialog(dialog) })
        } else {
            // no change, just dismiss
            dialog.dismiss()
        }
    }

    private fun onPhotoOrderClick(view: View) {
        val dialog: PhotoOrderDialog = PhotoOrderDialog(context)
        dialog.setListener { item ->
            onPhotoOrderSelected(dialog, item)
        }
        dialog.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Photo Order")
        Analytics.track(event)
    }

    private fun dismissSelectorDialog(dialog: OptionsDialog) {
        dialog.dismiss()
    }

    private fun onDecorationsClick(view: View) {
        val intent: Intent = Intent(context, FTDecorationsSettingsActivity::class.java)
        activity.startActivity(intent)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Decorations")
        Analytics.track(event)
    }

    /**
     * Two steps: note whether the choice differs and send the event, then check the premium gate
     * before saving. A non-premium user choosing effect 4 therefore gets the event and the
     * go-premium dialog, while display_effect is left unchanged.
     */
    private fun onDisplayEffectSelected(dialog: DisplayEffectDialog, item: Pair<Int, String>) {
        var changed: Boolean = false
        val selected: Int = dialog.adapter.getSelectedEffect()
        if (item.first == null || selected != item.first) {
            changed = true
            val event: AnalyticsEvent = AnalyticsEvent("Display Effect")
            event.put("Item", item.first)
            Analytics.track(event)
        }

        // show go premium dialog if user wants to enable premium feature
        if ((item.first != null) &&
            (item.first == 4) &&
            !FeatureGate.isPremium()
        ) {
            dialog.dismiss()
            navigator.showGoPremiumDialog("Display Effect", false)
            return
        }
        if (changed) {
            dialog.adapter.setSelectedEffect(item.first)
            Logger.debug(
                logTag, "updated display effect: %s (%d)",
                item.second, item.first
            )

            // sync pref value change if previous value is loaded
            Settings2.getPrefs().edit().putInt("display_effect", item.first).apply()
        }
    }

    /**
     * Non-premium users get the go-premium dialog instead of the music settings, and no row-click
     * event is sent.
     */
    private fun onBackgroundMusicClick(view: View) {
        val isPremium: Boolean = FeatureGate.isPremium()
        if (!isPremium) {
            navigator.showGoPremiumDialog("Background Music", false)
            return
        }
        val intent: Intent = Intent(context, FTBackgroundMusicSettingsActivity::class.java)
        activity.startActivity(intent)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Background Music")
        Analytics.track(event)
    }

    /**
     * A visible dialog is dismissed and replaced, so only one charging dialog is tracked at a
     * time.
     */
    private fun showChargingDialog() {
        if (chargingDialog != null && chargingDialog!!.isShowing()) {
            chargingDialog!!.dismiss()
        }
        chargingDialog = ActiveHoursDialog(context)
        chargingDialog!!.setActiveHoursListener(object : ActiveHoursDialog.ActiveHoursListener {
            override fun onRangeClicked(v: View) {
                val entry: ScheduleSettings? = Settings2.getChargingActiveHoursInfo()
                // The editor starts with the saved charging hours, and its result comes back to
                // onActivityResult under 33906.
                FTEditIntervalActivity.launcher.start(activity, 33906, entry)
            }

            override fun onItemChecked(option: Int, enabled: Boolean) {
                onChargingOptionChanged(option, enabled)
            }
        })
        chargingDialog!!.show()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Charging")
        Analytics.track(event)
    }

    private fun onActiveHoursClick(view: View) {
        val intent: Intent = Intent(context, FTActiveHoursSettingsActivity::class.java)
        activity.startActivity(intent)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Active Hours")
        Analytics.track(event)
    }

    /**
     * ACTION_SENDTO with a mailto: Uri limits the chooser to email apps. If none is installed the
     * exception is logged, but the feedback timestamp is still written, so the rating reminder
     * stops either way.
     */
    private fun sendFeedbackEmail() {
        val intent: Intent = Intent(Intent.ACTION_SENDTO)
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Fotoo")
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Hi!\n\n\n(Please enter your feedback here)\n\n\n\n\n\n\n-------------------------------------------------\nApp version: 2.3.10014\nAndroid version: " +
                Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\nDevice: " + Build.MODEL +
                "\nDebug Id: " + FeatureGate.debugId()
        )
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // On some devices there is no email app
            Logger.exception(logTag, e)
        }

        // mark user has given feedback to never show rating reminder again
        Settings2.getPrefs()
            .edit()
            .putLong("last_remind_ratings_feedback_time", System.currentTimeMillis())
            .apply()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Feedback")
        Analytics.track(event)
    }

    private fun onSchedulesClick(view: View) {
        val intent: Intent = Intent(context, FTScheduleSettingsActivity::class.java)
        activity.startActivity(intent)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Schedules")
        Analytics.track(event)
    }

    /**
     * When the store cannot be opened, a toast explains why. The rate timestamp and the event are
     * recorded regardless, which permanently stops the rating reminder.
     */
    private fun openRatingPage() {
        if (!PlayStore.canOpen(context)) {
            ToastUtils.showResource(context, R.string.storeUnavailable)
        }

        // mark user has rated to never show rating reminder again
        Settings2.getPrefs()
            .edit()
            .putLong("last_remind_ratings_rate_time", System.currentTimeMillis())
            .apply()
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Leave Review")
        Analytics.track(event)
    }

    private fun onTimerClick(view: View) {
        val intent: Intent = Intent(context, FTTimerSettingsActivity::class.java)
        activity.startActivity(intent)
        val event: AnalyticsEvent = AnalyticsEvent(screenName)
        event.put("Item", "Timer")
        Analytics.track(event)
    }

    /**
     * show settings tip for daydream mode
     * this tip only shows once
     */
    private fun showDaydreamTip() {
        // Guards against repeated onPremiumChanged calls with no purchase, which would otherwise
        // show the tip every time.
        if (tipShown) {
            return
        }
        tipShown = true
        MaterialDialog.Builder(activity)
            .content(R.string.daydreamTipMessage)
            .positiveText(R.string.daydreamTipConfirm)
            .negativeText(R.string.daydreamTipCancel)
            .onPositive { dialog, which -> onDaydreamTipConfirmed(dialog, which) }
            .show()
    }

    /**
     * Deletes the whole image cache directory if it exists and does nothing when it is missing. It
     * runs on the io scheduler from onCacheClearConfirmed.
     */
    private class ClearCacheTask : Callable<Unit> {
        override fun call() {
            clearImageCache()
        }

        private fun clearImageCache() {
            val dir: File? = AppDirs.dirFor("image")
            if (dir != null && dir.exists()) {
                AppDirs.delete(dir)
            }
        }
    }

    /**
     * Holds the presenter only weakly, so a deletion still running after the screen is gone does
     * not keep it alive, and the result is then dropped.
     */
    private class CacheDeleteObserver(owner: SettingsPresenter) : LoggingSubscriber<Unit>(
        TAG_CLASS
    ) {
        private val presenterRef: WeakReference<SettingsPresenter>

        override fun onNext(cacheDeleted: Unit) {
            val presenter: SettingsPresenter? = presenterRef.get()
            if (presenter == null) {
                return
            }
            presenter.binding.cacheProgress.hide()
            presenter.binding.cacheSizeText.setVisibility(View.VISIBLE)
            // Shows zero directly instead of measuring again, because the whole image directory
            // was just deleted.
            presenter.binding.cacheSizeText.setText("0 B")
            ToastUtils.showResource(presenter.context, R.string.cacheCleared)
        }

        companion object {
            private val TAG_CLASS: String = "DeleteCacheObserver"
        }

        init {
            presenterRef = WeakReference<SettingsPresenter>(owner)
        }
    }

    companion object {
        private const val RATING_REMINDER_MIN_ENTER_APP_COUNT: Int = 10
        /**
         * 7 days in milliseconds is 604,800,000. That fits in an Int, so the multiplication does
         * not overflow before toLong.
         */
        private const val RATING_REMINDER_INTERVAL: Long = (7 * 24 * 60 * 60 * 1000).toLong()
    }

    /**
     * create setting presenter
     *
     * @param activity settings activity
     * @param binding  settings layout binding
     * @param mode     settings mode
     */
    init {
        // Every labelled row on the screen. Rows hidden by hideUnsupportedItems are tinted too,
        // which does no harm.
        iconTextViews = listOf(
            binding.displayTimeText,
            binding.displayEffectText,
            binding.transitionEffectText,
            binding.photoOrderText,
            binding.decorationsText,
            binding.backgroundMusicText,
            binding.activeHoursText,
            binding.schedulesText,
            binding.timerText,
            binding.chargingText,
            binding.launchOnBootText,
            binding.updateIntervalText,
            binding.screenRotationText,
            binding.keepScreenOnText,
            binding.cacheText,
            binding.rateText,
            binding.feedbackText
        )
        // Created before any init step that might post work.
        handler = Handler(Looper.getMainLooper())

        // setup navigator
        navigator = PremiumPresenter(activity)
        // The premium presenter must exist before initCacheSection registers its listener and
        // before onResume queries purchases.
        activity.addFollower(navigator)
        permissionHelper = LaunchAppPermissionManager(activity)

        // hide daydream unsupported items in Daydream mode
        hideUnsupportedItems()

        // update icons
        tintIcons()

        // init items
        initLaunchOnBoot()
        // Must come after navigator is set, since it adds the premium listener. Its returned
        // subscription is not used here.
        initCacheSection()
        initKeepScreenOn()
        // Starts the cache size observer; the text fills in once both settings have emitted and
        // the size has been measured off the main thread.
        loadCacheSize()
        showVersion()

        // setup listeners
        binding.displayTimeLayout.setOnClickListener({ view -> onDisplayTimeClick(view) })
        // Each row's layout forwards clicks to its handler. The handlers are attached last, after
        // every row's initial state is set.
        binding.displayEffectLayout.setOnClickListener({ view -> onDisplayEffectClick(view) })
        binding.transitionEffectLayout.setOnClickListener({ view -> onTransitionEffectClick(view) })
        binding.photoOrderLayout.setOnClickListener({ view -> onPhotoOrderClick(view) })
        binding.decorationsLayout.setOnClickListener({ view -> onDecorationsClick(view) })
        binding.backgroundMusicLayout.setOnClickListener({ view -> onBackgroundMusicClick(view) })
        binding.activeHoursLayout.setOnClickListener({ view -> onActiveHoursClick(view) })
        binding.schedulesLayout.setOnClickListener({ view -> onSchedulesClick(view) })
        binding.timerLayout.setOnClickListener({ view -> onTimerClick(view) })
        binding.chargingLayout.setOnClickListener({ view -> onChargingClick(view) })
        binding.launchOnBootLayout.setOnClickListener({ view -> onLaunchOnBootClick(view) })
        binding.premiumLayout.setOnClickListener({ view -> onPremiumClick(view) })
        binding.updateIntervalLayout.setOnClickListener({ view -> onUpdateIntervalClick(view) })
        binding.screenRotationLayout.setOnClickListener({ view -> onScreenRotationClick(view) })
        binding.keepScreenOnLayout.setOnClickListener({ view -> onKeepScreenOnClick(view) })
        binding.cacheLayout.setOnClickListener({ view -> onCacheClick(view) })
        binding.rateLayout.setOnClickListener({ view -> onRateClick(view) })
        binding.feedbackLayout.setOnClickListener({ view -> onFeedbackClick(view) })
    }

    /**
     * Fixed string used by logTag for logging and given to the logging subscribers.
     */
    private val tag: String
        get() = "SettingsPresenter"
}
