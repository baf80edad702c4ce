/*
 * Binds the scrollable_form layout, whose root is a FrameLayout, to a nested HeaderBinding, a
 * title, six TintStateImageView icons, seven LinearLayout rows and a ScrollView. bind first finds
 * the header view and hands it to HeaderBinding.bind, then resolves the remaining fifteen ids in
 * order. The first id not found raises a NullPointerException with its resource name and stops the
 * remaining lookups. The inflate overloads only create the view tree and optionally attach it
 * before calling bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.TintStateImageView;

import com.bo.fotoo.R;

public final class ScrollableFormBinding {

    /**
     * Typed FrameLayout; bind casts rootView to it last, so a layout whose root is another type
     * throws ClassCastException after all children are found.
     */
    private final FrameLayout rootView;
    /**
     * A nested binding rather than a view: it holds whatever HeaderBinding.bind builds from the
     * view with R.id.header.
     */
    public final HeaderBinding header;
    /**
     * Read from R.id.form_title, not R.id.title.
     */
    public final FTTextView title;
    /**
     * The six icons are read from icon_primary through icon_sixth, in that order, and each must be
     * a TintStateImageView or subclass.
     */
    public final TintStateImageView iconPrimary;
    public final TintStateImageView iconSecondary;
    public final TintStateImageView iconTertiary;
    public final TintStateImageView iconQuaternary;
    public final TintStateImageView iconFifth;
    public final TintStateImageView iconSixth;
    /**
     * The seven rows are read from row_first through row_seventh; each cast requires a
     * LinearLayout.
     */
    public final LinearLayout rowFirst;
    public final LinearLayout rowSecond;
    public final LinearLayout rowThird;
    public final LinearLayout rowFourth;
    public final LinearLayout rowFifth;
    public final LinearLayout rowSixth;
    public final LinearLayout rowSeventh;
    /**
     * Found under the root like every other field; the binding does not check whether the rows or
     * icons sit inside this ScrollView.
     */
    public final ScrollView scrollView;

    private ScrollableFormBinding(
            @NonNull FrameLayout rootView,
            @NonNull HeaderBinding header,
            @NonNull FTTextView title,
            @NonNull TintStateImageView iconPrimary,
            @NonNull TintStateImageView iconSecondary,
            @NonNull TintStateImageView iconTertiary,
            @NonNull TintStateImageView iconQuaternary,
            @NonNull TintStateImageView iconFifth,
            @NonNull TintStateImageView iconSixth,
            @NonNull LinearLayout rowFirst,
            @NonNull LinearLayout rowSecond,
            @NonNull LinearLayout rowThird,
            @NonNull LinearLayout rowFourth,
            @NonNull LinearLayout rowFifth,
            @NonNull LinearLayout rowSixth,
            @NonNull LinearLayout rowSeventh,
            @NonNull ScrollView scrollView
    ) {
        this.rootView = rootView;
        this.header = header;
        this.title = title;
        this.iconPrimary = iconPrimary;
        this.iconSecondary = iconSecondary;
        this.iconTertiary = iconTertiary;
        this.iconQuaternary = iconQuaternary;
        this.iconFifth = iconFifth;
        this.iconSixth = iconSixth;
        this.rowFirst = rowFirst;
        this.rowSecond = rowSecond;
        this.rowThird = rowThird;
        this.rowFourth = rowFourth;
        this.rowFifth = rowFifth;
        this.rowSixth = rowSixth;
        this.rowSeventh = rowSeventh;
        this.scrollView = scrollView;
    }

    public static @NonNull ScrollableFormBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        // No parent: the inflater gets a null container, so nothing is attached and no layout
        // params are taken from a parent.
        return inflate(inflater, null, false);
    }

    public static @NonNull ScrollableFormBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // Passing the container with false lets it shape layout params, while attaching stays with
        // the addView below; that call needs a non-null container.
        View view = inflater.inflate(R.layout.scrollable_form, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull ScrollableFormBinding bind(
            @NonNull View rootView
    ) {
        int id;

        id = R.id.header;
        View header = ViewBindings.findChildViewById(rootView, id);
        // The null check runs before HeaderBinding.bind, so a missing header is reported here with
        // R.id.header's resource name instead of reaching that call.
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // Runs before any other lookup, so anything HeaderBinding.bind throws for the header's
        // contents surfaces before the title or icons are checked.
        HeaderBinding headerBinding = HeaderBinding.bind(header);

        // From here id is reassigned for each lookup, so a failure names the id being resolved.
        id = R.id.form_title;
        FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Icons are checked in the order primary, secondary, tertiary, quaternary, fifth, sixth;
        // if icon_secondary and icon_fifth are both absent, the message names icon_secondary.
        id = R.id.icon_primary;
        TintStateImageView iconPrimary = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconPrimary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_secondary;
        TintStateImageView iconSecondary = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconSecondary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_tertiary;
        TintStateImageView iconTertiary = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconTertiary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_quaternary;
        TintStateImageView iconQuaternary = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconQuaternary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_fifth;
        TintStateImageView iconFifth = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon_sixth;
        TintStateImageView iconSixth = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconSixth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Rows are checked row_first through row_seventh after all icons, so a missing icon is
        // reported ahead of any missing row.
        id = R.id.row_first;
        LinearLayout rowFirst = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_second;
        LinearLayout rowSecond = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_third;
        LinearLayout rowThird = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowThird == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_fourth;
        LinearLayout rowFourth = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_fifth;
        LinearLayout rowFifth = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_sixth;
        LinearLayout rowSixth = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowSixth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.row_seventh;
        LinearLayout rowSeventh = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (rowSeventh == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.scroll_view;
        // Checked last among the children, so it is reported missing only when the header, title,
        // icons and rows were all found.
        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // rootView is cast to FrameLayout here, while the child fields are already typed;
        // headerBinding, not the raw header view, goes into the header field.
        return new ScrollableFormBinding(
                (FrameLayout) rootView,
                headerBinding,
                title,
                iconPrimary,
                iconSecondary,
                iconTertiary,
                iconQuaternary,
                iconFifth,
                iconSixth,
                rowFirst,
                rowSecond,
                rowThird,
                rowFourth,
                rowFifth,
                rowSixth,
                rowSeventh,
                scrollView
        );
    }

    public @NonNull FrameLayout getRoot() {
        return rootView;
    }
}
