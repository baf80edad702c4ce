/*
 * Inflates the shimmer_loading layout straight into a parent and then binds against that parent,
 * exposing a ShimmerFrameLayout and two text views. Unlike the other inflate methods, this one
 * makes the inflated views children of parent and has bind search parent itself. The stored root
 * is therefore the parent, not a view that the layout created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.facebook.shimmer.ShimmerFrameLayout;
import androidx.viewbinding.ViewBindings;

public final class ShimmerLoadingBinding {
  private final View rootView;

  /**
   * Holds the ShimmerFrameLayout found under R.id.shimmer.
   */
  public final ShimmerFrameLayout layoutSaleTag;

  /**
   * Holds the text view found under R.id.loading_title.
   */
  public final FTTextView tvBtn;

  public final FTTextView subtitle;

  private ShimmerLoadingBinding(View rootView, ShimmerFrameLayout shimmer, FTTextView title,
      FTTextView subtitle) {
    this.rootView = rootView;
    this.layoutSaleTag = shimmer;
    this.tvBtn = title;
    this.subtitle = subtitle;
  }

  /**
   * parent is required because the two-argument LayoutInflater.inflate attaches the layout to it
   * and bind then searches it. The explicit check fails with the message parent before any
   * inflation takes place.
   */
  public static ShimmerLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null)     throw new NullPointerException("parent");
    inflater.inflate(R.layout.shimmer_loading, parent);
    return bind(parent);
  }

  public static ShimmerLoadingBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.loading_title;
      FTTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.loading_subtitle;
      FTTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // No cast is made, so any View type can serve as the root here.
      return new ShimmerLoadingBinding(rootView, shimmer, title, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
