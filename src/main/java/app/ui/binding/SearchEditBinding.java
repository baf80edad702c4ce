/*
 * Binds the search_edit layout: a LinearLayout root holding a title, a keyword field, four image
 * buttons, a button row, a loading bar, a list with its empty-state text, and a CoordinatorLayout
 * content area. inflate produces the tree, and bind resolves all eleven children by id in
 * declaration order. The holder is built only when every lookup succeeds. Field names follow their
 * ids, except that search_checked_btn_layout, search_recycler_view, search_empty_text and
 * search_content_layout drop the search prefix.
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

public final class SearchEditBinding {
  private final LinearLayout rootView;

  public final FTTextView cartTitleText;

  public final FTEditText cartKeywordInput;

  public final ImageView keywordCancelBtn;

  public final ImageView menuButton;

  public final ImageView qrButton;

  public final ImageView reloadButton;

  public final LinearLayout checkedBtnLayout;

  /**
   * ContentLoadingProgressBar from androidx core, which applies minimum delays before showing and
   * hiding; bound from search_progress_bar.
   */
  public final ContentLoadingProgressBar searchProgressBar;

  public final RecyclerView recyclerView;

  public final FTTextView emptyText;

  /**
   * Bound from search_content_layout, a descendant distinct from the LinearLayout root.
   */
  public final CoordinatorLayout contentLayout;

  private SearchEditBinding(LinearLayout rootView,
      FTTextView cartTitleText, FTEditText cartKeywordInput,
      ImageView keywordCancelBtn, ImageView menuButton,
      ImageView qrButton, ImageView reloadButton,
      LinearLayout checkedBtnLayout, ContentLoadingProgressBar searchProgressBar,
      RecyclerView recyclerView, FTTextView emptyText,
      CoordinatorLayout contentLayout) {
    this.rootView = rootView;
    this.cartTitleText = cartTitleText;
    this.cartKeywordInput = cartKeywordInput;
    this.keywordCancelBtn = keywordCancelBtn;
    this.menuButton = menuButton;
    this.qrButton = qrButton;
    this.reloadButton = reloadButton;
    this.checkedBtnLayout = checkedBtnLayout;
    this.searchProgressBar = searchProgressBar;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.contentLayout = contentLayout;
  }

  /**
   * Inflated unattached so that bind gets the layout root; attachToParent true with a null parent
   * fails at addView.
   */
  public static SearchEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchEditBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // SearchListBinding checks the same ids except menu_button, which only this holder requires;
      // a layout without menu_button binds there but fails here.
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

      id = R.id.menu_button;
      ImageView menuButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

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
      // Cast to the androidx ContentLoadingProgressBar, so a plain ProgressBar under this id
      // throws ClassCastException.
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

      // The root is cast to LinearLayout only after all eleven lookups succeeded.
      return new SearchEditBinding((LinearLayout) rootView, cartTitleText, cartKeywordInput,
          keywordCancelBtn, menuButton, qrButton, reloadButton, checkedBtnLayout,
          searchProgressBar, recyclerView, emptyText, contentLayout);
    }
    // id holds the first id whose lookup returned null, reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
