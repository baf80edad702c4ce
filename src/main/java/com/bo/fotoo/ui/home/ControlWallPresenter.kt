/*
 * Presents the home screen's control wall: it fades an overlay and the wall in and out, and it
 * runs a shutdown timer that finishes the activity when the time runs out. The main-thread handler
 * posts a shutdown runnable and a reminder runnable, and a CountDownTimer writes the seconds left
 * into the footer during the last stretch. Lifecycle callbacks stop and restart that timer and
 * pause or resume background music. Rx subscriptions made in onPostCreate push settings, link
 * status and music state into the wall. A nested handler turns wall clicks into callbacks, music
 * actions and a lock-setup dialog flow.
 */
package com.bo.fotoo.ui.home

import analytics.Analytics
import analytics.AnalyticsEvent
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import androidx.core.view.ViewCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import app.activity.BaseFollower
import com.bo.fotoo.ui.settings.FTSettingsActivity
import remoteconfig.RemoteConfigManager
import app.ui.binding.HomeScreenBinding
import app.home.dialogs.PinDialogs
import app.home.dialogs.StreamToggleController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import app.music.BackgroundMusicPlayer
import app.music.SequentialPlaylist
import app.music.ShufflePlaylist
import app.music.Song
import app.photo2.PhotoEngine
import app.settings.FeatureGate
import app.settings.Settings2
import rx.Observable
import rx.Subscription
import app.subscriber.LoggingSubscriber
import timer.TimerState
import app.alarm.ToastUtils

