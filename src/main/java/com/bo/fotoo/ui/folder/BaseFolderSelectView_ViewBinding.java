/*
 * Wires a BaseFolderSelectView to the views of its inflated layout. It fills each view field by id
 * and forwards every text change in the search field to onSearchTextChanged. It routes taps on the
 * back, search and select-all icons to clickBack, clickSearch and clickSelectAll through
 * debouncing listeners. The menu icon, content container, list, progress bar and empty label are
 * only looked up. unbind detaches just the text watcher, and the fields and click listeners stay
 * in place.
 */
package com.bo.fotoo.ui.folder;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

public class BaseFolderSelectView_ViewBinding implements Unbinder {

  /**
   * Kept so that unbind can remove exactly this watcher from the search field.
   */
  private TextWatcher view2;

  /**
   * Holds the search field for unbind; it is null once unbound.
   */
  private View viewSearch;

  public BaseFolderSelectView_ViewBinding(final BaseFolderSelectView target, View source) {
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.ft_ll_title, "field 'mLayoutTitle'", LinearLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.ft_tv_title, "field 'mTvTitle'", TextView.class);
    View view;
    // The field is looked up once as a plain View and then cast for the field, and the same object
    // receives the watcher.
    view = Utils.findRequiredView(source, R.id.ft_et_search, "field 'mEtSearch' and method 'onSearchTextChanged'");
    target.mEtSearch = Utils.castView(view, R.id.ft_et_search, "field 'mEtSearch'", EditText.class);
    // Only onTextChanged acts, so the filter follows every edit, including setText calls such as
    // the clears in startSearch and clickSearch.
    view2 = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(view2);
    viewSearch = view;
    view = Utils.findRequiredView(source, R.id.ft_iv_back, "field 'mIvBack' and method 'clickBack'");
    target.mIvBack = Utils.castView(view, R.id.ft_iv_back, "field 'mIvBack'", ImageView.class);
    // Because the listener is debouncing, a rapid second tap is dropped rather than calling
    // clickBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_iv_search, "field 'mIvSearch' and method 'clickSearch'");
    target.mIvSearch = Utils.castView(view, R.id.ft_iv_search, "field 'mIvSearch'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_iv_select_all, "field 'mIvSelectAll' and method 'clickSelectAll'");
    target.mIvSelectAll = Utils.castView(view, R.id.ft_iv_select_all, "field 'mIvSelectAll'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    // Bound for subclasses to use; no click handler is attached here.
    target.mIvMenu = Utils.findRequiredViewAsType(source, R.id.ft_iv_menu, "field 'mIvMenu'", ImageView.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mContentContainer'", CoordinatorLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'mListView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.ft_progress, "field 'mProgressBar'", ContentLoadingProgressBar.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.ft_empty, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    // The null check makes a second unbind do nothing.
    if (viewSearch != null) {
      ((TextView) viewSearch).removeTextChangedListener(view2);
    }
    viewSearch = null;
    view2 = null;
  }
}
