/*
 * Binds the text_item_list layout to a divider, a title, four FTTextItemView rows and one
 * FTTextSwitchItemView. Every entry point funnels into bind, which checks seven ids in a fixed
 * order. bind throws a NullPointerException naming the first id it cannot find, and casts the root
 * to LinearLayout once all children exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class TextItemListBinding {

    private final LinearLayout rootView;
    /**
     * Accepted as any view type; bind does not cast it.
     */
    public final View divider;
    public final FTTextView title;
    public final FTTextItemView itemFirst;
    /**
     * Read from R.id.switch_item_second, which bind checks between item_first and item_second.
     */
    public final FTTextSwitchItemView switchItem;
    /**
     * The four items share the FTTextItemView type, so a swapped id in the layout would still
     * cast; only the id decides which field each view fills.
     */
    public final FTTextItemView itemSecond;
    public final FTTextItemView itemThird;
    public final FTTextItemView itemFourth;

    private TextItemListBinding(
            @NonNull LinearLayout rootView,
            @NonNull View divider,
            @NonNull FTTextView title,
            @NonNull FTTextItemView itemFirst,
            @NonNull FTTextSwitchItemView switchItem,
            @NonNull FTTextItemView itemSecond,
            @NonNull FTTextItemView itemThird,
            @NonNull FTTextItemView itemFourth
    ) {
        this.rootView = rootView;
        this.divider = divider;
        this.title = title;
        this.itemFirst = itemFirst;
        this.switchItem = switchItem;
        this.itemSecond = itemSecond;
        this.itemThird = itemThird;
        this.itemFourth = itemFourth;
    }

    public static @NonNull TextItemListBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // Inflates with a null container and no attach, giving a detached tree without parent
        // layout params.
        return inflate(inflater, null, false);
    }

    public static @NonNull TextItemListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // The container only informs layout params here; when attachToRoot is true, addView
        // attaches the view and requires the container to be non-null.
        View view = inflater.inflate(R.layout.text_item_list, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull TextItemListBinding bind(
            @NonNull View rootView
    ) {
        // Set to each id just before its lookup, so getResourceName in the message reports the id
        // that failed.
        int id;

        // Lookups run divider, title, item_first, switch_item_second, then item_second to
        // item_fourth; with both title and item_third absent, only title is reported.
        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.title;
        FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.item_first;
        FTTextItemView itemFirst = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
        if (itemFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.switch_item_second;
        FTTextSwitchItemView switchItem = (FTTextSwitchItemView) ViewBindings.findChildViewById(rootView, id);
        if (switchItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.item_second;
        FTTextItemView itemSecond = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
        if (itemSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.item_third;
        FTTextItemView itemThird = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
        if (itemThird == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.item_fourth;
        // Last lookup; reaching the constructor means all seven child ids were found.
        FTTextItemView itemFourth = (FTTextItemView) ViewBindings.findChildViewById(rootView, id);
        if (itemFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root cast to LinearLayout happens only now, so a wrong root type throws
        // ClassCastException after the children pass.
        return new TextItemListBinding(
                (LinearLayout) rootView,
                divider,
                title,
                itemFirst,
                switchItem,
                itemSecond,
                itemThird,
                itemFourth
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
