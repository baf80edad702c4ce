/*
 * Inflates or wraps the coordinator layout, whose root is a CoordinatorLayout with a child of id
 * content that is bound in turn through SettingsBinding. The root is exposed twice, through
 * getRoot and through the coordinator field, and both refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

public final class CoordinatorBinding {
  private final CoordinatorLayout rootView;

  public final SettingsBinding content;

  public final CoordinatorLayout coordinator;

  private CoordinatorBinding(CoordinatorLayout rootView, SettingsBinding content,
      CoordinatorLayout coordinator) {
    this.rootView = rootView;
    this.content = content;
    this.coordinator = coordinator;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static CoordinatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CoordinatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.coordinator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CoordinatorBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The nested bind runs only after the content view is found. Exceptions from it are not
      // caught here, so they pass straight to the caller without reaching this method's missing-id
      // message.
      SettingsBinding binding_content = SettingsBinding.bind(content);

      // No lookup is needed for coordinator because the root itself is that view; a root that is
      // not a CoordinatorLayout fails with a ClassCastException.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      return new CoordinatorBinding((CoordinatorLayout) rootView, binding_content, coordinator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
