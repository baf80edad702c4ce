/*
 * Provides a shared folder list screen: a title bar with back, search and select-all icons, a
 * RecyclerView backed by a FoldersAdapter, a progress bar and an empty-state label. Subclasses
 * load data in loadFolders and pass results to updateFolders, which hands them to the adapter and
 * then applies any pending one-shot scroll restore or reset. Scroll positions form a stack that
 * saveScrollPos pushes and restoreScrollPos pops. In search mode the back icon is reused and the
 * search icon becomes a clear button, and a back press leaves search before it reaches the
 * subclass.
 */
package com.bo.fotoo.ui.folder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.folder.adapter.FoldersAdapter;
import com.bo.fotoo.ui.folder.model.FolderItem;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;
import com.bo.fotoo.util.view.KeyboardUtils;

import base.util.log.Logger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public  abstract class BaseFolderSelectView extends LinearLayout implements FoldersAdapter.OnFolderActionListener {
  protected final String tag = getClass().getSimpleName();

  protected LinearLayout mLayoutTitle;
  protected TextView mTvTitle;
  protected EditText mEtSearch;
  protected ImageView mIvBack;
  protected ImageView mIvSearch;
  protected ImageView mIvSelectAll;
  protected ImageView mIvMenu;
  protected CoordinatorLayout mContentContainer;
  protected RecyclerView mListView;
  protected ContentLoadingProgressBar mProgressBar;
  TextView mTvEmpty;

  private String emptyText;
  protected String title;

  protected FoldersAdapter adapter;
  protected LinearLayoutManager layoutManager;
  /**
   * Records whether navigation wants the back icon shown. Leaving search hides the icon only when
   * this is false.
   */
  private boolean backShown;
  private boolean searching;

  /**
   * These are one-shot requests read by the next updateFolders and cleared once applied. They stay
   * pending while the adapter is null.
   */
  private boolean shouldResetScrollPos;
  private boolean shouldRestoreScrollPos;

  /**
   * Used as a stack: push adds at the head and poll removes from the head, so the most recently
   * saved position comes back first.
   */
  protected Deque<ScrollPosition> scrollPositions;

  public BaseFolderSelectView(Context context) {
    super(context);
    // initViews runs inside the constructor, so subclass overrides of initViews or createAdapter
    // execute before the subclass's field initializers and constructor body.
    initViews();
  }

  public void onRefreshClicked(View view) {
    loadFolders(true);
  }

  abstract protected void onTitleChanged(String title);

  protected void showEmptyState(String text, Drawable d, OnClickListener l) {
    mTvEmpty.setVisibility(VISIBLE);
    mTvEmpty.setText(text);
    // Wrapping and mutating gives this drawable its own state, so the gray tint and the alpha of
    // 128 (about half of 255) do not change other users of the same resource.
    d = android.support.v4.graphics.drawable.DrawableCompat.wrap(d).mutate();
    android.support.v4.graphics.drawable.DrawableCompat.setTint(d, getResources().getColor(R.color.text_color_gray));
    d.setAlpha(128);
    mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    // Without a listener, tapping the empty view reloads the folders
    mTvEmpty.setOnClickListener(l != null ? l : this::onRefreshClicked);
  }

  /**
   * An immutable pair of the list position and the top offset captured by saveScrollPos.
   */
  public static class ScrollPosition {
    public final int position;
    public final int offset;

    public ScrollPosition(int position, int offset) {
      this.position = position;
      this.offset = offset;
    }
  }

  protected void updateFolders(String path, List<? extends FolderItem> folders) {
    if (adapter != null) {
      adapter.setFolders(path, folders);
      // A pending restore takes priority over a pending reset. If restoreScrollPos finds no saved
      // position, it applies the reset itself; otherwise the reset flag stays set for a later
      // update.
      if (shouldRestoreScrollPos) {
        shouldRestoreScrollPos = false;
        restoreScrollPos();
      } else if (shouldResetScrollPos) {
        shouldResetScrollPos = false;
        // The flag is already cleared, so an empty result uses up the reset request without acting
        // on it.
        if (adapter.getItemCount() > 0) {
          mListView.h(0);
        }
      }
    }
  }

  public abstract void loadFolders(boolean forceReload);

  public void setFolders(String[] defaultSelectPaths, String[] defaultExcludePaths) {
    adapter.restoreSelection(defaultSelectPaths, defaultExcludePaths);
  }

  @Override
  public boolean isFolderChecked(FolderItem folder) {
    return false;
  }

  protected FoldersAdapter createAdapter() {
    return new FoldersAdapter(this);
  }

  protected void hideBackButton() {
    backShown = false;
    mIvBack.setVisibility(View.GONE);
  }

  /**
   * The toolbar back icon goes straight to navigateBack, whereas handleBackPressed asks
   * consumeBack.
   */
  void clickBack() {
    if (searching) {
      stopSearch();
    } else {
      navigateBack();
    }
  }

  void clickSearch() {
    if (!searching) {
      startSearch();
    } else {
      // While searching, this icon acts as a clear button. Emptying the field reaches
      // onSearchTextChanged through the text watcher and refilters the adapter.
      mEtSearch.setText(null);
    }
  }

  protected void clickSelectAll() {
    if (adapter != null) {
      adapter.submitSelection();
    }
  }

  protected void hideEmptyView() {
    mTvEmpty.setVisibility(GONE);
  }

  protected void hideLoading() {
    Logger.debug(tag, "hide loading", new Object[0]);
    mProgressBar.hide();
  }

  protected void initViews() {
    inflate(getContext(), R.layout.ft_view_folder_select, this);
    ButterKnife.bind(this);

    adapter = createAdapter();
    layoutManager = new LinearLayoutManager(getContext());
    scrollPositions = new ArrayDeque<>();

    mListView.setLayoutManager(layoutManager);
    mListView.setAdapter(adapter);

    title = getContext().getString(R.string.select_photo_folders);
    mTvTitle.setText(title);
    emptyText = getResources().getString(R.string.no_folders);
    mTvEmpty.setText(emptyText);
  }

  // Returns true when the back press was consumed by this view.
  public final boolean handleBackPressed() {
    // Leaving search comes first, so a back press during search only closes search and does not
    // navigate.
    if (searching) {
      stopSearch();
      return true;
    }
    return consumeBack();
  }

  abstract protected void navigateBack();

  abstract protected boolean consumeBack();

  protected void restoreScrollPos() {
    // Each saved position is removed as it is used. An empty stack falls back to a pending reset,
    // if there is one.
    ScrollPosition pos = scrollPositions.poll();
    if (pos == null) {
      if (shouldResetScrollPos) {
        shouldResetScrollPos = false;
        if (adapter != null && adapter.getItemCount() > 0) {
          mListView.h(0);
        }
      }
      return;
    }
    Logger.debug(tag, "pop scroll pos %d with offset %d", new Object[]{pos.position, pos.offset});
    layoutManager.f(pos.position, pos.offset);
  }

  protected void saveScrollPos() {
    int position = layoutManager.R();
    // Nothing is pushed when there is no usable position or no laid-out child, so a later restore
    // may pop an older entry or find none.
    if (position == RecyclerView.NO_POSITION || mListView.getChildCount() <= 0) return;
    View topChild = mListView.getChildAt(0);
    // This is the top of the first attached child in pixels. It is negative when that child sits
    // partly above the list's top edge.
    int offset = topChild.getTop();
    Logger.debug(tag, "push scroll pos %d with offset %d", new Object[]{position, offset});
    scrollPositions.push(new ScrollPosition(position, topChild.getTop()));
  }

  protected void showBackButton() {
    backShown = true;
    mIvBack.setVisibility(View.VISIBLE);
  }

  /**
   * Unlike showEmptyState, this drops the drawable and the click listener, so tapping the default
   * message does nothing.
   */
  protected void resetEmptyState() {
    mTvEmpty.setVisibility(VISIBLE);
    mTvEmpty.setText(emptyText);
    mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    mTvEmpty.setOnClickListener(null);
  }

  protected void showTapToRefresh() {
    Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh);
    // Passing a null listener sends taps to onRefreshClicked, which calls loadFolders with
    // forceReload set to true.
    showEmptyState(getResources().getString(R.string.tap_to_refresh), d, null);
  }

  protected void showLoading() {
    Logger.debug(tag, "show loading", new Object[0]);
    mProgressBar.show();
  }

  protected void onSearchTextChanged(CharSequence s) {
    if (adapter != null) {
      adapter.setFilter(s == null ? null : s.toString());
    }
  }

  public void startSearch() {
    if (searching) return;
    searching = true;
    mIvBack.setVisibility(VISIBLE);
    mIvSearch.setImageResource(R.drawable.ic_clear_vd_theme_24);
    mTvTitle.setVisibility(GONE);
    // The field is cleared before it is shown, and through the text watcher this also resets the
    // adapter filter.
    mEtSearch.setText(null);
    mEtSearch.setVisibility(VISIBLE);
    mEtSearch.requestFocus();
    KeyboardUtils.showKeyboard(mEtSearch);
  }

  public void stopSearch() {
    if (!searching) return;
    searching = false;
    // The icon stays visible if showBackButton was the last call to set backShown.
    if (!backShown) {
      mIvBack.setVisibility(View.GONE);
    }
    mIvSearch.setImageResource(R.drawable.ic_search_vd_theme_24);
    mTvTitle.setVisibility(VISIBLE);
    KeyboardUtils.hideKeyboard(mEtSearch);
    mEtSearch.setVisibility(GONE);
    // This passes a null filter to the adapter directly and leaves the field's text unchanged.
    onSearchTextChanged(null);
  }

  public void setBackTintColor(int color) {
    // mutate keeps the color filter from reaching other users of the same drawable.
    Drawable d = mIvBack.getDrawable().mutate();
    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }
  protected void setEmptyText(int resId) {
    // Also stored so that a later resetEmptyState shows this text rather than the default.
    emptyText = getResources().getString(resId);
    mTvEmpty.setText(resId);
  }
  protected void setEnableSearch(boolean search) {
    mIvSearch.setVisibility(search ? View.VISIBLE : View.GONE);
  }
  protected void setEnableSelectAll(boolean enableSelectAll) {
    mIvSelectAll.setVisibility(enableSelectAll ? View.VISIBLE : View.GONE);
  }
  protected void setShouldResetScrollPos(boolean shouldResetScrollPos) {
    this.shouldResetScrollPos = shouldResetScrollPos;
  }
  protected void setShouldRestoreScrollPos(boolean shouldRestoreScrollPos) {
    this.shouldRestoreScrollPos = shouldRestoreScrollPos;
  }
  public void setTitle(String title) {
    this.title = title;
    onTitleChanged(title);
  }
  public void setTitleBackground(int resId) {
    mLayoutTitle.setBackgroundResource(resId);
  }
  public void setTitleTextColor(int color) {
    mTvTitle.setTextColor(color);
  }
}
