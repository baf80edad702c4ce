/*
 * Abstract list view for browsing and picking files: a title bar with back, search and select-all
 * icons above a RecyclerView, a progress bar and an empty or retry message. Subclasses supply
 * navigation and loading through canGoUp, navigateUp, loadPath and loadFiles, then push results in
 * with showFiles. showFiles hands them to the FilesAdapter and performs one pending scroll action.
 * The adapter reports checkbox and mode changes back through FileSelectListener, and this view
 * mirrors the checked items in its own list, which confirmSelection passes on. Back is layered:
 * leave search, then leave select mode, then go up one folder.
 */
package com.bo.fotoo.ui.file;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.util.view.KeyboardUtils;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import lib.util.log.Logger;

public abstract class BaseFileSelectView extends LinearLayout
        implements FilesAdapter.FileSelectListener {
    /**
     * Holds the runtime class name, so log lines from subclasses carry their own name.
     */
    protected final String tag = getClass().getSimpleName();
    // search bar
    protected LinearLayout mLayoutTitle;
    protected TextView mTvTitle;
    protected EditText mEtSearch;
    protected ImageView mIvBack;
    protected ImageView mIvSearch;
    protected ImageView mIvSelectAll;
    // content view
    protected CoordinatorLayout mContentContainer;
    protected RecyclerView mListView;
    protected ContentLoadingProgressBar mProgressBar;
    protected TextView mTvEmpty;
    /**
     * Created on the first selection and kept in step with the adapter by onFileSelectChanged. It
     * is cleared, not nulled, when select mode changes.
     */
    private List<FileItem> selectedFiles;

    private FileSelectedListener fileSelectedListener;
    private OnSelectModeChangeListener selectModeListener;

    /**
     * One-shot flags read by showFiles. Restore wins over reset when both are set, and each flag
     * is cleared once it is used.
     */
    private boolean shouldRestoreScrollPos;
    private boolean shouldResetScrollPos;
    // if should keep back button visible even if files are loaded
    private boolean keepBackVisible;
    protected FilesAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * saveScrollPos pushes and restoreScrollPos pops, so entries come back in the reverse order
     * they were saved.
     */
    protected Stack<ScrollPosition> scrollPositions;
    /**
     * The last value given to setTitle; updateTitle hands it back to loadPath whenever select mode
     * is off.
     */
    protected String title;
    private String emptyText;

    /**
     * Guards enterSearch and exitSearch so that each one only acts on a real state change.
     */
    private boolean isSearching;

    public BaseFileSelectView(Context context) {
        super(context);
        initView();
    }

    /**
     * Undoes one UI state per call in priority order, search first and then select mode. Returns
     * false when neither is active, so the caller can navigate instead.
     */
    private boolean consumeBack() {
        if (isSearching) {
            exitSearch();
            return true;
        }
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false);
            return true;
        }
        return false;
    }

    /**
     * Called by the search box's text watcher on every edit. Cleared text reaches the adapter as
     * an empty string, which it treats as no filter.
     */
    void onSearchTextChanged(CharSequence query) {
        if (adapter != null) {
            adapter.setQuery(query == null ? null : query.toString());
        }
    }

    /**
     * In select mode, the title shows the count; for example, three checked files format
     * num_selected with 3. Otherwise the stored title goes to the subclass's loadPath.
     */
    private void updateTitle() {
        if (adapter != null && adapter.isSelectMode()) {
            mTvTitle.setText(getResources().getString(R.string.num_selected,
                    selectedFiles != null ? selectedFiles.size() : 0));
        } else {
            loadPath(title);
        }
    }

    /**
     * Reached from the on-screen back icon; unlike handleBackPressed, this calls navigateUp
     * without asking canGoUp first.
     */
    void clickBack() {
        if (consumeBack()) {
            return;
        }
        navigateUp();
    }

    /**
     * The same icon changes meaning: it opens search when closed, and while searching it empties
     * the text instead of closing.
     */
    void clickSearch() {
        if (!isSearching) {
            enterSearch();
        } else {
            mEtSearch.setText(null);
        }
    }

    void clickSelectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    protected abstract boolean canGoUp();

    protected abstract void navigateUp();

    protected abstract void loadPath(String path);

    protected FilesAdapter createAdapter() {
        return new FilesAdapter(this);
    }

    protected void showLoading() {
        Logger.d(tag, "show loading");
        mProgressBar.show();
    }

    protected void hideLoading() {
        Logger.d(tag, "hide loading");
        mProgressBar.hide();
    }

    /**
     * Removes the refresh icon and click listener that showEmptyWithRetry may have set, so the
     * plain empty state is not tappable.
     */
    protected void showEmpty() {
        mTvEmpty.setVisibility(VISIBLE);
        mTvEmpty.setText(emptyText);
        mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvEmpty.setOnClickListener(null);
    }

    protected void hideEmpty() {
        mTvEmpty.setVisibility(GONE);
    }

    public void onEmptyClick(View v) {
        loadFiles(true);
    }

    protected void showRetryPrompt() {
        showEmptyWithRetry(R.string.tap_to_refresh);
    }

    protected void showEmptyWithRetry(int res) {
        mTvEmpty.setVisibility(VISIBLE);
        mTvEmpty.setText(res);

        Drawable d = getResources().getDrawable(R.drawable.ic_refresh);
        // Wrapping and mutating gives this drawable its own state, so the tint and half alpha (128
        // of 255) do not alter other uses of ic_refresh.
        d = DrawableCompat.wrap(d).mutate();
        DrawableCompat.setTint(d, getResources().getColor(R.color.text_color_gray));
        d.setAlpha(128);
        mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        mTvEmpty.setOnClickListener(new EmptyClickListener(this));
    }

    /**
     * Does nothing without an adapter. After replacing the list, it performs at most one scroll
     * action: a restore from the stack if one was requested, otherwise a reset when the list is
     * non-empty.
     */
    protected void showFiles(String path, final List<? extends FileItem> files) {
        if (adapter != null) {
            adapter.setFiles(path, files);
            if (shouldRestoreScrollPos) {
                shouldRestoreScrollPos = false;
                restoreScrollPos();
            } else if (shouldResetScrollPos) {
                shouldResetScrollPos = false;
                if (adapter.getItemCount() > 0) {
                    mListView.h(0);
                }
            }
        }
    }

    @Override
    public void onFileSelectChanged(FileItem fi, boolean isSelect) {
        if (isSelect) {
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<>();
            }
            selectedFiles.add(fi);
        } else if (selectedFiles != null) {
            selectedFiles.remove(fi);
            if (selectedFiles.isEmpty()) {
                adapter.setSelectMode(false);
            }
        }
        updateTitle();
    }

    @Override
    public void onSelectModeChanged(boolean isSelectMode) {
        mIvSelectAll.setVisibility(isSelectMode ? VISIBLE : GONE);
        if (isSelectMode) {
            if (!keepBackVisible) {
                mIvBack.setVisibility(VISIBLE);
            }
        } else if (!keepBackVisible) {
            mIvBack.setVisibility(GONE);
        }
        updateTitle();
        if (selectedFiles != null) {
            selectedFiles.clear();
        }

        if (selectModeListener != null) {
            selectModeListener.onSelectModeChanged(isSelectMode);
        }
    }

    /**
     * Releases the pin and hides the icon at once.
     */
    protected void hideBackButton() {
        keepBackVisible = false;
        mIvBack.setVisibility(View.GONE);
    }

    /**
     * Pins the back icon, so later mode and search changes no longer hide it.
     */
    protected void showBackButton() {
        keepBackVisible = true;
        mIvBack.setVisibility(View.VISIBLE);
    }

    /**
     * True means the press was used: by the back ui state, or by going up one folder.
     */
    public final boolean handleBackPressed() {
        // 1. consume back ui state (like dismiss select mode)
        // 2. return false if back has nothing to navigate backward
        if (consumeBack()) {
            return true;
        }
        // Navigates only when the subclass reports a parent. Otherwise it returns false so the
        // dialog can handle the press itself.
        if (canGoUp()) {
            navigateUp();
            return true;
        }
        return false;
    }

    /**
     * Single-item path for subclasses; it does not touch selectedFiles.
     */
    protected void notifyFileSelected(FileItem fi) {
        if (fileSelectedListener != null) {
            fileSelectedListener.onFilesSelected(Collections.singletonList(fi));
        }
    }

    /**
     * Does nothing for a missing or empty selection. The listener receives the live selectedFiles
     * list rather than a new one.
     */
    protected void confirmSelection() {
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            if (fileSelectedListener != null) {
                fileSelectedListener.onFilesSelected(selectedFiles);
            }
        }
    }

    public abstract void loadFiles(boolean refresh);

    /**
     * Runs from the constructor, before subclass field initialisers, so a subclass overriding
     * createAdapter or initView cannot rely on its own fields. Binding comes first because
     * mListView and mTvTitle are filled by it.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ft_view_file_select, this);
        ButterKnife.bind(this);

        adapter = createAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        scrollPositions = new Stack<>();
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);

        title = getContext().getString(R.string.select_file);
        mTvTitle.setText(title);
        emptyText = getContext().getString(R.string.no_files);
    }

    public void setOnSelectModeChangeListener(OnSelectModeChangeListener listener) {
        selectModeListener = listener;
    }

    /**
     * Lets the hosting dialog hear mode changes, which onSelectModeChanged forwards after updating
     * this view.
     */
    interface OnSelectModeChangeListener {
        void onSelectModeChanged(boolean isSelectMode);
    }

    public void setOnFileSelectedListener(FileSelectedListener listener) {
        fileSelectedListener = listener;
    }

    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setTitleBackground(int resId) {
        mLayoutTitle.setBackgroundResource(resId);
    }

    public void setBackTintColor(int color) {
        // Mutating first keeps the colour filter from spreading to other users of the same
        // drawable.
        mIvBack.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The title is stored at once, but while select mode owns the title bar it is not shown. The
     * value goes to loadPath, not directly to mTvTitle.
     */
    public void setTitle(String path) {
        title = path;
        if (adapter == null || !adapter.isSelectMode()) {
            loadPath(path);
        }
    }

    /**
     * Also updates the visible text immediately, even while the empty message is hidden.
     */
    public void setEmptyText(int resId) {
        emptyText = getResources().getString(resId);
        mTvEmpty.setText(emptyText);
    }

    protected void setShouldResetScrollPos(boolean shouldReset) {
        shouldResetScrollPos = shouldReset;
    }

    protected void setShouldRestoreScrollPos(boolean shouldRestore) {
        shouldRestoreScrollPos = shouldRestore;
    }

    /**
     * Pops one saved entry. With an empty stack, it falls back to a pending reset instead, so a
     * restore request with nothing saved still honours the reset flag.
     */
    protected void restoreScrollPos() {
        ScrollPosition pos = scrollPositions.isEmpty() ? null : scrollPositions.pop();
        if (pos == null) {
            if (shouldResetScrollPos) {
                shouldResetScrollPos = false;
                if (adapter != null && adapter.getItemCount() > 0) {
                    mListView.h(0);
                }
            }
            return;
        }
        Logger.d(tag, "pop scroll pos %d with offset %d", pos.position, pos.offset);
        layoutManager.f(pos.position, pos.offset);
    }

    /**
     * Saves the index returned by layoutManager.R() together with the top offset of child 0, for
     * example index 12 with offset -40 when that row is partly scrolled off. Nothing is pushed for
     * -1 or an empty list, so the stack can hold fewer entries than saves requested.
     */
    protected void saveScrollPos() {
        int pos = layoutManager.R();
        if (pos != -1 && mListView.getChildCount() > 0) {
            View child = mListView.getChildAt(0);
            int offset = child.getTop();
            Logger.d(tag, "push scroll pos %d with offset %d", pos, offset);
            scrollPositions.push(new ScrollPosition(pos, child.getTop()));
        }
    }

    protected void setEnableSearch(boolean enable) {
        mIvSearch.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Shows back unconditionally so search can be left, swaps the search icon for a clear icon,
     * and replaces the title with an emptied, focused text field.
     */
    public void enterSearch() {
        if (isSearching) {
            return;
        }
        isSearching = true;
        mIvBack.setVisibility(View.VISIBLE);
        mIvSearch.setImageResource(R.drawable.ic_clear_vd_theme_24);
        mTvTitle.setVisibility(View.GONE);

        mEtSearch.setText(null);
        mEtSearch.setVisibility(View.VISIBLE);
        mEtSearch.requestFocus();
        KeyboardUtils.showKeyboard(mEtSearch);
    }

    /**
     * Hides back only if nothing else needs it: the icon is not pinned and select mode is off.
     * Clearing the query brings back the unfiltered list.
     */
    public void exitSearch() {
        if (!isSearching) {
            return;
        }
        isSearching = false;

        if (!keepBackVisible && (adapter == null || !adapter.isSelectMode())) {
            mIvBack.setVisibility(View.GONE);
        }
        mIvSearch.setImageResource(R.drawable.ic_search_vd_theme_24);
        mTvTitle.setVisibility(View.VISIBLE);

        KeyboardUtils.hideKeyboard(mEtSearch);
        mEtSearch.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setQuery(null);
        }
    }

    /**
     * Entry pushed onto scrollPositions: the index from the layout manager and the pixel top of
     * the first child at save time.
     */
    public static class ScrollPosition {
        public final int position;
        public final int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }
}