@SuppressLint("ClickableViewAccessibility")
internal class ControlWallPresenter(
    private val activity: FTHomeActivity,
    private val binding: HomeScreenBinding,
    savedState: Bundle?
) : BaseFollower(activity) {
    /**
     * Built during field initialisation with a reference to this presenter; it serves as the
     * wall's interaction listener and also receives permission results.
     */
    private val eventsHandler = ControlWallEventsHandler(this)
    private val musicPlayer = BackgroundMusicPlayer(activity, savedState).apply { postpone() }
    /**
     * Records only an explicit pause by the user and is restored from saved state. onStop pauses
     * the player whatever this holds, and onStart resumes it only while this is false.
     */
    private var musicPaused: Boolean = savedState?.getBoolean(KEY_MUSIC_PAUSED) ?: false
    var controlListener: ControlWallCallback? = null
    /**
     * Guards showControl and hideControl so each runs once per state change, and tells the gesture
     * detector whether taps are claimed.
     */
    private var controlShown = false
    /**
     * Wall-clock time at which the current timer run started, or 0 when none is running. stopTimer
     * uses it to work out elapsed time and to avoid recording twice.
     */
    private var timerStartTime = 0L
    /**
     * Bound to the main looper, so both runnables run on the UI thread and can touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val shutdownRunnable = Runnable { onShutdownTimeout() }
    private val reminderRunnable = Runnable {
        //when timer will shutdown in 30 seconds, we will show a reminder
        showShutdownReminder()
    }
    /**
     * Only one countdown may be ticking at a time. startCountdown cancels the previous one, and
     * clearTimerReminder cancels it and sets this to null.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Holds the show or hide fade that is running, so the opposite transition can cancel it before
     * starting its own.
     */
    private var currentAnimator: Animator? = null
    /**
     * Coroutine that collects remote config while the wall is shown. It is cancelled on hide and
     * before each new launch, so no more than one collector runs.
     */
    private var showControlJob: Job? = null

    init {
        // Sets the play/pause icon from the player's current state before any subscription has
        // emitted.
        binding.controlWall.setMusicPaused(musicPlayer.isPaused)
        val gestureDetector =
            GestureDetector(
                activity,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning controlShown means the touch listener claims a gesture only while
                    // the controls are shown. Otherwise the down event falls through to the view's
                    // own handling.
                    override fun onDown(e: MotionEvent): Boolean {
                        return controlShown
                    }

                    // A tap is consumed only when a callback is attached, and the callback gets
                    // the raw event with its coordinates.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        controlListener?.let {
                            it.onWallTap(e)
                            return true
                        }
                        return false
                    }
                }
            )
        binding.controlWall.setOnTouchListener { _, event ->
            event ?: return@setOnTouchListener false
            gestureDetector.onTouchEvent(event)
        }
        binding.controlWall.setOnInteractListener(eventsHandler)
        // Tapping the subtitle resets the timer state and restarts the timer, which reschedules
        // both runnables from the new remaining time.
        binding.subtitle.setOnClickListener {
            TimerState.resetTimer()
            startTimer()
        }
    }

    override val logTag: String = "ControlWallPresenter"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the user-pause flag next to the player's own state, so a recreated presenter keeps
        // a manual pause.
        outState.putBoolean(KEY_MUSIC_PAUSED, musicPaused)
        musicPlayer.saveState(outState)
    }

    /**
     * Used when the timer is stopped from outside. It records the elapsed time first, so the
     * wall's countdown shows the updated remaining value.
     */
    fun stopTimerAndRefresh() {
        stopTimer()
        updateTimerUi()
    }

    fun showControl() {
        if (controlShown) return
        controlShown = true
        // Cancelling a running hide animation fires its onAnimationEnd, which hides both views and
        // restarts the timer. The visibility assignments below must therefore come after this
        // cancel, or they would be undone.
        currentAnimator?.run { cancel() }
        controlListener?.onControlShowing()
        binding.overlay.setBackgroundResource(R.drawable.overlay)
        binding.overlay.visibility = View.VISIBLE
        binding.controlWall.visibility = View.VISIBLE
        binding.controlWall.setLocked(false)
        val overlayAnim =
            ObjectAnimator.ofFloat(binding.overlay, View.ALPHA, 0f, 1f).apply {
                duration = 500
                interpolator = AccelerateInterpolator()
            }
        val wallAnim =
            ObjectAnimator.ofFloat(binding.controlWall, View.ALPHA, 0f, 1f).apply {
                duration = 500
                interpolator = AccelerateInterpolator()
            }
        // The wall may supply an extra intro animator. When it returns null, only the two alpha
        // fades play together.
        val innerAnim = binding.controlWall.playIntroAnimation()
        val animSet =
            AnimatorSet().apply {
                val builder = play(overlayAnim).with(wallAnim)
                if (innerAnim != null) {
                    builder.with(innerAnim)
                }
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Fires only when the whole set ends, whether it completes or is
                            // cancelled by a later hideControl.
                            controlListener?.onControlShown()
                        }
                    }
                )
                start()
            }
        currentAnimator = animSet
        showControlJob?.cancel()
        // Keeps the sale label in step with remote config for as long as the controls stay
        // visible.
        showControlJob =
            scope.launch {
                RemoteConfigManager.observeConfig().collect { config ->
                    binding.controlWall.setPremiumSaleLabelConfig(config.saleLabelConfig)
                }
            }
    }

    fun resetPlayback() {
        musicPlayer.clearPostpone()
    }

    /**
     * Both fades start from the views' current alpha. If the show animation is cut off halfway,
     * the fade-out continues from that partial opacity rather than jumping to full.
     */
    fun hideControl(animated: Boolean) {
        if (!controlShown) return
        controlShown = false
        // Cancelling a show animation still in progress fires its end listener, so onControlShown
        // can arrive just before onControlHiding.
        currentAnimator?.run { cancel() }
        controlListener?.onControlHiding(animated)
        AnimatorSet()
            .apply {
                play(
                    ObjectAnimator.ofFloat(
                        binding.overlay,
                        View.ALPHA,
                        binding.overlay.alpha,
                        0f
                    )
                )
                    .with(
                        ObjectAnimator.ofFloat(
                            binding.controlWall,
                            View.ALPHA,
                            binding.controlWall.alpha,
                            0f
                        )
                    )
                // Duration and interpolator set on the set apply to both child fades.
                duration = 300
                interpolator = AccelerateInterpolator()
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            binding.overlay.visibility = View.GONE
                            binding.controlWall.stopGravity()
                            binding.controlWall.visibility = View.GONE
                            // The timer restarts only once the controls are fully hidden. While
                            // they are visible, onStart refreshes the wall's countdown display
                            // instead of scheduling shutdown.
                            startTimer()
                            controlListener?.onControlHidden(animated)
                        }
                    }
                )
                start()
            }
            .also { currentAnimator = it }
        // Stops the remote-config collector at the start of hiding, not when the fade ends.
        showControlJob?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback before releasing the player.
        musicPlayer.stop()
        musicPlayer.release()
    }

    override fun onResume() {
        super.onResume()
        binding.controlWall.startGravityIfVisible()
    }

    override fun onPause() {
        super.onPause()
        binding.controlWall.pauseGravityIfVisible()
    }

    /**
     * With the controls hidden, the shutdown timer resumes from TimerState's remaining time. With
     * them shown, only the wall's timer display is refreshed.
     */
    override fun onStart() {
        super.onStart()
        if (!controlShown) {
            startTimer()
        } else {
            updateTimerUi()
        }
        // if paused by user, keep it stopped, otherwise unpause
        if (!musicPaused) {
            musicPlayer.resume()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping the timer in onStop records the time elapsed so far, so time spent in the
        // background is not counted against the timer.
        stopTimer()
        // Pauses whatever musicPaused holds. Because this pause does not touch that flag, onStart
        // can tell it apart from a pause the user made.
        musicPlayer.pause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.controlWall.onConfigurationChanged(newConfig)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        eventsHandler.onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Each binder returns a Subscription that is handed to trackSubscription.
        trackSubscription { bindGalleryEnabled(this) }
        trackSubscription { bindDropboxLinked(this) }
        trackSubscription { bindGoogleDriveLinked(this) }
        trackSubscription { bindGooglePhotosLinked(this) }
        trackSubscription { bindOneDriveLinked(this) }
        trackSubscription { bindLanEnabled(this) }
        trackSubscription { bindPremium(this) }
        trackSubscription { bindBackgroundMusicEnabled(this) }
        trackSubscription { bindSongList(this) }
        trackSubscription { bindPlayMode(this) }
        trackSubscription { bindCurrentSong(this) }
        trackSubscription { bindMusicPaused(this) }
        trackSubscription { bindGooglePhotosQuotaExhausted(this) }
    }

    override fun handlesBackPress(): Boolean {
        // While the controls are shown, back only hides them and the press is consumed. Otherwise
        // the timer state is cleared and false lets the activity handle back.
        if (controlShown) {
            hideControl(true)
            return true
        } else {
            // exiting slideshow, clearing timer
            Logger.log(logTag, "exiting slideshow, reset timer")
            TimerState.clearTimer()
            return false
        }
    }

    private fun showShutdownReminder() {
        // Posted 30 seconds before shutdown, so the countdown covers exactly the last
        // REMINDER_MINUS_MILLIS.
        startCountdown(REMINDER_MINUS_MILLIS)
    }

    /**
     * Fades the tail layout in from alpha 0 and clears the footer until the first tick arrives.
     */
    private fun startCountdown(reminderDuration: Long) {
        binding.tailLayout.visibility = View.VISIBLE
        binding.tailLayout.alpha = 0f
        ViewCompat
            .animate(binding.tailLayout)
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        binding.footerText.text = null

        countdownTimer?.cancel()
        countdownTimer =
            object : CountDownTimer(reminderDuration, 1000L) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates. For example, 29500 ms left gives 29 and the text
                    // "29s".
                    val seconds = (millisUntilFinished / 1000L).toInt()
                    binding.footerText.text =
                        context.getString(R.string.shutdown_countdown, "${seconds}s")
                }

                // Writes "0s" once the countdown finishes. The activity itself is finished
                // separately by shutdownRunnable.
                override fun onFinish() {
                    binding.footerText.text = context.getString(R.string.shutdown_countdown, "0s")
                }
            }
        countdownTimer?.start()
    }

    private fun onShutdownTimeout() {
        Logger.log(logTag, "timer shutdown")
        // Shows a toast before finishing, so the user sees why the slideshow closed.
        ToastUtils.showResource(activity, R.string.timer_shutdown)
        activity.finish()
    }

    /**
     * Shows the remaining time on the wall when it is positive, and hides the wall's timer
     * reminder when it is zero or less.
     */
    private fun updateTimerUi() {
        val remaining = TimerState.remainingMillis()
        if (remaining > 0) {
            binding.controlWall.setTimerCountdown(remaining)
            binding.controlWall.setTimerReminderVisibility(View.VISIBLE)
        } else {
            binding.controlWall.setTimerReminderVisibility(View.GONE)
        }
    }

    private fun startTimer() {
        // start timer and reminder to close activity, when timer is about
        // to end, show a reminder to cancel the timer
        val shutdownMillis = TimerState.remainingMillis()
        Logger.log(logTag, "starting timer, remaining: %d", shutdownMillis)
        // Both runnables are removed before being posted again, so repeated calls never leave
        // duplicate callbacks pending.
        if (shutdownMillis > 0) {
            timerStartTime = System.currentTimeMillis()
            handler.removeCallbacks(shutdownRunnable)
            handler.postDelayed(shutdownRunnable, shutdownMillis)
            handler.removeCallbacks(reminderRunnable)
            // For example, with 90000 ms left the reminder is posted after 60000 ms and shutdown
            // after 90000 ms. With 20000 ms left the delay is -10000, so the countdown starts at
            // once for the full 20000 ms.
            val reminderDelay = shutdownMillis - REMINDER_MINUS_MILLIS
            if (reminderDelay > 0L) {
                Logger.log(logTag, "delayed showing shutdown reminder in %dms", reminderDelay)
                handler.postDelayed(reminderRunnable, reminderDelay)
            } else {
                Logger.log(logTag, "showing shutdown reminder immediately")
                startCountdown(shutdownMillis)
            }
        } else {
            // With no time remaining, any pending runnables and any visible countdown are removed.
            // No start time is recorded, so a later stopTimer does nothing.
            Logger.log(logTag, "no timer set")
            handler.removeCallbacks(shutdownRunnable)
            handler.removeCallbacks(reminderRunnable)
            clearTimerReminder()
        }
    }

    private fun stopTimer() {
        // The guard makes stopTimer a no-op unless startTimer actually scheduled a shutdown, so
        // elapsed time is recorded once per run.
        if (timerStartTime > 0L) {
            val elapsed = System.currentTimeMillis() - timerStartTime
            TimerState.recordElapsed(elapsed)
            Logger.log(logTag, "stopping timer, remaining: %d", TimerState.remainingMillis())
            timerStartTime = 0L
            handler.removeCallbacks(shutdownRunnable)
            // reset the reminder timer if its not been shown,
            // otherwise it will be shown once the app comes to foreground
            handler.removeCallbacks(reminderRunnable)
            clearTimerReminder()
        }
    }

    private fun clearTimerReminder() {
        // The footer text and GONE visibility are applied only after the 300 ms fade ends, while
        // the countdown itself is cancelled at once.
        ViewCompat
            .animate(binding.tailLayout)
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                binding.footerText.text = null
                binding.tailLayout.visibility = View.GONE
            }
            .start()
        countdownTimer?.let {
            it.cancel()
            countdownTimer = null
        }
    }

    /**
     * Forwards each gallery-enabled value from settings to the wall and logs it.
     */
    private inner class GalleryStatusObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateGalleryEnabled(value)
        }

        fun updateGalleryEnabled(enabled: Boolean) {
            Logger.log(logTag, "gallery enable status: %s", enabled)
            binding.controlWall.setGalleryEnabled(enabled)
        }
    }

    /**
     * Mirrors the Dropbox link state onto the wall.
     */
    private inner class DropboxLinkObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateDropboxEnabled(value)
        }

        fun updateDropboxEnabled(linked: Boolean) {
            Logger.log(logTag, "dropbox helper link status: %s", linked)
            binding.controlWall.setDropboxEnabled(linked)
        }
    }

    /**
     * Mirrors the Google Drive link state onto the wall.
     */
    private inner class GoogleDriveLinkObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateGoogleDriveEnabled(value)
        }

        fun updateGoogleDriveEnabled(linked: Boolean) {
            Logger.log(logTag, "google drive helper is linked: %s", linked)
            binding.controlWall.setGoogleDriveEnabled(linked)
        }
    }

    /**
     * Mirrors the Google Photos link state onto the wall.
     */
    private inner class GooglePhotosLinkObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateGooglePhotosEnabled(value)
        }

        fun updateGooglePhotosEnabled(linked: Boolean) {
            Logger.log(logTag, "google photos helper is linked: %s", linked)
            binding.controlWall.setGooglePhotosEnabled(linked)
        }
    }

    /**
     * Mirrors the OneDrive link flag onto the wall.
     */
    private inner class OneDriveLinkObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateOneDriveEnabled(value)
        }

        fun updateOneDriveEnabled(linked: Boolean) {
            Logger.log(logTag, "onedrive helper is linked: %s", linked)
            binding.controlWall.setOneDriveEnabled(linked)
        }
    }

    /**
     * Mirrors the LAN setting onto the wall.
     */
    private inner class LanStatusObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateLanEnabled(value)
        }

        fun updateLanEnabled(enabled: Boolean) {
            Logger.log(logTag, "lan enable status: %s", enabled)
            binding.controlWall.setLanEnabled(enabled)
        }
    }

    /**
     * Passes the premium status to the wall.
     */
    private inner class PremiumObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updatePremium(value)
        }

        fun updatePremium(premium: Boolean) {
            binding.controlWall.setPremium(premium)
        }
    }

    /**
     * Enables or disables the player, and shows or hides the wall's music controls to match.
     */
    private inner class BackgroundMusicObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateBackgroundMusic(value)
        }

        fun updateBackgroundMusic(enabled: Boolean) {
            musicPlayer.setEnabled(enabled)
            binding.controlWall.setBackgroundMusicVisibility(if (enabled) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Replaces the player's song list each time the stored list emits.
     */
    private inner class SongListObserver(tag: String) : LoggingSubscriber<List<Song>>(tag) {
        public override fun onNext(songs: List<Song>) {
            musicPlayer.setSongs(songs)
        }
    }

    private inner class PlayModeObserver(tag: String) : LoggingSubscriber<Int>(tag) {
        public override fun onNext(value: Int) {
            updatePlayMode(value)
        }

        fun updatePlayMode(playMode: Int) {
            // A value of 1 selects ShufflePlaylist; every other value falls back to
            // SequentialPlaylist.
            if (playMode == 1) {
                musicPlayer.setPlaylist(ShufflePlaylist())
            } else {
                musicPlayer.setPlaylist(SequentialPlaylist())
            }
        }
    }

    private inner class CurrentSongObserver(tag: String) : LoggingSubscriber<Song?>(tag) {
        public override fun onNext(value: Song?) {
            // With no current song, the wall shows the no-song title and forces the paused icon.
            // With a song, only the title changes.
            if (value == null) {
                binding.controlWall.setCurPlayingTitle(context.getString(R.string.no_song_playing))
                binding.controlWall.setMusicPaused(true)
            } else {
                binding.controlWall.setCurPlayingTitle(value.title)
            }
        }
    }

    private inner class MusicPausedObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        public override fun onNext(value: Boolean) {
            updateMusicPaused(value)
        }

        /**
         * The wall's paused flag is set to the negation of each value emitted by playingSubject.
         */
        fun updateMusicPaused(isPlaying: Boolean) {
            binding.controlWall.setMusicPaused(!isPlaying)
        }
    }

    private inner class GooglePhotosQuotaObserver(tag: String) : LoggingSubscriber<Boolean>(tag) {
        override fun onNext(value: Boolean) {
            updateGooglePhotosQuotaExhausted(value)
        }

        fun updateGooglePhotosQuotaExhausted(exhausted: Boolean) {
            binding.controlWall.setGooglePhotosQuotaExhausted(exhausted)
        }
    }

    /**
     * Holds the presenter explicitly instead of being an inner class. Its callbacks reach the
     * presenter's private player, binding and music flag through that reference.
     */
    private class ControlWallEventsHandler(private val presenter: ControlWallPresenter) :
        StreamToggleController(presenter.activity, true), ControlWallView.OnControlWallListener {
        override fun onPlayClick() {
            presenter.controlListener?.onPlaybackPrevious()
        }

        override fun onPremiumClick() {
            presenter.controlListener?.onPlaybackNext()
        }

        override fun onBackgroundMusicClick() {
            // Resets the timer state and hides the wall's timer reminder. Any runnables already
            // posted stay scheduled.
            TimerState.resetTimer()
            presenter.binding.controlWall.setTimerReminderVisibility(View.GONE)
        }

        override fun onSettingsClick() {
            presenter.musicPlayer.skip()
        }

        /**
         * Opens the settings screen and records an analytics event for it.
         */
        override fun onControlsClick() {
            FTSettingsActivity.start(presenter.activity)
            Analytics.track(AnalyticsEvent("Settings Entry"))
        }

        /**
         * Toggles between the two player states and keeps musicPaused in step, so a manual pause
         * survives onStop and onStart. If the player reports neither state, the click does
         * nothing.
         */
        override fun onMusicPlayClick() {
            when {
                presenter.musicPlayer.isPaused -> {
                    presenter.musicPaused = false
                    presenter.musicPlayer.resume()
                    presenter.binding.controlWall.setMusicPaused(false)
                }

                presenter.musicPlayer.isPlaying -> {
                    presenter.musicPaused = true
                    presenter.musicPlayer.pause()
                    presenter.binding.controlWall.setMusicPaused(true)
                }
            }
        }

        override fun onLockRequested() {
            // An existing lock is kept as it is; no setup dialog is shown.
            if (Settings2.getControlWallLocked().get()) {
                // wall is already locked
                return
            }
            val lockSetupDialog = HomeDialogFragment()
            lockSetupDialog.setDialogListener(LockSetupCallback(presenter))
            showDialog(lockSetupDialog)
        }

        /**
         * Wall gravity is paused while any dialog is open and resumed once the last one closes.
         */
        override fun onFirstDialogOpened() {
            presenter.binding.controlWall.pauseGravity()
        }

        override fun onAllDialogsClosed() {
            presenter.binding.controlWall.resumeGravity()
        }

        /**
         * With a lock view, builds a synthetic ACTION_UP at the view's top-left screen position
         * and passes it to onWallTap, as if the user had tapped there. Without a lock view, the
         * controls are simply hidden. Neither happens when no callback is attached.
         */
        override fun onLockTimeout() {
            presenter.controlListener?.let {
                val lockView =
                    presenter.binding.controlWall.lockView
                if (lockView != null) {
                    val locations = IntArray(2)
                    lockView.getLocationOnScreen(locations)
                    val time = SystemClock.uptimeMillis()
                    it.onWallTap(
                        MotionEvent.obtain(
                            time,
                            time,
                            MotionEvent.ACTION_UP,
                            locations[0].toFloat(),
                            locations[1].toFloat(),
                            0
                        )
                    )
                } else {
                    presenter.hideControl(true)
                }
            }
        }

        /**
         * Runs lock setup in steps: pick a lock type, enter a key, confirm it, and on a match save
         * the type, the hashed key and the locked flag.
         */
        private class LockSetupCallback(private val presenter: ControlWallPresenter) :
            SelectSourceDialog.OnSourceSelectedListener {
            /**
             * Values other than 1, 2 and 3 are ignored.
             */
            override fun onOptionSelected(which: Int) {
                // 1: PIN, 2: password, 3: lock without a key
                when (which) {
                    1, 2 -> onPinOrPasswordSelected(which)

                    3 -> onToggleClicked(which)

                    else -> {}
                }
            }

            /**
             * Opens the first-entry dialog with a title that depends on the type. The entered text
             * is passed on to the confirm step together with this callback, so a mismatch can
             * restart the flow.
             */
            private fun onPinOrPasswordSelected(which: Int) {
                PinDialogs.createDialog(
                    presenter.activity,
                    which,
                    PinDialogs.titleRes(which)
                ) { dialog, input1 -> onPinOrPasswordInput(dialog, input1, which, this) }
            }

            fun onToggleClicked(which: Int) {
                MaterialDialog.Builder(presenter.activity)
                    .content(R.string.lock_without_key)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive { _, _ ->
                        // lock without a key, just set type and reset value
                        Settings2.setControlWallLockType(which)
                        // A keyless lock stores a null key, and the locked flag is set after the
                        // type and key.
                        Settings2.setControlWallLockKey(null)
                        Settings2.setControlWallLocked(true)
                        presenter.binding.controlWall.setLocked(true)
                        // log to analytics
                        val analyticsEvent =
                            AnalyticsEvent("Settings Locked")
                                .put(
                                    "Item",
                                    "None"
                                )
                        Analytics.track(analyticsEvent)
                    }
                    .show()
            }

            /**
             * The first entry is captured in the lambda and compared only once the second dialog
             * returns.
             */
            private fun onPinOrPasswordInput(
                dialog: MaterialDialog,
                input: CharSequence,
                which: Int,
                listener: LockSetupCallback
            ) {
                PinDialogs.createDialog(
                    presenter.activity,
                    which,
                    R.string.confirm_lock_key
                ) { confirmDialog, input1 ->
                    onPinOrPasswordConfirmed(
                        input,
                        which,
                        listener,
                        confirmDialog,
                        input1
                    )
                }
            }

            private fun onPinOrPasswordConfirmed(
                input: CharSequence,
                which: Int,
                listener: LockSetupCallback,
                dialog: MaterialDialog,
                input1: CharSequence
            ) {
                // The predicate trims spaces and control characters at both ends, so " 1234 " and
                // "1234" count as the same entry.
                val firstEntry = input.toString().trim { it <= ' ' }
                val secondEntry = input1.toString().trim { it <= ' ' }
                if (secondEntry == firstEntry) {
                    Settings2.setControlWallLockType(which)
                    // Only the hash of the key is stored, never the typed text.
                    Settings2.setControlWallLockKey(PinDialogs.hash(firstEntry))
                    Settings2.setControlWallLocked(true)
                    presenter.binding.controlWall.setLocked(true)

                    // log to analytics
                    val lockItem =
                        if (which == 1) "PIN" else "Password"
                    val analyticsEvent: AnalyticsEvent =
                        AnalyticsEvent("Settings Locked")
                            .put("Item", lockItem)
                    Analytics.track(analyticsEvent)
                } else {
                    // incorrect input, show error dialog and try again
                    MaterialDialog.Builder(presenter.activity)
                        .content(R.string.lock_key_mismatch)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive { _, _ -> listener.onOptionSelected(which) }
                        .show()
                }
            }
        }
    }

    /**
     * Host-side hooks. The four showing and hiding callbacks bracket each fade, and onWallTap
     * receives real taps as well as the synthetic one from onLockTimeout.
     */
    interface ControlWallCallback {
        fun onWallTap(e: MotionEvent)
        fun onPlaybackPrevious()
        fun onPlaybackNext()
        fun onControlShowing()
        fun onControlShown()
        fun onControlHiding(animated: Boolean)
        fun onControlHidden(animated: Boolean)
    }

    companion object {
        private const val KEY_MUSIC_PAUSED = "KEY_MUSIC_PAUSED"
        /**
         * Length of the final stretch before shutdown in which the footer countdown is shown.
         */
        private const val REMINDER_MINUS_MILLIS = 30000L

        /**
         * Each binder subscribes one of the presenter's observers to a source and returns the
         * Subscription for onPostCreate to track.
         */
        private fun bindGalleryEnabled(presenter: ControlWallPresenter): Subscription {
            val streamEnabled: Observable<Boolean> = Settings2.getGallery().asObservable()
            return streamEnabled.subscribe(presenter.GalleryStatusObserver(presenter.logTag))
        }

        private fun bindDropboxLinked(presenter: ControlWallPresenter): Subscription {
            return PhotoEngine.getInstance()
                .dropboxHelper
                .observeDropboxLinked()
                .subscribe(presenter.DropboxLinkObserver(presenter.logTag))
        }

        private fun bindGoogleDriveLinked(presenter: ControlWallPresenter): Subscription {
            return PhotoEngine.getInstance()
                .googleDriveHelper
                .observeDriveLinked()
                .subscribe(presenter.GoogleDriveLinkObserver(presenter.logTag))
        }

        private fun bindGooglePhotosLinked(presenter: ControlWallPresenter): Subscription {
            return PhotoEngine.getInstance()
                .googlePhotosHelper
                .observePhotosLinked()
                .subscribe(presenter.GooglePhotosLinkObserver(presenter.logTag))
        }

        private fun bindOneDriveLinked(presenter: ControlWallPresenter): Subscription {
            val streamEnabled: Observable<Boolean> = FeatureGate.oneDriveLinked().asObservable()
            return streamEnabled.subscribe(presenter.OneDriveLinkObserver(presenter.logTag))
        }

        private fun bindLanEnabled(presenter: ControlWallPresenter): Subscription {
            return Settings2.getLan().asObservable().subscribe(presenter.LanStatusObserver(presenter.logTag))
        }

        private fun bindPremium(presenter: ControlWallPresenter): Subscription {
            return FeatureGate.premiumStatus().subscribe(presenter.PremiumObserver(presenter.logTag))
        }

        private fun bindBackgroundMusicEnabled(presenter: ControlWallPresenter): Subscription {
            return Settings2.getBackgroundMusic()
                .asObservable()
                .subscribe(presenter.BackgroundMusicObserver(presenter.logTag))
        }

        private fun bindSongList(presenter: ControlWallPresenter): Subscription {
            return Settings2.getMusicItems().subscribe(presenter.SongListObserver(presenter.logTag))
        }

        private fun bindPlayMode(presenter: ControlWallPresenter): Subscription {
            return Settings2.getBackgroundMusicPlayMode()
                .asObservable()
                .subscribe(presenter.PlayModeObserver(presenter.logTag))
        }

        private fun bindCurrentSong(presenter: ControlWallPresenter): Subscription {
            // Subscribes to the player's current-song stream, so title changes reach the wall.
            return presenter.musicPlayer.currentSongSubject
                .subscribe(presenter.CurrentSongObserver(presenter.logTag))
        }

        private fun bindMusicPaused(presenter: ControlWallPresenter): Subscription {
            return presenter.musicPlayer.playingSubject
                .subscribe(presenter.MusicPausedObserver(presenter.logTag))
        }

        private fun bindGooglePhotosQuotaExhausted(presenter: ControlWallPresenter): Subscription {
            val quotaExceeded = FeatureGate.quotaExceeded().asObservable()
            val secondaryQuotaExceeded = FeatureGate.secondaryQuotaExceeded().asObservable()
            // combineLatest emits only after both sources have produced a value, then on every
            // later change. For example, false and true give true, so the wall shows the exhausted
            // state when either quota is exceeded.
            return Observable
                .combineLatest(
                    quotaExceeded,
                    secondaryQuotaExceeded
                ) { a: Boolean, b: Boolean -> a || b }
                .subscribe(presenter.GooglePhotosQuotaObserver(presenter.logTag))
        }
    }
}
