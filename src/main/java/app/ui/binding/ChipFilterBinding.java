/*
 * Binds the chip_filter layout to six Chip fields, their ChipGroup, a divider, a title, an
 * FTTextSwitchItemView and two labels. Callers may inflate with no parent, inflate into a
 * container, or bind an existing view; all three paths end in bind. bind resolves every id in a
 * fixed order and throws a NullPointerException naming the first id it cannot find. The root is
 * cast to LinearLayout last and kept private behind getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import com.bo.fotoo.R;

public final class ChipFilterBinding {

    private final LinearLayout rootView;
    public final Chip chipFirst;
    public final Chip chipSecond;
    /**
     * Found by its own id, like the chips, so the binding does not record which chips sit inside
     * this group.
     */
    public final ChipGroup chipGroup;
    public final Chip chipThird;
    public final Chip chipFourth;
    public final Chip chipFifth;
    public final Chip chipSixth;
    /**
     * Typed as plain View; bind applies no cast, so whatever view type carries R.id.divider is
     * accepted.
     */
    public final View divider;
    public final FTTextView title;
    /**
     * Filled from R.id.switch_item_third.
     */
    public final FTTextSwitchItemView switchItem;
    public final FTTextView labelFirst;
    public final FTTextView labelSecond;

    private ChipFilterBinding(
            @NonNull LinearLayout rootView,
            @NonNull Chip chipFirst,
            @NonNull Chip chipSecond,
            @NonNull ChipGroup chipGroup,
            @NonNull Chip chipThird,
            @NonNull Chip chipFourth,
            @NonNull Chip chipFifth,
            @NonNull Chip chipSixth,
            @NonNull View divider,
            @NonNull FTTextView title,
            @NonNull FTTextSwitchItemView switchItem,
            @NonNull FTTextView labelFirst,
            @NonNull FTTextView labelSecond
    ) {
        this.rootView = rootView;
        this.chipFirst = chipFirst;
        this.chipSecond = chipSecond;
        this.chipGroup = chipGroup;
        this.chipThird = chipThird;
        this.chipFourth = chipFourth;
        this.chipFifth = chipFifth;
        this.chipSixth = chipSixth;
        this.divider = divider;
        this.title = title;
        this.switchItem = switchItem;
        this.labelFirst = labelFirst;
        this.labelSecond = labelSecond;
    }

    /**
     * With a null container the inflater has no parent to build layout params from, so the root's
     * layout_ attributes are not turned into params, and nothing is attached.
     */
    public static @NonNull ChipFilterBinding inflate(
            @NonNull LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    public static @NonNull ChipFilterBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // The container is passed only to derive layout params; attaching is done by the addView
        // below, which needs a non-null container when attachToRoot is true.
        View view = inflater.inflate(R.layout.chip_filter, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull ChipFilterBinding bind(
            @NonNull View rootView
    ) {
        // Shared by every lookup; its value at the moment of a throw is what getResourceName turns
        // into the message.
        int id;

        // Lookups run in this fixed order: if both chip_first and chip_sixth are absent, the
        // exception names chip_first and the later ids are not checked.
        id = R.id.chip_first;
        // findChildViewById searches the views below rootView; the cast throws ClassCastException
        // if the view with this id is not a Chip.
        Chip chipFirst = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_second;
        Chip chipSecond = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_group;
        ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
        if (chipGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_third;
        Chip chipThird = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipThird == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_fourth;
        Chip chipFourth = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipFourth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_fifth;
        Chip chipFifth = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipFifth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.chip_sixth;
        Chip chipSixth = (Chip) ViewBindings.findChildViewById(rootView, id);
        if (chipSixth == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.title;
        // title and the two labels share the FTTextView type, so the cast cannot tell them apart;
        // only the id decides which field each view lands in.
        FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.switch_item_third;
        FTTextSwitchItemView switchItem = (FTTextSwitchItemView) ViewBindings.findChildViewById(rootView, id);
        if (switchItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.label_first;
        FTTextView labelFirst = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (labelFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.label_second;
        FTTextView labelSecond = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (labelSecond == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root cast runs only after all twelve child lookups succeed, so a wrong root type
        // surfaces as ClassCastException here rather than earlier.
        return new ChipFilterBinding(
                (LinearLayout) rootView,
                chipFirst,
                chipSecond,
                chipGroup,
                chipThird,
                chipFourth,
                chipFifth,
                chipSixth,
                divider,
                title,
                switchItem,
                labelFirst,
                labelSecond
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
