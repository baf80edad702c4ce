/*
 * Inflates or wraps the checkbox_item layout and exposes its checkbox, text and image views as
 * final fields. Both inflate overloads end in bind, which looks each view up by id in a fixed
 * order. When every view is found, all three fields are non-null; otherwise bind throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTCheckbox;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class CheckboxItemBinding {
  private final LinearLayout rootView;

  public final FTCheckbox checkbox;

  public final FTTextView text;

  public final ImageView image;

  private CheckboxItemBinding(LinearLayout rootView, FTCheckbox checkbox, FTTextView text,
      ImageView image) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.text = text;
    this.image = image;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CheckboxItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false, so parent only supplies layout parameters. It
   * is added afterwards only when attachToParent is true, and in that case parent must be non-null
   * or addView throws.
   */
  public static CheckboxItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.checkbox_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CheckboxItemBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.checkbox;
      FTCheckbox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.text;
      FTTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException instead of the missing-id message.
      return new CheckboxItemBinding((LinearLayout) rootView, checkbox, text, image);
    }
    // getResourceName turns the int id into its full name in package:id/entry form, so a missing
    // image is reported with a name ending in id/item_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
