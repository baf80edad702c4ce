/*
 * Holds references to the views of the ft_view_folder_select layout, taken with findViewById on
 * the inflated root in the private constructor. Unlike bindings built on ViewBindings, nothing is
 * checked. A view missing from the layout leaves its field null, and a view of another type throws
 * ClassCastException at its assignment. inflate is the only way to build one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

/**
 * Typed references to the views of the ft_view_folder_select layout: the folder pickers' title bar
 * (back, title, search field, search, select all, menu, each button followed by its word) over
 * the list with its loading and empty views.
 */
public final class FolderViewBinding {
    /**
     * The layout's root must be a LinearLayout, or the cast in the constructor throws.
     */
    private final LinearLayout rootView;
    public final LinearLayout ftLayoutTitle;
    public final ImageView ftIvBack;
    public final TextView ftTvBack;
    public final TextView ftTvTitle;
    public final EditText ftEtSearch;
    public final ImageView ftIvSearch;
    public final TextView ftTvSearch;
    public final ImageView ftIvSelectAll;
    public final TextView ftTvSelectAll;
    public final ImageView ftIvMenu;
    public final TextView ftTvMenu;
    public final FrameLayout layoutContent;
    public final RecyclerView ftRvList;
    public final ContentLoadingProgressBar ftLoadingView;
    public final TextView ftTvEmpty;

    private FolderViewBinding(View root) {
        rootView = (LinearLayout) root;
        // Field names differ from the ids here and for ftLoadingView and ftTvEmpty, whose ids are
        // ft_ll_title, ft_progress and ft_empty.
        ftLayoutTitle = root.findViewById(R.id.ft_ll_title);
        ftIvBack = root.findViewById(R.id.ft_iv_back);
        ftTvBack = root.findViewById(R.id.ft_tv_back);
        ftTvTitle = root.findViewById(R.id.ft_tv_title);
        ftEtSearch = root.findViewById(R.id.ft_et_search);
        ftIvSearch = root.findViewById(R.id.ft_iv_search);
        ftTvSearch = root.findViewById(R.id.ft_tv_search);
        ftIvSelectAll = root.findViewById(R.id.ft_iv_select_all);
        ftTvSelectAll = root.findViewById(R.id.ft_tv_select_all);
        ftIvMenu = root.findViewById(R.id.ft_iv_menu);
        ftTvMenu = root.findViewById(R.id.ft_tv_menu);
        layoutContent = root.findViewById(R.id.layout_content);
        ftRvList = root.findViewById(R.id.ft_rv_list);
        ftLoadingView = root.findViewById(R.id.ft_progress);
        ftTvEmpty = root.findViewById(R.id.ft_empty);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FolderViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with parent for its layout params but not attached. When attachToParent is
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.ft_view_folder_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FolderViewBinding(root);
    }
}
