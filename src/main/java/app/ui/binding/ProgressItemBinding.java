/*
 * Gives typed access to the progress_item layout rooted at a LinearLayout, including a
 * CircularProgressBar from the circularprogressbar library. inflate creates the view tree and
 * passes its root to bind, which resolves eight required descendants by id in a fixed order and
 * fails on the first absent one. The constructor stores them under names that differ from the ids:
 * checked_btn as itemView, circular_layout as relativeLayout, circular_layout_1 as linearLayout,
 * progress_content_layout as contentLayout, inner_progress_bar as progressBar,
 * progress_item_detail_text as subtitleView, progress_item_title_text as titleView and
 * oath_limit_text as valueView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import androidx.viewbinding.ViewBindings;

public final class ProgressItemBinding {
  private final LinearLayout rootView;

  public final FTTextItemView itemView;

  public final RelativeLayout relativeLayout;

  /**
   * Bound from circular_layout_1, an id separate from circular_layout, which feeds relativeLayout;
   * editing the layout must keep both ids.
   */
  public final LinearLayout linearLayout;

  public final FTBoundedFrameLayout contentLayout;

  public final CircularProgressBar progressBar;

  public final FTTextView subtitleView;

  public final FTTextView titleView;

  public final FTTextView valueView;

  private ProgressItemBinding(LinearLayout rootView, FTTextItemView checkedBtn,
      RelativeLayout circularLayout, LinearLayout circularLayout1,
      FTBoundedFrameLayout contentLayout, CircularProgressBar innerProgressBar,
      FTTextView itemDetailText, FTTextView itemTitleText,
      FTTextView oathLimitText) {
    this.rootView = rootView;
    this.itemView = checkedBtn;
    this.relativeLayout = circularLayout;
    this.linearLayout = circularLayout1;
    this.contentLayout = contentLayout;
    this.progressBar = innerProgressBar;
    this.subtitleView = itemDetailText;
    this.titleView = itemTitleText;
    this.valueView = oathLimitText;
  }

  /**
   * Returns the view given to bind, cast to LinearLayout when the holder was built; after inflate
   * with attachToParent false it has no parent yet.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and no attaching, so the root's layout parameters are not resolved against a
   * parent.
   */
  public static ProgressItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.progress_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressItemBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.checked_btn;
      // Each lookup result is cast to its declared widget type; an id on a view of another class
      // throws ClassCastException instead of the missing-view error.
      FTTextItemView checkedBtn = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
      if (checkedBtn == null) {
        break missingId;
      }

      id = R.id.circular_layout;
      RelativeLayout circularLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (circularLayout == null) {
        break missingId;
      }

      id = R.id.circular_layout_1;
      LinearLayout circularLayout1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (circularLayout1 == null) {
        break missingId;
      }

      id = R.id.progress_content_layout;
      FTBoundedFrameLayout contentLayout = (FTBoundedFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.inner_progress_bar;
      CircularProgressBar innerProgressBar = (CircularProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (innerProgressBar == null) {
        break missingId;
      }

      id = R.id.progress_item_detail_text;
      FTTextView itemDetailText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemDetailText == null) {
        break missingId;
      }

      id = R.id.progress_item_title_text;
      FTTextView itemTitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      id = R.id.oath_limit_text;
      FTTextView oathLimitText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (oathLimitText == null) {
        break missingId;
      }

      // Arguments are positional; their order here is what ties each id to its field.
      return new ProgressItemBinding((LinearLayout) rootView, checkedBtn, circularLayout,
          circularLayout1, contentLayout, innerProgressBar, itemDetailText, itemTitleText,
          oathLimitText);
    }
    // Example: if inner_progress_bar is absent, the four ids before it were found and the message
    // reports inner_progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
