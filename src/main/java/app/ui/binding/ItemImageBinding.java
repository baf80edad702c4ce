/*
 * Wraps an already inflated item view. bind looks up seven required children by id and returns a
 * holder that exposes them as public final fields. The root is kept as a plain View, so bind
 * accepts any root type and applies no cast to it. The fields take names unrelated to the ids:
 * checked_btn_layout becomes dateTimeContainer, delimit_line divider, icon_image icon,
 * item_detail_layout weatherContainer, item_detail_text detailView, item_title_text titleView and
 * subtitle_text subtitleView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class ItemImageBinding {
  private final View rootView;

  public final LinearLayout dateTimeContainer;

  public final View divider;

  public final ImageView icon;

  public final LinearLayout weatherContainer;

  public final FTTextView detailView;

  public final FTTextView titleView;

  public final FTTextView subtitleView;

  private ItemImageBinding(View rootView, LinearLayout checkedBtnLayout,
      View delimitLine, ImageView iconImage,
      LinearLayout itemDetailLayout, FTTextView itemDetailText,
      FTTextView itemTitleText, FTTextView subtitleText) {
    this.rootView = rootView;
    this.dateTimeContainer = checkedBtnLayout;
    this.divider = delimitLine;
    this.icon = iconImage;
    this.weatherContainer = itemDetailLayout;
    this.detailView = itemDetailText;
    this.titleView = itemTitleText;
    this.subtitleView = subtitleText;
  }

  /**
   * The caller supplies the view and bind does no inflation. Lookups run in declaration order, so
   * when several children are absent the error names the earliest one, for example
   * checked_btn_layout before icon_image.
   */
  public static ItemImageBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.checked_btn_layout;
      LinearLayout checkedBtnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkedBtnLayout == null) {
        break missingId;
      }

      id = R.id.delimit_line;
      // Kept as a plain View with no cast, so a view of any type with this id is accepted.
      View delimitLine = ViewBindings.findChildViewById(rootView, id);
      if (delimitLine == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.item_detail_layout;
      LinearLayout itemDetailLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemDetailLayout == null) {
        break missingId;
      }

      id = R.id.item_detail_text;
      FTTextView itemDetailText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemDetailText == null) {
        break missingId;
      }

      id = R.id.item_title_text;
      FTTextView itemTitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      FTTextView subtitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new ItemImageBinding(rootView, checkedBtnLayout, delimitLine, iconImage,
          itemDetailLayout, itemDetailText, itemTitleText, subtitleText);
    }
    // Example: if icon_image is absent, id is still R.id.icon_image here because the later
    // assignments were never reached, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
