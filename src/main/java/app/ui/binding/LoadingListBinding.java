/*
 * Binds the loading_list layout, which pairs a RecyclerView with a ContentLoadingProgressBar, a
 * bounded frame and text views under a LinearLayout root. inflate delegates to inflateIn with no
 * parent, and inflateIn builds the tree and calls bind. bind resolves six children in a fixed
 * order and keeps them in final public fields. If any child is missing, bind throws a
 * NullPointerException naming the first absent ID, so it either returns a binding with every field
 * set or returns nothing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import androidx.core.widget.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class LoadingListBinding {
    public final View dividerDismiss;
    public final FTBoundedFrameLayout frameLayout;
    public final FTTextView ftEmpty;
    public final RecyclerView recyclerList;
    private final LinearLayout rootLayout;
    public final ContentLoadingProgressBar ftProgress;
    public final FTTextView ftTvBtnDismiss;

    /**
     * Parameters land in differently named fields: emptyView goes to dividerDismiss, headerText to
     * ftEmpty, progressBar to ftProgress and footerText to ftTvBtnDismiss.
     */
    private LoadingListBinding(LinearLayout rootLayout, View emptyView, FTTextView headerText, ContentLoadingProgressBar progressBar, RecyclerView recyclerList, FTBoundedFrameLayout frameLayout, FTTextView footerText) {
        this.rootLayout = rootLayout;
        this.dividerDismiss = emptyView;
        this.ftEmpty = headerText;
        this.ftProgress = progressBar;
        this.recyclerList = recyclerList;
        this.frameLayout = frameLayout;
        this.ftTvBtnDismiss = footerText;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static LoadingListBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no parent layout params and is not attached anywhere.
        return inflateIn(inflater, null, false);
    }

    public static LoadingListBinding inflateIn(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order of checks: empty_view, header_text, progress_bar, loading_recycler, bounded_frame,
     * primary_text. id is set before each lookup so the throw reports the view that failed; for
     * example, with only loading_recycler absent, the message names loading_recycler and the last
     * two views are never searched.
     */
    public static LoadingListBinding bind(View rootView) {
        int id = R.id.empty_view;
        // empty_view is kept as a plain View with no cast, so a view of any type with that ID
        // satisfies this check.
        View emptyView = ViewBindings.findChildViewById(rootView, id);
        if (emptyView != null) {
            id = R.id.header_text;
            FTTextView headerText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
            if (headerText != null) {
                id = R.id.progress_bar;
                ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (progressBar != null) {
                    id = R.id.loading_recycler;
                    RecyclerView recyclerList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                    if (recyclerList != null) {
                        id = R.id.bounded_frame;
                        FTBoundedFrameLayout frameLayout = (FTBoundedFrameLayout) ViewBindings.findChildViewById(rootView, id);
                        if (frameLayout != null) {
                            // The primary_text view becomes footerText and then the field
                            // ftTvBtnDismiss. Because it is checked last, it is reported only when
                            // the five earlier views exist.
                            id = R.id.primary_text;
                            FTTextView footerText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                            if (footerText != null) {
                                return new LoadingListBinding((LinearLayout) rootView, emptyView, headerText, progressBar, recyclerList, frameLayout, footerText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
