/*
 * View binding for activity_content_filter_settings. inflate or bind looks up the two required
 * child views by ID and wraps them together with the root, which must be a LinearLayout. A missing
 * child ends in a NullPointerException that names its ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;

/**
 * The content filter screen: the media type choice and the orientation filter switch.
 */
public final class ActivityContentFilterSettingsBinding {
  private final LinearLayout rootView;

  public final RadioGroup radioGroupMediaType;

  public final FTTextSwitchItemView switchOrientationFilter;

  private ActivityContentFilterSettingsBinding(LinearLayout rootView,
      RadioGroup radioGroupMediaType, FTTextSwitchItemView switchOrientationFilter) {
    this.rootView = rootView;
    this.radioGroupMediaType = radioGroupMediaType;
    this.switchOrientationFilter = switchOrientationFilter;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityContentFilterSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityContentFilterSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params. The
    // view is added by hand afterwards, so attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_content_filter_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityContentFilterSettingsBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so breaking out of the labelled block
    // leaves id at the first missing view for the error message.
    missingId: {
      id = R.id.radio_group_media_type;
      RadioGroup radioGroupMediaType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMediaType == null) {
        break missingId;
      }
      id = R.id.switch_orientation_filter;
      FTTextSwitchItemView switchOrientationFilter = ViewBindings.findChildViewById(rootView, id);
      if (switchOrientationFilter == null) {
        break missingId;
      }
      return new ActivityContentFilterSettingsBinding((LinearLayout) rootView, radioGroupMediaType,
          switchOrientationFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
