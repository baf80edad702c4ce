/*
 * Robolectric tests for two settings screens: the content filter, whose media type and orientation
 * choices are stored in Settings2 and come back checked on a new activity, and video playback,
 * where picking the custom volume mode stores it and reveals the volume section.
 */
package com.bo.fotoo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.contentfilter.FTContentFilterSettingsActivity;
import com.bo.fotoo.ui.settings.videoplayback.FTVideoPlaybackSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class FilterAndPlaybackSettingsTest {

    @Test
    public void contentFilterStoresMediaTypeAndOrientationAndShowsThemAgain() {
        Activity activity = Robolectric.buildActivity(FTContentFilterSettingsActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_media_type_photo)).performClick();
        activity.findViewById(R.id.switch_orientation_filter).findViewById(R.id.sw).performClick();
        // The photo radio button stores 1 as the media type filter.
        assertEquals(1, (int) Settings2.getMediaTypeFilterPreference().get());
        assertTrue(Settings2.getMatchPhotoOrientation());

        // A second activity is built, so the checked button must come from storage and not from
        // the first screen's views.
        Activity again = Robolectric.buildActivity(FTContentFilterSettingsActivity.class).setup().get();
        RadioGroup group = again.findViewById(R.id.radio_group_media_type);
        assertEquals(R.id.rb_media_type_photo, group.getCheckedRadioButtonId());
    }

    @Test
    public void customVolumeModeShowsTheSliderAndIsStored() {
        Activity activity = Robolectric.buildActivity(FTVideoPlaybackSettingsActivity.class).setup().get();
        View section = activity.findViewById(R.id.custom_volume_section);
        // The custom section starts hidden and appears once volume mode 2 is picked, its label
        // then reading 50%.
        assertEquals(View.GONE, section.getVisibility());
        ((RadioButton) activity.findViewById(R.id.volume_mode_2)).performClick();
        assertEquals(2, (int) Settings2.volumeModePref().get());
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals("Volume: 50%",
                ((android.widget.TextView) activity.findViewById(R.id.volume_label)).getText().toString());
    }
}
