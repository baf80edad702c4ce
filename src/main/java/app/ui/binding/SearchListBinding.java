/*
 * Binds the search_list layout, a LinearLayout root with a title, a keyword field, three image
 * buttons, a button row, a loading bar, a list with empty-state text and a CoordinatorLayout
 * content area. inflate hands the new tree to bind, which resolves ten required ids in order and
 * fails on the first absent one. It uses the same ids that SearchEditBinding checks, without
 * menu_button. The fields are renamed: keyword_cancel_btn, qr_button and reload_button become
 * iconOne, iconTwo and iconThree, cart_title_text becomes titleView, cart_keyword_input becomes
 * searchEditText and search_checked_btn_layout becomes container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import androidx.core.widget.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTEditText;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class SearchListBinding {
  private final LinearLayout rootView;

  public final FTTextView titleView;

  public final FTEditText searchEditText;

  /**
   * Bound from keyword_cancel_btn; iconOne to iconThree follow the lookup order
   * keyword_cancel_btn, qr_button, reload_button.
   */
  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final LinearLayout container;

  public final ContentLoadingProgressBar progressBar;

  public final RecyclerView recyclerView;

  public final FTTextView emptyView;

  public final CoordinatorLayout contentLayout;

  private SearchListBinding(LinearLayout rootView,
      FTTextView cartTitleText, FTEditText cartKeywordInput,
      ImageView keywordCancelBtn, ImageView qrButton,
      ImageView reloadButton, LinearLayout checkedBtnLayout,
      ContentLoadingProgressBar searchProgressBar, RecyclerView recyclerView,
      FTTextView emptyText, CoordinatorLayout contentLayout) {
    this.rootView = rootView;
    this.titleView = cartTitleText;
    this.searchEditText = cartKeywordInput;
    this.iconOne = keywordCancelBtn;
    this.iconTwo = qrButton;
    this.iconThree = reloadButton;
    this.container = checkedBtnLayout;
    this.progressBar = searchProgressBar;
    this.recyclerView = recyclerView;
    this.emptyView = emptyText;
    this.contentLayout = contentLayout;
  }

  /**
   * Returns the root LinearLayout passed to bind; after inflate with attachToParent false it is
   * not yet in any hierarchy.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root reaches bind; a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchListBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.cart_title_text;
      FTTextView cartTitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (cartTitleText == null) {
        break missingId;
      }

      id = R.id.cart_keyword_input;
      FTEditText cartKeywordInput = (FTEditText) ViewBindings.findChildViewById(rootView, id);
      if (cartKeywordInput == null) {
        break missingId;
      }

      id = R.id.keyword_cancel_btn;
      ImageView keywordCancelBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (keywordCancelBtn == null) {
        break missingId;
      }

      // No menu_button lookup sits between these ids, so a layout without that id still binds
      // here.
      id = R.id.qr_button;
      ImageView qrButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrButton == null) {
        break missingId;
      }

      id = R.id.reload_button;
      ImageView reloadButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.search_checked_btn_layout;
      LinearLayout checkedBtnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkedBtnLayout == null) {
        break missingId;
      }

      id = R.id.search_progress_bar;
      ContentLoadingProgressBar searchProgressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (searchProgressBar == null) {
        break missingId;
      }

      id = R.id.search_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_empty_text;
      FTTextView emptyText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.search_content_layout;
      CoordinatorLayout contentLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The constructor arguments are positional; this order of the three ImageViews is what ties
      // each id to iconOne, iconTwo and iconThree.
      return new SearchListBinding((LinearLayout) rootView, cartTitleText, cartKeywordInput,
          keywordCancelBtn, qrButton, reloadButton, checkedBtnLayout, searchProgressBar,
          recyclerView, emptyText, contentLayout);
    }
    // Reports the first id whose lookup returned null by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
