/*
 * Binds the chips_recycler layout under a LinearLayout root to typed fields: eight Chips, a
 * ChipGroup, a divider View, a RecyclerView and two FTTextViews. Both inflate overloads create the
 * layout and pass its root to bind. bind resolves thirteen children by id in a fixed order and
 * builds the binding only when every one is found; otherwise it throws naming the first id that
 * failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBindings;

public final class ChipsRecyclerBinding {
    private final LinearLayout rootLayout;
    public final Chip chipOne;
    public final Chip chipTwo;
    public final Chip chipThree;
    public final Chip chipFour;
    public final ChipGroup chipGroup;
    public final Chip chipFive;
    public final Chip chipSix;
    public final Chip chipEight;
    /**
     * Holds the view looked up under R.id.chipNine; no lookup in bind uses R.id.chipSeven.
     */
    public final Chip chipSeven;
    public final View divider;
    public final RecyclerView recyclerList;
    public final FTTextView titleText;
    public final FTTextView subtitleText;
    private ChipsRecyclerBinding(LinearLayout rootLayout, Chip chipOne,
            Chip chipTwo, Chip chipThree, Chip chipFour, ChipGroup chipGroup,
            Chip chipFive, Chip chipSix, Chip chipEight, Chip chipNine,
            View divider, RecyclerView recyclerList, FTTextView titleText,
            FTTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.chipOne = chipOne;
        this.chipTwo = chipTwo;
        this.chipThree = chipThree;
        this.chipFour = chipFour;
        this.chipGroup = chipGroup;
        this.chipFive = chipFive;
        this.chipSix = chipSix;
        this.chipEight = chipEight;
        this.chipSeven = chipNine;
        this.divider = divider;
        this.recyclerList = recyclerList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Uses a null parent and no attaching, so the caller must add getRoot() to a hierarchy itself,
     * and the root gets no layout params from a parent.
     */
    public static ChipsRecyclerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChipsRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the returned View is this layout's root, not the parent.
        // The explicit addView that follows needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.chips_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ChipsRecyclerBinding.bind(root);
    }

    public static ChipsRecyclerBinding bind(View rootView) {
        int id;
        // The thirteen lookups run top to bottom, and each breaks out of this block on null with
        // id left at the failing value. If chipFour and recyclerList are both missing, only
        // chipFour is reported.
        missingId: {
            id = R.id.chipOne;
            Chip chipOne = ViewBindings.findChildViewById(rootView, id);
            if (chipOne == null) {
                break missingId;
            }
            id = R.id.chipTwo;
            Chip chipTwo = ViewBindings.findChildViewById(rootView, id);
            if (chipTwo == null) {
                break missingId;
            }
            id = R.id.chipThree;
            Chip chipThree = ViewBindings.findChildViewById(rootView, id);
            if (chipThree == null) {
                break missingId;
            }
            id = R.id.chipFour;
            Chip chipFour = ViewBindings.findChildViewById(rootView, id);
            if (chipFour == null) {
                break missingId;
            }
            id = R.id.chipGroup;
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }
            id = R.id.chipFive;
            Chip chipFive = ViewBindings.findChildViewById(rootView, id);
            if (chipFive == null) {
                break missingId;
            }
            id = R.id.chipSix;
            Chip chipSix = ViewBindings.findChildViewById(rootView, id);
            if (chipSix == null) {
                break missingId;
            }
            id = R.id.chipEight;
            Chip chipEight = ViewBindings.findChildViewById(rootView, id);
            if (chipEight == null) {
                break missingId;
            }
            // The result of this lookup reaches the chipSeven field through the constructor's
            // chipNine parameter.
            id = R.id.chipNine;
            Chip chipNine = ViewBindings.findChildViewById(rootView, id);
            if (chipNine == null) {
                break missingId;
            }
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
            id = R.id.subtitleText;
            FTTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            // The argument order matches the constructor's parameters one for one. The cast to
            // LinearLayout throws ClassCastException if the inflated root has another type.
            return new ChipsRecyclerBinding((LinearLayout) rootView, chipOne, chipTwo, chipThree, chipFour, chipGroup, chipFive, chipSix, chipEight, chipNine, divider, recyclerList, titleText, subtitleText);
        }
        // getResourceName gives the full resource name for the failed id, so the message
        // identifies which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
