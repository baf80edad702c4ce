/*
 * View binding for ft_video_playback_settings. bind resolves four required children of a
 * LinearLayout root in order and stops at the first one that is absent, throwing a
 * NullPointerException with its resource name. inflate either inflates alone or under a parent,
 * which it may attach to.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.R;

/**
 * The video playback screen: volume mode choice and the custom volume slider with its label.
 */
public final class FtVideoPlaybackSettingsBinding {
  private final LinearLayout rootView;

  public final RadioGroup volumeModeGroup;

  public final LinearLayout customVolumeSection;

  public final SeekBar volumeSeekBar;

  public final TextView volumeLabel;

  private FtVideoPlaybackSettingsBinding(LinearLayout rootView, RadioGroup volumeModeGroup,
      LinearLayout customVolumeSection, SeekBar volumeSeekBar, TextView volumeLabel) {
    this.rootView = rootView;
    this.volumeModeGroup = volumeModeGroup;
    this.customVolumeSection = customVolumeSection;
    this.volumeSeekBar = volumeSeekBar;
    this.volumeLabel = volumeLabel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FtVideoPlaybackSettingsBinding inflate(LayoutInflater inflater) {
    // Passing a null parent means the XML root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  public static FtVideoPlaybackSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.ft_video_playback_settings, parent, false);
    // Attaching needs a non-null parent, since the view is added only after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FtVideoPlaybackSettingsBinding bind(View rootView) {
    int id;
    // The labelled block lets any lookup jump to the error path with id still holding the ID it
    // just tried. For example, a missing SeekBar reports the resource name of volume_seek_bar.
    missingId: {
      id = R.id.volume_mode_group;
      RadioGroup volumeModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (volumeModeGroup == null) {
        break missingId;
      }
      id = R.id.custom_volume_section;
      LinearLayout customVolumeSection = ViewBindings.findChildViewById(rootView, id);
      if (customVolumeSection == null) {
        break missingId;
      }
      id = R.id.volume_seek_bar;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }
      id = R.id.volume_label;
      TextView volumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (volumeLabel == null) {
        break missingId;
      }
      // The root is cast to LinearLayout, so a root of any other type fails here with a
      // ClassCastException.
      return new FtVideoPlaybackSettingsBinding((LinearLayout) rootView, volumeModeGroup,
          customVolumeSection, volumeSeekBar, volumeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
