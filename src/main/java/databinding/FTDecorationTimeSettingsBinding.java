/*
 * View binding for ft_decoration_time_settings. bind looks up five children under a FrameLayout
 * root and exposes them as fields, and inflate only ever inflates without a parent. The field
 * names differ from the layout IDs (backgroundImage is iv_image, timeView is decorations), so a
 * layout change must be matched against the IDs in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;

/**
 * Binding for ft_decoration_time_settings: the date/time preview over a background picture, and
 * the panel with the on/off switch and the Customize row.
 */
public final class FTDecorationTimeSettingsBinding {
    private final FrameLayout rootView;
    public final ImageView backgroundImage;
    public final FTDecorationView timeView;
    public final View optionsPanel;
    public final FTTextSwitchItemView dateTimeSwitch;
    public final FTTextItemView customizeButton;

    private FTDecorationTimeSettingsBinding(FrameLayout rootView, ImageView backgroundImage,
            FTDecorationView timeView, View optionsPanel, FTTextSwitchItemView dateTimeSwitch,
            FTTextItemView customizeButton) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.timeView = timeView;
        this.optionsPanel = optionsPanel;
        this.dateTimeSwitch = dateTimeSwitch;
        this.customizeButton = customizeButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FTDecorationTimeSettingsBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout root's own layout_ attributes are not applied, so the
        // caller sets params when adding the view.
        return bind(inflater.inflate(R.layout.ft_decoration_time_settings, null, false));
    }

    public static FTDecorationTimeSettingsBinding bind(View rootView) {
        ImageView backgroundImage = ViewBindings.findChildViewById(rootView, R.id.iv_image);
        FTDecorationView timeView = ViewBindings.findChildViewById(rootView, R.id.decorations);
        View optionsPanel = ViewBindings.findChildViewById(rootView, R.id.layout_options);
        FTTextSwitchItemView dateTimeSwitch = ViewBindings.findChildViewById(rootView, R.id.sw_date_time);
        FTTextItemView customizeButton = ViewBindings.findChildViewById(rootView, R.id.layout_customize);
        // Any missing view throws after all the lookups, with a message that names only the
        // layout.
        if (backgroundImage == null || timeView == null || optionsPanel == null
                || dateTimeSwitch == null || customizeButton == null) {
            throw new NullPointerException("Missing required view in ft_decoration_time_settings");
        }
        return new FTDecorationTimeSettingsBinding((FrameLayout) rootView, backgroundImage, timeView,
                optionsPanel, dateTimeSwitch, customizeButton);
    }
}
