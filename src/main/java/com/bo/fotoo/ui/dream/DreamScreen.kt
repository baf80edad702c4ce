/*
 * Drives a full-screen photo slideshow shown while the device dreams. It feeds photos from the
 * shared PhotoEngine into binding.imageView, lays date, weather and photo-detail decorations over
 * them, and plays background music. Playback is gated by premium status and by optional daily
 * active hours, both checked through resumeIfAllowed, isActiveNow and resolveMessageType; when
 * playback is not allowed, a logo and a message explain why. Pausing and resuming step through the
 * PlaybackState values, and the renderer's onPaused and onResumed callbacks complete each step.
 * Settings reach the views through small LoggingSubscriber classes that hold DreamScreen as host,
 * and decoration visibility flows through visibilitySubject combined with the settings streams.
 */
package com.bo.fotoo.ui.dream

import analytics.Analytics
import analytics.AnalyticsEvent
import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Pair
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.alarm.AnimatorEndAdapter
import com.bo.fotoo.R
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView
import app.ui.binding.HomeScreenBinding
import image.BitmapSource
import image.ScaledBitmapSource
import location.LocationPresenter
import logging.Logger
import app.music.BackgroundMusicPlayer
import app.music.SequentialPlaylist
import app.music.ShufflePlaylist
import app.photo2.Photo
import app.photo2.PhotoEngine
import app.photo2.Constants
import premium.PremiumPresenter
import app.slideshow.transform.RendererCallback
import app.schedule.ScheduleSettings
import app.dream.DreamServiceBase
import app.settings.FeatureGate
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import fullscreen.WindowUiStrategy
import util.Dimens
import weather.WeatherData
import weather.WeatherUtil
import rx.Observable
import rx.subjects.BehaviorSubject
import java.text.DateFormat
import java.util.Calendar

/**
 * Created with the dream service and its view binding, and everything is wired up in the init
 * block. It is also the renderer callback, registered on binding.imageView in setupGestures, which
 * reports surface size, pause bitmaps, resume and transition events back here.
 */
