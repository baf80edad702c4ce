/*
 * Shows the content-filter settings screen, with a media type radio group and an orientation-match
 * switch. Each control is set from Settings2 and writes changes back, sends an analytics event and
 * logs them. createContentView inflates the binding, and onCreate then binds both controls, so the
 * bind methods need the binding to exist already.
 */
package com.bo.fotoo.ui.settings.contentfilter

import analytics.Analytics
import analytics.AnalyticsEvent

import android.os.Bundle
import android.view.View

import app.activity.ToolbarActivity

import databinding.ActivityContentFilterSettingsBinding

import logging.Logger

import app.settings.Settings2

import com.bo.fotoo.R

class FTContentFilterSettingsActivity : ToolbarActivity() {

    private lateinit var binding: ActivityContentFilterSettingsBinding

    private fun bindMediaTypeFilter() {
        // A missing preference counts as 0; the stored values map 1 to photo, 2 to video and
        // anything else to all.
        val mediaType = Settings2.getMediaTypeFilterPreference().get() ?: 0
        val radioButton = when (mediaType) {
            1 -> R.id.rb_media_type_photo
            2 -> R.id.rb_media_type_video
            else -> R.id.rb_media_type_all
        }
        binding.radioGroupMediaType.check(radioButton)
        // The listener is attached after the initial check, so showing the saved value does not
        // write it back or send an event.
        binding.radioGroupMediaType.setOnCheckedChangeListener { _, checkedID ->
            onMediaTypeChanged(checkedID)
        }
    }

    private fun onMediaTypeChanged(checkedID: Int) {
        // This is the inverse of the mapping in bindMediaTypeFilter; any unexpected button id
        // saves 0, meaning all media.
        val mediaType = when (checkedID) {
            R.id.rb_media_type_photo -> 1
            R.id.rb_media_type_video -> 2
            else -> 0
        }
        Settings2.setMediaTypeFilter(mediaType)
        Analytics.track(
                AnalyticsEvent("Settings View")
                        .put("Item", "Content Filter")
        )
        Logger.log("FTContentFilterSettingsActivity", "media type filter changed: %d", mediaType)
    }

    private fun bindOrientationSwitch() {
        binding.switchOrientationFilter.setChecked(Settings2.getMatchPhotoOrientation(), false)
        // As with the media type, the listener is attached after the initial state is set, so only
        // user changes are saved.
        binding.switchOrientationFilter.setOnSwitchCheckedChangeListener { _, isCheck ->
            onOrientationChanged(isCheck)
        }
    }

    private fun onOrientationChanged(isCheck: Boolean) {
        Settings2.setMatchPhotoOrientation(isCheck)
        Analytics.track(
                AnalyticsEvent("Display Effect Match Orientation")
                        .put("Enable", isCheck.toString())
        )
        Logger.log("FTContentFilterSettingsActivity", "orientation filter changed: %s", isCheck)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.content_filter)
        bindMediaTypeFilter()
        bindOrientationSwitch()
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        // binding is lateinit and is assigned only here, so any access before this runs throws.
        binding = ActivityContentFilterSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    companion object

}
