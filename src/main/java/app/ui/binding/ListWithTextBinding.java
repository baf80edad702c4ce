/*
 * Binds the list_with_text layout to a divider, a RecyclerView, a title, and a footer LinearLayout
 * with its text. Each of the three entry points ends in bind, which looks up all five ids in
 * order. bind throws a NullPointerException naming the first missing id, then casts the root to
 * LinearLayout. Nothing here sets an adapter or layout manager on the RecyclerView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class ListWithTextBinding {

    private final LinearLayout rootView;
    public final View divider;
    public final RecyclerView list;
    public final FTTextView title;
    /**
     * footer and footerText are found independently from the root, so the binding does not check
     * that footerText sits inside footer.
     */
    public final LinearLayout footer;
    public final FTTextView footerText;

    private ListWithTextBinding(
            @NonNull LinearLayout rootView,
            @NonNull View divider,
            @NonNull RecyclerView list,
            @NonNull FTTextView title,
            @NonNull LinearLayout footer,
            @NonNull FTTextView footerText
    ) {
        this.rootView = rootView;
        this.divider = divider;
        this.list = list;
        this.title = title;
        this.footer = footer;
        this.footerText = footerText;
    }

    public static @NonNull ListWithTextBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // Equivalent to inflating with a null container and no attach, so no layout params come
        // from a parent.
        return inflate(inflater, null, false);
    }

    public static @NonNull ListWithTextBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // attachToRoot true with a null container throws NullPointerException at addView.
        View view = inflater.inflate(R.layout.list_with_text, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull ListWithTextBinding bind(
            @NonNull View rootView
    ) {
        // Kept set to the id being resolved, so the message names the id that was missed.
        int id;

        id = R.id.divider;
        // No cast: any view type with R.id.divider is accepted.
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.list;
        // The cast throws ClassCastException unless the view under R.id.list is a RecyclerView or
        // subclass.
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.title;
        FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.footer;
        LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (footer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.footer_text;
        FTTextView footerText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Reached only when all five lookups succeed.
        return new ListWithTextBinding(
                (LinearLayout) rootView,
                divider,
                list,
                title,
                footer,
                footerText
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