class DreamScreen(service: DreamServiceBase, binding: HomeScreenBinding) :
        BaseDreamService(service), RendererCallback {

  /**
   * Last known premium state. onPremiumChanged compares against it to tell a loss of premium apart
   * from a premium that was never held.
   */
  private var premiumEnabled: Boolean = false
  /**
   * Time of the first centre or enter press that is waiting for a possible second press; 0 means
   * no press is pending.
   */
  private var lastTapTime: Long = 0
  private val locationPresenter: LocationPresenter
  private val premiumPresenter: PremiumPresenter
  private lateinit var backgroundMusicPlayer: BackgroundMusicPlayer
  /**
   * True from showLogo until hideLogo. It decides whether touches and keys reach the slideshow
   * controller, and whether decorations may come back.
   */
  private var logoVisible: Boolean = false
  private var alertView: View? = null
  /**
   * Last photo shown. It is null before the first photo and after active hours end, which makes
   * the next photo count as the first one.
   */
  private var currentPhoto: Photo? = null

  /**
   * Pausing and Resuming are set when a transition starts; Paused and Normal are set when the
   * renderer reports it has finished, through onPaused and onResumed.
   */
  private var playbackState: PlaybackState = PlaybackState.Normal

  private val binding: HomeScreenBinding = binding
  private val photoStream: PhotoEngine = PhotoEngine.getInstance()
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Message animators that target the title view. showMessage and hideMessage cancel and clear all
   * of them before starting anything new.
   */
  private val runningAnimators: MutableList<ValueAnimator> = mutableListOf()
  /**
   * Starts as false, so decorations stay hidden until the logo fades out. It is the first input of
   * the decoration visibility combination.
   */
  private val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

  /**
   * Kept as fields so these exact instances can later be removed from handler.
   */
  private val doubleTapRunnable = Runnable { onDoubleTap() }
  private val activeStartRunnable = Runnable { onActiveHoursStart() }
  private val activeEndRunnable = Runnable { onActiveHoursEnd() }

  private var listener: ControlListener? = null
  /**
   * Stays null unless the active_hours preference is on; while it is null, isActiveNow treats
   * every moment as active.
   */
  private var activeHours: ScheduleSettings? = null

  /**
   * Normal means playing. Pausing and Resuming are transitions in flight, waiting for the renderer
   * callback.
   */
  enum class PlaybackState {
    Normal,
    Pausing,
    Paused,
    Resuming
  }

  /**
   * The order matters. premiumEnabled and activeHours must be set before initPhotoStream decides
   * whether to start paused, and showLogo runs last because its message choice reads premium,
   * sources and active hours.
   */
  init {
    var window = service.window
    WindowUiStrategy.create(window).hideSystemUi()

    // init presenters
    locationPresenter = LocationPresenter(service)
    service.addKeyHandler(locationPresenter)

    // observe changes to premium status
    premiumPresenter = PremiumPresenter(service)
    service.addKeyHandler(premiumPresenter)
    // Read before the premium listener is registered, so the first onPremiumChanged has a baseline
    // to compare with.
    premiumEnabled = FeatureGate.isPremium()
    registerStreamListener()

    // setup ui
    setupControls()
    setupGestures()

    // add ui effects
    subscribeDecorations()

    // setup background music playback
    setupBackgroundMusic()

    // setup daily active hours
    setupActiveHours()

    // init photo stream
    initPhotoStream()

    // show logo
    showLogo(1500, 1000)
  }

  private fun registerStreamListener() {
    premiumPresenter.addListener(object : PremiumPresenter.PremiumListener {
      override fun onProductsLoaded(products: ProductInfo?) {}
      // Gaining premium tries to resume. Losing it after having held it fades a black overlay in
      // over 1000 ms and then shows the logo. A report of no premium when it was never held does
      // nothing.
      override fun onPremiumChanged(purchase: PurchaseInfo?) {
        val prevPremium = premiumEnabled
        premiumEnabled = purchase != null
        if (premiumEnabled) {
          resumeIfAllowed()
        } else if (prevPremium) {
          binding.overlay.alpha = 0.0f
          binding.overlay.setBackgroundColor(Color.BLACK)
          binding.overlay.visibility = View.VISIBLE
          ViewCompat
                  .animate(binding.overlay)
                  .alpha(1.0f)
                  .setInterpolator(AccelerateDecelerateInterpolator())
                  .setDuration(1000)
                  .withEndAction({ showLogo(1500, 0) })
                  .start()
        }
      }

      override fun onPurchaseResult(purchase: Int) {}
      override fun onBillingError(code: Int) {}
    })
  }

  /**
   * Shows the explanatory text in binding.title for the given reason; HIDDEN only removes any
   * current text at once.
   */
  private fun showMessage(msgType: MessageType) {
    when (msgType) {
      MessageType.HIDDEN -> {
        hideMessage(0)
        return
      }
      else -> {}
    }

    // Cancels any running fade on the title and resets its offsets, so the text starts invisible
    // at its layout position.
    ViewCompat.animate(binding.title).cancel()
    binding.title.translationX = 0.0f
    binding.title.translationY = 0.0f
    binding.title.alpha = 0.0f

    when (msgType) {
      MessageType.NO_PREMIUM -> {
        binding.title.setText(R.string.no_premium_message)
      }
      MessageType.NO_STREAM -> {
        binding.title.setText(R.string.no_stream_message)
      }
      MessageType.INACTIVE -> {
        // Builds today's start and stop times from activeHours and formats them in the locale's
        // short time style. activeHours is non-null here because INACTIVE is only chosen after
        // isActiveNow has found a schedule.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.start.hour)
        calendar.set(Calendar.MINUTE, activeHours!!.start.minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val startTime = calendar.timeInMillis

        calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.stop.hour)
        calendar.set(Calendar.MINUTE, activeHours!!.stop.minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val endTime = calendar.timeInMillis
        val formatter = DateFormat.getTimeInstance(DateFormat.SHORT)
        val startText: String = formatter.format(startTime)
        val endText: String = formatter.format(endTime)

        binding.title.text = getHost().getString(R.string.inactive_hours_message, startText, endText)
      }
      else -> throw IllegalStateException("should never reach here")
    }

    Logger.debug(tag, "show message: %s", binding.title.text)
    binding.title.visibility = View.VISIBLE
    // Same cancellation as in hideMessage, so a blink left from an earlier message does not
    // compete with the new one.
    val it = runningAnimators.iterator()
    while (it.hasNext()) {
      val animator = it.next()
      animator.cancel()
      it.remove()
    }

    // INACTIVE blinks once (repeat count 0) and then the title drifts towards the corner; the
    // other messages blink forever (-1).
    if (msgType == MessageType.INACTIVE) {
      startMessageAnimation(0, 0.0f, 1.0f)
      showMessageDeferred()
    } else {
      startMessageAnimation(-1, 0.0f, 1.0f)
    }
  }

  /**
   * Starts the subscription that delivers photos to PhotoObserver. If playback is not allowed yet,
   * the engine is paused first, so photos wait until resumeIfAllowed unpauses it.
   */
  private fun initPhotoStream() {
    Logger.debug(tag, "init photo stream")

    // keep the stream paused while not allowed to play
    if (!premiumEnabled || !isActiveNow()) {
      Logger.debug(tag, "set to paused")
      photoStream.setDreamPaused(true)
    }

    // addDisposable comes from BaseDreamService, and the subscription is handed to it.
    addDisposable { photoStream.getScreenSaverStream().getPhotos().subscribe(PhotoObserver(this, tag)) }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupGestures() {
    // setup photo display effects
    binding.imageView.setLaunchTransitionEffect(3)
    binding.imageView.setOnEventListener(this)
    // The configured speed is clamped to 6000..120000 ms; for example, 3000 becomes 6000 and
    // 200000 becomes 120000.
    var displayDuration = Settings2.getDisplayEffectAnimationSpeed().get()!!
            .coerceAtMost(120000L)
            .coerceAtLeast(6000L)
    binding.imageView.setDisplayDuration(displayDuration)
    binding.imageView.setDisplayEffect(Settings2.getDisplayEffect().get()!!)
    binding.imageView.setEnableDrawBg(Settings2.getDisplayEffectBokehBg().get()!!)

    subscribeEffects()

    val simpleOnGestureListener =
            object : GestureDetector.SimpleOnGestureListener() {
              // Returning true claims the gesture, so the detector keeps receiving the rest of it
              // and can report the tap.
              override fun onDown(event: MotionEvent): Boolean {
                return true
              }

              override fun onSingleTapUp(event: MotionEvent): Boolean {
                // onSingleTap returns Unit, so this is true whenever a listener is set and false
                // otherwise.
                return listener?.onSingleTap(event) != null
              }
            }

    val gestures = GestureDetector(host, simpleOnGestureListener)
    // Every event goes to the gesture detector, and its result is returned. The controller gets
    // the real event only while the logo is hidden.
    binding.imageView.setOnTouchListener { _, event ->
      if (!logoVisible) {
        binding.slideShowController.handleTouch(event)
      } else {
        // while the logo is shown the controller only gets a cancel
        val cancelEvent = MotionEvent.obtain(
                event.downTime,
                event.eventTime,
                MotionEvent.ACTION_CANCEL,
                event.x,
                event.y,
                event.metaState
        )
        // While the logo is visible, the controller gets an ACTION_CANCEL copy at the same
        // position, so any gesture it had started is dropped. The copy is recycled right after
        // use.
        binding.slideShowController.handleTouch(cancelEvent)
        cancelEvent.recycle()
      }
      gestures.onTouchEvent(event)
    }
  }

  private fun setupControls() {
    // Disabled at start. The four controls map to pause, resume, skip and retry on the photo
    // engine, and each is also tracked as an analytics event.
    binding.slideShowController.isEnabled = false
    binding.slideShowController.setOnControlEventListener(
            object : SlideShowControllerView.OnControlEventListener {
              override fun onPrimaryOff() {
                photoStream.setDreamPaused(true)
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Pause")
                Analytics.track(event)
              }

              override fun onPrimaryOn() {
                photoStream.setDreamPaused(false)
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Resume")
                Analytics.track(event)
              }

              override fun onSecondary() {
                photoStream.skipScreenSaver()
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Next")
                Analytics.track(event)
              }

              override fun onTertiary() {
                photoStream.retryScreenSaver()
                val event = AnalyticsEvent("Control Slideshow")
                event.put("Action", "Previous")
                Analytics.track(event)
              }
            }
    )
  }

  private fun subscribeDecorations() {
    // Hidden until the combined visibility stream below first emits true.
    binding.decoration.visibility = View.GONE
    addDisposable {
      val visibilityFunction = DecorationVisibilityFunction(this)
      // combineLatest emits only after every source has emitted once, then on each later change.
      // DecorationVisibilityFunction also updates the sub-views as a side effect before its result
      // reaches DecorationEnabledObserver.
      Observable.combineLatest(
              visibilitySubject,
              Settings2.getDecorDateTime().asObservable(),
              Settings2.getDecorPhotoDetails().asObservable(),
              Settings2.getDecorPhotoDetailsFlags().asObservable(),
              Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable()
      ) { visible: Boolean, dateTimeEnabled: Boolean, detailsEnabled: Boolean, detailsFlags: Int, timeTakenFlags: Int ->
        visibilityFunction.computeDecorVisibility(visible, dateTimeEnabled, detailsEnabled, detailsFlags, timeTakenFlags)
      }.subscribe(DecorationEnabledObserver(this, tag))
    }
    addDisposable { Settings2.getDecorBg().asObservable().subscribe(DateTimeBackgroundObserver(this, tag)) }
    addDisposable { Settings2.getDecorPos().asObservable().subscribe(TimePositionObserver(this, tag)) }
    addDisposable { Settings2.getDecorDateTimeFlags().asObservable().subscribe(DateTimeFlagsObserver(this, tag)) }
    addDisposable { WeatherUtil.observe(locationPresenter, true).subscribe(WeatherObserver(this, tag)) }
    // Both flag settings are combined, so the decoration gets the details flags and the time-taken
    // flags together whenever either one changes.
    addDisposable {
      Observable.combineLatest(
              Settings2.getDecorPhotoDetailsFlags().asObservable(),
              Settings2.getDecorPhotoDetailsTimeTakenFlags().asObservable()
      ) { detailsFlags: Int, timeTakenFlags: Int ->
        PairFunction.createPair(detailsFlags, timeTakenFlags)
      }.subscribe(DecorationSizeObserver(this, tag))
    }
    addDisposable { Settings2.getDecorSizeFactor().asObservable().subscribe(SizeFactorObserver(this, tag)) }
    addDisposable { Settings2.getDecorDetailsBg().asObservable().subscribe(DetailsBackgroundObserver(this, tag)) }
    addDisposable { Settings2.getDecorDetailsLegendIcons().asObservable().subscribe(DetailsLegendObserver(this, tag)) }
    addDisposable { Settings2.getDecorDateTimeAnimation().asObservable().subscribe(DateTimeAnimationObserver(this, tag)) }
    addDisposable { Settings2.getDecorDetailsAnimation().asObservable().subscribe(DetailsAnimationObserver(this, tag)) }
  }

  /**
   * Stopping the dream pauses the slideshow through the same path as a user pause.
   */
  override fun onDreamStopped() {
    super.onDreamStopped()
    pauseSlideshow()
  }

  /**
   * Does nothing while already Pausing or Paused. Otherwise it pauses the engine, hides the logo
   * over 300 ms and stops rendering; the state stays Pausing until the renderer calls onPaused.
   */
  fun pauseSlideshow() {
    if (playbackState != PlaybackState.Paused && playbackState != PlaybackState.Pausing) {
      playbackState = PlaybackState.Pausing
      photoStream.setDreamPaused(true)
      hideLogo(300)
      binding.imageView.stopRendering()
      listener?.onPaused()
    }
  }

  /**
   * The listener receives taps, including ones synthesized from key presses, and playback state
   * notifications.
   */
  fun setControlListener(listener: ControlListener?) {
    this.listener = listener
  }

  fun getControlListener() = listener

  override fun onLaunchFinished() {}

  /**
   * Renderer callback that ends a resume. The engine is unpaused unless the controller is showing,
   * the listener is told through onStopped, and the state returns to Normal.
   */
  override fun onResumed() {
    if (!binding.slideShowController.isVisible()) {
      photoStream.setDreamPaused(false)
    }
    listener?.onStopped()
    playbackState = PlaybackState.Normal
  }

  /**
   * Resumes if premium and active hours allow it, then restarts rendering, which pauseSlideshow
   * had stopped.
   */
  override fun onDreamStarted() {
    super.onDreamStarted()

    // resume play
    resumeIfAllowed()

    binding.imageView.startRendering()
  }

  /**
   * Compares today's start and stop times, with seconds and milliseconds zeroed, against the
   * current time. A missing schedule or a missing endpoint counts as active.
   */
  private fun isActiveNow() : Boolean {
    if (activeHours == null) { return true }
    if (activeHours!!.start == null || activeHours!!.stop == null) { return true }

    var calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.start.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.start.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val start = calendar.timeInMillis

    calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.stop.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.stop.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val stop = calendar.timeInMillis

    val now = Calendar.getInstance().timeInMillis

    // Start 09:00 and stop 17:00 is inactive before 09:00 and after 17:00:00.000, and active at
    // exactly 17:00. Start 22:00 and stop 06:00 spans midnight and is inactive from one
    // millisecond after 06:00 until just before 22:00. Equal start and stop is active all day.
    if (start == stop) {
      Logger.debug(tag, "active: start == end so always active hours")
      return true
    } else if (start < stop) {
      // start & end on same day
      if (start - now > 0) {
        Logger.debug(tag, "inactive: before active hours (same day)")
        return false
      } else if (now - stop > 0) {
        Logger.debug(tag, "inactive: after active hours (same day)")
        return false
      }
    } else if (stop + 1 <= now && now < start) {
      // start & end across day
      Logger.debug(tag, "inactive: out of active hours (across day)")
      return false
    }

    Logger.debug(tag, "active: now=%d start=%d end=%d", now, start, stop)
    return true
  }

  /**
   * Does nothing without premium or outside active hours. A paused engine during a pause in
   * progress or done stays paused; otherwise the engine is unpaused unless the controller is
   * showing. resumeAnimated then acts only in Pausing or Paused, which here means the engine was
   * not paused.
   */
  private fun resumeIfAllowed() {
    if (!premiumEnabled) { return }
    if (!isActiveNow()) { return }
    if (photoStream.isDreamPaused()) {
      if (playbackState == PlaybackState.Pausing || playbackState == PlaybackState.Paused) {
        return
      }
      if (!binding.slideShowController.isVisible()) {
        photoStream.setDreamPaused(false)
      }
    }
    resumeAnimated()
  }

  /**
   * Runs through post after layout, so the title's right and bottom edges and the content bounds
   * are known.
   */
  private fun showMessageDeferred() {
    binding.title.post({
      // quarter arc from the message towards the bottom right corner
      val right = binding.title.right
      // width and height are the gaps from the title's bottom-right corner to the content's
      // bottom-right corner, each inset by Dimens.margin.
      val width = binding.content.right - Dimens.margin - right
      val bottom = binding.title.bottom
      val height = binding.content.bottom - Dimens.margin - bottom

      val path = Path()
      // The oval spans 2*width by 2*height. Starting at 180 degrees and sweeping -90 degrees, the
      // arc runs from the left point (0, height) to the bottom point (width, 2*height): a quarter
      // curve going right and down.
      path.arcTo(RectF(0.0f, 0.0f, (width * 2).toFloat(), (height * 2).toFloat()), 180.0f, -90.0f, true)
      val pathMeasure = PathMeasure(path, false)

      val translate = ValueAnimator.ofFloat(0.0f, 1.0f)
      translate.duration = 1000L
      translate.startDelay = 5000L
      translate.interpolator = FastOutSlowInInterpolator()
      // The updater subtracts height from y, so the title moves from offset (0, 0) to (width,
      // height) and ends at the corner. The arc waits 5000 ms, then takes 1000 ms.
      translate.addUpdateListener(PathAnimationUpdater(pathMeasure, this, height))
      translate.addListener(LogoAnimatorListener(this))
      translate.start()
      // Registered so that hideMessage or a new message cancels it.
      runningAnimators.add(translate)
    })
  }

  /**
   * Acts only in Pausing or Paused. It fades the overlay (750 ms) and the divider (1000 ms) if
   * they are showing, and sets Resuming, which onResumed later turns back into Normal.
   */
  private fun resumeAnimated() {
    if (playbackState != PlaybackState.Normal && playbackState != PlaybackState.Resuming) {
      playbackState = PlaybackState.Resuming
      // fade overlay to 0%
      if (binding.overlay.visibility == View.VISIBLE) {
        ViewCompat.animate(binding.overlay)
                .alpha(0.0f)
                .setDuration(750)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction({ onLogoFadeOutEnd() })
                .start()
      }
      // fade backdrop to 0%
      if (binding.divider.visibility == View.VISIBLE) {
        ViewCompat.animate(binding.divider)
                .alpha(0.0f)
                .setDuration(1000)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction({ onBackdropFadeOutEnd() })
                .start()
      }
      listener?.onResumed()
    }
  }

  /**
   * Runs when the overlay has faded out after a resume. Decorations come back unless the logo is
   * up, in which case the logo is shown again over 300 ms; then rendering restarts.
   */
  private fun onLogoFadeOutEnd() {
    binding.overlay.visibility = View.GONE
    if (logoVisible) {
      showLogo(300, 0)
    } else {
      visibilitySubject.onNext(true)
    }
    binding.imageView.startRendering()
  }

  /**
   * Renderer callback with a frame bitmap and a strength for the divider backdrop. The first call
   * of a pause sets Paused and fades the overlay in with the bitmap over 1000 ms. Later calls
   * while Paused only swap the bitmap and set the divider, without animation.
   */
  override fun onPaused(bitmap: Bitmap?, alpha: Float) {
    if (playbackState == PlaybackState.Paused) {
      // On a later call, a null bitmap keeps the existing background.
      if (bitmap == null) {
        return
      }
      binding.overlay.background = BitmapDrawable(bitmap)
      ViewCompat.animate(binding.divider).cancel()
      if (alpha <= 0f) {
        binding.divider.visibility = View.GONE
      } else {
        binding.divider.visibility = View.VISIBLE
        // The divider alpha is the square of the given value, so 0.5 gives 0.25 and 0.9 gives
        // 0.81; a value of 0 or less hides the divider.
        binding.divider.alpha = alpha * alpha
      }
    } else {
      playbackState = PlaybackState.Paused
      // Decorations are hidden while paused.
      visibilitySubject.onNext(false)
      binding.overlay.visibility = View.VISIBLE
      binding.overlay.alpha = 0.0f
      binding.overlay.background = if (bitmap != null) BitmapDrawable(bitmap) else null
      ViewCompat.animate(binding.overlay)
              .alpha(1.0f)
              .setDuration(1000)
              .setInterpolator(DecelerateInterpolator())
              .withEndAction({ onTransitionEnd() })
              .start()
      if (alpha <= 0f) {
        binding.divider.visibility = View.GONE
      } else {
        binding.divider.visibility = View.VISIBLE
        binding.divider.alpha = 0.0f
        ViewCompat.animate(binding.divider).alpha(alpha * alpha).setDuration(1000).setInterpolator(DecelerateInterpolator()).start()
      }
    }
  }

  private fun onBackdropFadeOutEnd() {
    binding.divider.visibility = View.GONE
  }

  private fun onTransitionEnd() {
    listener?.onTransitionEnd()
  }

  /**
   * Passes the renderer's value unchanged to the photo engine's setOrder.
   */
  override fun onMaxTextureSize(position: Int) {
    photoStream.setOrder(position)
  }

  /**
   * Passes the renderer's surface size to the engine.
   */
  override fun onSurfaceSizeChanged(w: Int, h: Int) {
    photoStream.setScreenSaverSize(w, h)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    binding.decoration.onConfigurationChanged(newConfig)
  }

  /**
   * Clears every pending handler callback (double tap, active hours, the delayed logo hide). It
   * then calls the engine's startScreenSaver and frees the music player, which is always created
   * in init.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    handler.removeCallbacksAndMessages(null)
    photoStream.startScreenSaver()
    backgroundMusicPlayer.stop()
    backgroundMusicPlayer.release()
  }

  override fun onTransitionFinished() {}

  /**
   * Delegates to the dream host. It dims the screen outside active hours and brightens it inside
   * them.
   */
  private fun setScreenBright(bright: Boolean) {
    Logger.debug(tag, "set screen bright: %s", bright)
    host.setScreenBright(bright)
  }

  /**
   * Fades the logo in after delay over duration and hides decorations. When playback is not
   * allowed, it also fades in the controls panel and a message. For showLogo(1500, 1000), the logo
   * starts at 1000 ms and the panel at 2000 ms, each fading for 1500 ms.
   */
  private fun showLogo(duration: Long, delay: Long) {
    Logger.debug(tag, "show logo: duration=%d, delay=%d", duration, delay)
    logoVisible = true
    // Decorations are hidden while the logo shows; onLogoFadeOutDone or onLogoFadeOutEnd turns
    // them back on.
    visibilitySubject.onNext(false)
    binding.logo.visibility = View.VISIBLE
    binding.logo.start()
    binding.logo.stop()
    binding.logo.alpha = 0.0f
    binding.logo.translationY = 0.0f
    ViewCompat
            .animate(binding.logo)
            .alpha(1.0f)
            .setDuration(duration)
            .setStartDelay(delay)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction({
              // Checked when the fade actually starts, after the delay, so the state at that
              // moment decides whether logo.show() is called.
              if (photoStream.hasSources() && FeatureGate.isPremium()) {
                binding.logo.show()
              }
            })
            .start()

    val msgType = resolveMessageType()
    // The controls panel appears only when there is a message to show.
    if (msgType != MessageType.HIDDEN) {
      binding.controlsPanel.visibility = View.VISIBLE
      binding.controlsPanel.alpha = 0.0f
      ViewCompat.animate(binding.controlsPanel)
              .alpha(1.0f)
              .setStartDelay(delay + 1000)
              .setDuration(duration)
              .setInterpolator(AccelerateDecelerateInterpolator())
              .start()
    }

    showMessage(msgType)
  }

  private enum class MessageType {
    HIDDEN,
    NO_PREMIUM,
    NO_STREAM,
    INACTIVE,
  }

  private fun resolveMessageType(): MessageType {
    if (!FeatureGate.isPremium()) {
      return MessageType.NO_PREMIUM
    } else if (!photoStream.hasSources()) {
      return MessageType.NO_STREAM
    } else if (!isActiveNow()) {
      return MessageType.INACTIVE
    }
    return MessageType.HIDDEN
  }

  /**
   * Does nothing if the logo is already hidden, so repeated calls (such as the delayed call after
   * the first photo followed by a pause) do not restart the fades.
   */
  private fun hideLogo(duration: Long) {
    if (!logoVisible) {
      return
    }
    Logger.debug(tag, "hide logo: duration=%d", duration)
    logoVisible = false
    fadeOutLogo(duration)
    hideMessage(duration)
  }

  /**
   * Cancels the message animators and fades the title over delay ms, or hides it at once when
   * delay is 0 or less.
   */
  private fun hideMessage(delay: Long) {
    Logger.debug(tag, "hide message: delay=%d", delay)

    val it = runningAnimators.iterator()
    while (it.hasNext()) {
      val animator = it.next()
      animator.cancel()
      it.remove()
    }

    if (binding.title.visibility == View.VISIBLE) {
      if (delay > 0) {
        ViewCompat.animate(binding.title)
                .alpha(0.0f)
                .setDuration(delay)
                .setStartDelay(0)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction({ binding.title.visibility = View.GONE })
                .start()
      } else {
        ViewCompat.animate(binding.title).cancel()
        binding.title.visibility = View.GONE
      }
    }
  }

  /**
   * Fades the logo, and the controls panel when it is visible, over the same duration; each
   * becomes GONE when its fade ends.
   */
  private fun fadeOutLogo(duration: Long) {
    ViewCompat
            .animate(binding.logo)
            .alpha(0.0f)
            .setStartDelay(0)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction({ onLogoFadeOutDone() })
            .start()

    if (binding.controlsPanel.visibility == View.VISIBLE) {
      ViewCompat
              .animate(binding.controlsPanel)
              .alpha(0.0f)
              .setDuration(duration)
              .setStartDelay(0)
              .setInterpolator(AccelerateInterpolator())
              .withEndAction({ binding.controlsPanel.visibility = View.GONE })
              .start()
    }
  }

  /**
   * Decorations come back only if playback is Normal. During a pause they stay hidden until the
   * resume path shows them.
   */
  private fun onLogoFadeOutDone() {
    binding.logo.visibility = View.GONE
    binding.logo.hide()
    if (playbackState == PlaybackState.Normal) {
      visibilitySubject.onNext(true)
    }
  }

  /**
   * Flashes an edge highlight over the content. The view is 4*Dimens.alertUnit wide and full
   * height, is created once and reused, fades in over 100 ms and fades out over 1000 ms.
   */
  private fun showAlertOverlay() {
    var view = alertView
    if (view == null) {
      view = View(host)
      view.setBackgroundResource(R.drawable.edge_alert)
      val w = Dimens.alertUnit
      view.layoutParams = RelativeLayout.LayoutParams(4 * w, RelativeLayout.LayoutParams.MATCH_PARENT)
      alertView = view
    }
    // The view is removed from content after each flash, so it is added again here each time.
    if (view.parent == null) {
      binding.content.addView(view)
    }
    view.alpha = 0f
    val v = view
    ViewCompat
            .animate(view)
            .alpha(1.0f)
            .setDuration(100)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction({ animateAlert(v) })
            .start()
  }

  private fun animateAlert(alertView: View) {
    // Posted, so the fade-out starts after the fade-in's end action has returned; the view is
    // removed from content when the fade-out ends.
    alertView.post { ViewCompat.animate(alertView).alpha(0f).setDuration(1000).setInterpolator(DecelerateInterpolator()).withEndAction( {binding.content.removeView(alertView)} ).start() }
  }

  /**
   * Only ACTION_DOWN events are handled; key-up events always return false.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    Logger.debug(tag, "dispatchKeyEvent %d: %s", hashCode(), event.toString())
    return event.action == KeyEvent.ACTION_DOWN &&
            handleKey(event.keyCode)
  }

  private fun handleKey(key: Int) : Boolean {
    // Keys are ignored during a pause or resume transition and while Paused.
    if (playbackState != PlaybackState.Normal) {
      return false
    }

    // logo hidden: keys drive the slideshow controller
    if (!logoVisible) {
      // With the logo hidden, left and right trigger the controller's tertiary and secondary
      // actions, and centre or enter tells a single press from a double press.
      when (key) {
        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
          // a second press within the double-tap timeout shows the controller
          val now = System.currentTimeMillis()
          // If the timeout is 300 ms, a press at t=0 schedules onDoubleTap for 300 ms. A second
          // press at 200 ms cancels it and flashes the primary control instead, so only a lone
          // press becomes a tap.
          if (now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
            lastTapTime = 0
            handler.removeCallbacks(doubleTapRunnable)
            binding.slideShowController.flashPrimary()
          } else {
            lastTapTime = now
            handler.postDelayed(doubleTapRunnable, ViewConfiguration.getDoubleTapTimeout().toLong())
          }
          return true
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
          binding.slideShowController.triggerTertiary()
          return true
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
          binding.slideShowController.triggerSecondary()
          return true
        }
        else -> return false
      }
    }

    // logo shown: center/enter acts as a tap on the screen
    if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
      // The synthesized tap is an ACTION_UP at the centre of the image view, as in onDoubleTap.
      // The key is consumed even when no listener is set.
      if (listener != null) {
        val now = SystemClock.uptimeMillis()
        val ev =
                MotionEvent.obtain(
                        now,
                        now,
                        MotionEvent.ACTION_UP,
                        (binding.imageView.width shr 1).toFloat(),
                        (binding.imageView.height shr 1).toFloat(),
                        0
                )
        listener!!.onSingleTap(ev)
      }
      return true
    }

    // While the logo is visible, keys other than centre and enter are left to the host.
    return false
  }

  /**
   * Runs once the double-tap timeout passes without a second press, and forwards a synthesized
   * centre tap to the listener.
   */
  private fun onDoubleTap() {
    if (listener != null) {
      val now = SystemClock.uptimeMillis()
      val ev =
              MotionEvent.obtain(
                      now,
                      now,
                      MotionEvent.ACTION_UP,
                      (binding.imageView.width shr 1).toFloat(),
                      (binding.imageView.height shr 1).toFloat(),
                      0
              )
      listener!!.onSingleTap(ev)
    }
  }

  /**
   * Time until the next start of active hours. A start earlier today is moved to tomorrow, so the
   * result is never negative. Start 08:00 at 20:00 gives 12 hours; at exactly 08:00 it gives 0.
   */
  private fun millisUntilActiveStart() : Long {
    val now = Calendar.getInstance().timeInMillis

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.start.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.start.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val start = calendar.timeInMillis

    val delta = if (start < now) {
      // start is expected to be in the future
      (start + DateUtils.DAY_IN_MILLIS) - now
    } else {
      start - now
    }

    return delta
  }

  /**
   * Time until the next stop of active hours, rolled to tomorrow when today's stop has passed; for
   * example, stop 06:00 at 23:00 gives 7 hours. -1 marks a schedule whose start equals its stop.
   */
  private fun millisUntilActiveEnd() : Long {
    var calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.start.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.start.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val start = calendar.timeInMillis

    calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.stop.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.stop.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val stop = calendar.timeInMillis

    // if start and stop are the same the active hours never end
    if (start == stop) {
      return -1L
    }

    val now = Calendar.getInstance().timeInMillis

    val delta = if (stop < now) {
      // stop is expected to be in the future
      (stop + DateUtils.DAY_IN_MILLIS) - now
    } else {
      stop - now
    }

    return delta
  }

  /**
   * Dims the screen, pauses the engine, replaces the picture with a 1x1 black bitmap over 1000 ms
   * and shows the logo, then schedules the next start.
   */
  private fun onActiveHoursEnd() {
    Logger.debug(tag, "on active hours end")
    setScreenBright(false)
    photoStream.setDreamPaused(true)
    photoStream.startScreenSaver()

    // Cleared so the first photo after the next start is shown with setImage and again schedules
    // the logo hide.
    currentPhoto = null

    var blackBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    var canvas = Canvas(blackBitmap)
    canvas.drawColor(Color.BLACK)

    binding.imageView.setTransitionDuration(1000L)
    binding.imageView.setImage(BitmapSource(blackBitmap, null))

    showLogo(1500, 1000)

    val delta: Long = millisUntilActiveStart()
    Logger.debug(tag, "active hours start in %dms", delta)
    handler.postDelayed(activeStartRunnable, delta)
  }

  /**
   * Brightens the screen, tries to resume, shows the logo without delay, and schedules the next
   * end unless the schedule never ends.
   */
  private fun onActiveHoursStart() {
    Logger.debug(tag, "on active hours start")
    setScreenBright(true)
    resumeIfAllowed()
    showLogo(1500, 0)

    val delta = millisUntilActiveEnd()
    if (delta < 0) {
      Logger.debug(tag, "active hours will never end")
    } else {
      Logger.debug(tag, "active hours end in %dms", delta)
      handler.postDelayed(activeEndRunnable, delta)
    }
  }

  /**
   * Loads the blink animator and overrides its target, range and repeat count; -1 repeats
   * indefinitely. It is tracked in runningAnimators so it can be cancelled.
   */
  private fun startMessageAnimation(repeatCount: Int, from: Float, to: Float) {
    val animator = AnimatorInflater.loadAnimator(host, R.animator.message_blink) as ObjectAnimator
    animator.repeatCount = repeatCount
    animator.setTarget(binding.title)
    animator.setFloatValues(from, to)
    animator.start()
    runningAnimators.add(animator)
  }

  /**
   * take(1) means only the first list of transition effects is applied; later setting changes do
   * not reach the view.
   */
  private fun subscribeEffects() { addDisposable { Settings2.getTransitionEffects().take(1).subscribe(EffectsObserver(this, tag)) } }

  /**
   * The player is always created, because onDetachedFromWindow stops and releases it, but it is
   * filled and enabled only when background music is on. Play mode 1 selects shuffle; any other
   * value selects sequential.
   */
  private fun setupBackgroundMusic() {
    backgroundMusicPlayer = BackgroundMusicPlayer(getHost(), null)
    if (Settings2.getBackgroundMusic().get()!!) {
      // toBlocking().first() waits on the calling thread for the first list of music items.
      backgroundMusicPlayer.setSongs(Settings2.getMusicItems().toBlocking().first())
      backgroundMusicPlayer.setPlaylist(
              if (Settings2.getBackgroundMusicPlayMode().get()!! == 1) {
                ShufflePlaylist()
              } else {
                SequentialPlaylist()
              }
      )
      backgroundMusicPlayer.setEnabled(true)
    }
  }

  /**
   * Schedules the first boundary. If inactive, it schedules the start of active hours and dims the
   * screen; if active, it schedules the end and brightens the screen, or schedules nothing when
   * start equals stop. Each handler then schedules the next boundary, so the cycle repeats daily.
   */
  private fun setupActiveHours() {
    // With the preference off, activeHours stays null and playback is never limited by time.
    if (!Settings2.getPrefs().getBoolean("active_hours", false)) { return }

    activeHours = Settings2.getActiveHoursInfo()

    if (!isActiveNow()) {
      val deltaTime: Long = millisUntilActiveStart()
      Logger.debug(tag, "active hours start in %dms", deltaTime)
      handler.postDelayed(activeStartRunnable, deltaTime)
      setScreenBright(false)
    } else {
      val deltaTime: Long = millisUntilActiveEnd()
      if (deltaTime < 0) {
        Logger.debug(tag, "active hours will never end")
      } else {
        Logger.debug(tag, "active hours end in %dms", deltaTime)
        handler.postDelayed(activeEndRunnable, deltaTime)
      }
      setScreenBright(true)
    }
  }

  /**
   * Implemented by the owner of the screen and registered through setControlListener.
   */
  interface ControlListener {
    fun onSingleTap(ev: MotionEvent)
    fun onStopped()
    fun onPaused()
    fun onTransitionEnd()
    fun onResumed()
  }

  /**
   * Receives photos from the engine and displays them, together with whichever photo details the
   * settings enable.
   */
  private class PhotoObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Photo>(tag) {
    override fun onNext(ftPhoto: Photo) {
      // Photo.EMPTY is compared by identity. It is not displayed; it only flashes the edge alert.
      if (ftPhoto === Photo.EMPTY) {
        host.showAlertOverlay()
        return
      }

      Logger.debug(host.tag, "on image")

      // Selected photos carry scale factors and get a ScaledBitmapSource.
      val imgObj: BitmapSource =
          if (ftPhoto.selected)
              (ScaledBitmapSource(ftPhoto.thumbnail, ftPhoto.fullBitmap, ftPhoto.scaleX, ftPhoto.scaleY))
          else
              (BitmapSource(ftPhoto.thumbnail, ftPhoto.fullBitmap))

      // display
      if (host.currentPhoto != null) {
        // A photo with the same id as the current one is cross-faded with transitionTo over 3000
        // ms. A different id, or the first photo, is set with a 1000 ms transition.
        if (host.currentPhoto!!.id == ftPhoto.id) {
          // same photo
          host.binding.imageView.setTransitionDuration(3000L)
          host.binding.imageView.transitionTo(imgObj)
        } else {
          // new photo
          host.binding.imageView.setTransitionDuration(1000L)
          host.binding.imageView.setImage(imgObj)
        }
      } else {
        // first photo
        host.binding.imageView.setTransitionDuration(1000L)
        host.binding.imageView.setImage(imgObj)
      }

      // photo details enabled?
      var hasContent = false
      // Bit 1 of the time-taken flags shows the capture time, and any positive details flags show
      // name, parent name and source. The details animate in only if at least one was set, using
      // the auto-hide delay, or 0 when auto-hide is off.
      if (Settings2.getDecorPhotoDetails().get()!!) {

        // time taken
        if (Settings2.getDecorPhotoDetailsTimeTakenFlags().get()!! and 1 == 1) {
          host.binding.decoration.setPhotoTimeTaken(ftPhoto.timeTaken)
          hasContent = true
        }

        // photo details flags
        if (Settings2.getDecorPhotoDetailsFlags().get()!! > 0) {
          host.binding.decoration.setPhotoName(ftPhoto.name)
          host.binding.decoration.setPhotoParentName(ftPhoto.parentName)
          host.binding.decoration.setPhotoLocation(ftPhoto.source)
          hasContent = true
        }

        if (hasContent) {
          val delay = if (Settings2.getDecorPhotoDetailsAutoHide().get()!!) Settings2.getDecorPhotoDetailsAutoHideDelay() else 0L
          host.binding.decoration.showDetailsAnimated(1000, delay)
        }
      }

      // hide the logo a while after the first photo
      if (host.currentPhoto == null) {
        // Only after the first photo is the logo hidden, 3000 ms later. It goes through the shared
        // handler so onDetachedFromWindow can cancel it.
        host.handler.postDelayed({ host.hideLogo(300) }, 3000)
      }
      // Stored last, so the checks above compare against the previous photo.
      host.currentPhoto = ftPhoto
    }
  }

  private class EffectsObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<List<Int>>(tag) {
    override fun onNext(effects: List<Int>) {
      // Without premium, any effect value not contained in Constants.sortOrders is removed before
      // the list is applied.
      if (!FeatureGate.isPremium()) {
        // without premium only the free effects are used
        val freeEffects: MutableList<Int> = effects.toMutableList()
        val it = freeEffects.iterator()
        var value: Int
        while (it.hasNext()) {
          value = it.next()
          if (!Constants.sortOrders.contains(value)) {
            it.remove()
          }
        }
        host.binding.imageView.setTransitionEffects(freeEffects)
      } else {
        host.binding.imageView.setTransitionEffects(effects)
      }
    }
  }

  /**
   * Maps the five combined inputs to the decoration's overall visibility. As a side effect, it
   * sets the visibility of the date/time and details sub-views.
   */
  private class DecorationVisibilityFunction internal constructor(val host: DreamScreen) {
    fun computeDecorVisibility(visible: Boolean, dateTimeEnabled: Boolean, detailsEnabled: Boolean, detailsFlags: Int, timeTakenFlags: Int): Boolean {
      // datetime/weather visibility
      host.binding.decoration.setDateTimeWeatherVisibility(if (dateTimeEnabled) View.VISIBLE else View.GONE)
      // details visibility
      val details = detailsEnabled && (detailsFlags > 0 || (timeTakenFlags and 1 == 1))
      // Details count only when enabled and either the details flags are positive or bit 1 of the
      // time-taken flags is set; flags 0 with time-taken 2 give no details. Only GONE is set here.
      // The result is visible && (dateTime || details), so while the subject is false everything
      // is hidden.
      if (!details) {
        host.binding.decoration.setPhotoDetailsVisibility(View.GONE)
      }
      // decoration visibility
      return visible && (dateTimeEnabled || details)
    }
  }

  /**
   * When enabled, fades the whole decoration in over 3000 ms after a 1000 ms delay. When disabled
   * and currently visible, fades it out over 300 ms and then sets it GONE.
   */
  private class DecorationEnabledObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Boolean>(
      tag
  ) {
    override fun onNext(enabled: Boolean) {
      applyDecorationVisibility(enabled)
    }

    fun applyDecorationVisibility(enabled: Boolean) {
      if (enabled) {
        host.binding.decoration.visibility = View.VISIBLE
        host.binding.decoration.alpha = 0.0f
        ViewCompat
            .animate(host.binding.decoration)
            .alpha(1.0f)
            .setStartDelay(1000)
            .setDuration(3000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
      } else {
        if (host.binding.decoration.visibility == View.VISIBLE) {
          ViewCompat
              .animate(host.binding.decoration)
              .alpha(0.0f)
              .setStartDelay(0)
              .setDuration(300)
              .setInterpolator(AccelerateDecelerateInterpolator())
              .withEndAction({ hideDecorationView() })
              .start()
        }
      }
    }

    private fun hideDecorationView() {
      host.binding.decoration.visibility = View.GONE
    }
  }

  /**
   * This observer and the similar ones below forward one setting value, unchanged, to the matching
   * setter on binding.decoration.
   */
  private class DateTimeAnimationObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Int>(tag) {
    override fun onNext(value: Int) {
      applyDateTimeAnimation(value)
    }

    fun applyDateTimeAnimation(value: Int) {
      host.binding.decoration.setDateTimeDisplayAnimation(value)
    }
  }

  private class DetailsAnimationObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Int>(
      tag
  ) {
    override fun onNext(value: Int) {
      applyDetailsAnimation(value)
    }

    fun applyDetailsAnimation(value: Int) {
      host.binding.decoration.setDetailsDisplayAnimation(value)
    }
  }

  private class TimePositionObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Int>(tag) {
    override fun onNext(value: Int) {
      applyTimePosition(value)
    }

    fun applyTimePosition(value: Int) {
      host.binding.decoration.setTimePosition(value)
    }
  }

  /**
   * An empty weather result turns the weather display off; otherwise the icon and temperature are
   * passed on.
   */
  private class WeatherObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<WeatherData>(tag) {
    override fun onNext(weather: WeatherData) {
      if (WeatherData.isEmpty(weather)) {
        host.binding.decoration.setEnableWeather(false)
      } else {
        host.binding.decoration.setEnableWeather(true)
        host.binding.decoration.setWeatherInfo(weather.iconRes, weather.temperature)
      }
    }
  }

  private class DateTimeBackgroundObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Boolean>(
      tag
  ) {
    override fun onNext(enabled: Boolean) {
      applyDateTimeBackground(enabled)
    }

    fun applyDateTimeBackground(enabled: Boolean) {
      host.binding.decoration.setEnableDateTimeBackground(enabled)
    }
  }

  private class DateTimeFlagsObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Int>(tag) {
    override fun onNext(value: Int) {
      applyDateTimeFlags(value)
    }

    fun applyDateTimeFlags(value: Int) {
      host.binding.decoration.setDateTimeFlags(value)
    }
  }

  private class SizeFactorObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Float>(tag) {
    override fun onNext(value: Float) {
      applySizeFactor(value)
    }

    fun applySizeFactor(value: Float) {
      host.binding.decoration.setSizeFactor(value)
    }
  }

  private class DetailsBackgroundObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Boolean>(
      tag
  ) {
    override fun onNext(enabled: Boolean) {
      applyDetailsBackground(enabled)
    }

    fun applyDetailsBackground(enabled: Boolean) {
      host.binding.decoration.setEnableDetailsBackground(enabled)
    }
  }

  private class DetailsLegendObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Boolean>(tag) {
    override fun onNext(enabled: Boolean) {
      applyDetailsLegendIcons(enabled)
    }

    fun applyDetailsLegendIcons(enabled: Boolean) {
      host.binding.decoration.setEnableDetailsLegendIcons(enabled)
    }
  }

  /**
   * Wraps two ints in an android.util.Pair. Here it receives the details flags first and the
   * time-taken flags second.
   */
  private class PairFunction {
    companion object {
      fun createPair(width: Int, height: Int): Pair<Int, Int> {
        return Pair.create(width, height)
      }
    }
  }

  /**
   * first holds the details flags and second the time-taken flags.
   */
  private class DecorationSizeObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Pair<Int, Int>>(tag) {
    override fun onNext(pair: Pair<Int, Int>) {
      host.binding.decoration.applyPhotoInfoFlags(pair.first, pair.second)
    }
  }

  /**
   * Ties the logo and controls panel to the title's arc animation.
   */
  private class LogoAnimatorListener internal constructor(val host: DreamScreen) : AnimatorEndAdapter() {
    override fun onFinished(animation: Animator) {
      // When the arc finishes, the title blinks from 1 to 0 indefinitely, through an animator
      // tracked in runningAnimators.
      host.startMessageAnimation(-1, 1.0f, 0.0f)
    }

    /**
     * When the arc animator starts, the logo slides up by 6 * Dimens.offsetUnit and fades out over
     * 500 ms, after which logo.hide() is called. The controls panel fades over the same 500 ms and
     * then becomes GONE.
     */
    override fun onAnimationStart(animator: Animator) {
      super.onAnimationStart(animator)
      // slide the logo up and fade it out
      ViewCompat
          .animate(host.binding.logo)
          .setStartDelay(0)
          .setDuration(500)
          .alpha(0.0f)
          .translationY((-Dimens.offsetUnit * 6).toFloat())
          .setInterpolator(AccelerateInterpolator())
          .withEndAction(Runnable { finishLogoSlide() })
          .start()
      // hide controls panel
      ViewCompat
          .animate(host.binding.controlsPanel)
          .setStartDelay(0)
          .setDuration(500)
          .alpha(0.0f)
          .setInterpolator(AccelerateInterpolator())
          .withEndAction(Runnable { hideCaption() })
          .start()
    }

    private fun hideCaption() {
      host.binding.controlsPanel.visibility = View.GONE
    }

    private fun finishLogoSlide() {
      host.binding.logo.hide()
    }
  }

  /**
   * Moves the title along the measured arc, writing each frame's point into one reused array.
   * offsetY shifts the path so its starting point is the title's layout position.
   */
  private class PathAnimationUpdater internal constructor(val measure: PathMeasure, val host: DreamScreen, val offsetY: Int) : ValueAnimator.AnimatorUpdateListener {

    // reusable position output
    private val position = FloatArray(2)

    override fun onAnimationUpdate(animator: ValueAnimator) {
      // animatedFraction already includes the interpolator, so at fraction 0.5 the title is
      // halfway along the arc's length, not halfway through the time.
      val percentageLength = animator.animatedFraction * measure.length
      measure.getPosTan(percentageLength, position,  null)
      host.binding.title.translationX = position[0]
      host.binding.title.translationY = position[1] - offsetY
    }
  }
}
