/*
 * Binds the photo-details settings screen's views to fields on
 * FTDecorationPhotoDetailsSettingsActivity and routes each tappable row to a handler method on
 * that activity. The constructor looks up every view in the given source view by resource id,
 * casts it where a concrete type is needed, and stores it on the target. Some views are both a
 * field and a click target, and some are only a click target. Every lookup is a required lookup,
 * so the layout must contain all of these ids before the constructor runs. Handlers are reached
 * through the final target reference that each anonymous listener captures.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTDecorationPhotoDetailsSettingsActivity_ViewBinding implements Unbinder {
    public FTDecorationPhotoDetailsSettingsActivity_ViewBinding(final FTDecorationPhotoDetailsSettingsActivity target, View source) {
        // Each findRequiredViewAsType call throws if the id is missing or the view is not of the
        // given class. The quoted description is the text used in that error, so it names the
        // field that failed.
        target.mSwPhotoDetails = Utils.findRequiredViewAsType(source, R.id.sw_photo_details, "field 'mSwPhotoDetails'", SwitchCompat.class);
        target.mSwFileName = Utils.findRequiredViewAsType(source, R.id.sw_file_name, "field 'mSwFileName'", SwitchCompat.class);
        target.mSwAlbumName = Utils.findRequiredViewAsType(source, R.id.sw_album_name, "field 'mSwAlbumName'", SwitchCompat.class);
        // The time-taken section is wired as an arrow icon, a collapsible section layout, and
        // three option rows, each with its own selected-state icon.
        target.mIvTimeTakenArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow_time_taken, "field 'mIvTimeTakenArrow'", ImageView.class);
        target.mLayoutSectionTimeTaken = Utils.findRequiredView(source, R.id.layout_section_time_taken, "field 'mLayoutSectionTimeTaken'");
        // This one local is reused for every view that is both stored and clickable, so each
        // lookup happens once and the same instance gets the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.layout_time_taken_off, "field 'mLayoutTimeTakenOff' and method 'onClickTimeTakenOff'");
        target.mLayoutTimeTakenOff = view;
        // A DebouncingOnClickListener drops a click that arrives before the previous debounced
        // click has been re-enabled on a later main-thread pass, so a quick double tap reaches the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTimeTakenOff();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_time_taken_date_only, "field 'mLayoutTimeTakenDateOnly' and method 'onClickTimeTakenDateOnly'");
        target.mLayoutTimeTakenDateOnly = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTimeTakenDateOnly();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_time_taken_date_time, "field 'mLayoutTimeTakenDateAndTime' and method 'onClickTimeTakenDateAndTime'");
        target.mLayoutTimeTakenDateAndTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTimeTakenDateAndTime();
            }
        });
        // These three icons pair with the three time-taken rows above (off, date only, date and
        // time) and are only stored here; nothing in this binding changes their visibility.
        target.mIvTimeTakenOff = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_time_taken_off, "field 'mIvTimeTakenOff'", ImageView.class);
        target.mIvTimeTakenDateOnly = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_time_taken_date_only, "field 'mIvTimeTakenDateOnly'", ImageView.class);
        target.mIvTimeTakenDateAndTime = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_time_taken_date_time, "field 'mIvTimeTakenDateAndTime'", ImageView.class);
        target.mIvLocationArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow_location, "field 'mIvLocationArrow'", ImageView.class);
        target.mLayoutSectionLocation = Utils.findRequiredView(source, R.id.layout_section_location, "field 'mLayoutSectionLocation'");
        // This error icon in the location section is only stored as a field, with no click handler
        // bound.
        target.mIvBtnErrorLocation = Utils.findRequiredViewAsType(source, R.id.iv_error_location, "field 'mIvBtnErrorLocation'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.layout_location_full, "field 'mLayoutLocationFull' and method 'onClickLocationFull'");
        target.mLayoutLocationFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocationFull();
            }
        });
        // The field name says short, but the row routes to onClickLocationAbbr, so rename the two
        // together if either changes.
        view = Utils.findRequiredView(source, R.id.layout_location_short, "field 'mLayoutLocationShort' and method 'onClickLocationAbbr'");
        target.mLayoutLocationShort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocationAbbr();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_location_off, "field 'mLayoutLocationOff' and method 'onClickLocationOff'");
        target.mLayoutLocationOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocationOff();
            }
        });
        // The three location selection icons are listed off, short, full, the reverse of the order
        // in which their rows were bound above.
        target.mIvLocationOff = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_location_off, "field 'mIvLocationOff'", ImageView.class);
        target.mIvLocationShort = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_location_short, "field 'mIvLocationShort'", ImageView.class);
        target.mIvLocationFull = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected_location_full, "field 'mIvLocationFull'", ImageView.class);
        // The background, legend, auto-hide, unit spinner and animation views are field-only;
        // their behaviour is set up by the activity itself.
        target.mSwBackground = Utils.findRequiredViewAsType(source, R.id.sw_background, "field 'mSwBackground'", SwitchCompat.class);
        target.mSwLegendIcons = Utils.findRequiredViewAsType(source, R.id.sw_legend_icons, "field 'mSwLegendIcons'", SwitchCompat.class);
        target.mSwAutoHide = Utils.findRequiredViewAsType(source, R.id.sw_auto_hide, "field 'mSwAutoHide'", SwitchCompat.class);
        target.mEtAutoHideValue = Utils.findRequiredViewAsType(source, R.id.et_auto_hide_value, "field 'mEtAutoHideValue'", EditText.class);
        target.mSpinnerAutoHideUnit = Utils.findRequiredViewAsType(source, R.id.auto_hide_unit_spinner, "field 'mSpinnerAutoHideUnit'", AppCompatSpinner.class);
        target.mTvAnimation = Utils.findRequiredViewAsType(source, R.id.ft_tv_animation, "field 'mTvAnimation'", TextView.class);
        // Rows from here on are click-only: the listener is attached to the looked-up view and no
        // reference to the view is kept on the target.
        Utils.findRequiredView(source, R.id.layout_enable, "method 'onClickLayoutEnable'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutEnable();
            }
        });
        Utils.findRequiredView(source, R.id.layout_file_name, "method 'onClickLayoutFileName'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutFileName();
            }
        });
        Utils.findRequiredView(source, R.id.layout_album_name, "method 'onClickLayoutAlbumName'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutAlbumName();
            }
        });
        // Tapping the section title rows calls onClickTimeTaken and onClickLocation, separate from
        // the option rows inside those sections.
        Utils.findRequiredView(source, R.id.layout_section_title_time_taken, "method 'onClickTimeTaken'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTimeTaken();
            }
        });
        Utils.findRequiredView(source, R.id.layout_auto_hide, "method 'onClickLayoutAutoHide'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutAutoHide();
            }
        });
        Utils.findRequiredView(source, R.id.layout_section_title_location, "method 'onClickLocation'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocation();
            }
        });
        Utils.findRequiredView(source, R.id.layout_animation, "method 'onClickAnimationSettings'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAnimationSettings();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
