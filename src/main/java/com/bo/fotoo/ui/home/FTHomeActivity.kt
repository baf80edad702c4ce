/*
 * Hosts the full-screen slideshow home screen and ties the photo engine, settings, schedules and
 * several view presenters to one activity lifecycle. onCreate reads boolean launch extras: stop
 * extras finish the activity before any layout is built, while start and boot extras let it show
 * over the lock screen. It then inflates the layout, wires the presenters to each other through
 * listener objects, registers them as followers, and starts a delayed check of saved schedules.
 * PhotoEngine is attached in onStart and cleared in onStop, and it also receives activity results,
 * permission results and saved-state bundles.
 */
package com.bo.fotoo.ui.home

import app.activity.FollowableActivity
import app.alarm.AlarmUtil
import app.alarm.LaunchAppPermissionManager
import app.alarm.LaunchAppUtil
import app.alarm.ScheduleAlarmPermissionManager
import app.alarm.ToastUtils
import analytics.Analytics
import analytics.AnalyticsEvent
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.getSystemService
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import app.ui.binding.HomeScreenBinding
import com.bo.fotoo.ui.service.OreoForegroundService
import com.bo.fotoo.ui.settings.schedule.ScheduleManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.crash.CrashHandler
import com.bo.fotoo.R
import logging.Logger
import app.photo2.PhotoEngine
import premium.PremiumPresenter
import app.schedule.ScheduleList
import screen.EdgeToEdge
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Presenters passed to addFollower and subscriptions wrapped in trackSubscription are handed to
 * the FollowableActivity base class.
 */
class FTHomeActivity : FollowableActivity() {
    /**
     * Assigned only in setupPresenters. When onCreate calls finish() and returns early, Android
     * skips onStart, so queryPurchases is never reached with this unset.
     */
    private lateinit var iapPresenter: PremiumPresenter

    /**
     * Both permission helpers are built when the activity object is constructed, and each receives
     * this activity.
     */
    private val backgroundLaunchPresenter = LaunchAppPermissionManager(this)
    private val scheduleFailurePresenter = ScheduleAlarmPermissionManager(this)

    @SuppressLint("NewApi")
    private fun handleBackgroundLaunch() {
        // Only a launch carrying the EXTRA_LAUNCHED_FROM_BG flag triggers the background-launch
        // check, and it passes an empty completion callback.
        if (intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_BG", false)) {
            Logger.info(TAG, "launched from bg")
            backgroundLaunchPresenter.checkBackgroundLaunch {}
        }
    }

    private fun startOreoServiceIfNeeded() {
        // Any non-zero power sync value starts the foreground service, and zero leaves it stopped.
        if (Settings2.getPowerSync() != 0) {
            OreoForegroundService.start(this)
        }
    }

    /**
     * Shows the activity above the lock screen and asks the OS to dismiss the keyguard.
     */
    private fun configureLockScreen() {
        // API 27 and later use the activity methods plus a keyguard dismiss request; older
        // releases get the equivalent window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
            val km = getSystemService<KeyguardManager>()
            // If the KeyguardManager service is unavailable, nothing is requested. Otherwise the
            // outcome of the request is only logged.
            km?.requestDismissKeyguard(this, KeyguardDismissLogger())
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }


    @SuppressLint("NewApi")
    private fun checkScheduleFailures() {
        // The lambda answers checkAllEntries with whether exact alarms may be scheduled. When they
        // may not, it also asks the permission helper to run an empty action once they are
        // allowed.
        ScheduleManager.checkAllEntries(applicationContext) {
            var canSchedule = AlarmUtil.canScheduleExactAlarms(this)
            if (!canSchedule) {
                scheduleFailurePresenter.runWhenExactAlarmAllowed {}
            }
            canSchedule
        }
    }

