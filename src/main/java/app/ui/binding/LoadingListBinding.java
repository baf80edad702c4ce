package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.FTTextView;
import z0.a_2;

/**
 * Holds the views of loading_list. Every field is non-null once bound.
 */
public final class LoadingListBinding {
    public final View emptyView;
    public final FTBoundedFrameLayout frameLayout;
    public final FTTextView headerText;
    public final RecyclerView recyclerList;
    private final LinearLayout rootLayout;
    public final ContentLoadingProgressBar progressBar;
    public final FTTextView footerText;

    private LoadingListBinding(LinearLayout rootLayout, View emptyView, FTTextView headerText, ContentLoadingProgressBar progressBar, RecyclerView recyclerList, FTBoundedFrameLayout frameLayout, FTTextView footerText) {
        this.rootLayout = rootLayout;
        this.emptyView = emptyView;
        this.headerText = headerText;
        this.progressBar = progressBar;
        this.recyclerList = recyclerList;
        this.frameLayout = frameLayout;
        this.footerText = footerText;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * A null parent means no LayoutParams are made for the root, so its layout_* attributes are
     * dropped.
     */
    public static LoadingListBinding inflate(LayoutInflater inflater) {
        return inflateIn(inflater, null, false);
    }

    public static LoadingListBinding inflateIn(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIdsMain.loading_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingListBinding bind(View rootView) {
        int id = IdRes.empty_view;
        // Kept as a plain View with no cast, so the empty_view element may be any view type.
        View emptyView = a_2.a(rootView, id);
        if (emptyView != null) {
            id = IdRes.header_text;
            FTTextView headerText = (FTTextView) a_2.a(rootView, id);
            if (headerText != null) {
                id = IdRes.progress_bar;
                ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) a_2.a(rootView, id);
                if (progressBar != null) {
                    // The list comes from the loading_recycler id, not the recycler_list id that
                    // PremiumListBinding uses.
                    id = IdRes.loading_recycler;
                    RecyclerView recyclerList = (RecyclerView) a_2.a(rootView, id);
                    if (recyclerList != null) {
                        id = IdRes.bounded_frame;
                        FTBoundedFrameLayout frameLayout = (FTBoundedFrameLayout) a_2.a(rootView, id);
                        if (frameLayout != null) {
                            // footerText is read from primary_text, the same id FourTextRowBinding
                            // uses for its title.
                            id = IdRes.primary_text;
                            FTTextView footerText = (FTTextView) a_2.a(rootView, id);
                            if (footerText != null) {
                                return new LoadingListBinding((LinearLayout) rootView, emptyView, headerText, progressBar, recyclerList, frameLayout, footerText);
                            }
                        }
                    }
                }
            }
        }
        // id names the first lookup that returned null. The order is empty_view, header_text,
        // progress_bar, loading_recycler, bounded_frame, primary_text.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
