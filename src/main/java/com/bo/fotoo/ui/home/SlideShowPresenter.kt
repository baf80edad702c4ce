/*
 * Runs the slideshow screen: photos from PhotoEngine's main stream go to the image view, and
 * Settings2 and weather streams drive the date/time, details and weather overlay in
 * binding.decoration. PresenterState moves from Normal to Pausing through pause(), to Paused
 * through the renderer's onPaused callback, to Resuming through resume(), and back to Normal
 * through onResumed. Key handling and the start-up decoration reveal both check that state. The
 * flags autoAdvance and manualControlEnabled are shared by the photo stream, the pause-state
 * stream and the touch and key handlers. autoAdvance is set in onPostCreate and cleared three
 * seconds after the first photo; until then the controller gets only cancel events and no key
 * triggers. Sharing re-encodes the current photo to a JPEG on an IO thread and hands it to a
 * system chooser.
 */
package com.bo.fotoo.ui.home

import analytics.Analytics
import analytics.AnalyticsEvent
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import app.activity.BaseFollower
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.HomeScreenBinding
import app.ui.binding.ImageTextItemBinding
import image.BitmapSource
import image.ScaledBitmapSource
import location.LocationPresenter
import logging.Logger
import app.photo2.Constants
import app.photo2.Photo
import app.photo2.PhotoEngine
import app.slideshow.transform.RendererCallback
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func5
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import fullscreen.FullScreenController
import app.settings.FeatureGate
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.alarm.ToastUtils
import app.storage.AppDirs
import util.BitmapLoader
import util.Dimens
import weather.WeatherData
import weather.WeatherUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Follows the activity's lifecycle through the BaseFollower overrides below, and implements
 * RendererCallback so the image view can report pause snapshots, surface size and texture limits
 * back to it.
 */
