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
import androidx.core.view.u0_2
import app.alarm.AnimatorEndAdapter
import app.R
import billing.Inventory
import billing.Purchase
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView
import app.ui.binding.HomeScreenBinding
import image.BitmapSource
import image.BitmapSourceScaled
import location.LocationPresenter
import logging.Logger
import app.music.BackgroundMusicPlayer
import app.music.SequentialPlaylist
import app.music.ShufflePlaylist
import app.photo2.Photo
import app.photo2.PhotoEngine
import photo.TransitionEffects
import premium.PremiumPresenter
import app.slideshow.transform.RendererCallback
import app.schedule.ScheduleSettings
import app.dream.DreamServiceBase
import settings.PremiumState
import settings.Settings
import app.subscriber.LoggingSubscriber
import fullscreen.WindowUiStrategy
import util.Dimens
import weather.WeatherData
import weather.WeatherObservables
import java.text.DateFormat
import java.util.Calendar

class DreamScreen(service: DreamServiceBase, binding: HomeScreenBinding) :
        BaseDreamService(service), RendererCallback {

  private var premiumEnabled: Boolean = false
  private var lastTapTime: Long = 0
  private val locationPresenter: LocationPresenter
  private val premiumPresenter: PremiumPresenter
  private lateinit var backgroundMusicPlayer: BackgroundMusicPlayer
  private var logoVisible: Boolean = false
  private var alertView: View? = null
  private var currentPhoto: Photo? = null

  private var playbackState: PlaybackState = PlaybackState.Normal

  private val binding: HomeScreenBinding = binding
  private val photoStream: PhotoEngine = PhotoEngine.getInstance()
  private val handler = Handler(Looper.getMainLooper())
  private val runningAnimators: MutableList<ValueAnimator> = mutableListOf()
  private val visibilitySubject: hi.a_2<Boolean> = hi.a_2.H0(false)

  private val doubleTapRunnable = Runnable { onDoubleTap() }
  private val activeStartRunnable = Runnable { onActiveHoursStart() }
  private val activeEndRunnable = Runnable { onActiveHoursEnd() }

  private var listener: ControlListener? = null
  private var activeHours: ScheduleSettings? = null

  enum class PlaybackState {
    Normal,
    Pausing,
    Paused,
    Resuming
  }

  /**
   * The order matters. premiumEnabled and activeHours must be set before initPhotoStream decides
   * whether to start paused, and before showLogo resolves which message to show. The music player
   * must exist before any detach, because it is lateinit.
   */
  init {
    var window = service.window
    WindowUiStrategy.factory.create(window).hideSystemUi()

    // init presenters
    locationPresenter = LocationPresenter(service)
    service.addPresenter(locationPresenter)

    // observe changes to premium status
    premiumPresenter = PremiumPresenter(service)
    service.addPresenter(premiumPresenter)
    premiumEnabled = PremiumState.isPremium()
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
      override fun onProductsLoaded(products: Inventory) {}
      // Gaining premium resumes playback. Losing it fades a black overlay over the slideshow and
      // then brings the logo back with its message. Staying non-premium does nothing.
      override fun onPremiumChanged(purchase: Purchase?) {
        val prevPremium = premiumEnabled
        premiumEnabled = purchase != null
        if (premiumEnabled) {
          resumeIfAllowed()
        } else if (prevPremium) {
          binding.overlay.alpha = 0.0f
          binding.overlay.setBackgroundColor(Color.BLACK)
          binding.overlay.visibility = View.VISIBLE
          u0_2
                  .e(binding.overlay)
                  .b(1.0f)
                  .i(AccelerateDecelerateInterpolator())
                  .h(1000)
                  .q({ showLogo(1500, 0) })
                  .n()
        }
      }

      override fun onPurchaseResult(purchase: Int) {}
      override fun onBillingError(code: Int) {}
    })
  }

  private fun showMessage(msgType: MessageType) {
    when (msgType) {
      MessageType.HIDDEN -> {
        hideMessage(0)
        return
      }
    }

    // Pending property animations on content are cancelled and the offsets left by the arc move
    // are reset before the new text fades in.
    u0_2.e(binding.content).c()
    binding.content.translationX = 0.0f
    binding.content.translationY = 0.0f
    binding.content.alpha = 0.0f

    // HIDDEN returned above, so only the three visible types can reach this switch.
    when (msgType) {
      MessageType.NO_PREMIUM -> {
        binding.content.setText(R.string.no_premium_message)
      }
      MessageType.NO_STREAM -> {
        binding.content.setText(R.string.no_stream_message)
      }
      // activeHours is non-null here because INACTIVE comes only from resolveMessageType, and
      // isActiveNow returns false only when activeHours has both times.
      MessageType.INACTIVE -> {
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
        val s1: String = formatter.format(startTime)
        val s2: String = formatter.format(endTime)

        binding.content.text = getService().getString(R.string.inactive_hours_message, s1, s2)
      }
      else -> throw IllegalStateException("should never reach here")
    }

    Logger.debug(tag, "show message: %s", binding.content.text)
    binding.content.visibility = View.VISIBLE
    // Blink and arc animators from an earlier message must be cancelled, or they keep driving
    // alpha and translation on the reused content view.
    val it = runningAnimators.iterator()
    while (it.hasNext()) {
      val a = it.next()
      a.cancel()
      it.remove()
    }

    // The inactive message fades in once and then travels to the corner. The other messages blink
    // in place indefinitely.
    if (msgType == MessageType.INACTIVE) {
      startMessageAnimation(0, 0.0f, 1.0f)
      showMessageDeferred()
    } else {
      startMessageAnimation(-1, 0.0f, 1.0f)
    }
  }

  private fun initPhotoStream() {
    Logger.debug(tag, "init photo stream")

    // keep the stream paused while not allowed to play
    if (!premiumEnabled || !isActiveNow()) {
      Logger.debug(tag, "set to paused")
      photoStream.setDreamPaused(true)
    }

    addDisposable { photoStream.getPhotos().n().k0(PhotoObserver(this, tag)) }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupGestures() {
    // setup photo display effects
    binding.frame.setLaunchTransitionEffect(3)
    binding.frame.setOnEventListener(this)
    // The display duration is clamped to 6000..120000 ms. A stored 3000 becomes 6000, and 300000
    // becomes 120000.
    var tt = Settings.getDisplayDuration().get()!!
            .coerceAtMost(120000L)
            .coerceAtLeast(6000L)
    binding.frame.setDisplayDuration(tt)
    binding.frame.setDisplayEffect(Settings.getDisplayEffect().get()!!)
    binding.frame.setEnableDrawBg(Settings.getEnableDrawBg().get()!!)

    subscribeEffects()

    val simpleOnGestureListener =
            object : GestureDetector.SimpleOnGestureListener() {
              // GestureDetector drops the rest of a gesture unless onDown returns true.
              override fun onDown(event: MotionEvent): Boolean {
                return true
              }

              // Reports handled only when a listener received the tap. onSingleTap returns Unit,
              // which is never null.
              override fun onSingleTapUp(event: MotionEvent): Boolean {
                return listener?.onSingleTap(event) != null
              }
            }

    val gestures = GestureDetector(service, simpleOnGestureListener)
    binding.frame.setOnTouchListener { _, event ->
      if (!logoVisible) {
        binding.slideShowController.handleTouchEvent(event)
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
        binding.slideShowController.handleTouchEvent(cancelEvent)
        cancelEvent.recycle()
      }
      gestures.onTouchEvent(event)
    }
  }

  private fun setupControls() {
    binding.slideShowController.isEnabled = false
    binding.slideShowController.setOnControlEventListener(
            object : SlideShowControllerView.OnControlEventListener {
              override fun onPrimaryOff() {
                photoStream.setDreamPaused(true)
                val event = AnalyticsEvent("Control Slideshow")
                event.putAttribute("Action", "Pause")
                Analytics.logEvent(event)
              }

              override fun onPrimaryOn() {
                photoStream.setDreamPaused(false)
                val event = AnalyticsEvent("Control Slideshow")
                event.putAttribute("Action", "Resume")
                Analytics.logEvent(event)
              }

              override fun onSecondary() {
                photoStream.skipScreenSaver()
                val event = AnalyticsEvent("Control Slideshow")
                event.putAttribute("Action", "Next")
                Analytics.logEvent(event)
              }

              override fun onTertiary() {
                photoStream.retryScreenSaver()
                val event = AnalyticsEvent("Control Slideshow")
                event.putAttribute("Action", "Previous")
                Analytics.logEvent(event)
              }
            }
    )
  }

  private fun subscribeDecorations() {
    // The decoration starts hidden, and visibilitySubject starts false until the logo fades away.
    binding.decoration.visibility = View.GONE
    addDisposable {
      val visibilityFunction = DecorationVisibilityFunction(this)
      sh.e_2.f(
              visibilitySubject,
              Settings.getDecorDateTimeEnabled().asObservable(),
              Settings.getDecorPhotoDetailsEnabled().asObservable(),
              Settings.getDecorPhotoDetailsFlags().asObservable(),
              Settings.getDecorTimeTakenFlags().asObservable()
      ) { visible: Boolean, dateTimeEnabled: Boolean, detailsEnabled: Boolean, detailsFlags: Int, timeTakenFlags: Int ->
        visibilityFunction.computeDecorVisibility(visible, dateTimeEnabled, detailsEnabled, detailsFlags, timeTakenFlags)
      }.k0(DecorationEnabledObserver(this, tag))
    }
    addDisposable { Settings.getDecorDateTimeBackgroundEnabled().asObservable().k0(DateTimeBackgroundObserver(this, tag)) }
    addDisposable { Settings.getDecorTimePosition().asObservable().k0(TimePositionObserver(this, tag)) }
    addDisposable { Settings.getDecorDateTimeFlags().asObservable().k0(DateTimeFlagsObserver(this, tag)) }
    addDisposable { WeatherObservables.observe(locationPresenter, true).k0(WeatherObserver(this, tag)) }
    addDisposable {
      sh.e_2.h(
              Settings.getDecorPhotoDetailsFlags().asObservable(),
              Settings.getDecorTimeTakenFlags().asObservable()
      ) { detailsFlags: Int, timeTakenFlags: Int ->
        PairFunction.createPair(detailsFlags, timeTakenFlags)
      }.k0(DecorationSizeObserver(this, tag))
    }
    addDisposable { Settings.getDecorSizeFactor().asObservable().k0(SizeFactorObserver(this, tag)) }
    addDisposable { Settings.getDecorDetailsBackgroundEnabled().asObservable().k0(DetailsBackgroundObserver(this, tag)) }
    addDisposable { Settings.getDecorDetailsLegendIconsEnabled().asObservable().k0(DetailsLegendObserver(this, tag)) }
    addDisposable { Settings.getDecorDateTimeAnimation().asObservable().k0(DateTimeAnimationObserver(this, tag)) }
    addDisposable { Settings.getDecorDetailsAnimation().asObservable().k0(DetailsAnimationObserver(this, tag)) }
  }

  override fun onPause() {
    super.onPause()
    pauseSlideshow()
  }

  fun pauseSlideshow() {
    // This is a no-op when already pausing or paused. The state stays Pausing until showBackground
    // moves it to Paused.
    if (playbackState != PlaybackState.Paused && playbackState != PlaybackState.Pausing) {
      playbackState = PlaybackState.Pausing
      photoStream.setDreamPaused(true)
      hideLogo(300)
      binding.frame.pause()
      listener?.onPaused()
    }
  }

  fun setControlListener(listener: ControlListener?) {
    this.listener = listener
  }

  fun getControlListener() = listener

  override fun onUnlockScreenTap() {}

  /**
   * The stream is left paused when the controller is showing. The playback state returns to Normal
   * either way.
   */
  override fun onStop() {
    if (!binding.slideShowController.isShowing()) {
      photoStream.setDreamPaused(false)
    }
    listener?.onStopped()
    playbackState = PlaybackState.Normal
  }

  override fun onResume() {
    super.onResume()

    // resume play
    resumeIfAllowed()

    binding.frame.stop()
  }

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

    // Start and stop are both placed on today's date, so start == stop reads as a full day and is
    // always active. millisUntilActiveEnd returns -1 for the same case.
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

  private fun resumeIfAllowed() {
    if (!premiumEnabled) { return }
    if (!isActiveNow()) { return }
    // A stream paused by the user stays paused: a Pausing or Paused state blocks it. It also stays
    // paused while the controller is on screen. The overlay fade below still runs in both of those
    // cases.
    if (photoStream.isDreamPaused()) {
      if (playbackState == PlaybackState.Pausing || playbackState == PlaybackState.Paused) {
        return
      }
      if (!binding.slideShowController.isShowing()) {
        photoStream.setDreamPaused(false)
      }
    }
    resumeAnimated()
  }

  private fun showMessageDeferred() {
    // This is posted so the message has been laid out with the new text before its right and
    // bottom edges are read. Reading them synchronously could give the previous layout.
    binding.content.post({
      // quarter arc from the message towards the bottom right corner
      val right = binding.content.right
      val width = binding.container.right - Dimens.margin - right
      val bottom = binding.content.bottom
      val height = binding.container.bottom - Dimens.margin - bottom

      val path = Path()
      // The oval is twice the free width and height. Its 180° point is (0, height), and sweeping
      // -90° ends at the 90° point (width, 2*height). forceMoveTo starts the path at the arc
      // itself rather than at the origin.
      path.arcTo(RectF(0.0f, 0.0f, (width * 2).toFloat(), (height * 2).toFloat()), 180.0f, -90.0f, true)
      val pathMeasure = PathMeasure(path, false)

      val translate = ValueAnimator.ofFloat(0.0f, 1.0f)
      translate.duration = 1000L
      // The message stays put for 5 s before it travels. LogoAnimatorListener fires when the move
      // starts and again when it ends.
      translate.startDelay = 5000L
      translate.interpolator = n0.b_2()
      translate.addUpdateListener(PathAnimationUpdater(pathMeasure, this, height))
      translate.addListener(LogoAnimatorListener(this))
      translate.start()
      runningAnimators.add(translate)
    })
  }

  private fun resumeAnimated() {
    // This acts only from Pausing or Paused, and it does nothing while a resume is already under
    // way.
    if (playbackState != PlaybackState.Normal && playbackState != PlaybackState.Resuming) {
      playbackState = PlaybackState.Resuming
      // fade overlay to 0%
      if (binding.overlay.visibility == View.VISIBLE) {
        u0_2.e(binding.overlay)
                .b(0.0f)
                .h(750)
                .i(AccelerateDecelerateInterpolator())
                .q({ onLogoFadeOutEnd() })
                .n()
      }
      // fade backdrop to 0%
      if (binding.backdrop.visibility == View.VISIBLE) {
        u0_2.e(binding.backdrop)
                .b(0.0f)
                .h(1000)
                .i(AccelerateDecelerateInterpolator())
                .q({ onBackdropFadeOutEnd() })
                .n()
      }
      listener?.onResumed()
    }
  }

  /**
   * Decorations come back only if the logo was not re-shown. Otherwise showLogo keeps them hidden.
   */
  private fun onLogoFadeOutEnd() {
    binding.overlay.visibility = View.GONE
    if (logoVisible) {
      showLogo(300, 0)
    } else {
      visibilitySubject.d(true)
    }
    binding.frame.stop()
  }

  /**
   * The first call after pausing moves to Paused and fades the overlay in. Later calls while
   * paused only swap the overlay image without animation and ignore a null bitmap.
   */
  override fun showBackground(bitmap: Bitmap?, alpha: Float) {
    if (playbackState == PlaybackState.Paused) {
      if (bitmap == null) {
        return
      }
      binding.overlay.background = BitmapDrawable(bitmap)
      u0_2.e(binding.backdrop).c()
      if (alpha <= 0f) {
        binding.backdrop.visibility = View.GONE
      } else {
        binding.backdrop.visibility = View.VISIBLE
        // The backdrop alpha is squared, so 0.5 becomes 0.25 and low values fade quickly.
        binding.backdrop.alpha = alpha * alpha
      }
    } else {
      playbackState = PlaybackState.Paused
      visibilitySubject.d(false)
      binding.overlay.visibility = View.VISIBLE
      binding.overlay.alpha = 0.0f
      binding.overlay.background = if (bitmap != null) BitmapDrawable(bitmap) else null
      u0_2.e(binding.overlay)
              .b(1.0f)
              .h(1000)
              .i(DecelerateInterpolator())
              .q({ onTransitionEnd() })
              .n()
      if (alpha <= 0f) {
        binding.backdrop.visibility = View.GONE
      } else {
        binding.backdrop.visibility = View.VISIBLE
        binding.backdrop.alpha = 0.0f
        u0_2.e(binding.backdrop).b(alpha * alpha).h(1000).i(DecelerateInterpolator()).n()
      }
    }
  }

  private fun onBackdropFadeOutEnd() {
    binding.backdrop.visibility = View.GONE
  }

  private fun onTransitionEnd() {
    listener?.onTransitionEnd()
  }

  override fun onSeek(position: Int) {
    photoStream.setPosition(position)
  }

  override fun onViewSizeChanged(w: Int, h: Int) {
    photoStream.setScreenSaverSize(w, h)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    binding.decoration.onConfigurationChanged(newConfig)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Removing all callbacks stops the active-hours timers, the pending double-tap tap and the
    // delayed logo hide from firing after detach.
    handler.removeCallbacksAndMessages(null)
    photoStream.stop()
    backgroundMusicPlayer.stop()
  }

  override fun onDetach() {}

  private fun setScreenBright(bright: Boolean) {
    Logger.debug(tag, "set screen bright: %s", bright)
    service.setScreenBright(bright)
  }

  private fun showLogo(duration: Long, delay: Long) {
    Logger.debug(tag, "show logo: duration=%d, delay=%d", duration, delay)
    logoVisible = true
    visibilitySubject.d(false)
    binding.logo.visibility = View.VISIBLE
    binding.logo.start()
    binding.logo.stop()
    binding.logo.alpha = 0.0f
    binding.logo.translationY = 0.0f
    u0_2
            .e(binding.logo)
            .b(1.0f)
            .h(duration)
            .l(delay)
            .i(DecelerateInterpolator())
            .r({
              // Logo details appear only when there is something to play. Otherwise the message
              // explains why nothing is shown.
              if (photoStream.hasSources() && PremiumState.isPremium()) {
                binding.logo.show()
              }
            })
            .n()

    // When a message is shown, the controls panel fades in 1 s after the logo.
    val msgType = resolveMessageType()
    if (msgType != MessageType.HIDDEN) {
      binding.controlsPanel.visibility = View.VISIBLE
      binding.controlsPanel.alpha = 0.0f
      u0_2.e(binding.controlsPanel)
              .b(1.0f)
              .l(delay + 1000)
              .h(duration)
              .i(AccelerateDecelerateInterpolator())
              .n()
    }

    showMessage(msgType)
  }

  private enum class MessageType {
    HIDDEN,
    NO_PREMIUM,
    NO_STREAM,
    INACTIVE,
  }

  /**
   * Premium is checked first, then sources, then active hours, so only the most basic blocker is
   * reported.
   */
  private fun resolveMessageType(): MessageType {
    if (!PremiumState.isPremium()) {
      return MessageType.NO_PREMIUM
    } else if (!photoStream.hasSources()) {
      return MessageType.NO_STREAM
    } else if (!isActiveNow()) {
      return MessageType.INACTIVE
    }
    return MessageType.HIDDEN
  }

  /**
   * This is a no-op once the logo is hidden, so the delayed call from PhotoObserver and
   * pauseSlideshow may both arrive safely.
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

  private fun hideMessage(delay: Long) {
    Logger.debug(tag, "hide message: delay=%d", delay)

    val it = runningAnimators.iterator()
    while (it.hasNext()) {
      val a = it.next()
      a.cancel()
      it.remove()
    }

    if (binding.content.visibility == View.VISIBLE) {
      // delay is used as the fade duration. 0 hides the message immediately.
      if (delay > 0) {
        u0_2.e(binding.content)
                .b(0.0f)
                .h(delay)
                .l(0)
                .i(AccelerateInterpolator())
                .q({ binding.content.visibility = View.GONE })
                .n()
      } else {
        u0_2.e(binding.content).c()
        binding.content.visibility = View.GONE
      }
    }
  }

  private fun fadeOutLogo(duration: Long) {
    u0_2
            .e(binding.logo)
            .b(0.0f)
            .l(0)
            .h(duration)
            .i(AccelerateInterpolator())
            .q({ onLogoFadeOutDone() })
            .n()

    if (binding.controlsPanel.visibility == View.VISIBLE) {
      u0_2
              .e(binding.controlsPanel)
              .b(0.0f)
              .h(duration)
              .l(0)
              .i(AccelerateInterpolator())
              .q({ binding.controlsPanel.visibility = View.GONE })
              .n()
    }
  }

  private fun onLogoFadeOutDone() {
    binding.logo.visibility = View.GONE
    binding.logo.hide()
    // Decorations return only when playback is Normal. A paused screen keeps them hidden after the
    // logo fades.
    if (playbackState == PlaybackState.Normal) {
      visibilitySubject.d(true)
    }
  }

  /**
   * The view is created once and reused. It is 4 alert units wide with a height of -1, which is
   * MATCH_PARENT. It is added only when detached, because animateAlert removes it after every
   * flash.
   */
  private fun showAlertOverlay() {
    var view = alertView
    if (view == null) {
      view = View(service)
      view.setBackgroundResource(R.drawable.edge_alert)
      val w = Dimens.alertUnit
      view.layoutParams = RelativeLayout.LayoutParams(4 * w, -1)
      alertView = view
    }
    if (view.parent == null) {
      binding.container.addView(view)
    }
    // The alert fades in over 100 ms, then fades out over 1000 ms and is removed from the
    // container.
    view.alpha = 0f
    val v = view
    u0_2
            .e(view)
            .b(1.0f)
            .h(100)
            .i(AccelerateInterpolator())
            .q({ animateAlert(v) })
            .n()
  }

  private fun animateAlert(alertView: View) {
    alertView.post { u0_2.e(alertView).b(0f).h(1000).i(DecelerateInterpolator()).q( {binding.container.removeView(alertView)} ).n() }
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    Logger.debug(tag, "dispatchKeyEvent %d: %s", hashCode(), event.toString())
    // Only key-down is acted on. Key-up and repeats report unhandled.
    return event.action == KeyEvent.ACTION_DOWN &&
            handleKey(event.keyCode)
  }

  /**
   * Keys are ignored while playback is pausing, paused or resuming. They return false so the
   * system can handle them.
   */
  private fun handleKey(key: Int) : Boolean {
    if (playbackState != PlaybackState.Normal) {
      return false
    }

    // logo hidden: keys drive the slideshow controller
    if (!logoVisible) {
      when (key) {
        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
          // a second press within the double-tap timeout shows the controller
          val now = System.currentTimeMillis()
          if (now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
            lastTapTime = 0
            handler.removeCallbacks(doubleTapRunnable)
            binding.slideShowController.show()
          } else {
            lastTapTime = now
            handler.postDelayed(doubleTapRunnable, ViewConfiguration.getDoubleTapTimeout().toLong())
          }
          return true
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
          binding.slideShowController.moveFocusLeft()
          return true
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
          binding.slideShowController.moveFocusRight()
          return true
        }
        else -> return false
      }
    }

    // logo shown: center/enter acts as a tap on the screen
    if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
      if (listener != null) {
        val now = SystemClock.uptimeMillis()
        val ev =
                MotionEvent.obtain(
                        now,
                        now,
                        MotionEvent.ACTION_UP,
                        (binding.frame.width shr 1).toFloat(),
                        (binding.frame.height shr 1).toFloat(),
                        0
                )
        listener!!.onSingleTap(ev)
      }
      return true
    }

    return false
  }

  /**
   * This runs only when no second press followed within the double-tap timeout, and it delivers
   * one synthetic tap at the frame centre.
   */
  private fun onDoubleTap() {
    if (listener != null) {
      val now = SystemClock.uptimeMillis()
      val ev =
              MotionEvent.obtain(
                      now,
                      now,
                      MotionEvent.ACTION_UP,
                      (binding.frame.width shr 1).toFloat(),
                      (binding.frame.height shr 1).toFloat(),
                      0
              )
      listener!!.onSingleTap(ev)
    }
  }

  private fun millisUntilActiveStart() : Long {
    val now = Calendar.getInstance().timeInMillis

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, activeHours!!.start.hour)
    calendar.set(Calendar.MINUTE, activeHours!!.start.minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    val start = calendar.timeInMillis

    // A start that has already passed today is pushed to the same time tomorrow. With start 08:00
    // and now 09:00 the result is 86400000 - 3600000 = 82800000 ms. A start exactly at now gives
    // 0.
    val delta1 = if (start < now) {
      // start is expected to be in the future
      (start + 86400000L) - now
    } else {
      start - now
    }

    return delta1
  }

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

    // A stop that has already passed today rolls over by one day. With stop 06:00 and now 23:00
    // the result is 7 h = 25200000 ms.
    val delta1 = if (stop < now) {
      // stop is expected to be in the future
      (stop + 86400000L) - now
    } else {
      stop - now
    }

    return delta1
  }

  /**
   * currentPhoto is cleared so the next photo counts as the first one again, with a 1000 ms
   * transition and a scheduled logo hide. The 1x1 black bitmap blanks the frame.
   */
  private fun onActiveHoursEnd() {
    Logger.debug(tag, "on active hours end")
    setScreenBright(false)
    photoStream.setDreamPaused(true)
    photoStream.stop()

    currentPhoto = null

    var f = Bitmap.Config.RGB_565
    var b: Bitmap = Bitmap.createBitmap(1, 1, f)
    var c = Canvas(b)
    c.drawColor(Color.BLACK)

    binding.frame.setTransitionDuration(1000L)
    binding.frame.setImage(BitmapSource(b, null))

    showLogo(1500, 1000)

    // This chains with onActiveHoursStart: each one schedules the other, so the two alternate
    // daily.
    val delta: Long = millisUntilActiveStart()
    Logger.debug(tag, "active hours start in %dms", delta)
    handler.postDelayed(activeStartRunnable, delta)
  }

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
   * Each animator is recorded so that showMessage and hideMessage can cancel it before reusing the
   * content view.
   */
  private fun startMessageAnimation(repeatCount: Int, from: Float, to: Float) {
    val animator = AnimatorInflater.loadAnimator(service, R.animator.message_blink) as ObjectAnimator
    animator.repeatCount = repeatCount
    animator.setTarget(binding.content)
    animator.setFloatValues(from, to)
    animator.start()
    runningAnimators.add(animator)
  }

  private fun subscribeEffects() { addDisposable { Settings.getTransitionEffects().t0(1).k0(EffectsObserver(this, tag)) } }

  private fun setupBackgroundMusic() {
    // The player is always created, even with music disabled, because onDetachedFromWindow stops
    // it unconditionally.
    backgroundMusicPlayer = BackgroundMusicPlayer(getService(), null)
    if (Settings.getBackgroundMusicEnabled().get()!!) {
      backgroundMusicPlayer.setSongs(Settings.getMusicLibrary().getSelectedSongs().get())
      backgroundMusicPlayer.setPlaylist(
              if (Settings.getBackgroundMusicPlayMode().get()!! == 1) {
                ShufflePlaylist()
              } else {
                SequentialPlaylist()
              }
      )
      backgroundMusicPlayer.setEnabled(true)
    }
  }

  private fun setupActiveHours() {
    // When the preference is off, activeHours stays null and isActiveNow always returns true.
    if (!Settings.getPreferences().getBoolean("active_hours", false)) { return }

    activeHours = Settings.getActiveHours()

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

  interface ControlListener {
    fun onSingleTap(ev: MotionEvent)
    fun onStopped()
    fun onPaused()
    fun onTransitionEnd()
    fun onResumed()
  }

  private class PhotoObserver internal constructor(val host: DreamScreen, s: String?) : LoggingSubscriber<Photo>(s) {
    override fun onNext(ftPhoto: Photo) {
      // Photo.EMPTY is a sentinel. It flashes the edge alert instead of replacing the current
      // image.
      if (ftPhoto === Photo.EMPTY) {
        host.showAlertOverlay()
        return
      }

      Logger.debug(host.tag, "on image")

      val imgObj: BitmapSource =
          if (ftPhoto.isScaled)
              (BitmapSourceScaled(ftPhoto.bitmap, ftPhoto.metadata, ftPhoto.scaledWidth, ftPhoto.scaledHeight))
          else
              (BitmapSource(ftPhoto.bitmap, ftPhoto.metadata))

      // display
      if (host.currentPhoto != null) {
        // A repeat of the current id is updated in place with a longer 3000 ms transition. A
        // different id gets a full image change.
        if (host.currentPhoto!!.id == ftPhoto.id) {
          // same photo
          host.binding.frame.setTransitionDuration(3000L)
          host.binding.frame.updateImage(imgObj)
        } else {
          // new photo
          host.binding.frame.setTransitionDuration(1000L)
          host.binding.frame.setImage(imgObj)
        }
      } else {
        // first photo
        host.binding.frame.setTransitionDuration(1000L)
        host.binding.frame.setImage(imgObj)
      }

      // photo details enabled?
      var hasContent = false
      if (Settings.getDecorPhotoDetailsEnabled().get()!!) {

        // time taken
        if (Settings.getDecorTimeTakenFlags().get()!! and 1 == 1) {
          host.binding.decoration.setPhotoTimeTaken(ftPhoto.timeTaken)
          hasContent = true
        }

        // photo details flags
        if (Settings.getDecorPhotoDetailsFlags().get()!! > 0) {
          host.binding.decoration.setPhotoName(ftPhoto.name)
          host.binding.decoration.setPhotoParentName(ftPhoto.parentName)
          host.binding.decoration.setPhotoLocation(ftPhoto.location)
          hasContent = true
        }

        if (hasContent) {
          // A delay of 0 is passed when auto-hide is off.
          val delay = if (Settings.getDecorPhotoDetailsAutoHide().get()!!) Settings.getDecorPhotoDetailsAutoHideDelay() else 0L
          host.binding.decoration.showDetailsAnimated(1000, delay)
        }
      }

      // hide the logo a while after the first photo
      if (host.currentPhoto == null) {
        host.handler.postDelayed({ host.hideLogo(300) }, 3000)
      }
      host.currentPhoto = ftPhoto
    }
  }

  private class EffectsObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<List<Int>>(tag) {
    override fun onNext(effects: List<Int>) {
      if (!PremiumState.isPremium()) {
        // without premium only the free effects are used
        val freeEffects: MutableList<Int> = effects.toMutableList()
        val it = freeEffects.iterator()
        var value: Int
        while (it.hasNext()) {
          value = it.next()
          if (!TransitionEffects.FREE.contains(value)) {
            it.remove()
          }
        }
        host.binding.frame.setTransitionEffects(freeEffects)
      } else {
        host.binding.frame.setTransitionEffects(effects)
      }
    }
  }

  private class DecorationVisibilityFunction internal constructor(val host: DreamScreen) {
    /**
     * Besides returning the overall visibility, this sets the date/time and details sub-views as a
     * side effect. Details are hidden here but never made visible here.
     */
    fun computeDecorVisibility(visible: Boolean, dateTimeEnabled: Boolean, detailsEnabled: Boolean, detailsFlags: Int, timeTakenFlags: Int): Boolean {
      // datetime/weather visibility
      host.binding.decoration.setDateTimeWeatherVisibility(if (dateTimeEnabled) View.VISIBLE else View.GONE)
      // details visibility
      val details = detailsEnabled && (detailsFlags > 0 || (timeTakenFlags and 1 == 1))
      if (!details) {
        host.binding.decoration.setPhotoDetailsVisibility(View.GONE)
      }
      // decoration visibility
      return visible && (dateTimeEnabled || details)
    }
  }

  private class DecorationEnabledObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Boolean>(
      tag
  ) {
    override fun onNext(enabled: Boolean) {
      applyDecorationVisibility(enabled)
    }

    fun applyDecorationVisibility(enabled: Boolean) {
      // The decoration fades in over 3 s after a 1 s delay. It fades out only when currently
      // visible, so GONE is never animated.
      if (enabled) {
        host.binding.decoration.visibility = View.VISIBLE
        host.binding.decoration.alpha = 0.0f
        u0_2
            .e(host.binding.decoration)
            .b(1.0f)
            .l(1000)
            .h(3000)
            .i(AccelerateDecelerateInterpolator())
            .n()
      } else {
        if (host.binding.decoration.visibility == View.VISIBLE) {
          u0_2
              .e(host.binding.decoration)
              .b(0.0f)
              .l(0)
              .h(300)
              .i(AccelerateDecelerateInterpolator())
              .q({ hideDecorationView() })
              .n()
        }
      }
    }

    private fun hideDecorationView() {
      host.binding.decoration.visibility = View.GONE
    }
  }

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

  private class WeatherObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<WeatherData>(tag) {
    override fun onNext(weather: WeatherData) {
      if (WeatherData.isEmpty(weather)) {
        host.binding.decoration.setEnableWeather(false)
      } else {
        host.binding.decoration.setEnableWeather(true)
        host.binding.decoration.setWeatherInfo(weather.temperature, weather.code)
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

  private class PairFunction {
    companion object {
      fun createPair(width: Int, height: Int): Pair<Int, Int> {
        return Pair.create(width, height)
      }
    }
  }

  private class DecorationSizeObserver internal constructor(val host: DreamScreen, tag: String?) : LoggingSubscriber<Pair<Int, Int>>(tag) {
    override fun onNext(pair: Pair<Int, Int>) {
      host.binding.decoration.setPhotoSize(pair.first, pair.second)
    }
  }

  private class LogoAnimatorListener internal constructor(val host: DreamScreen) : AnimatorEndAdapter() {
    /**
     * Once the message has reached the corner it fades out and back in forever. -1 is
     * ValueAnimator.INFINITE.
     */
    override fun onFinished(animation: Animator) {
      host.startMessageAnimation(-1, 1.0f, 0.0f)
    }

    /**
     * The logo is dismissed at the moment the message starts moving, not when it arrives.
     */
    override fun onAnimationStart(animator: Animator) {
      super.onAnimationStart(animator)
      // slide the logo up and fade it out
      u0_2
          .e(host.binding.logo)
          .l(0)
          .h(500)
          .b(0.0f)
          .p((-Dimens.offsetUnit * 6).toFloat())
          .i(AccelerateInterpolator())
          .q(Runnable { finishLogoSlide() })
          .n()
      // hide controls panel
      u0_2
          .e(host.binding.controlsPanel)
          .l(0)
          .h(500)
          .b(0.0f)
          .i(AccelerateInterpolator())
          .q(Runnable { hideCaption() })
          .n()
    }

    private fun hideCaption() {
      host.binding.controlsPanel.visibility = View.GONE
    }

    private fun finishLogoSlide() {
      host.binding.logo.hide()
    }
  }

  private class PathAnimationUpdater internal constructor(val measure: PathMeasure, val host: DreamScreen, val offsetY: Int) : ValueAnimator.AnimatorUpdateListener {

    // reusable position output
    private val position = FloatArray(2)

    override fun onAnimationUpdate(animator: ValueAnimator) {
      val percentageLength = animator.animatedFraction * measure.length
      measure.getPosTan(percentageLength, position,  null)
      host.binding.content.translationX = position[0]
      // The arc starts at y = offsetY, so subtracting it makes the first frame a zero translation.
      // With width 200 and height 100 the message moves from (0, 0) to (200, 100), which is the
      // container's bottom-right corner inside the margin.
      host.binding.content.translationY = position[1] - offsetY
    }
  }
}
