/*
 * Wraps an already-inflated LinearLayout row holding an image and two text views, found by the ids
 * image, title and subtitle in that order. A missing view stops the lookup and raises a
 * NullPointerException carrying that id's resource name. With no getRoot or inflate, callers keep
 * their own reference to the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class ImageTextItemBinding {
  private final LinearLayout rootView;

  public final ImageView image;

  public final FTTextView title;

  /**
   * Found under R.id.subtitle, the same id EditFormBinding uses for its footer.
   */
  public final FTTextView subtitle;

  private ImageTextItemBinding(LinearLayout rootView, ImageView image, FTTextView title,
      FTTextView subtitle) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
    this.subtitle = subtitle;
  }

  public static ImageTextItemBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      FTTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      FTTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here.
      return new ImageTextItemBinding((LinearLayout) rootView, image, title, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
