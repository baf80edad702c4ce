package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.crash.IdRes;
import com.bo.fotoo.ui.widgets.FTTextView;
import z0.a_2;

/**
 * Holds the children of an item layout. The root is kept as a plain View and bind never casts it,
 * so bind fails only on a missing child or a child of the wrong class.
 */
public final class ItemImageBinding {
  private final View rootView;

  public final LinearLayout checkedBtnLayout;

  public final View delimitLine;

  public final ImageView iconImage;

  public final LinearLayout itemDetailLayout;

  public final FTTextView itemDetailText;

  public final FTTextView itemTitleText;

  public final FTTextView subtitleText;

  private ItemImageBinding(View rootView, LinearLayout checkedBtnLayout,
      View delimitLine, ImageView iconImage,
      LinearLayout itemDetailLayout, FTTextView itemDetailText,
      FTTextView itemTitleText, FTTextView subtitleText) {
    this.rootView = rootView;
    this.checkedBtnLayout = checkedBtnLayout;
    this.delimitLine = delimitLine;
    this.iconImage = iconImage;
    this.itemDetailLayout = itemDetailLayout;
    this.itemDetailText = itemDetailText;
    this.itemTitleText = itemTitleText;
    this.subtitleText = subtitleText;
  }

  public static ItemImageBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // This binding uses checked_btn_layout, while the search bindings look up
      // search_checked_btn_layout for a field of the same name.
      id = IdRes.checked_btn_layout;
      LinearLayout checkedBtnLayout = (LinearLayout) a_2.a(rootView, id);
      if (checkedBtnLayout == null) {
        break missingId;
      }

      id = IdRes.delimit_line;
      // Kept as a plain View, so the delimit_line element may be any widget type.
      View delimitLine = a_2.a(rootView, id);
      if (delimitLine == null) {
        break missingId;
      }

      id = IdRes.icon_image;
      ImageView iconImage = (ImageView) a_2.a(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = IdRes.item_detail_layout;
      LinearLayout itemDetailLayout = (LinearLayout) a_2.a(rootView, id);
      if (itemDetailLayout == null) {
        break missingId;
      }

      id = IdRes.item_detail_text;
      FTTextView itemDetailText = (FTTextView) a_2.a(rootView, id);
      if (itemDetailText == null) {
        break missingId;
      }

      id = IdRes.item_title_text;
      FTTextView itemTitleText = (FTTextView) a_2.a(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      id = IdRes.subtitle_text;
      FTTextView subtitleText = (FTTextView) a_2.a(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // itemDetailText, itemTitleText and subtitleText are all FTTextView. Keep their argument
      // order, since a swap still compiles.
      return new ItemImageBinding(rootView, checkedBtnLayout, delimitLine, iconImage,
          itemDetailLayout, itemDetailText, itemTitleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
