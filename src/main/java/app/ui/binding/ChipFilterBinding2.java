/*
 * Gives typed access to the chip_filter2 layout under a LinearLayout root: three Chips, a
 * ChipGroup, a divider View, three FTTextViews and an FTTextSwitchItemView. Both inflate overloads
 * end in bind, which looks up the nine children by id in a fixed order and throws on the first one
 * missing. The one-argument inflate leaves the view detached, so the caller must place getRoot()
 * in a hierarchy.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import androidx.viewbinding.ViewBindings;

public final class ChipFilterBinding2 {
    private final LinearLayout rootLayout;
    public final Chip chipOne;
    public final Chip chipTwo;
    public final ChipGroup chipGroup;
    /**
     * Holds the view looked up under R.id.chipSeven, which reaches this field through the
     * constructor's chipSeven parameter.
     */
    public final Chip chipThree;
    public final View divider;
    public final FTTextView titleText;
    public final FTTextSwitchItemView switchItem;
    public final FTTextView footerText;
    public final FTTextView subtitleText;
    private ChipFilterBinding2(LinearLayout rootLayout, Chip chipOne,
            Chip chipTwo, ChipGroup chipGroup, Chip chipSeven,
            View divider, FTTextView titleText, FTTextSwitchItemView switchItem,
            FTTextView footerText, FTTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.chipOne = chipOne;
        this.chipTwo = chipTwo;
        this.chipGroup = chipGroup;
        this.chipThree = chipSeven;
        this.divider = divider;
        this.titleText = titleText;
        this.switchItem = switchItem;
        this.footerText = footerText;
        this.subtitleText = subtitleText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Passes a null parent and no attaching, so the root gets no layout params from a parent and
     * the caller is responsible for adding it to a hierarchy.
     */
    public static ChipFilterBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChipFilterBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's own root for bind; when
        // attachToParent is true the parent is added to explicitly and must be non-null.
        View root = inflater.inflate(R.layout.chip_filter2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ChipFilterBinding2.bind(root);
    }

    public static ChipFilterBinding2 bind(View rootView) {
        int id;
        // The lookups run in the order below. When several ids are absent, only the first in this
        // sequence is reported: with chipTwo and divider both missing, the message names chipTwo.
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
            id = R.id.chipGroup;
            ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }
            id = R.id.chipSeven;
            Chip chipSeven = ViewBindings.findChildViewById(rootView, id);
            if (chipSeven == null) {
                break missingId;
            }
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = R.id.titleText;
            FTTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.switchItem;
            FTTextSwitchItemView switchItem = ViewBindings.findChildViewById(rootView, id);
            if (switchItem == null) {
                break missingId;
            }
            id = R.id.footerText;
            FTTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }
            id = R.id.subtitleText;
            FTTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            // The arguments follow the constructor's parameter order, not the field declaration
            // order. The chipSeven view lands in the chipThree field, and a root that is not a
            // LinearLayout fails this cast with ClassCastException.
            return new ChipFilterBinding2((LinearLayout) rootView, chipOne, chipTwo, chipGroup, chipSeven, divider, titleText, switchItem, footerText, subtitleText);
        }
        // id holds the id of the failed lookup. getResourceName turns it into the full resource
        // name, so the message names the view rather than giving a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
