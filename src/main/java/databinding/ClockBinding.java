/*
 * View binding for count_down_clock. bind finds the clock, the sale label and two spacer views
 * under a LinearLayout root and wraps them; inflate creates the layout first and optionally adds
 * it to a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.DigitalClockView;
import com.bo.fotoo.ui.widgets.FTPremiumButton;

/** Binding for count_down_clock: the count-down clock and its sale label. */
public final class ClockBinding {
    private final LinearLayout rootView;
    public final DigitalClockView clock;
    public final FTPremiumButton saleLabel;
    public final View topSpacer;
    public final View bottomSpacer;

    private ClockBinding(LinearLayout rootView, DigitalClockView clock, FTPremiumButton saleLabel,
            View topSpacer, View bottomSpacer) {
        this.rootView = rootView;
        this.clock = clock;
        this.saleLabel = saleLabel;
        this.topSpacer = topSpacer;
        this.bottomSpacer = bottomSpacer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ClockBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, if given, supplies layout params during inflation. Attaching happens
        // separately and needs a non-null parent.
        View root = inflater.inflate(R.layout.count_down_clock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ClockBinding bind(View rootView) {
        DigitalClockView clock = ViewBindings.findChildViewById(rootView, R.id.clock);
        FTPremiumButton saleLabel = ViewBindings.findChildViewById(rootView, R.id.sale_label);
        View topSpacer = ViewBindings.findChildViewById(rootView, R.id.top_spacer);
        View bottomSpacer = ViewBindings.findChildViewById(rootView, R.id.bottom_spacer);
        // All four lookups run before one combined check, so the exception does not say which view
        // was missing.
        if (clock == null || saleLabel == null || topSpacer == null || bottomSpacer == null) {
            throw new NullPointerException("Missing required view in count_down_clock");
        }
        return new ClockBinding((LinearLayout) rootView, clock, saleLabel, topSpacer, bottomSpacer);
    }
}
