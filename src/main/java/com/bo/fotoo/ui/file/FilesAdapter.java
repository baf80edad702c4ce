/*
 * RecyclerView adapter that keeps the full file list, a query-filtered copy and a set of selected
 * paths, and picks which list to read per call. With an empty query, allFiles is shown; otherwise
 * filteredFiles is shown, which applyFilter rebuilds from allFiles on each setFiles or setQuery.
 * Selection is keyed by FileItem.path, so items sharing a path share one checked state, and only
 * non-directory rows show a checkbox. Selection and mode changes are reported to the
 * FileSelectListener, such as BaseFileSelectView.
 */
package com.bo.fotoo.ui.file;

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

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.util.log.Logger;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileHolder> {
    protected final String tag = FilesAdapter.class.getSimpleName();
    protected final FileSelectListener listener;
    protected final List<FileItem> allFiles = new ArrayList<>();
    private final List<FileItem> filteredFiles = new ArrayList<>();
    /**
     * Holds paths rather than items, so a selection survives setFiles when the same path
     * reappears. The whole set is cleared only on a mode change.
     */
    private final Set<String> selectedPaths = new HashSet<>();
    private String query;
    private boolean selectMode;

    public FilesAdapter(FileSelectListener l) {
        listener = l;
    }

    private boolean isSelected(FileItem fi) {
        return selectedPaths.contains(fi.path);
    }

    /**
     * Leaves filteredFiles empty for a null or empty query, which is harmless because readers use
     * allFiles in that case. Must rerun after every change to allFiles or query, since the
     * filtered list is a snapshot.
     */
    private void applyFilter() {
        filteredFiles.clear();
        if (!TextUtils.isEmpty(query)) {
            for (FileItem fi : allFiles) {
                if (fi.matches(query)) {
                    filteredFiles.add(fi);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // Must make the same list choice as getItemCount, or positions would not line up with the
        // count.
        List<FileItem> files = TextUtils.isEmpty(query) ? allFiles : filteredFiles;
        holder.bind(files.get(position));
    }

    /**
     * Skips the rebuild for an unchanged query, null included; setting "ab" twice filters only
     * once. Null and the empty string count as different here, so switching between them still
     * refilters.
     */
    public void setQuery(String q) {
        if (query == null && q == null) {
            return;
        }
        if (query != null && query.equals(q)) {
            return;
        }
        query = q;
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * A null list empties the adapter. Items are copied into allFiles, so later changes to the
     * caller's list are not seen, and selection is kept.
     */
    public void setFiles(String path, List<? extends FileItem> files) {
        allFiles.clear();
        if (files != null) {
            allFiles.addAll(files);
        }
        Logger.d(tag, "viewing %s: %d files", path, allFiles.size());
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * A real change clears selection and rebinds every row so checkboxes appear or vanish.
     * Repeating the current mode does nothing and sends no callback.
     */
    public void setSelectMode(boolean enter) {
        if (selectMode != enter) {
            selectMode = enter;
            selectedPaths.clear();
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSelectModeChanged(enter);
            }
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Ignored outside select mode.
     */
    public void selectAll() {
        if (!selectMode) {
            return;
        }

        // Toggle: if any shown non-folder file is unselected, every shown file gets selected; if
        // all are selected, all get deselected. Rows hidden by a query are left as they are.
        List<FileItem> shown = TextUtils.isEmpty(query) ? allFiles : filteredFiles;
        boolean shouldSelect = false;
        for (FileItem fi : shown) {
            if (fi.isDirectory) {
                continue;
            }
            if (!isSelected(fi)) {
                shouldSelect = true;
                break;
            }
        }

        // Each item whose state actually changes gets its own callback. For example, with three
        // shown files and two checked, the first pass finds the unchecked one, so only that one is
        // added and one callback is sent.
        boolean changed = false;
        for (int i = 0, size = shown.size(); i < size; i++) {
            FileItem fi = shown.get(i);
            if (fi.isDirectory) {
                continue;
            }

            if (shouldSelect) {
                if (selectedPaths.add(fi.path)) {
                    changed = true;
                    if (listener != null) {
                        listener.onFileSelectChanged(fi, true);
                    }
                }
            } else {
                if (selectedPaths.remove(fi.path)) {
                    changed = true;
                    if (listener != null) {
                        listener.onFileSelectChanged(fi, false);
                    }
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(query) ? allFiles.size() : filteredFiles.size();
    }

    @Override
    public FileHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ft_view_list_item_file, parent, false);
        return new FileHolder(view);
    }

    /**
     * onFileClick is called for taps outside select mode and for folder taps inside it.
     */
    public interface FileSelectListener {
        void onFileSelectChanged(FileItem fi, boolean isSelect);
        void onSelectModeChanged(boolean isSelectMode);
        void onFileClick(FileItem fi);
    }

    /**
     * Inner class, so it reads selectMode and selectedPaths directly. The bound FileItem is stored
     * as the row's tag, and every handler reads it back, ignoring events on a row with no item
     * bound.
     */
    class FileHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        ImageView ivIcon;
        TextView tvTitle;
        CheckBox cbSelect;

        FileHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Without a listener, rows get no click or long-click handlers at all.
            if (listener != null) {
                itemView.setOnClickListener(FileHolder.this);
                itemView.setOnLongClickListener(FileHolder.this);
            }
            cbSelect.setOnCheckedChangeListener(this);
        }

        /**
         * Falls back to the folder or file icon when iconRes is zero or negative.
         */
        void bind(FileItem fi) {
            itemView.setTag(fi);
            tvTitle.setText(fi.name);
            if (fi.iconRes > 0) {
                ivIcon.setImageResource(fi.iconRes);
            } else {
                ivIcon.setImageResource(fi.isDirectory ? R.drawable.ic_folder : R.drawable.ic_file);
            }

            if (selectMode && !fi.isDirectory) {
                cbSelect.setVisibility(View.VISIBLE);
                // The listener is detached while the recycled checkbox is set, so restoring its
                // state is not reported as a user change.
                cbSelect.setOnCheckedChangeListener(null);
                if (isSelected(fi)) {
                    cbSelect.setChecked(true);
                } else {
                    cbSelect.setChecked(false);
                }
                cbSelect.setOnCheckedChangeListener(this);
            } else {
                cbSelect.setVisibility(View.GONE);
                cbSelect.setChecked(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object tag = itemView.getTag();
            if (!(tag instanceof FileItem)) {
                return;
            }

            FileItem fi = (FileItem) tag;
            if (isChecked) {
                selectedPaths.add(fi.path);
            } else {
                selectedPaths.remove(fi.path);
            }
            if (listener != null) {
                listener.onFileSelectChanged(fi, isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            Object tag = itemView.getTag();
            if (!(tag instanceof FileItem)) {
                return;
            }

            FileItem fi = (FileItem) tag;
            // In select mode, a file tap toggles its box and stops there. A folder tap leaves
            // select mode and then opens the folder like a normal tap.
            if (selectMode) {
                if (fi.isDirectory) {
                    setSelectMode(false);
                } else {
                    cbSelect.setChecked(!cbSelect.isChecked());
                    return;
                }
            }

            listener.onFileClick(fi);
        }

        @Override
        public boolean onLongClick(View v) {
            if (selectMode) {
                return false;
            }
            Object tag = itemView.getTag();
            if (!(tag instanceof FileItem)) {
                return false;
            }
            FileItem fi = (FileItem) tag;
            if (!fi.isDirectory) {
                setSelectMode(true);
                if (!fi.isDirectory) {
                    // setSelectMode has already cleared both selections, so this path becomes the
                    // first selected; notifyItemChanged then rebinds the row to show the tick.
                    onCheckedChanged(cbSelect, true);
                    notifyItemChanged(getAdapterPosition());
                }
                return true;
            }
            return false;
        }
    }
}