class SlideShowPresenter(
    activity: FTHomeActivity,
    private val binding: HomeScreenBinding
) : BaseFollower(activity), RendererCallback {

    /**
     * onTap comes from single taps and center/enter keys, onResume from onResumed, onPause from
     * pause(), onPlay once the paused overlay has faded in, onStop from resume(), onFinish on the
     * first photo, and onMessage from the skip-limit dialog with the text "Skip Limit".
     */
    interface SlideShowListener {
        fun onTap(event: MotionEvent)
        fun onResume()
        fun onPause()
        fun onPlay()
        fun onStop()
        fun onFinish()
        fun onMessage(message: String)
    }

    /**
     * pause() sets Pausing, the first onPaused callback sets Paused, resume() sets Resuming, and
     * onResumed sets Normal; resume() acts only from Pausing or Paused, and pause() only from
     * Normal or Resuming.
     */
    enum class PresenterState {
        Normal,
        Pausing,
        Paused,
        Resuming
    }

    override val logTag = "SlideShowPresenter"

    /**
     * Readable from outside but changed only by the lifecycle methods here; onKeyDown ignores keys
     * and hideProgressBar skips the decoration reveal unless this is Normal.
     */
    var state: PresenterState = PresenterState.Normal
        private set

    var listener: SlideShowListener? = null

    /**
     * Full-screen handling for the activity window: postponed when resuming, exited on pause and
     * onStop, released in onDestroy and told about focus changes.
     */
    private val screenKeeper: FullScreenController = FullScreenController(activity.getWindow())

    /**
     * Main-thread handler for the delayed center tap and for the end of the start-up phase after
     * the first photo.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Registered as a follower of the activity here, and passed to WeatherUtil.observe as the
     * lifecycle source for the weather stream.
     */
    private val lifecycleObserver = LocationPresenter(activity).also { activity.addFollower(it) }

    /**
     * Starts false, so the decoration stays hidden until the start-up logo is gone or a resume
     * finishes; it becomes false again on the first onPaused and feeds the isResumed input of
     * subscribeDecorationVisibility.
     */
    private val visibilityRelay: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

    /**
     * Written only by the pause-state subscription; together with autoAdvance it decides whether
     * touches and D-pad keys reach the controller.
     */
    private var manualControlEnabled = false
    /**
     * True from onPostCreate until three seconds after the first photo; while true, pause and
     * resume also fade the start-up controls out and in again.
     */
    private var autoAdvance = false

    /**
     * The looping hint animation for the no-sources text; it is cancelled before a new one is
     * inflated or before the title fades out.
     */
    private var hintAnimator: ObjectAnimator? = null
    /**
     * Created on the first empty photo and reused, being added to and removed from the content
     * layout around each flash.
     */
    private var edgeView: View? = null

    /**
     * Zero means no photo has been shown yet; subscribePhotos compares the next photo's id against
     * it to choose a slow transition or a fresh image.
     */
    private var currentPhotoId: Long = 0L
    private var currentImagePath: String? = null

    /**
     * Time of the last single center/enter press; reset to zero after a double press so the
     * following press counts as a new single press.
     */
    private var lastKeyTime: Long = 0L

    /**
     * Posted after a single center/enter press and removed again if a second press comes within
     * the double-tap timeout.
     */
    private val tapRunnable: Runnable = Runnable { sendCenterTap() }

    /**
     * Builds an ACTION_UP at the image view's center, halving width and height with shr 1, so a
     * 1920x1080 view gives a tap at (960, 540); nothing happens without a listener.
     */
    private fun sendCenterTap() {
        listener?.let {
            val time = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(
                time, time,
                MotionEvent.ACTION_UP,
                (binding.imageView.width shr 1).toFloat(),
                (binding.imageView.height shr 1).toFloat(),
                0
            )
            it.onTap(event)
        }
    }

    // initialization
    init {
        // Controller, gesture and decoration wiring and the pause-state stream start at
        // construction, while the photo and display streams wait for onPostCreate.
        setupControlListener()
        setupGestures(activity)
        setupDecorations()

        trackSubscription { this.subscribePauseState() }
    }

    private fun setupControlListener() {
        // The controller view is disabled here, but the image view's touch listener still feeds it
        // through handleTouch.
        binding.slideShowController.isEnabled = false
        binding.slideShowController.setOnControlEventListener(object : SlideShowControllerView.OnControlEventListener {
            // Turning the primary control off pauses the engine and logs a Pause action; turning
            // it on resumes and logs Resume.
            override fun onPrimaryOff() {
                PhotoEngine.getInstance().setPaused(true)
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Pause")
                Analytics.track(event)
            }

            override fun onPrimaryOn() {
                PhotoEngine.getInstance().setPaused(false)
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Resume")
                Analytics.track(event)
            }

            // Unless the user is premium or the trial has expired, this shows the skip-limit
            // dialog instead of skipping; otherwise the main stream skips ahead and a Next action
            // is logged.
            override fun onSecondary() {
                if (!FeatureGate.isPremium() && !FeatureGate.isTrialExpired()) {
                    val builder = MaterialDialog.Builder(context)
                    val dialog = builder.customView(R.layout.skip_limit_dialog, false).build()
                    // The dialog was built with a custom view just above, so customView is present
                    // here.
                    val view = dialog.customView!!
                    val itemBinding = ImageTextItemBinding.bind(view)
                    itemBinding.image.setOnClickListener { dialog.dismiss() }
                    itemBinding.title.setOnClickListener {
                        dialog.dismiss()
                        // Tapping the title closes the dialog and passes the "Skip Limit" message
                        // to the listener; tapping the image only closes it.
                        listener?.onMessage("Skip Limit")
                    }
                    dialog.show()
                    Analytics.track(AnalyticsEvent("Skip Limit"))
                } else {
                    PhotoEngine.getInstance().skipMain()
                    val event = AnalyticsEvent("Control Slideshow")
                    event.put("Action", "Next")
                    Analytics.track(event)
                }
            }

            // Asks the engine to retry the main stream and logs it as the Previous action.
            override fun onTertiary() {
                PhotoEngine.getInstance().retryMain()
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Previous")
                Analytics.track(event)
            }
        })
    }

    private fun setupDecorations() {
        // The decoration stays gone until subscribeDecorationVisibility decides it may show.
        binding.decoration.visibility = View.GONE

        trackSubscription { this.subscribeDecorationVisibility() }
        trackSubscription { this.subscribeDateTimeBackground() }
        trackSubscription { this.subscribeTimePosition() }
        trackSubscription { this.subscribeDateTimeFlags() }

        addCall { this.subscribeWeather() }

        trackSubscription { this.subscribePhotoInfoFlags() }
        trackSubscription { this.subscribeSizeFactor() }
        trackSubscription { this.subscribeDetailsBackground() }
        trackSubscription { this.subscribeDetailsLegend() }
        trackSubscription { this.subscribeDateTimeAnimation() }
        trackSubscription { this.subscribeDetailsAnimation() }
    }

    /**
     * Fades the start-up logo, the spinner if shown and the hint over the same duration; the
     * logo's end action hides it and may reveal the decoration.
     */
    private fun fadeOutControls(duration: Long) {
        ViewCompat.animate(binding.logo)
            .alpha(0f)
            .setDuration(duration)
            .setStartDelay(0)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { this.hideProgressBar() }
            .start()

        // The spinner is faded only when visible, since showControls shows it only while the
        // engine has no sources.
        if (binding.gravView.visibility == View.VISIBLE) {
            ViewCompat.animate(binding.gravView)
                .alpha(0f)
                .setDuration(duration)
                .setStartDelay(0)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { this.hideSpinner() }
                .start()
        }

        fadeOutHint(duration)
    }

    /**
     * End action of the logo fade; revealing the decoration here only in Normal keeps it hidden
     * when the fade was started by pause() during start-up.
     */
    private fun hideProgressBar() {
        binding.logo.visibility = View.GONE
        binding.logo.stopAnimation()

        if (state == PresenterState.Normal) {
            visibilityRelay.onNext(true)
        }
    }

    private fun hideSpinner() {
        binding.gravView.visibility = View.GONE
    }

    private fun fadeOutHint(duration: Long) {
        // Cancelling the looping hint animation first stops it from driving the title while it
        // fades out.
        if (hintAnimator != null) {
            hintAnimator!!.cancel()
        }

        if (binding.title.visibility == View.VISIBLE) {
            ViewCompat.animate(binding.title)
                .alpha(0f)
                .setDuration(duration)
                .setStartDelay(0)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { this.hideHint() }
                .start()
        }
    }

    private fun hideHint() {
        binding.title.visibility = View.GONE
    }

    /**
     * Empty weather data turns the weather part of the decoration off; any other value turns it on
     * and sets its icon and temperature.
     */
    private fun subscribeWeather(): Subscription {
        val observable = WeatherUtil.observe(lifecycleObserver, true)
            .doOnSubscribe { logWeatherSubscribed() }
            .doOnUnsubscribe { logWeatherUnsubscribed() }

        return observable.subscribe(object : LoggingSubscriber<WeatherData>(logTag) {
            override fun onNext(weatherData: WeatherData) {
                if (WeatherData.isEmpty(weatherData)) {
                    binding.decoration.setEnableWeather(false)
                } else {
                    binding.decoration.setEnableWeather(true)
                    binding.decoration.setWeatherInfo(weatherData.iconRes, weatherData.temperature)
                }
            }
        })
    }

    private fun logWeatherUnsubscribed() {
        Logger.d(logTag, "weather util unsubscribed")
    }

    private fun logWeatherSubscribed() {
        Logger.d(logTag, "weather util subscribed")
    }

    private fun subscribePhotoInfoFlags(): Subscription {
        // combineLatest emits once both flag settings have a value and again whenever either
        // changes, so the decoration always gets the current pair.
        val stream = Observable.combineLatest(
            Settings2.getDecorPhotoDetailsFlags().asObservable(),
            Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable()
        ) { flags, takenFlags -> Pair(flags, takenFlags) }

        return stream.subscribe(object : LoggingSubscriber<Pair<Int, Int>>(logTag) {
            override fun onNext(pair: Pair<Int, Int>) {
                binding.decoration.applyPhotoInfoFlags(pair.first, pair.second)
            }
        })
    }

    /**
     * This and the following setting streams each push one preference into the decoration view
     * whenever it changes.
     */
    private fun subscribeSizeFactor(): Subscription {
        return Settings2.getDecorSizeFactor().asObservable()
            .subscribe(object : LoggingSubscriber<Float>(logTag) {
                override fun onNext(factor: Float) {
                    binding.decoration.setSizeFactor(factor)
                }
            })
    }

    private fun subscribeDetailsBackground(): Subscription {
        return Settings2.getDecorDetailsBg().asObservable()
            .subscribe(object : LoggingSubscriber<Boolean>(logTag) {
                override fun onNext(enabled: Boolean) {
                    binding.decoration.setEnableDetailsBackground(enabled)
                }
            })
    }

    private fun subscribeDetailsLegend(): Subscription {
        return Settings2.getDecorDetailsLegendIcons().asObservable()
            .subscribe(object : LoggingSubscriber<Boolean>(logTag) {
                override fun onNext(enabled: Boolean) {
                    binding.decoration.setEnableDetailsLegendIcons(enabled)
                }
            })
    }

    private fun subscribeDateTimeAnimation(): Subscription {
        return Settings2.getDecorDateTimeAnimation().asObservable()
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(anim: Int) {
                    binding.decoration.setDateTimeDisplayAnimation(anim)
                }
            })
    }

    private fun subscribeDetailsAnimation(): Subscription {
        return Settings2.getDecorDetailsAnimation().asObservable()
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(anim: Int) {
                    binding.decoration.setDetailsDisplayAnimation(anim)
                }
            })
    }

    /**
     * Combines whether the screen is resumed with the date/time and details settings into one
     * show-or-hide decision for the whole decoration.
     */
    private fun subscribeDecorationVisibility(): Subscription {
        val stream = Observable.combineLatest(
            visibilityRelay,
            Settings2.getDecorDateTime().asObservable(),
            Settings2.getDecorPhotoDetails().asObservable(),
            Settings2.getDecorPhotoDetailsFlags().asObservable(),
            Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable(),
            object : Func5<Boolean, Boolean, Boolean, Int, Int, Boolean> {
                override fun call(isResumed: Boolean, dateTimeEnabled: Boolean, detailsEnabled: Boolean, flags: Int, takenFlags: Int): Boolean {
                    // The combiner also applies side effects: the date/time block follows its own
                    // setting at once, and details are hidden as soon as they have nothing to
                    // show.
                    binding.decoration.setDateTimeWeatherVisibility(if (dateTimeEnabled) View.VISIBLE else View.GONE)
                    // && binds tighter than ||, so details count when enabled and either flags is
                    // above zero or bit 0 of takenFlags is set; for example flags 0 with
                    // takenFlags 3 gives true, with takenFlags 2 false.
                    var hasDetails = if (!detailsEnabled || flags <= 0 && (takenFlags and 0x1) != 1) false else true
                    if (!hasDetails) {
                        binding.decoration.setPhotoDetailsVisibility(View.GONE)
                    }
                    // Visible only while resumed and with at least one part enabled; with both
                    // parts off the decoration stays hidden even when resumed.
                    return isResumed && (dateTimeEnabled || hasDetails)
                }
            }
        )

        return stream.subscribe(object : LoggingSubscriber<Boolean>(logTag) {
            override fun onNext(visible: Boolean) {
                // Showing restarts from alpha 0, then fades in over 3000 ms after a 1000 ms delay;
                // hiding fades over 300 ms and only when it is currently visible, then sets it
                // gone.
                if (visible) {
                    binding.decoration.setVisibility(View.VISIBLE)
                    binding.decoration.setAlpha(0f)
                    ViewCompat.animate(binding.decoration)
                        .alpha(1f)
                        .setStartDelay(1000)
                        .setDuration(3000)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .start()
                } else if (binding.decoration.getVisibility() == View.VISIBLE) {
                    ViewCompat.animate(binding.decoration)
                        .alpha(0f)
                        .setStartDelay(0)
                        .setDuration(300)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .withEndAction { binding.decoration.setVisibility(View.GONE) }
                        .start()
                }
            }
        })
    }

    private fun subscribeDateTimeBackground(): Subscription {
        return Settings2.getDecorBg().asObservable()
            .subscribe(object : LoggingSubscriber<Boolean>(logTag) {
                override fun onNext(enabled: Boolean) {
                    binding.decoration.setEnableDateTimeBackground(enabled)
                }
            })
    }

    private fun subscribeTimePosition(): Subscription {
        return Settings2.getDecorPos().asObservable()
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(pos: Int) {
                    binding.decoration.setTimePosition(pos)
                }
            })
    }

    private fun subscribeDateTimeFlags(): Subscription {
        return Settings2.getDecorDateTimeFlags().asObservable()
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(flags: Int) {
                    binding.decoration.setDateTimeFlags(flags)
                }
            })
    }

    /**
     * Does nothing when the engine has sources; otherwise shows the no-sources text from alpha 0
     * and starts a freshly inflated hint animation on it.
     */
    private fun showHint() {
        if (!PhotoEngine.getInstance().hasSources()) {
            binding.title.setText(R.string.noSourcesHint)
            binding.title.setAlpha(0f)
            binding.title.setVisibility(View.VISIBLE)

            if (hintAnimator != null) {
                hintAnimator!!.cancel()
            }

            hintAnimator = AnimatorInflater.loadAnimator(context, R.animator.hint_fade) as ObjectAnimator
            hintAnimator!!.setTarget(binding.title)
            hintAnimator!!.start()
        }
    }

    /**
     * Configures the image view and registers this presenter, which implements RendererCallback,
     * as its event listener before wiring touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestures(activity: Activity) {
        binding.imageView.setPreserveEGLContextOnPause(true)
        binding.imageView.setLaunchTransitionEffect(3)
        binding.imageView.setOnEventListener(this)

        val gesture = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event makes the touch listener return true, so the view
            // keeps receiving the rest of the gesture and single taps can be detected.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            // A tap is consumed only when a listener is set.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (listener != null) {
                    listener!!.onTap(e)
                    return true
                } else {
                    return false
                }
            }
        })

        binding.imageView.setOnTouchListener { view, event ->
            // The controller only follows real touches while manual control is active; otherwise it gets a cancel
            if (manualControlEnabled && !autoAdvance) {
                binding.slideShowController.handleTouch(event)
            } else {
                // The cancel keeps the original times, coordinates and meta state, and is recycled
                // right after the controller has handled it.
                val cancelEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    MotionEvent.ACTION_CANCEL,
                    event.getX(),
                    event.getY(),
                    event.getMetaState()
                )
                binding.slideShowController.handleTouch(cancelEvent)
                cancelEvent.recycle()
            }
            // The detector's result becomes the touch listener's result, whichever way the
            // controller was fed.
            gesture.onTouchEvent(event)
        }
    }

    private fun notifyPlay() {
        if (listener != null) {
            listener!!.onPlay()
        }
    }

    /**
     * Receives photos from the engine's main stream and drives the image, the photo details and
     * the end of the start-up phase.
     */
    private fun subscribePhotos(): Subscription {
        return PhotoEngine.getInstance().getMainStream().getPhotos()
            .subscribe(object : LoggingSubscriber<Photo>(logTag) {
                override fun onNext(photo: Photo) {
                    // Photo.EMPTY is checked by identity and only flashes the edge strip; the
                    // current id and path stay as they were.
                    if (photo === Photo.EMPTY) {
                        showEdgeView()
                        return
                    }

                    var source: BitmapSource? = null
                    // Selected photos carry their own scale factors and get a scaled source;
                    // others use thumbnail and full bitmap as they are.
                    if (photo.selected) {
                        source = ScaledBitmapSource(photo.thumbnail, photo.fullBitmap, photo.scaleX, photo.scaleY)
                    } else {
                        source = BitmapSource(photo.thumbnail, photo.fullBitmap)
                    }

                    // The same id as the photo on screen moves to the new source over 3000 ms; a
                    // different id is set as a new image with a 1000 ms transition.
                    if (currentPhotoId == photo.id) {
                        binding.imageView.setTransitionDuration(3000)
                        binding.imageView.transitionTo(source)
                    } else {
                        binding.imageView.setTransitionDuration(1000)
                        binding.imageView.setImage(source)
                    }

                    // These reads match the details rule in subscribeDecorationVisibility: bit 0
                    // of the time-taken flags adds the time taken, and detail flags above zero add
                    // name, parent name and location.
                    val showDetails = Settings2.getDecorPhotoDetails().get()!!
                    var detailsShown = false
                    if (showDetails) {
                        val timeTakenVisible = (Settings2.getDecorPhotoDetailsTimeTakenFlags().get()!! and 0x1) == 1
                        if (timeTakenVisible) {
                            binding.decoration.setPhotoTimeTaken(photo.timeTaken)
                            detailsShown = true
                        }

                        if (Settings2.getDecorPhotoDetailsFlags().get()!! > 0) {
                            detailsShown = true
                            binding.decoration.setPhotoName(photo.name)
                            binding.decoration.setPhotoParentName(photo.parentName)
                            binding.decoration.setPhotoLocation(photo.source)
                        }

                        if (detailsShown) {
                            val autoHide = Settings2.getDecorPhotoDetailsAutoHide().get()!!
                            // With auto-hide off the delay is 0; otherwise the configured
                            // auto-hide delay is passed along with the 1000 ms show animation.
                            val delay = if (autoHide) Settings2.getDecorPhotoDetailsAutoHideDelay() else 0L
                            binding.decoration.showDetailsAnimated(1000L, delay)
                        }
                    }

                    // Zero means this is the first photo since creation, so the start-up phase is
                    // ended from here.
                    if (currentPhotoId == 0L) {
                        // First photo: leave the start-up controls on screen a little longer
                        mainHandler.postDelayed({
                            // Clearing autoAdvance ends the start-up phase. From then on touches
                            // and D-pad keys reach the controller while manual control is on.
                            autoAdvance = false
                            fadeOutControls(300L)
                        }, 3000L)
                        if (listener != null) {
                            listener!!.onFinish()
                        }
                    }

                    // Stored after all handling, so the next emission compares against this photo
                    // and the first-photo branch does not run again.
                    currentPhotoId = photo.id
                    currentImagePath = photo.path
                }
            })
    }

    private fun subscribeDisplayDuration(): Subscription {
        return Settings2.getDisplayEffectAnimationSpeed().asObservable()
            .subscribe(object : LoggingSubscriber<Long>(logTag) {
                override fun onNext(duration: Long) {
                    // Clamps the display time to between 6 s and 120 s, so 3000 becomes 6000,
                    // 200000 becomes 120000 and 10000 stays as it is.
                    binding.imageView.setDisplayDuration(duration.coerceIn(6000L, 120000L))
                }
            })
    }

    private fun subscribeDisplayEffect(): Subscription {
        return Settings2.getDisplayEffect().asObservable()
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(effect: Int) {
                    binding.imageView.setDisplayEffect(effect)
                }
            })
    }

    private fun subscribeDrawBackground(): Subscription {
        return Settings2.getDisplayEffectBokehBg().asObservable()
            .subscribe(object : LoggingSubscriber<Boolean>(logTag) {
                override fun onNext(enabled: Boolean) {
                    binding.imageView.setEnableDrawBg(enabled)
                }
            })
    }

    private fun subscribeTransitionEffects(): Subscription {
        // Re-evaluated whenever the chosen effects or the premium status change.
        val stream = Observable.combineLatest(
            Settings2.getTransitionEffects(),
            FeatureGate.premiumStatus()
        ) { effects, isPremium ->
            if (isPremium) {
                effects!!
            } else {
                // Non-premium users keep only effects found in Constants.sortOrders; for example
                // [1, 2, 5] with 1 and 5 listed there becomes [1, 5].
                effects!!.apply {
                    removeAll { !Constants.sortOrders.contains(it) }
                }
            }
        }

        return stream.subscribe(object : LoggingSubscriber<List<Int>>(logTag) {
            override fun onNext(effects: List<Int>) {
                binding.imageView.setTransitionEffects(effects)
            }
        })
    }

    /**
     * distinctUntilChanged drops repeated values and skip(1) drops the value present at
     * subscription, so emissions 2, 2, 3 restart the main stream once, for 3.
     */
    private fun subscribePhotoOrder(): Subscription {
        return Settings2.getPhotoOrder().asObservable()
            .distinctUntilChanged()
            .skip(1)
            .subscribe(object : LoggingSubscriber<Int>(logTag) {
                override fun onNext(order: Int) {
                    Logger.d(logTag, "photo order changed to %d, restart slideshow", order)
                    PhotoEngine.getInstance().restartMainStream()
                }
            })
    }

    /**
     * Fades in the logo and, with no sources, the spinner one second later, then shows the hint;
     * onPostCreate's call (1500, 1000) starts the logo at 1 s and the spinner at 2 s.
     */
    private fun showControls(duration: Long, delay: Long) {
        binding.logo.setVisibility(View.VISIBLE)
        // The logo animation is reset and started before the fade, and startLogoIfReady runs when
        // the fade begins.
        binding.logo.resetAnimation()
        binding.logo.startAnimation()
        binding.logo.setAlpha(0f)
        ViewCompat.animate(binding.logo)
            .alpha(1f)
            .setDuration(duration)
            .setStartDelay(delay)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction { this.startLogoIfReady() }
            .start()

        if (!PhotoEngine.getInstance().hasSources()) {
            binding.gravView.setVisibility(View.VISIBLE)
            binding.gravView.setAlpha(0f)
            ViewCompat.animate(binding.gravView)
                .alpha(1f)
                .setStartDelay(delay + 1000)
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }

        showHint()
    }

    private fun startLogoIfReady() {
        // The logo animation is played only when the engine has sources and the user is premium.
        if (PhotoEngine.getInstance().hasSources() && FeatureGate.isPremium()) {
            binding.logo.playAnimation()
        }
    }

    /**
     * End action of the overlay fade in resume(); during start-up it brings the controls back,
     * otherwise it reveals the decoration directly.
     */
    private fun finishResume(postpone: Boolean) {
        binding.contentView.visibility = View.GONE
        if (autoAdvance) {
            showControls(300L, 0L)
        } else {
            visibilityRelay.onNext(true)
        }
        binding.imageView.startRendering()

        if (postpone) {
            screenKeeper.postponeFullScreen()
        }
    }

    private fun hideDivider() {
        binding.divider.visibility = View.GONE
    }

    /**
     * Mirrors the engine's pause state into manualControlEnabled and removes the hint once paused.
     */
    private fun subscribePauseState(): Subscription {
        return PhotoEngine.getInstance().isPausedObservable()
            .subscribe(object : LoggingSubscriber<Boolean>(logTag) {
                override fun onNext(paused: Boolean) {
                    // Manual control is on while photos play and through a pause made from the
                    // controller. It gates the controller's touch and key handling.
                    manualControlEnabled = !paused || binding.slideShowController.isVisible()
                    if (paused && binding.title.visibility == View.VISIBLE) {
                        fadeOutHint(300L)
                    }
                }
            })
    }

    /**
     * Decodes the image at decreasing limits, falling back on OutOfMemoryError or a null result,
     * and writes it as a quality-90 JPEG to the share file.
     */
    @Throws(IOException::class)
    private fun createShareFile(sourcePath: String): File {
        var bitmap: Bitmap? = null

        try {
            // Int.MAX_VALUE is tried first; 2160 and 1080 follow only if this gives no bitmap.
            bitmap = BitmapLoader.loadBitmap(sourcePath, 0, Int.MAX_VALUE)
        } catch (error: OutOfMemoryError) {
            Logger.e(logTag, error, "failed to load shared image at orig size")
        }

        if (bitmap == null) {
            try {
                bitmap = BitmapLoader.loadBitmap(sourcePath, 0, 2160)
            } catch (error: OutOfMemoryError) {
                Logger.e(logTag, error, "failed to load shared image at 2k")
            }
        }

        if (bitmap == null) {
            try {
                bitmap = BitmapLoader.loadBitmap(sourcePath, 0, 1080)
            } catch (error: OutOfMemoryError) {
                Logger.e(logTag, error, "failed to load shared image at 1080p")
            }
        }

        // Reaching here without a bitmap fails the share task, which sharePhoto receives in
        // onError.
        if (bitmap == null) {
            throw RuntimeException("failed to generate share image")
        }

        val outputFile = AppDirs.shareFile()
        // FileOutputStream truncates any earlier content of the share file before the new JPEG is
        // written.
        val out = FileOutputStream(outputFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        out.close()

        Logger.d(logTag, "sharing image: src=%s, output=%s", sourcePath, outputFile)
        return outputFile
    }

    /**
     * Flashes a narrow alert strip, four base units wide and full height, when the main stream
     * reports an empty photo: 100 ms in, then 1000 ms out, then removed.
     */
    private fun showEdgeView() {
        var view = edgeView
        if (view == null) {
            view = View(context)
            view.setBackgroundResource(R.drawable.edge_alert)
            view.setLayoutParams(RelativeLayout.LayoutParams(Dimens.baseUnit * 4, ViewGroup.LayoutParams.MATCH_PARENT))
            edgeView = view
        }

        // A repeat call during an earlier flash finds the view still attached and only restarts
        // the fade, so it is never added twice.
        if (view.getParent() == null) {
            binding.content.addView(view)
        }

        view.setAlpha(0f)
        ViewCompat.animate(view)
            .alpha(1f)
            .setDuration(100L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { postFadeOutEdge(view) }
            .start()
    }

    /**
     * The fade-out is posted, so it starts on a later pass of the view's queue rather than inside
     * the fade-in's end action.
     */
    private fun postFadeOutEdge(view: View) {
        view.post { fadeOutEdge(view) }
    }

    private fun fadeOutEdge(view: View) {
        ViewCompat.animate(view)
            .alpha(0f)
            .setDuration(1000L)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { removeEdgeView(view) }
            .start()
    }

    private fun removeEdgeView(view: View) {
        binding.content.removeView(view)
    }

    /**
     * Does nothing until a photo has been shown; otherwise a non-cancelable progress dialog stays
     * up while the image is decoded on an IO thread and the result is delivered on the main
     * thread.
     */
    fun sharePhoto() {
        val imagePath = currentImagePath
        if (!imagePath.isNullOrEmpty()) {
            val dialog = MaterialDialog.Builder(context)
                .content(R.string.sharePreparing)
                .progress(true, 0)
                .cancelable(false)
                .show()

            val task: Observable<File> = Observable.fromCallable { createShareFile(imagePath) }
            task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoggingSubscriber<File>(logTag) {
                    override fun onNext(file: File) {
                        // Chooser errors are caught here, reported with a toast and to
                        // Crashlytics; the dialog is still dismissed in onCompleted.
                        try {
                            val intent = Intent(Intent.ACTION_SEND)
                            // The chooser's target can read the file only through this URI grant,
                            // and the authority is the package name followed by ".fileprovider".
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.putExtra(
                                Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                            )
                            intent.setType("image/*")
                            context.startActivity(Intent.createChooser(intent, context.getText(R.string.shareChooserTitle)))
                        } catch (error: Exception) {
                            Logger.e(logTag, error, "failed to share photo")
                            ToastUtils.showResource(context, R.string.shareFailed)
                            FirebaseCrashlytics.getInstance().recordException(error)
                        }
                    }

                    // Decode or write failures from createShareFile arrive here: the dialog closes
                    // and a share-failed toast is shown.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        if (dialog.isShowing()) {
                            dialog.dismiss()
                        }
                        ToastUtils.showResource(context, R.string.shareFailed)
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // The progress dialog is dismissed from onCompleted or onError.
                        if (dialog.isShowing()) {
                            dialog.dismiss()
                        }
                    }
                })
        }
    }

    /**
     * Called by the renderer with a blurred snapshot and an opacity; the first call enters Paused
     * and fades the overlay in, and later calls only refresh the snapshot and the divider.
     */
    override fun onPaused(blurred: Bitmap?, opacity: Float) {
        if (state == PresenterState.Paused) {
            // A later call without a bitmap leaves the current background and divider unchanged.
            if (blurred == null) {
                return
            }
            binding.contentView.setBackground(BitmapDrawable(context.getResources(), blurred))

            // Any running divider fade is cancelled so the new alpha set below is not overwritten.
            ViewCompat.animate(binding.divider).cancel()

            if (opacity <= 0f) {
                binding.divider.visibility = View.GONE
            } else {
                binding.divider.visibility = View.VISIBLE
                // The divider uses the square of the opacity, so 0.5 gives 0.25 and 1 gives 1;
                // zero or less hides it.
                binding.divider.alpha = opacity * opacity
            }
        } else {
            state = PresenterState.Paused
            // Hides the decoration before the overlay covers the screen; onPlay follows once the
            // one-second fade-in has finished.
            visibilityRelay.onNext(false)
            binding.contentView.visibility = View.VISIBLE
            binding.contentView.alpha = 0f
            binding.contentView.background = if (blurred != null) BitmapDrawable(context.getResources(), blurred) else null

            ViewCompat.animate(binding.contentView)
                .alpha(1f)
                .setDuration(1000L)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction { notifyPlay() }
                .start()

            if (opacity <= 0f) {
                binding.divider.visibility = View.GONE
            } else {
                binding.divider.visibility = View.VISIBLE
                binding.divider.alpha = 0f
                ViewCompat.animate(binding.divider)
                    .alpha(opacity * opacity)
                    .setDuration(1000L)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // On destroy the engine's main stream is started again and the full-screen controller is
        // released.
        PhotoEngine.getInstance().startMain()
        screenKeeper.release()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity's resume and pause to the image view's rendering; its GL context
        // is kept across pauses by the setting made in setupGestures.
        binding.imageView.onResume()
    }

    /**
     * Unpauses the engine unless the controller is showing, which keeps a pause made from the
     * controller, then notifies the listener and returns to Normal.
     */
    override fun onResumed() {
        if (!binding.slideShowController.isVisible()) {
            PhotoEngine.getInstance().setPaused(false)
        }
        if (listener != null) {
            listener!!.onResume()
        }
        state = PresenterState.Normal
    }

    override fun onPause() {
        super.onPause()
        binding.imageView.onPause()
    }

    override fun onStart() {
        super.onStart()
        // At start, stop() unpauses and resumes unless a pause is already under way.
        stop()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen pauses the engine and gives up full screen.
        PhotoEngine.getInstance().setPaused(true)
        screenKeeper.exitFullScreen()
    }

    override fun onTransitionFinished() {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        // The engine is told the drawing surface size whenever it changes.
        PhotoEngine.getInstance().setMainSize(width, height)
    }

    /**
     * Repeated calls while Pausing or Paused are ignored; Paused is reached only later, when the
     * renderer calls onPaused.
     */
    fun pause() {
        if (state == PresenterState.Paused || state == PresenterState.Pausing) {
            return
        }

        state = PresenterState.Pausing
        PhotoEngine.getInstance().setPaused(true)

        // During start-up the logo, spinner and hint are faded out as well.
        if (autoAdvance) {
            fadeOutControls(300L)
        }

        binding.imageView.stopRendering()
        screenKeeper.exitFullScreen()

        if (listener != null) {
            listener!!.onPause()
        }
    }

    /**
     * If the engine is paused while this presenter is Pausing or Paused, nothing changes;
     * otherwise the engine is unpaused unless the controller is showing, full screen is postponed
     * and resume(false) runs.
     */
    private fun stop() {
        if (PhotoEngine.getInstance().isPaused()) {
            if (state == PresenterState.Pausing || state == PresenterState.Paused) {
                return
            }

            if (!binding.slideShowController.isVisible()) {
                PhotoEngine.getInstance().setPaused(false)
            }
        }

        screenKeeper.postponeFullScreen()
        // resume returns at once in Normal or Resuming, so when called in Normal state this method
        // only postpones full screen.
        resume(false)
    }

    /**
     * Acts only from Pausing or Paused; the state stays Resuming until onResumed sets Normal.
     */
    fun resume(postpone: Boolean) {
        if (state == PresenterState.Normal || state == PresenterState.Resuming) {
            return
        }

        state = PresenterState.Resuming

        // A visible overlay fades out over 750 ms before finishResume; with no overlay only the
        // start-up controls, rendering and full screen are handled here.
        if (binding.contentView.visibility == View.VISIBLE) {
            ViewCompat.animate(binding.contentView)
                .alpha(0f)
                .setDuration(750L)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { finishResume(postpone) }
                .start()
        } else {
            if (autoAdvance) {
                showControls(300L, 0L)
            }

            binding.imageView.startRendering()

            if (postpone) {
                screenKeeper.postponeFullScreen()
            }
        }

        // The divider fades out over 1000 ms and is then hidden, alongside the overlay fade.
        if (binding.divider.visibility == View.VISIBLE) {
            ViewCompat.animate(binding.divider)
                .alpha(0f)
                .setDuration(1000L)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { this.hideDivider() }
                .start()
        }

        if (listener != null) {
            listener!!.onStop()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        binding.decoration.onConfigurationChanged(newConfig)
    }

    /**
     * Keys are ignored unless the state is Normal; during manual control the D-pad drives the
     * controller, otherwise center and enter act as a tap.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (state != PresenterState.Normal) {
            return false
        }

        if (manualControlEnabled && !autoAdvance) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left triggers the tertiary control, which retries the main stream; right
                    // triggers the secondary control, which skips or shows the skip-limit dialog.
                    binding.slideShowController.triggerTertiary()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    binding.slideShowController.triggerSecondary()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // A second press within the double-tap timeout goes to the controller, a single one becomes a center tap
                    val now = System.currentTimeMillis()
                    val delta = now - lastKeyTime
                    // With a 300 ms timeout, a press at 1000 ms schedules the tap for 1300 ms; a
                    // press at 1200 ms gives a delta of 200, cancels that tap and flashes the
                    // primary control.
                    if (delta < ViewConfiguration.getDoubleTapTimeout()) {
                        lastKeyTime = 0L
                        mainHandler.removeCallbacks(tapRunnable)
                        binding.slideShowController.flashPrimary()
                    } else {
                        lastKeyTime = now
                        mainHandler.postDelayed(tapRunnable, ViewConfiguration.getDoubleTapTimeout().toLong())
                    }

                    return true
                }

                else -> return super.onKeyDown(keyCode, event)
            }
        } else {
            // Outside manual control, center and enter send an immediate center tap and are
            // consumed even without a listener.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener?.let {
                    val time = SystemClock.uptimeMillis()
                    val tap = MotionEvent.obtain(
                        time, time,
                        MotionEvent.ACTION_UP,
                        (binding.imageView.width shr 1).toFloat(),
                        (binding.imageView.height shr 1).toFloat(),
                        0
                    )
                    it.onTap(tap)
                }
                return true
            }

            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        screenKeeper.onWindowFocusChanged(hasFocus)
    }

    /**
     * The photo and display streams start here, after creation, and autoAdvance is set before the
     * start-up controls fade in over 1.5 s after a 1 s delay.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        trackSubscription { this.subscribePhotos() }
        trackSubscription { this.subscribeDisplayDuration() }
        trackSubscription { this.subscribeDisplayEffect() }
        trackSubscription { this.subscribeDrawBackground() }
        trackSubscription { this.subscribeTransitionEffects() }
        trackSubscription { this.subscribePhotoOrder() }

        autoAdvance = true

        showControls(1500L, 1000L)
    }

    override fun onLaunchFinished() {
    }

    override fun onMaxTextureSize(order: Int) {
        // The value reported by the renderer is passed on to PhotoEngine.setOrder.
        PhotoEngine.getInstance().setOrder(order)
    }
}
