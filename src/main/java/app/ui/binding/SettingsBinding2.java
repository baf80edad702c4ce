/*
 * Gives typed access to the settings layout under a LinearLayout root: three plain Views, a
 * RecyclerView, an FTTextView, two FTTextSwitchItemViews, a nested LinearLayout and an
 * AppCompatSeekBar. Both inflate overloads create the layout and pass its root to bind. bind looks
 * up the nine children by id in a fixed order and constructs the binding only when all are found;
 * otherwise it throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;

import androidx.viewbinding.ViewBindings;

public final class SettingsBinding2 {
    private final LinearLayout rootLayout;
    public final View firstView;
    public final View thirdView;

    public final RecyclerView recyclerList;
    public final LinearLayout contentLayout;
    /**
     * Holds the view looked up under R.id.divider.
     */
    public final View secondView;
    public final FTTextSwitchItemView firstSwitch;
    public final FTTextView titleText;
    public final FTTextSwitchItemView secondSwitch;
    public final AppCompatSeekBar seekBar;
    /**
     * Parameters are in lookup order, which differs from the field declaration order; bind passes
     * arguments in this order.
     */
    private SettingsBinding2(LinearLayout rootLayout, View firstView,
            View secondView, View thirdView, RecyclerView recyclerList,
            FTTextView titleText, FTTextSwitchItemView firstSwitch,
            FTTextSwitchItemView secondSwitch, LinearLayout contentLayout,
            AppCompatSeekBar seekBar) {
        this.rootLayout = rootLayout;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.recyclerList = recyclerList;
        this.titleText = titleText;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.contentLayout = contentLayout;
        this.seekBar = seekBar;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * A null parent and no attaching mean the caller adds getRoot() to a hierarchy and no parent
     * layout params are applied.
     */
    public static SettingsBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned View is this layout's root; addView then attaches
        // it when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return SettingsBinding2.bind(root);
    }

    public static SettingsBinding2 bind(View rootView) {
        int id;
        // The nine lookups run top to bottom, each breaking out on null with id at the failing
        // value. If firstSwitch and seekBar are both absent, the message names firstSwitch.
        missingId: {
            id = R.id.firstView;
            View firstView = ViewBindings.findChildViewById(rootView, id);
            if (firstView == null) {
                break missingId;
            }
            id = R.id.divider;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView == null) {
                break missingId;
            }
            id = R.id.thirdView;
            View thirdView = ViewBindings.findChildViewById(rootView, id);
            if (thirdView == null) {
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
            id = R.id.firstSwitch;
            FTTextSwitchItemView firstSwitch = ViewBindings.findChildViewById(rootView, id);
            if (firstSwitch == null) {
                break missingId;
            }
            id = R.id.secondSwitch;
            FTTextSwitchItemView secondSwitch = ViewBindings.findChildViewById(rootView, id);
            if (secondSwitch == null) {
                break missingId;
            }
            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.seekBar;
            AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a LinearLayout; contentLayout
            // is a child found by id, not the root.
            return new SettingsBinding2((LinearLayout) rootView, firstView, secondView, thirdView, recyclerList, titleText, firstSwitch, secondSwitch, contentLayout, seekBar);
        }
        // getResourceName converts the failed id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
