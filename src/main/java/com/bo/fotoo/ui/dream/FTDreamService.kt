/*
 * Shows the home screen as a screensaver. The window is made fullscreen and interactive, the home
 * layout is driven by a DreamScreen added as a listener, and an analytics event records each
 * start.
 */
package com.bo.fotoo.ui.dream

import analytics.Analytics
import analytics.AnalyticsEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import app.dream.DreamServiceBase
import app.ui.binding.HomeScreenBinding
import display.ScreenUtils

class FTDreamService : DreamServiceBase() {
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    isFullscreen = true
    // Interactive mode lets touch events reach DreamScreen, where they are handled by the listener
    // below.
    isInteractive = true
    ScreenUtils.setupWindow(this, this.window)
    val binding: HomeScreenBinding = HomeScreenBinding.inflate(LayoutInflater.from(this))
    setContentView(binding.content)
    val dreamScreen = DreamScreen(this, binding)
    dreamScreen.setControlListener(object : DreamScreen.ControlListener {
      // A tap ends the dream; the playback events need nothing here.
      override fun onSingleTap(ev: MotionEvent) {
        this@FTDreamService.finish()
      }

      override fun onStopped() {
      }

      override fun onPaused() {
      }

      override fun onTransitionEnd() {
      }

      override fun onResumed() {
      }
    })
    addListener(dreamScreen)
    Analytics.track(AnalyticsEvent("Dream Screensaver"))
  }
}
