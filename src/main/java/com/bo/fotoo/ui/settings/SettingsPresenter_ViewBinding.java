/*
 * Connects a SettingsPresenter to the settings screen: the constructor fills the presenter's view
 * fields by resource id and attaches a click listener to each settings row that calls the matching
 * presenter handler. All the work happens in the constructor, so the presenter's fields and
 * handlers are live once it returns. Every lookup is required, so a layout lacking any listed id,
 * or holding a view of another type, makes the constructor throw with the field or method name in
 * the message. Plain fields are bound first, then the clickable rows, and last the seventeen
 * option labels gathered into tvOptions.
 */
package com.bo.fotoo.ui.settings;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

public class SettingsPresenter_ViewBinding implements Unbinder {

    /**
     * target is final because each anonymous listener below captures it and calls back into it on
     * click, so the presenter stays reachable from these views for as long as the listeners are
     * attached.
     */
    public SettingsPresenter_ViewBinding(final SettingsPresenter target, View source) {
        target.root = Utils.findRequiredViewAsType(source, R.id.settings_root, "field 'root'", CoordinatorLayout.class);
        target.ivLockedBackgroundMusic = Utils
                .findRequiredViewAsType(source, R.id.iv_locked_background_music, "field 'ivLockedBackgroundMusic'", ImageView.class);
        target.swLaunchOnBoot = Utils
                .findRequiredViewAsType(source, R.id.sw_launch_on_boot, "field 'swLaunchOnBoot'", SwitchCompat.class);
        target.swKeepScreenOn = Utils
                .findRequiredViewAsType(source, R.id.sw_keep_screen_on, "field 'swKeepScreenOn'", SwitchCompat.class);
        // sectionPremium is looked up as a plain View, so no type check is made on it.
        target.sectionPremium = Utils.findRequiredView(source, R.id.section_premium, "field 'sectionPremium'");
        // This one row serves both as the layoutItemPremium field and as a click target, so the
        // description names both; the local variable view is then reused for every later row.
        View view = Utils.findRequiredView(source, R.id.layout_premium, "field 'layoutItemPremium' and method " +
                "'onClickPremium'");
        target.layoutItemPremium = view;
        // The debouncing listener lets one click through and ignores further clicks on any
        // debounced view until the re-enable it posts to the view has run, so a fast double tap
        // calls onClickPremium once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPremium();
            }
        });
        // tvPremiumDescription is the only text view tied to the premium row; it is kept apart
        // from the tvOptions list built at the end.
        target.tvPremiumDescription = Utils.findRequiredViewAsType(source, R.id.tv_go_premium_description, "field " +
                "'tvPremiumDescription'", TextView.class);
        target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView
                .class);
        target.progressCache = Utils.findRequiredViewAsType(source, R.id.progress_cache_size, "field 'progressCache'",
                ContentLoadingProgressBar.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);

        // Rows from here on bind only a handler and no field, so the presenter keeps no reference
        // to these layouts, and the description string names just the method.
        view = Utils.findRequiredView(source, R.id.layout_display_time, "method 'onClickDisplayTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDisplayTime();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_display_effect, "method 'onClickDisplayEffect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDisplayEffect();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_transition, "method 'onClickTransitionEffect'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTransitionEffect();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_photo_order, "method 'onClickPhotoOrder'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPhotoOrder();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_decorations, "method 'onClickDecorations'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDecorations();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_background_music, "method 'onClickBackgroundMusic'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBackgroundMusic();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_active_hours, "method 'onClickActiveHours'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickActiveHours();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_schedule, "method 'onClickSchedules'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSchedules();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_timer, "method 'onClickTimer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTimer();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_charging, "method 'onClickCharging'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCharging();
            }
        });

        // The launch-on-boot and keep-screen-on rows get their own click handlers, separate from
        // the swLaunchOnBoot and swKeepScreenOn switches bound above; tapping the row only calls
        // the presenter and does not toggle the switch here.
        view = Utils.findRequiredView(source, R.id.layout_launch_on_boot, "method 'onClickLayoutLaunchOnBoot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutLaunchOnBoot();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_update_interval, "method 'onClickUpdateInterval'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUpdateInterval();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_screen_rotation, "method 'onClickScreenRotation'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickScreenRotation();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_keep_screen_on, "method 'onClickLayoutKeepScreenOn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutKeepScreenOn();
            }
        });

        // The cache row only forwards the click; tvCacheSize and progressCache, bound earlier, are
        // the views the presenter has for showing cache state.
        view = Utils.findRequiredView(source, R.id.layout_cache, "method 'onClickCache'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCache();
            }
        });

        // Handler names differ from the ids here (layout_rate calls onClickLeaveReview), so search
        // by id and by method separately when renaming either.
        view = Utils.findRequiredView(source, R.id.layout_rate, "method 'onClickLeaveReview'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLeaveReview();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'onClickFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFeedback();
            }
        });

        // Collects seventeen option labels, one per settings row, in the same order the rows are
        // bound above (display time first, feedback last), and stores what butterknife.a.c_2.c
        // returns in tvOptions; each entry is required and must be a TextView. Code that picks a
        // label by position depends on this order, so adding or moving a row means editing this
        // list in step.
        target.tvOptions = butterknife.a.c_2.c(
                Utils.findRequiredViewAsType(source, R.id.tv_display_time, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_display_effect, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_transition_effect, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_photo_order, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_decorations, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_background_music, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_active_hours, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_schedule, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_charging, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_launch_on_boot, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_update_interval, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_screen_rotation, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_keep_screen_on, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvOptions'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_feedback, "field 'tvOptions'", TextView.class
                ));
    }

    /**
     * unbind has an empty body, so the fields and click listeners set in the constructor remain in
     * place after it is called.
     */
    @Override
    public void unbind() {
    }
}
