/*
 * Gives typed access to the three child views of the fab_recycler layout, whose root is a
 * CoordinatorLayout. The inflate overloads build the view tree and pass its root to bind, which
 * finds each child by id, casts it and builds the holder. bind can also be used on a tree inflated
 * elsewhere. A missing child makes bind throw rather than return a partly filled holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewbinding.ViewBindings;

public final class FabRecyclerBinding {
  /**
   * Root passed to bind and cast to CoordinatorLayout, so a root of another type fails with
   * ClassCastException.
   */
  private final CoordinatorLayout rootView;

  /**
   * Bound from the add_fab id.
   */
  public final FloatingActionButton fab;

  public final FTTextView emptyView;

  public final RecyclerView recyclerView;

  private FabRecyclerBinding(CoordinatorLayout rootView,
      FloatingActionButton addFab, FTTextView emptyText,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.fab = addFab;
    this.emptyView = emptyText;
    this.recyclerView = recyclerView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the root's layout parameters are not resolved against
   * any parent.
   */
  public static FabRecyclerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FabRecyclerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout root rather than
    // the parent, and bind receives that root; with attachToParent true a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fab_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FabRecyclerBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.add_fab;
      FloatingActionButton addFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (addFab == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      FTTextView emptyText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new FabRecyclerBinding((CoordinatorLayout) rootView, addFab, emptyText, recyclerView);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null and the
    // message gives its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
