/*
 * Backs a RecyclerView of folder rows, dividers, notices and a trailing loading row, with a text
 * filter and a check-selection model. folders holds the full listing for currentPath and
 * filteredFolders holds the entries that match filterText. Every position-based method reads
 * whichever of the two is active. Selection is kept in three path sets (selected paths, their
 * ancestors, and excluded paths under a selected one), which isItemChecked combines with
 * currentPathSelected. setFolders replaces the listing and appendFolders adds pages while keeping
 * the loading row last; binding that row asks loadMoreListener for the next page.
 */
package com.bo.fotoo.ui.folder.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import common.logging.util.Logger;

import com.bo.fotoo.R;
import com.bo.fotoo.util.graphics.DrawableTint;
import com.bo.fotoo.common.Dimens;
import com.bo.fotoo.ui.folder.model.DividerItem;
import com.bo.fotoo.ui.folder.model.FolderEntry;
import com.bo.fotoo.ui.folder.model.FolderIconItem;
import com.bo.fotoo.ui.folder.model.FolderItem;
import com.bo.fotoo.ui.folder.model.LoadingItem;
import com.bo.fotoo.ui.folder.model.NoticeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.BaseHolder> {

    /**
     * A single shared instance, so setLoadingVisible can find the loading row by identity at the
     * end of folders.
     */
    private static final LoadingItem LOADING_ITEM = new LoadingItem();

    public interface OnFolderActionListener {

        void onFolderClick(FolderItem item);

        void onFolderChecked(FolderEntry entry, boolean checked);

        /**
         * The summary flag is true when at least one folder row in the full listing reads as
         * unchecked.
         */
        void onFoldersChecked(List<FolderEntry> list, boolean summary);

        boolean isFolderChecked(FolderItem item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    protected final String logTag = getClass().getSimpleName();

    /**
     * The full listing for currentPath. While showLoading is true, its last element is
     * LOADING_ITEM.
     */
    protected final List<FolderItem> folders = new ArrayList<>();

    /**
     * Holds the entries of folders that match filterText, in the same order. It stays empty while
     * no filter is set.
     */
    protected final List<FolderItem> filteredFolders = new ArrayList<FolderItem>();

    private final Set<String> selectedPaths = new HashSet<>();

    /**
     * Every ancestor of every selected path, so that parents of a selected folder also show as
     * checked. For example, selecting "/a/b/c" puts "/a" and "/a/b" here.
     */
    private final Set<String> selectedAncestors = new HashSet<>();

    /**
     * Paths lying under a selected path that must nonetheless read as unchecked.
     */
    private final Set<String> excludedPaths = new HashSet<>();

    protected final OnFolderActionListener listener;

    private String currentPath;

    /**
     * True when currentPath is or lies under a selected path, which checks every row of the
     * current listing.
     */
    private boolean currentPathSelected;

    private String filterText;

    private boolean showLoading;

    private OnLoadMoreListener loadMoreListener;

    public FoldersAdapter(OnFolderActionListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener l) {
        this.loadMoreListener = l;
    }

    /**
     * Only a newly added path does any work: its ancestors are recorded, any exclusion of it is
     * lifted, and only the first row with that exact path is redrawn. currentPathSelected is not
     * recomputed here.
     */
    public void selectPath(String path) {
        if (selectedPaths.add(path)) {
            // select a folder
            selectedAncestors.addAll(splitAncestorPaths(path));
            excludedPaths.remove(path);
            List<FolderItem> list = isUnfiltered() ? folders : filteredFolders;
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                FolderItem item = list.get(i);
                if (item instanceof FolderEntry) {
                    FolderEntry t = (FolderEntry) item;
                    if (t.path.equals(path)) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * currentPathSelected is recomputed before the rows are rebuilt, so the first bind already
     * checks every row of a listing under a selected folder. A null list leaves only the loading
     * row, if it is shown.
     */
    public void setFolders(String path, List<? extends FolderItem> folders) {
        currentPath = path;
        updateCurrentSelected();
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }
        if (showLoading) {
            this.folders.add(LOADING_ITEM);
        }
        Logger.log(logTag, "viewing %s: %d folders", new Object[]{path, this.folders.size()});
        refreshFilter(0, true);
        this.notifyDataSetChanged();
    }

    public void appendFolders(List<? extends FolderItem> folders) {
        // The trailing loading row is dropped before the new items are added and put back after
        // them, so it stays last. Dropping it relies on the last element being LOADING_ITEM
        // whenever showLoading is true.
        if (showLoading && this.folders.size() > 0) {
            this.folders.remove(this.folders.size() - 1);
        }
        // Marks where the new items start. This is both the insert position and the index from
        // which the filter rescans.
        int appendIndex = this.folders.size();
        this.folders.addAll(folders);
        if (showLoading) {
            this.folders.add(LOADING_ITEM);
        }
        if (isUnfiltered()) {
            // Moving the loading row from appendIndex to the end amounts to inserting the new
            // items in front of it, so a single range insert describes the change.
            notifyItemRangeInserted(appendIndex, folders.size());
        } else {
            int prevFilteredCount = filteredFolders.size();
            // Only the appended items are scanned and the list is not cleared, so new matches are
            // added to the end of filteredFolders. The size difference gives how many rows to
            // insert there.
            refreshFilter(appendIndex, false);
            int newItemsCount = filteredFolders.size() - prevFilteredCount;
            if (newItemsCount > 0) {
                notifyItemRangeInserted(prevFilteredCount, newItemsCount);
            }
        }
    }

    /**
     * Acts only on a real change. The loading row lives only in folders, so notifications are sent
     * only while that list is the one shown.
     */
    public void setLoadingVisible(boolean visible) {
        if (this.showLoading != visible) {
            this.showLoading = visible;
            if (visible) {
                folders.add(LOADING_ITEM);
                if (isUnfiltered()) {
                    notifyItemInserted(folders.size() - 1);
                }
            } else {
                int size = folders.size();
                int lastIndex = size - 1;
                if (lastIndex >= 0) {
                    FolderItem item = folders.get(lastIndex);
                    // The identity check removes the last row only if it is the shared loading
                    // item, never a real entry.
                    if (item == LOADING_ITEM) {
                        folders.remove(lastIndex);
                        if (isUnfiltered()) {
                            notifyItemRemoved(lastIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The types are 1 for a divider, 3 for a notice, 4 for the loading row, and 2 for every
        // other item, which gets a folder row.
        FolderItem item = (TextUtils.isEmpty(filterText) ? folders : filteredFolders).get(position);
        if (item instanceof DividerItem) {
            return 1;
        } else if (item instanceof NoticeItem) {
            return 3;
        } else if (item instanceof LoadingItem) {
            return 4;
        } else {
            return 2;
        }
    }

    /**
     * All three sets are cleared and each path is replayed through selectPath, which rebuilds the
     * ancestors. Exclusions are added last because selectPath removes its path from excludedPaths,
     * which would otherwise undo a restored exclusion.
     */
    public void restoreSelection(String[] paths, String[] excluded) {
        selectedPaths.clear();
        selectedAncestors.clear();
        excludedPaths.clear();
        if (paths != null) {
            for (String path: paths) {
                selectPath(path);
            }
            updateCurrentSelected();
        }
        if (excluded != null) {
            Collections.addAll(excludedPaths, excluded);
        }
    }

    /**
     * An exclusion always wins. Otherwise an entry is checked when the whole listing is selected,
     * when its own path is selected, or when it is an ancestor of a selected path. For example,
     * with "/a/b/c" selected, the "/a" row reads as checked.
     */
    protected boolean isItemChecked(FolderItem item) {
        if (item instanceof FolderEntry) {
            FolderEntry entry = (FolderEntry) item;
            return !excludedPaths.contains(entry.path) && (currentPathSelected
                || selectedPaths.contains(entry.path)
                || selectedAncestors.contains(entry.path));
        } else {
            return false;
        }
    }

    /**
     * A null or empty currentPath leaves the flag false. Otherwise the flag is true when any
     * selected path equals currentPath or contains it.
     */
    private void updateCurrentSelected() {
        currentPathSelected = false;
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        for (String p : selectedPaths) {
            // Prefix test on whole path segments.
            if (isPathWithin(currentPath, p)) {
                currentPathSelected = true;
                break;
            }
        }
    }

    /**
     * The prefix must end on a whole path segment. "/a/b/c" lies within "/a/b", and "/a/b" lies
     * within itself. "/a/bc" does not lie within "/a/b", because the character after the prefix is
     * 'c' and not '/'. A parent ending in "/" accepts any path that starts with it.
     */
    private static boolean isPathWithin(String path, String parent) {
        if (!path.startsWith(parent)) {
            return false;
        }
        return path.length() == parent.length() || parent.endsWith("/")
            || path.charAt(parent.length()) == '/';
    }

    /**
     * A selected path is deselected, and the ancestors are rebuilt from the rest. A path that is
     * only an ancestor instead deselects every selected path inside it. Then exclusions no longer
     * under any selection are dropped, and the path is excluded if a selected ancestor still
     * covers it. A path matching none of these cases is not added to the selection.
     */
    public void togglePath(String path) {
        boolean changed = false;

        if (selectedPaths.remove(path)) {
            changed = true;
            // unselect a folder
            selectedAncestors.clear();
            // rebuild ancestor list
            for (String p : selectedPaths) {
                selectedAncestors.addAll(splitAncestorPaths(p));
            }
        } else if (selectedAncestors.contains(path)) {
            changed = true;
            selectedAncestors.clear();
            Iterator<String> iterator = selectedPaths.iterator();
            while (iterator.hasNext()) {
                String p = iterator.next();
                if (isPathWithin(p, path)) {
                    iterator.remove();
                } else {
                    selectedAncestors.addAll(splitAncestorPaths(p));
                }
            }
        }

        // remove outdated excluded list
        Iterator<String> iterator = excludedPaths.iterator();
        while (iterator.hasNext()) {
            String p = iterator.next();
            boolean outdated = true;
            for (String q : selectedPaths) {
                if (isPathWithin(p, q)) {
                    outdated = false;
                    break;
                }
            }
            if (outdated) {
                iterator.remove();
                changed = true;
            }
        }

        boolean contained = false;
        for (String p : selectedPaths) {
            if (isPathWithin(path, p)) {
                contained = true;
                break;
            }
        }

        // The path inherits a check from a selected ancestor, so it must be excluded to read as
        // unchecked.
        if (contained) {
            excludedPaths.add(path);
            changed = true;
        }

        // Only the first row whose path equals the toggled path is redrawn. Other rows whose state
        // changed through ancestors or exclusions are not notified here.
        if (changed) {
            List<FolderItem> list = isUnfiltered() ? folders : filteredFolders;
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                FolderItem item = list.get(i);
                if (item instanceof FolderEntry) {
                    FolderEntry t = (FolderEntry) item;
                    if (t.path.equals(path)) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * This is protected so a subclass can narrow which entries count as folders in
     * submitSelection. The base version accepts every FolderEntry.
     */
    protected boolean isFolderItem(FolderItem item) {
        return item instanceof FolderEntry;
    }

    /**
     * Scans the full listing, ignoring the filter. summary is true as soon as one folder row reads
     * as unchecked. The listener receives every folder entry, or is not called when there are
     * none.
     */
    public void submitSelection() {
        if (listener != null && !folders.isEmpty()) {
            boolean summary = false;
            for (FolderItem item : folders) {
                if (isFolderItem(item) && !isItemChecked(item)) {
                    summary = true;
                    break;
                }
            }
            List<FolderEntry> entries = new ArrayList<>();
            for (FolderItem item : folders) {
                // The instanceof test guards the cast even if isFolderItem is overridden to accept
                // other items.
                if (item instanceof FolderEntry
                    && isFolderItem(item)) {
                    entries.add((FolderEntry) item);
                }
            }
            if (!entries.isEmpty()) {
                listener.onFoldersChecked(entries, summary);
            }
        }
    }

    /**
     * The lookup uses equals on the list that is shown. Items missing from it, such as ones
     * filtered out, trigger no redraw.
     */
    public void refreshItem(FolderItem item) {
        int index;
        if (TextUtils.isEmpty(filterText)) {
            index = folders.indexOf(item);
        } else {
            index = filteredFolders.indexOf(item);
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Called with clear set to false, it adds matches from startIndex without touching earlier
     * results. With an empty filter it adds nothing, so a cleared list stays empty.
     */
    private void refreshFilter(int startIndex, boolean clear) {
        if (clear) {
            filteredFolders.clear();
        }
        if (!TextUtils.isEmpty(filterText)) {
            for (int i = startIndex; i < folders.size(); ++i) {
                FolderItem item = folders.get(i);
                if (item.matchesFilter(filterText)) {
                    filteredFolders.add(item);
                }
            }
        }
    }

    /**
     * A null filter and an empty filter count as different values here, so switching between them
     * still rebuilds the list and redraws every row.
     */
    public void setFilter(String filter) {
        if (filterText == null && filter == null) {
            return;
        } else if (filterText != null && filterText.equals(filter)) {
            return;
        }
        filterText = filter;
        refreshFilter(0, true);
        notifyDataSetChanged();
    }

    public boolean isUnfiltered() {
        return TextUtils.isEmpty(filterText);
    }

    @Override
    public int getItemCount() {
        return (TextUtils.isEmpty(filterText) ? folders : filteredFolders).size();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        List<FolderItem> list = TextUtils.isEmpty(filterText) ? folders : filteredFolders;
        FolderItem item = list.get(position);
        holder.bind(item);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ft_view_list_item_divider, viewGroup, false);
            return new DividerHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ft_view_list_item_notice, viewGroup, false);
            return new NoticeHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ft_view_list_item_loading_placeholder, viewGroup, false);
            return new LoadingHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ft_view_list_item_folder, viewGroup, false);
            return new FolderHolder(view);
        }
    }

    public abstract static class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each row type sets its views from the item found at its position. The item is passed in
         * already cast to nothing more than FolderItem.
         */
        abstract void bind(FolderItem item);
    }

    // Returns every ancestor path of the given path; for "scheme://host/..." paths
    // the scheme and host prefix is kept on each ancestor.
    private List<String> splitAncestorPaths(String path) {
        if (path.startsWith("/")) {
            List<String> list = new ArrayList<>();
            String[] paths = path.split("/");
            if (paths.length <= 2) {
                return list;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("/");
            list.add(sb.append(paths[1]).toString());
            for (int i = 2; i < paths.length - 1; ++i) {
                sb.append("/").append(paths[i]);
                list.add(sb.toString());
            }
            return list;
        } else {
            int index = path.indexOf("://");
            if (index == -1) {
                return new ArrayList<>();
            }
            index += 3;
            int next = path.indexOf("/", index);
            if (next == -1) {
                return new ArrayList<>();
            }
            String prefix = path.substring(0, next);
            List<String> list = splitAncestorPaths(path.substring(next));
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                list.set(i, prefix + list.get(i));
            }
            return list;
        }
    }

    class FolderHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        ImageView ivIcon;

        TextView tvTitle;

        CheckBox cbSelect;

        ImageView ivRightArrow;

        /**
         * Click and long-click handlers are attached only when a listener exists. The checkbox
         * handler is always attached, and it checks for null itself.
         */
        FolderHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            if (listener != null) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            cbSelect.setOnCheckedChangeListener(this);
        }

        @Override
        void bind(FolderItem item) {
            itemView.setTag(item);

            // The cast requires every item that falls into view type 2 to be a FolderEntry.
            FolderEntry t = (FolderEntry) item;
            tvTitle.setText(t.title);

            if (item instanceof FolderIconItem) {
                FolderIconItem fsi = (FolderIconItem) item;
                Drawable icon = fsi.icon;
                ivIcon.setImageDrawable(icon);
            } else {
                ivIcon.setImageResource(R.drawable.ic_folder);
            }

            if (item.isCheckable()) {
                cbSelect.setVisibility(View.VISIBLE);
                // The listener is detached while the box is set from the selection state, so
                // rebinding does not report the row as checked or unchecked by the user.
                cbSelect.setOnCheckedChangeListener(null);
                if (isItemChecked(item)) {
                    cbSelect.setChecked(true);
                    cbSelect.setEnabled(true);
                } else {
                    cbSelect.setChecked(false);
                    cbSelect.setEnabled(true);
                }
                cbSelect.setOnCheckedChangeListener(this);
            } else {
                cbSelect.setVisibility(View.GONE);
            }
            if (t.hasChildren()) {
                ivRightArrow.setVisibility(View.VISIBLE);
            } else {
                ivRightArrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object object = itemView.getTag();
            if (object instanceof FolderEntry) {
                FolderEntry entry = (FolderEntry) object;
                if (listener != null) {
                    listener.onFolderChecked(entry, isChecked);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Object tag = itemView.getTag();
            if (tag instanceof FolderEntry) {
                FolderEntry entry = (FolderEntry) tag;
                // A tap on the row reports the entry to onFolderClick. Checking happens only
                // through the checkbox.
                listener.onFolderClick(entry);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            Object tag = itemView.getTag();
            if (tag instanceof FolderEntry) {
                FolderEntry entry = (FolderEntry) tag;
                return listener.isFolderChecked(entry);
            }
            return false;
        }
    }

    class DividerHolder extends BaseHolder {

        TextView tvTitle;

        DividerHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        void bind(FolderItem item) {
            DividerItem di = (DividerItem) item;
            tvTitle.setText(di.title);
        }
    }

    class NoticeHolder extends BaseHolder {

        NoticeHolder(View itemView) {
            super(itemView);

            // The whole item view is the TextView. The tag set in bind is what the click handler
            // reads.
            TextView tvNotice = (TextView) itemView;
            if (listener != null) {
                tvNotice.setOnClickListener(v -> onNoticeClick(tvNotice, v));
            }
            // tint the right compound drawable and resize it to the icon size
            Drawable dr = DrawableTint.tint(tvNotice.getCompoundDrawables()[2],
                itemView.getResources().getColor(R.color.text_color_gray));
            // Index 2 of getCompoundDrawables is the right-hand drawable. It is given square
            // bounds of Dimens.iconSize on each side before it is put back in place.
            dr.setBounds(0, 0, Dimens.iconSize, Dimens.iconSize);
            tvNotice.setCompoundDrawables(null, null, dr, null);
        }

        public void onNoticeClick(TextView tvNotice, View v) {
            Object tag = tvNotice.getTag();
            if (tag instanceof NoticeItem) {
                listener.onFolderClick((NoticeItem) tag);
            }
        }

        @Override
        void bind(FolderItem item) {
            TextView tvNotice = (TextView) itemView;
            tvNotice.setTag(item);
            tvNotice.setText(((NoticeItem) item).text);
        }
    }

    class LoadingHolder extends BaseHolder {

        LoadingHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(FolderItem item) {
            // Every bind of the loading row requests more items. Scrolling that row into view
            // therefore asks for the next page, and a later rebind asks again.
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }
}
