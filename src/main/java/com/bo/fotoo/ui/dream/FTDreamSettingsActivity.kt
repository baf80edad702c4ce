/*
 * Settings screen for choosing the photo sources the screensaver uses. Six observers each follow
 * one source's enabled or linked state: gallery and LAN come from settings, OneDrive from a
 * feature gate, and the rest from PhotoEngine helpers. Each observer pushes every value into the
 * matching setter on streamsView, and interaction on that view goes to a StreamToggleController.
 * The shared PhotoEngine is given this activity from onStart to onStop. It also receives every
 * activity result, permission result and saved state from this screen.
 */
package com.bo.fotoo.ui.dream

import app.activity.ToolbarActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.binding.StreamsScreenBinding
import app.home.dialogs.StreamToggleController
import logging.Logger
import app.photo2.PhotoEngine
import app.settings.FeatureGate
import app.settings.Settings2
import settings.presenter.SettingsPresenter
import rx.Subscription
import com.bo.fotoo.R
import app.subscriber.LoggingSubscriber

class FTDreamSettingsActivity : ToolbarActivity() {
  /**
   * Assigned in createContentView. configureViews, the presenter and every observer read it, so
   * any of them running before that call throws UninitializedPropertyAccessException.
   */
  private lateinit var binding: StreamsScreenBinding
  /**
   * Handles interaction on streamsView and also receives every permission result.
   */
  private val interactionHandler = StreamToggleController(this, false)

  companion object {
    private const val TAG = "FTDreamSettingsActivity"

    // Each observer takes the activity as a parameter and reaches its views through
    // activity.binding. Each emitted value is logged and passed straight to one setter with no
    // threading operator, so it runs on the thread the source emits on.
    private fun observeGallery(activity: FTDreamSettingsActivity): Subscription {
      return Settings2.getGallery().asObservable().subscribe(object : LoggingSubscriber<Boolean>(TAG) {
        override fun onNext(value: Boolean) {
          onGalleryEnabledChanged(value)
        }

        private fun onGalleryEnabledChanged(isEnabled: Boolean) {
          Logger.i(TAG, "gallery enable status: %s", isEnabled)
          activity.binding.streamsView.setGalleryEnabled(isEnabled)
        }
      })
    }

    private fun observeDropbox(activity: FTDreamSettingsActivity): Subscription {
      // The linked state of the cloud sources comes from the PhotoEngine singleton's helpers
      // rather than from stored settings.
      return PhotoEngine.getInstance().dropboxHelper.observeLinked()
          .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
            override fun onNext(value: Boolean) {
              onDropboxEnabledChanged(value)
            }

            private fun onDropboxEnabledChanged(isEnabled: Boolean) {
              Logger.i(TAG, "dropbox helper link status: %s", isEnabled)
              activity.binding.streamsView.setDropboxEnabled(isEnabled)
            }
          })
    }

    private fun observeGoogleDrive(activity: FTDreamSettingsActivity): Subscription {
      return PhotoEngine.getInstance().googleDriveHelper.observeLinked()
          .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
            override fun onNext(value: Boolean) {
              onGoogleDriveEnabledChanged(value)
            }

            private fun onGoogleDriveEnabledChanged(isEnabled: Boolean) {
              Logger.i(TAG, "google drive helper is linked: %s", isEnabled)
              activity.binding.streamsView.setGoogleDriveEnabled(isEnabled)
            }
          })
    }

    private fun observeGooglePhotos(activity: FTDreamSettingsActivity): Subscription {
      return PhotoEngine.getInstance().googlePhotosHelper.observeLinked()
          .subscribe(object : LoggingSubscriber<Boolean>(TAG) {
            override fun onNext(value: Boolean) {
              onGooglePhotosEnabledChanged(value)
            }

            private fun onGooglePhotosEnabledChanged(isEnabled: Boolean) {
              Logger.i(TAG, "google photos helper is linked: %s", isEnabled)
              activity.binding.streamsView.setGooglePhotosEnabled(isEnabled)
            }
          })
    }

    private fun observeLan(activity: FTDreamSettingsActivity): Subscription {
      return Settings2.getLan().asObservable().subscribe(object : LoggingSubscriber<Boolean>(TAG) {
        override fun onNext(value: Boolean) {
          onLanEnabledChanged(value)
        }

        private fun onLanEnabledChanged(isEnabled: Boolean) {
          Logger.i(TAG, "lan enable status: %s", isEnabled)
          activity.binding.streamsView.setLanEnabled(isEnabled)
        }
      })
    }

    private fun observeOneDrive(activity: FTDreamSettingsActivity): Subscription {
      // OneDrive's linked flag is read through FeatureGate rather than through a PhotoEngine
      // helper.
      return FeatureGate.oneDriveLinked().asObservable().subscribe(object : LoggingSubscriber<Boolean>(TAG) {
        override fun onNext(value: Boolean) {
          onOneDriveEnabledChanged(value)
        }

        private fun onOneDriveEnabledChanged(isEnabled: Boolean) {
          Logger.i(TAG, "onedrive helper is linked: %s", isEnabled)
          activity.binding.streamsView.setOneDriveEnabled(isEnabled)
        }
      })
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result is forwarded to PhotoEngine after the base handling, whatever the request code.
    PhotoEngine.getInstance().onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.title_dream_settings)
    configureViews()
    addFollower(SettingsPresenter(this, binding.toolbarBinding, 2))
    bindObservers()
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Both the toggle controller and PhotoEngine see every permission result, the controller
    // first; neither is filtered by request code here.
    interactionHandler.onPermissionResult(requestCode, permissions, grantResults)
    PhotoEngine.getInstance().onPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // PhotoEngine adds its own state to the same bundle as the activity's.
    PhotoEngine.getInstance().saveState(outState)
  }

  override fun onStart() {
    // PhotoEngine holds this activity from before super.onStart until after super.onStop; refresh
    // runs only once the activity is attached and started.
    PhotoEngine.getInstance().setActivity(this)
    super.onStart()
    PhotoEngine.getInstance().refresh()
  }

  override fun onStop() {
    super.onStop()
    PhotoEngine.getInstance().clearActivity(this)
  }

  override fun createContentView(savedInstanceState: Bundle?): View? {
    binding = StreamsScreenBinding.inflate(layoutInflater)
    return binding.root
  }

  private fun configureViews() {
    binding.streamsView.setOnInteractListener(interactionHandler)
    binding.streamsView.setIconTintColorStateList(ContextCompat.getColorStateList(this,
        R.color.stream_icon_tint))
    binding.streamsView.setTextColorStateList(ContextCompat.getColorStateList(this, R.color.stream_text_color))
  }

  /**
   * Each source gets its own subscription, handed to trackSubscription. Adding a source means
   * adding a new observer in the companion and a line here.
   */
  private fun bindObservers() {
    trackSubscription { observeGallery(this) }
    trackSubscription { observeDropbox(this) }
    trackSubscription { observeGoogleDrive(this) }
    trackSubscription { observeGooglePhotos(this) }
    trackSubscription { observeLan(this) }
    trackSubscription { observeOneDrive(this) }
  }
}
