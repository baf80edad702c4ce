/*
 * Shows the video playback volume settings, where a radio group picks volume mode 0, 1 or 2 and a
 * seek bar sets a custom volume. Both controls start from the values in Settings2. Their listeners
 * are attached only after the starting values are applied, so setting them up does not save or log
 * anything. The custom volume section is shown only in mode 2. The seek bar's 0–100 progress maps
 * to a volume from 0 to 1, and that volume is saved only when the drag ends.
 */
package com.bo.fotoo.ui.settings.videoplayback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.bo.fotoo.R
import app.settings.Settings2
import analytics.AnalyticsEvent
import analytics.Analytics
import logging.Logger
import app.activity.ToolbarActivity
import databinding.FtVideoPlaybackSettingsBinding
import kotlin.math.roundToInt

class FTVideoPlaybackSettingsActivity : ToolbarActivity() {

    /**
     * Assigned in createContentView; any init method reading it before then throws, since it is
     * lateinit.
     */
    private lateinit var binding: FtVideoPlaybackSettingsBinding

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, FTVideoPlaybackSettingsActivity::class.java).apply {
                // A non-Activity context has no task to start into, so Android requires the
                // new-task flag.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            context.startActivity(intent)
        }
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = FtVideoPlaybackSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.video_playback_settings)
        initVolumeModeRadio()
        initVolumeSlider()
        // Needed because the seek bar's progress is set before its listener exists, so
        // onProgressChanged never fills the label at startup.
        updateVolumeLabel(Settings2.customVolumePref().get() ?: 0.5f)
    }

    private fun initVolumeSlider() {
        // A stored 0.734 gives 73; a missing value falls back to 0.5, which gives 50.
        val percent = ((Settings2.customVolumePref().get() ?: 0.5f) * 100).roundToInt().coerceIn(0, 100)
        binding.volumeSeekBar.progress = percent
        binding.volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag; nothing is stored until onStopTrackingTouch.
                updateVolumeLabel(progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar ?: return
                // A progress of 73 stores 0.73 and is tracked as "custom:73%".
                val volume = (seekBar.progress / 100f).coerceIn(0f, 1f)
                Settings2.setCustomVolume(volume)
                Analytics.track(
                    AnalyticsEvent("Video Playback Volume")
                        .put("Item", "custom:${seekBar.progress}%")
                )
                Logger.log("FTVideoPlaybackSettings", "video playback custom volume changed: %.2f", volume)
            }
        })
    }

    private fun initVolumeModeRadio() {
        val mode = Settings2.volumeModePref().get() ?: 0
        // Any stored mode other than 1 or 2 checks the mode 0 button.
        val checkedId = when (mode) {
            1 -> R.id.volume_mode_1
            2 -> R.id.volume_mode_2
            else -> R.id.volume_mode_0
        }
        binding.volumeModeGroup.check(checkedId)
        // Mode 2 uses the custom volume set with the slider
        setVolumeSectionVisible(mode == 2)
        // Registered after check(), so the initial selection is not saved back or tracked.
        binding.volumeModeGroup.setOnCheckedChangeListener { _, checkedId ->
            val volumeMode = when (checkedId) {
                R.id.volume_mode_1 -> 1
                R.id.volume_mode_2 -> 2
                else -> 0
            }
            Settings2.setVolumeMode(volumeMode)
            setVolumeSectionVisible(volumeMode == 2)
            Analytics.track(
                AnalyticsEvent("Video Playback Volume")
                    .put("Item", "mode:$volumeMode")
            )
            Logger.log("FTVideoPlaybackSettings", "video playback volume mode changed: %d", volumeMode)
        }
    }

    private fun updateVolumeLabel(volume: Float) {
        val percent = (volume * 100).roundToInt().coerceIn(0, 100)
        binding.volumeLabel.text = getString(R.string.volume_label, percent)
    }

    private fun setVolumeSectionVisible(visible: Boolean) {
        // GONE also drops the section's layout space.
        binding.customVolumeSection.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
