/*
 * Binds the recycler_page layout to typed fields for two plain views, a RecyclerView, an
 * FTBoundedFrameLayout, a title, a text item, a switch item and a footer. All inflate paths end in
 * bind. bind looks up seven ids in order and throws a NullPointerException naming the first one
 * missing. It fills footer with the root itself rather than a looked-up child, so footer and the
 * private root field refer to the same object.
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

import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class RecyclerPageBinding {

    private final LinearLayout rootView;
    /**
     * Read from R.id.divider and accepted as any View type.
     */
    public final View firstSection;
    /**
     * Read from R.id.separator with no cast.
     */
    public final View secondSection;
    public final RecyclerView list;
    /**
     * Read from R.id.bounded_frame; the cast needs an FTBoundedFrameLayout or subclass.
     */
    public final FTBoundedFrameLayout frame;
    public final FTTextView title;
    /**
     * Read from R.id.text_item.
     */
    public final FTTextItemView itemFirst;
    /**
     * Read from R.id.switch_item.
     */
    public final FTTextSwitchItemView switchItem;
    /**
     * Holds the root view, not a child: bind casts rootView to LinearLayout and stores it here, so
     * footer and rootView are one object.
     */
    public final LinearLayout footer;

    private RecyclerPageBinding(
            @NonNull LinearLayout rootView,
            @NonNull View firstSection,
            @NonNull View secondSection,
            @NonNull RecyclerView list,
            @NonNull FTBoundedFrameLayout frame,
            @NonNull FTTextView title,
            @NonNull FTTextItemView itemFirst,
            @NonNull FTTextSwitchItemView switchItem,
            @NonNull LinearLayout footer
    ) {
        this.rootView = rootView;
        this.firstSection = firstSection;
        this.secondSection = secondSection;
        this.list = list;
        this.frame = frame;
        this.title = title;
        this.itemFirst = itemFirst;
        this.switchItem = switchItem;
        this.footer = footer;
    }

    public static @NonNull RecyclerPageBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // Null container and no attach: the result has no parent and no parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    public static @NonNull RecyclerPageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // The container supplies layout params only; the addView below attaches, and needs a
        // non-null container when attachToRoot is true.
        View view = inflater.inflate(R.layout.recycler_page, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull RecyclerPageBinding bind(
            @NonNull View rootView
    ) {
        // Holds whichever id is being resolved, so a throw reports that id's resource name.
        int id;

        id = R.id.divider;
        View firstSection = ViewBindings.findChildViewById(rootView, id);
        if (firstSection == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.separator;
        View secondSection = ViewBindings.findChildViewById(rootView, id);
        if (secondSection == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.list;
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.bounded_frame;
        FTBoundedFrameLayout frame = (FTBoundedFrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frame == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.title;
        FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.text_item;
        FTTextItemView itemFirst = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
        if (itemFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.switch_item;
        FTTextSwitchItemView switchItem = (FTTextSwitchItemView) ViewBindings.findChildViewById(rootView, id);
        if (switchItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast here, after all seven child lookups, so a root of another type throws
        // ClassCastException only once the children are found; the same object is cast again for
        // rootView.
        LinearLayout footer = (LinearLayout) rootView;

        return new RecyclerPageBinding(
                (LinearLayout) rootView,
                firstSection,
                secondSection,
                list,
                frame,
                title,
                itemFirst,
                switchItem,
                footer
        );
    }
}