    private fun observeKeepScreenOn() {
        trackSubscription {
            Settings2.getKeepScreenOn().asObservable()
                .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
                    override fun onNext(keepScreenOn: Boolean) {
                        Logger.info(TAG, "set keep screen on: %s", keepScreenOn)
                        applyKeepScreenOn(keepScreenOn)
                    }
                })
        }
    }


    /**
     * Applies the screen rotation option from settings.
     */
    private fun applyOrientationOption() {
        // The !! throws if the stored rotation is null. Option 2 maps to SENSOR_LANDSCAPE, and any
        // value outside 1–4 (for example 0) falls back to USER, the same as option 3.
        val orientationOption = Settings2.getScreenRotation().get()!!
        val orientation = when (orientationOption) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            3 -> ActivityInfo.SCREEN_ORIENTATION_USER
            4 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else -> ActivityInfo.SCREEN_ORIENTATION_USER
        }
        Logger.info(
            TAG,
            "init orientation: option=%d, orientation=%d",
            orientationOption,
            orientation
        )
        // Called from onCreate before setContentView and again in every onStart, so a rotation
        // changed elsewhere applies on the next start.
        requestedOrientation = orientation
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo engine sees every activity result after the base class has handled it.
        PhotoEngine.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent matters because the hasXxxExtra helpers read `intent`, so
        // they would otherwise still see the launch intent.
        setIntent(intent)

        // Only the two stop extras are acted on for a running activity; start and boot extras
        // arriving here are ignored.
        if (hasPowerSyncStopExtra()) {
            Logger.info(TAG, "power sync stop, exit")
            ToastUtils.showResource(this, R.string.powerSyncStop)
            finish()
        } else if (hasAlarmStopExtra()) {
            Logger.info(TAG, "alarm stop, exit")
            ToastUtils.showResource(this, R.string.alarmStop)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Engine state goes into the same bundle that onCreate passes back to restoreState.
        PhotoEngine.getInstance().saveState(outState)
    }

    override fun onStart() {
        // The engine gets the activity before the base onStart and is refreshed after it; onStop
        // clears it after the base onStop, so the engine holds the activity only while started.
        PhotoEngine.getInstance().setActivity(this)
        super.onStart()
        PhotoEngine.getInstance().refresh()
        applyOrientationOption()
        iapPresenter.queryPurchases()
    }

    private fun setupPresenters(savedInstanceState: Bundle?, binding: HomeScreenBinding) {
        // Created here rather than at construction, which is why the field is lateinit.
        iapPresenter = PremiumPresenter(this)
        iapPresenter.addListener(object : PremiumPresenter.PremiumListener {
            override fun onProductsLoaded(products: ProductInfo?) {
            }

            override fun onPurchaseResult(responseCode: Int) {
            }

            override fun onPremiumChanged(purchase: PurchaseInfo?) {
                // Only a null purchase triggers a product-details query; a non-null purchase is
                // ignored.
                if (purchase == null) {
                    iapPresenter.queryProductDetails()
                }
            }

            override fun onBillingError(responseCode: Int) {
            }
        })
        val slideShowPresenter = SlideShowPresenter(this, binding)
        val controlWall = ControlWallPresenter(this, binding, savedInstanceState)
        val ripplePresenter = RipplePresenter(this, binding)
        val countDownPresenter = CountDownPresenter(this, binding)
        // The count-down presenter also listens for premium changes, alongside the anonymous
        // listener above.
        iapPresenter.addListener(countDownPresenter)
        val selectSourcePresenter = GuideSelectSourcePresenter(this, binding)
        val gestureGuidePresenter = GestureGuidePresenter(this, binding)
        val lockAlert = LockAlertPresenter(this, binding)

        slideShowPresenter.listener = (object : SlideShowPresenter.SlideShowListener {
            override fun onTap(e: MotionEvent) {
                Logger.info(TAG, "slide show receiving user tap")
                // The ripple radius is the distance from the tap to the farthest corner of the
                // image view. For example, a tap at (100, 300) in a 1080×1920 view gives maxWidth
                // 980 and maxHeight 1620, so the radius is sqrt(980²+1620²) ≈ 1893.
                val cx: Int = e.x.toInt()
                val cy: Int = e.y.toInt()
                val viewWidth = binding.imageView.width
                val heightBelow = binding.imageView.height - cy
                val widthRight = viewWidth - cx
                val maxHeight = max(cy, heightBelow)
                val maxWidth = max(cx, widthRight)
                val maxRadius = sqrt((maxHeight * maxHeight + maxWidth * maxWidth).toDouble())
                ripplePresenter.setCenter(cx, cy, maxRadius.toInt())
                // In any state other than Normal, a tap only moves the ripple center and nothing
                // is shown or paused.
                if (slideShowPresenter.state == SlideShowPresenter.PresenterState.Normal) {
                    val controlWallLocked = Settings2.getControlWallLocked().get()!!
                    // A locked control wall shows a message instead of the ripple and leaves the
                    // slideshow playing.
                    if (controlWallLocked) {
                        lockAlert.showMessage(R.string.controlWallLocked)
                    } else {
                        // With no photo sources the ripple runs 1500 instead of 600 and uses a
                        // different color.
                        if (PhotoEngine.getInstance().hasSources()) {
                            ripplePresenter.setDuration(600)
                            ripplePresenter.setBackgroundRes(R.color.rippleWithSources)
                        } else {
                            ripplePresenter.setDuration(1500)
                            ripplePresenter.setBackgroundRes(R.color.rippleNoSources)
                        }
                        ripplePresenter.show()
                        slideShowPresenter.pause()
                    }
                }
            }

            override fun onResume() {
                Logger.info(TAG, "slide show resumed")
                // The count down is resumed first, and if it is then running the slideshow is
                // paused again so the two never play together.
                countDownPresenter.resumeCountDown()
                if (countDownPresenter.isRunning()) {
                    Logger.info(TAG, "already counting down, pause slideshow")
                    slideShowPresenter.pause()
                }
            }

            override fun onPause() {
                Logger.info(TAG, "slide show pause started")
                countDownPresenter.pauseCountDown()
                controlWall.stopTimerAndRefresh()
            }

            override fun onPlay() {
                Logger.info(TAG, "slide show paused")
                // Nothing opens while a count down is running. With sources, the gesture guide
                // appears once, tracked by a preference flag, and the control wall appears on
                // every later call; without sources the source selection guide appears.
                if (!countDownPresenter.isRunning()) {
                    if (PhotoEngine.getInstance().hasSources()) {
                        val pref = Settings2.getPrefs()
                        val KEY = "guide_gesture_shown"
                        if (!pref.getBoolean(KEY, false)) {
                            Logger.info(TAG, "on 1st pause - showing gesture guide")
                            gestureGuidePresenter.showGuide(true)
                            // The flag is written with apply(), which saves it asynchronously.
                            pref.edit().putBoolean(KEY, true).apply()
                        } else {
                            Logger.info(TAG, "showing control wall")
                            controlWall.showControl()
                        }
                    } else {
                        Logger.info(TAG, "no source enabled, showing source selection guide")
                        selectSourcePresenter.show()
                    }
                }
            }

            override fun onStop() {
                Logger.info(TAG, "slide show resume started")
                // Passing false marks the hide as not user-initiated, so onControlHidden below
                // will not resume the slideshow or hide the ripple.
                controlWall.hideControl(false)
            }

            override fun onMessage(source: String) {
                // The message source string is passed straight through as the premium dialog's
                // source label.
                iapPresenter.showGoPremiumDialog(source, true)
            }

            override fun onFinish() {
                controlWall.resetPlayback()
            }
        })

        controlWall.controlListener = (object : ControlWallPresenter.ControlWallCallback {
            override fun onControlShowing() {
                Logger.info(TAG, "control wall show started")
            }

            override fun onControlShown() {
                Logger.info(TAG, "control wall shown")
            }

            override fun onControlHiding(userClicked: Boolean) {
                Logger.info(TAG, "control wall hide started")
            }

            override fun onControlHidden(userClicked: Boolean) {
                Logger.info(
                    TAG, "control wall hidden" + if (userClicked) " (user initiated)" else ""
                )
                // Only a hide the user caused resumes the slideshow (unless a count down is
                // running), clears the ripple, and reminds about the lock setting.
                if (userClicked) {
                    if (!countDownPresenter.isRunning()) {
                        slideShowPresenter.resume(true)
                    }
                    ripplePresenter.hide()

                    val controlWallLocked = Settings2.getControlWallLocked().get()!!
                    if (controlWallLocked) {
                        lockAlert.showMessage(R.string.controlWallLockedHint)
                    }
                }
            }

            override fun onWallTap(e: MotionEvent) {
                // Unlike onTap, this uses raw screen coordinates, which are measured against the
                // image view's size to get the farthest-corner radius.
                val cx = e!!.rawX.toInt()
                val cy = e.rawY.toInt()
                val widthRight = binding.imageView.width - cx
                val heightBelow = binding.imageView.height - cy
                val maxHeight = max(cy, heightBelow)
                val maxWidth = max(cx, widthRight)
                val maxRadius = sqrt((maxHeight * maxHeight + maxWidth * maxWidth).toDouble())
                ripplePresenter.setCenter(cx, cy, maxRadius.toInt())
                // Passing true makes the following onControlHidden treat the hide as
                // user-initiated.
                controlWall.hideControl(true)
            }

            // Next opens the premium dialog, and previous shares the current photo.
            override fun onPlaybackNext() {
                iapPresenter.showGoPremiumDialog("Control Wall", true)
            }

            override fun onPlaybackPrevious() {
                slideShowPresenter.sharePhoto()
            }
        })

        countDownPresenter.setCallback(object : CountDownPresenter.CountDownPresenterCallback {
            override fun onCountDownShown() {
                Logger.info(TAG, "count down pausing slide show")
                // Showing the count down always pauses the slideshow, and stopping it always
                // resumes with true, even if the user had paused.
                slideShowPresenter.pause()
            }

            override fun onCountDownClicked() {
                iapPresenter.showGoPremiumDialog("Count Down", true)
            }

            override fun onCountDownStarting() {
                // Purchases are re-queried each time a count down starts.
                iapPresenter.queryPurchases()
            }

            override fun onCountDownStopped() {
                Logger.info(TAG, "count down resuming slide show")
                slideShowPresenter.resume(true)
            }
        })

        // Both guides end the same way: resume unless a count down is running, then clear the
        // ripple.
        selectSourcePresenter.setHideListener {
            if (!countDownPresenter.isRunning()) {
                slideShowPresenter.resume(true)
            }
            ripplePresenter.hide()
        }

        gestureGuidePresenter.setListener {
            if (!countDownPresenter.isRunning()) {
                slideShowPresenter.resume(true)
            }
            ripplePresenter.hide()
        }

        // Every presenter created above is registered, in this order, with the FollowableActivity
        // base.
        addFollower(slideShowPresenter)
        addFollower(controlWall)
        addFollower(iapPresenter)
        addFollower(ripplePresenter)
        addFollower(countDownPresenter)
        addFollower(selectSourcePresenter)
        addFollower(gestureGuidePresenter)
        addFollower(lockAlert)

        // Called only after all callbacks are set, so a count down already in progress can pause
        // the slideshow through onCountDownShown.
        countDownPresenter.resumeCountDown()
    }

    private fun hasAlarmStopExtra() = intent.getBooleanExtra("EXTRA_ALARM_STOP", false)
    private fun hasAlarmStartExtra() =
        intent.getBooleanExtra("EXTRA_ALARM_START", false)

    private fun hasPowerSyncStartExtra() =
        intent.getBooleanExtra("EXTRA_POWER_SYNC_START", false)

    private fun hasPowerSyncStopExtra() =
        intent.getBooleanExtra("EXTRA_POWER_SYNC_STOP", false)

    private fun hasLaunchOnBootExtra() =
        intent.getBooleanExtra("EXTRA_LAUNCH_ON_BOOT", false)

    /**
     * Unlike the other helpers, this one also checks for a null intent before reading the extra.
     */
    private fun hasRecoveryExtra() =
        intent != null && intent.getBooleanExtra("EXTRA_RECOVERY", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the stop-extra exits, so schedule entries are checked even when the activity
        // finishes at once.
        checkScheduleFailures()

        // ensure orientation before setContentView and any other layout is drawn
        applyOrientationOption()

        // set keep screen on as early as possible
        observeKeepScreenOn()

        // handle recovery relaunch
        if (hasRecoveryExtra()) {
            logRecovery()
            // A relaunch intent without a count records 0.
            CrashHandler.recoveryCount = intent.getIntExtra("EXTRA_RECOVERY_COUNT", 0)
            Logger.info(TAG, "recovered from oom: count=%d", CrashHandler.recoveryCount)
            FirebaseCrashlytics.getInstance().setCustomKey("recovered", CrashHandler.recoveryCount)
        }

        // check if user want to dismiss the app during schedule - if yes, we never display the app at all.
        if (hasPowerSyncStopExtra()) {
            Logger.info(TAG, "power sync stop, exit")
            ToastUtils.showResource(this, R.string.powerSyncStop)
            finish()
            // Returning here skips layout, presenters and setupPresenters entirely, so nothing is
            // displayed.
            return
        } else if (hasAlarmStopExtra()) {
            Logger.info(TAG, "alarm stop, exit")
            ToastUtils.showResource(this, R.string.alarmStop)
            finish()
            return
        }

        if (hasPowerSyncStartExtra() || hasAlarmStartExtra() || hasLaunchOnBootExtra()) {
            // Only launches from power sync, alarm or boot may appear over the lock screen;
            // ordinary launches stay behind it.
            configureLockScreen()
        }

        // ensure edge to edge when launch
        EdgeToEdge.setup(this, window)

        val binding = HomeScreenBinding.inflate(layoutInflater)
        setContentView(binding.content)

        if (savedInstanceState != null) {
            // Engine state is restored before the presenters are created and wired.
            PhotoEngine.getInstance().restoreState(savedInstanceState)
        }

        // ensure presenters i.e. event subscribers/followers
        setupPresenters(savedInstanceState, binding)


        // launch-related messages
        if (hasPowerSyncStartExtra()) {
            Logger.info(TAG, "power sync start")
            ToastUtils.showResource(this, R.string.powerSyncStart)
        } else if (hasAlarmStartExtra()) {
            Logger.info(TAG, "alarm start")
            ToastUtils.showResource(this, R.string.alarmStart)
        } else if (hasLaunchOnBootExtra()) {
            Logger.info(TAG, "launch on boot")
            ToastUtils.showResource(this, R.string.launchOnBoot)
        }
        subscribeToUpdateCheck()
        startOreoServiceIfNeeded()
        LaunchAppUtil.cancelNotification(this)
        // The background-launch check runs last, after the notification cancel and the service
        // start.
        handleBackgroundLaunch()
    }

    /**
     * Logs opening app from crash.
     */
    private fun logRecovery() {
        Logger.info(TAG, "Recovered from crash")
        Analytics.track(AnalyticsEvent("Recovery Relaunch"))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PhotoEngine.getInstance().onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        PhotoEngine.getInstance().clearActivity(this)
    }

    private fun applyKeepScreenOn(keepScreenOn: Boolean) {
        if (keepScreenOn) {
            // Keep the screen on while this window is displayed
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun subscribeToUpdateCheck() {
        trackSubscription {
            // take(1) reads only the first schedule list. The failure scan and its saves run on
            // the io scheduler, the result arrives three seconds later, and the dialog is shown on
            // the main thread.
            Settings2.getSchedules().take(1).subscribeOn(Schedulers.io())
                .map(ScheduleFailureCheck::invoke)
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
                    override fun onNext(containsFailures: Boolean) {
                        if (containsFailures) {
                            val pref = Settings2.getPrefs()
                            // A stored never-show flag suppresses both the dialog and the
                            // analytics event.
                            if (pref.getBoolean("schedules_fail_dialog_never_show", false)) {
                                Logger.info(
                                    TAG, "Skip showing schedule failure dialog: marked as never show again"
                                )
                                return
                            }
                            FTScheduleFailureDialog(this@FTHomeActivity).show()
                            Analytics.track(AnalyticsEvent("Schedule Failed"))
                        }
                    }
                })
        }
    }

    /**
     * Returns true if any enabled schedule is failed; a null list or empty items returns false.
     * Each failed entry gets the current time as reportTime and is saved. For example, a disabled
     * failed entry, an enabled healthy entry and an enabled failed entry give true, and only the
     * third entry is saved.
     */
    private object ScheduleFailureCheck : Function1<ScheduleList?, Boolean> {
        override fun invoke(list: ScheduleList?): Boolean {
            var containsFailures = false
            val items = list?.items
            if (items.isNullOrEmpty()) {
                return containsFailures
            }
            for (entry in items) {
                if (!entry.enabled) {
                    continue
                }
                if (ScheduleManager.isFailed(entry)) {
                    containsFailures = true
                    Logger.info(TAG, "found failed schedule: %s", entry)

                    entry.reportTime = System.currentTimeMillis()
                    Settings2.saveSchedule(entry)
                }
            }
            return containsFailures
        }
    }

    /**
     * Each of the three outcomes is only logged at warn level, including success, and none of them
     * changes what the activity does.
     */
    private class KeyguardDismissLogger : KeyguardManager.KeyguardDismissCallback() {
        override fun onDismissError() {
            Logger.warn(TAG, "keyguard dismiss error")
        }

        override fun onDismissCancelled() {
            Logger.warn(TAG, "keyguard dismiss canceled")
        }

        override fun onDismissSucceeded() {
            Logger.warn(TAG, "keyguard dismiss succeeded")
        }
    }

    companion object {
        private const val TAG = "FTHomeActivity"

        /**
         * Any given extras are copied in and any given flags are added, and CLEAR_TOP is always
         * added on top of them. In desk UI mode the launch also carries options with launch bounds
         * of Rect(0, 0, 0, 0).
         */
        fun launch(context: Context, extras: Bundle?, flags: Int?) {
            val intent = Intent(context, FTHomeActivity::class.java)
            if (extras != null) {
                intent.putExtras(extras)
            }

            if (flags != null) {
                intent.addFlags(flags)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val uiManager = context.getSystemService<UiModeManager>()
            // A missing UiModeManager makes this comparison false, so the activity starts without
            // options.
            val options = if (uiManager?.currentModeType == Configuration.UI_MODE_TYPE_DESK) {
                Logger.info(TAG, "launch in desk ui mode, apply special launch options")
                ActivityOptionsCompat.makeBasic()
                    .setLaunchBounds(Rect(0, 0, 0, 0))
            } else {
                null
            }
            context.startActivity(intent, options?.toBundle())
        }

    }
}
