/*
 * Binds the recycler_list layout under a LinearLayout root: a divider View, a RecyclerView, an
 * FTTextView, an FTTextItemView and a nested LinearLayout. The inflate overloads build the layout
 * and call bind on its root. bind looks up five children in a fixed order and returns a binding
 * only when all are present; otherwise it throws naming the first id that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextView;

import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding {
    private final LinearLayout rootLayout;
    public final View divider;
    public final FTTextView titleText;
    public final LinearLayout footerLayout;
    public final RecyclerView recyclerList;
    public final FTTextItemView itemText;
    /**
     * The constructor's parameter order differs from the field declaration order, so callers must
     * pass arguments in the order shown here, as bind does.
     */
    private RecyclerListBinding(LinearLayout rootLayout, View divider,
            RecyclerView recyclerList, FTTextView titleText,
            FTTextItemView itemText, LinearLayout footerLayout) {
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.footerLayout = footerLayout;
        this.recyclerList = recyclerList;
        this.itemText = itemText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Uses a null parent with no attaching, so the caller must place getRoot() in a hierarchy, and
     * no parent layout params are applied.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so inflate returns this layout's root instead of the parent. A
        // true attachToParent requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return RecyclerListBinding.bind(root);
    }

    public static RecyclerListBinding bind(View rootView) {
        int id;
        // Lookups run divider, recyclerList, titleText, itemText, footerLayout. The first null
        // breaks out of the block, so with itemText and footerLayout both missing, only itemText
        // is reported.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.recyclerList;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }
            id = R.id.titleText;
            FTTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.itemText;
            FTTextItemView itemText = ViewBindings.findChildViewById(rootView, id);
            if (itemText == null) {
                break missingId;
            }
            id = R.id.footerLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the inflated root is not a LinearLayout;
            // footerLayout is a separate child, not the root.
            return new RecyclerListBinding((LinearLayout) rootView, divider, recyclerList, titleText, itemText, footerLayout);
        }
        // getResourceName turns the failed id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
