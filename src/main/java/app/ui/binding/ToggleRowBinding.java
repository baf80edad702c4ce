/*
 * Binds the toggle_row layout: a RelativeLayout root with a frame, top and bottom row containers,
 * a SwitchCompat and eight FTTextView labels. inflate builds the tree, attaches it to parent on
 * request and passes it to bind. bind resolves twelve child IDs one after another and returns only
 * when every one is found. The root is stored both as the private value of getRoot and as the
 * public contentLayout. Several text views are kept under field names unlike their layout IDs, so
 * the ID-to-field mapping in bind and the constructor decides which view a field refers to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class ToggleRowBinding {
    public final RelativeLayout bottomRow;
    public final FTTextView tvStartRepeat;
    public final FTTextView tvStopTimeSuffix;
    public final FrameLayout frameLayout;
    public final FTTextView leftText;
    public final RelativeLayout contentLayout;
    public final RelativeLayout topRow;
    public final SwitchCompat toggleSwitch;
    private final RelativeLayout rootLayout;
    public final FTTextView tvStopTime;
    public final FTTextView tvStartTimeSuffix;
    public final FTTextView tvStartTime;
    public final FTTextView tvStopRepeat;
    public final FTTextView topText;

    /**
     * Parameter-to-field mapping: titleText goes to tvStartTime, subtitleText to
     * tvStartTimeSuffix, captionText to tvStartRepeat, rightText to tvStopTime, detailText to
     * tvStopTimeSuffix and bottomText to tvStopRepeat. topText and leftText keep their names.
     */
    private ToggleRowBinding(RelativeLayout rootLayout, FrameLayout frameLayout, RelativeLayout contentLayout, RelativeLayout topRow, RelativeLayout bottomRow, SwitchCompat toggleSwitch, FTTextView titleText, FTTextView subtitleText, FTTextView captionText, FTTextView topText, FTTextView rightText, FTTextView detailText, FTTextView bottomText, FTTextView leftText) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.contentLayout = contentLayout;
        this.topRow = topRow;
        this.bottomRow = bottomRow;
        this.toggleSwitch = toggleSwitch;
        this.tvStartTime = titleText;
        this.tvStartTimeSuffix = subtitleText;
        this.tvStartRepeat = captionText;
        this.topText = topText;
        this.tvStopTime = rightText;
        this.tvStopTimeSuffix = detailText;
        this.tvStopRepeat = bottomText;
        this.leftText = leftText;
    }

    public RelativeLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * parent is given to inflate only for layout params. When attachToParent is true, it must also
     * be non-null because addView is called on it directly.
     */
    public static ToggleRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.toggle_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Twelve lookups are nested so that each runs only if the previous one succeeded. id is
     * updated before each lookup, so the single throw at the end reports whichever ID was missing.
     * For example, if row_detail is absent, the chain stops right after row_right_text succeeds
     * and the message names row_detail.
     */
    public static ToggleRowBinding bind(View rootView) {
        int id = R.id.frame_layout;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (frameLayout != null) {
            // The root is cast once frame_layout is found and before the remaining lookups. A root
            // that is not a RelativeLayout therefore raises a ClassCastException even if later
            // children are also missing.
            RelativeLayout relativeLayout = (RelativeLayout) rootView;
            id = R.id.top_row;
            RelativeLayout topRow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (topRow != null) {
                id = R.id.bottom_row;
                RelativeLayout bottomRow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                if (bottomRow != null) {
                    id = R.id.toggle_switch;
                    SwitchCompat toggleSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                    if (toggleSwitch != null) {
                        // row_title, row_subtitle and row_caption end up in tvStartTime,
                        // tvStartTimeSuffix and tvStartRepeat respectively.
                        id = R.id.row_title;
                        FTTextView titleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                        if (titleText != null) {
                            id = R.id.row_subtitle;
                            FTTextView subtitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                                id = R.id.row_caption;
                                FTTextView captionText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                if (captionText != null) {
                                    id = R.id.row_top_text;
                                    FTTextView topText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                    if (topText != null) {
                                        // row_right_text, row_detail and row_bottom_text end up in
                                        // tvStopTime, tvStopTimeSuffix and tvStopRepeat
                                        // respectively.
                                        id = R.id.row_right_text;
                                        FTTextView rightText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (rightText != null) {
                                            id = R.id.row_detail;
                                            FTTextView detailText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (detailText != null) {
                                                id = R.id.row_bottom_text;
                                                FTTextView bottomText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (bottomText != null) {
                                                    id = R.id.row_left_text;
                                                    FTTextView leftText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (leftText != null) {
                                                        // relativeLayout is passed twice, once as rootLayout
                                                        // and once as contentLayout, so getRoot() and
                                                        // contentLayout return the same view.
                                                        return new ToggleRowBinding(relativeLayout, frameLayout, relativeLayout, topRow, bottomRow, toggleSwitch, titleText, subtitleText, captionText, topText, rightText, detailText, bottomText, leftText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the int ID held in id into its resource name. The message
        // therefore shows the name of the absent view, such as row_left_text, rather than a
        // number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
