/*
 * Holds typed references to the 49 views of the settings_page layout, obtained through inflate or
 * bind. inflate inflates under parent without attaching, adds the root only when asked, then calls
 * bind. bind looks up each view under the root by id in a fixed order, storing the id before each
 * lookup. On the first null it leaves its labeled block and throws with that id's resource name.
 * Once every view is found, the private constructor stores them, with the root cast to ScrollView.
 * Adding a view needs a field, a constructor parameter and assignment, a lookup, and a matching
 * place in the constructor call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

import androidx.viewbinding.ViewBindings;

/**
 * Views of the settings_page layout, the main settings list; bind fails on the first view it cannot find.
 */
public final class SettingsBinding {
    /**
     * bind casts the root to ScrollView, so settings_page must have one at its root. Otherwise a
     * ClassCastException follows, even after every lookup succeeded.
     */
    private final ScrollView rootView;
    /**
     * Each settings row comes as a LinearLayout and the FTTextView inside it, in the order bind
     * looks them up. Eighteen such pairs follow, 36 fields in all.
     */
    public final LinearLayout displayTimeLayout;
    public final FTTextView displayTimeText;
    public final LinearLayout displayEffectLayout;
    public final FTTextView displayEffectText;
    public final LinearLayout transitionEffectLayout;
    public final FTTextView transitionEffectText;
    public final LinearLayout photoOrderLayout;
    public final FTTextView photoOrderText;
    public final LinearLayout decorationsLayout;
    public final FTTextView decorationsText;
    public final LinearLayout backgroundMusicLayout;
    public final FTTextView backgroundMusicText;
    public final LinearLayout activeHoursLayout;
    public final FTTextView activeHoursText;
    public final LinearLayout schedulesLayout;
    public final FTTextView schedulesText;
    public final LinearLayout timerLayout;
    public final FTTextView timerText;
    public final LinearLayout chargingLayout;
    public final FTTextView chargingText;
    public final LinearLayout launchOnBootLayout;
    public final FTTextView launchOnBootText;
    public final LinearLayout updateIntervalLayout;
    public final FTTextView updateIntervalText;
    public final LinearLayout screenRotationLayout;
    public final FTTextView screenRotationText;
    public final LinearLayout keepScreenOnLayout;
    public final FTTextView keepScreenOnText;
    public final LinearLayout cacheLayout;
    public final FTTextView cacheText;
    public final LinearLayout rateLayout;
    public final FTTextView rateText;
    public final LinearLayout feedbackLayout;
    public final FTTextView feedbackText;
    public final LinearLayout premiumLayout;
    public final FTTextView premiumText;
    /**
     * Six dividers typed only as View, so a view of any type with these ids binds.
     */
    public final View activeHoursDivider;
    public final View feedbackDivider;
    public final View feedbackSectionDivider;
    public final View keepScreenOnDivider;
    public final View rateDivider;
    public final View screenRotationDivider;
    /**
     * The two switches are separate fields from their rows, found by their own ids well after the
     * rows.
     */
    public final SwitchCompat keepScreenOnSwitch;
    public final SwitchCompat launchOnBootSwitch;
    /**
     * The cache size text and progress bar are looked up after the switches, apart from the cache
     * row's own pair.
     */
    public final FTTextView cacheSizeText;
    public final ContentLoadingProgressBar cacheProgress;
    /**
     * Both are typed LinearLayout, so the layout must use that class or a subclass for these two
     * ids.
     */
    public final LinearLayout premiumSection;
    public final LinearLayout premiumBanner;
    /**
     * The last field, and the last lookup in bind.
     */
    public final FTTextView aboutText;

    /**
     * Parameters are positional, and bind passes them in this same order. Many share a type, so
     * swapping two LinearLayout or FTTextView arguments still compiles but binds the wrong views
     * without any error.
     */
    private SettingsBinding(ScrollView rootView, LinearLayout displayTimeLayout, FTTextView displayTimeText, LinearLayout displayEffectLayout, FTTextView displayEffectText, LinearLayout transitionEffectLayout, FTTextView transitionEffectText, LinearLayout photoOrderLayout, FTTextView photoOrderText, LinearLayout decorationsLayout, FTTextView decorationsText, LinearLayout backgroundMusicLayout, FTTextView backgroundMusicText, LinearLayout activeHoursLayout, FTTextView activeHoursText, LinearLayout schedulesLayout, FTTextView schedulesText, LinearLayout timerLayout, FTTextView timerText, LinearLayout chargingLayout, FTTextView chargingText, LinearLayout launchOnBootLayout, FTTextView launchOnBootText, LinearLayout updateIntervalLayout, FTTextView updateIntervalText, LinearLayout screenRotationLayout, FTTextView screenRotationText, LinearLayout keepScreenOnLayout, FTTextView keepScreenOnText, LinearLayout cacheLayout, FTTextView cacheText, LinearLayout rateLayout, FTTextView rateText, LinearLayout feedbackLayout, FTTextView feedbackText, LinearLayout premiumLayout, FTTextView premiumText, View activeHoursDivider, View feedbackDivider, View feedbackSectionDivider, View keepScreenOnDivider, View rateDivider, View screenRotationDivider, SwitchCompat keepScreenOnSwitch, SwitchCompat launchOnBootSwitch, FTTextView cacheSizeText, ContentLoadingProgressBar cacheProgress, LinearLayout premiumSection, LinearLayout premiumBanner, FTTextView aboutText) {
        this.rootView = rootView;
        this.displayTimeLayout = displayTimeLayout;
        this.displayTimeText = displayTimeText;
        this.displayEffectLayout = displayEffectLayout;
        this.displayEffectText = displayEffectText;
        this.transitionEffectLayout = transitionEffectLayout;
        this.transitionEffectText = transitionEffectText;
        this.photoOrderLayout = photoOrderLayout;
        this.photoOrderText = photoOrderText;
        this.decorationsLayout = decorationsLayout;
        this.decorationsText = decorationsText;
        this.backgroundMusicLayout = backgroundMusicLayout;
        this.backgroundMusicText = backgroundMusicText;
        this.activeHoursLayout = activeHoursLayout;
        this.activeHoursText = activeHoursText;
        this.schedulesLayout = schedulesLayout;
        this.schedulesText = schedulesText;
        this.timerLayout = timerLayout;
        this.timerText = timerText;
        this.chargingLayout = chargingLayout;
        this.chargingText = chargingText;
        this.launchOnBootLayout = launchOnBootLayout;
        this.launchOnBootText = launchOnBootText;
        this.updateIntervalLayout = updateIntervalLayout;
        this.updateIntervalText = updateIntervalText;
        this.screenRotationLayout = screenRotationLayout;
        this.screenRotationText = screenRotationText;
        this.keepScreenOnLayout = keepScreenOnLayout;
        this.keepScreenOnText = keepScreenOnText;
        this.cacheLayout = cacheLayout;
        this.cacheText = cacheText;
        this.rateLayout = rateLayout;
        this.rateText = rateText;
        this.feedbackLayout = feedbackLayout;
        this.feedbackText = feedbackText;
        this.premiumLayout = premiumLayout;
        this.premiumText = premiumText;
        this.activeHoursDivider = activeHoursDivider;
        this.feedbackDivider = feedbackDivider;
        this.feedbackSectionDivider = feedbackSectionDivider;
        this.keepScreenOnDivider = keepScreenOnDivider;
        this.rateDivider = rateDivider;
        this.screenRotationDivider = screenRotationDivider;
        this.keepScreenOnSwitch = keepScreenOnSwitch;
        this.launchOnBootSwitch = launchOnBootSwitch;
        this.cacheSizeText = cacheSizeText;
        this.cacheProgress = cacheProgress;
        this.premiumSection = premiumSection;
        this.premiumBanner = premiumBanner;
        this.aboutText = aboutText;
    }

    /**
     * Returns the ScrollView root, which a caller adds to a screen when inflate did not attach it.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Shorthand with no parent, so the root is neither attached nor given layout params from a
     * parent.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching. The root is then added with addView below, and bind
        // always receives the inflated root itself rather than parent. parent must not be null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.settings_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a binding only when every lookup finds a view. Otherwise it throws
     * NullPointerException naming the first missing id in lookup order, so when several views are
     * missing only the first is reported.
     */
    public static SettingsBinding bind(View rootView) {
        // Holds the id of the lookup in progress, read after the block when a lookup fails.
        int id;
        // Any break from this labeled block jumps to the throw below, skipping the return.
        missingId: {
            // findChildViewById searches the views under rootView, not rootView itself. Its result
            // is cast to the type of the variable it is assigned to, so a view of another type
            // with this id throws ClassCastException here instead of reaching the missing-id path.
            id = R.id.display_time_layout;
            LinearLayout displayTimeLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayTimeLayout == null) {
                break missingId;
            }
            id = R.id.display_time_text;
            FTTextView displayTimeText = ViewBindings.findChildViewById(rootView, id);
            if (displayTimeText == null) {
                break missingId;
            }
            id = R.id.display_effect_layout;
            LinearLayout displayEffectLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayEffectLayout == null) {
                break missingId;
            }
            id = R.id.display_effect_text;
            FTTextView displayEffectText = ViewBindings.findChildViewById(rootView, id);
            if (displayEffectText == null) {
                break missingId;
            }
            id = R.id.transition_effect_layout;
            LinearLayout transitionEffectLayout = ViewBindings.findChildViewById(rootView, id);
            if (transitionEffectLayout == null) {
                break missingId;
            }
            id = R.id.transition_effect_text;
            FTTextView transitionEffectText = ViewBindings.findChildViewById(rootView, id);
            if (transitionEffectText == null) {
                break missingId;
            }
            id = R.id.photo_order_layout;
            LinearLayout photoOrderLayout = ViewBindings.findChildViewById(rootView, id);
            if (photoOrderLayout == null) {
                break missingId;
            }
            id = R.id.photo_order_text;
            FTTextView photoOrderText = ViewBindings.findChildViewById(rootView, id);
            if (photoOrderText == null) {
                break missingId;
            }
            id = R.id.decorations_layout;
            LinearLayout decorationsLayout = ViewBindings.findChildViewById(rootView, id);
            if (decorationsLayout == null) {
                break missingId;
            }
            id = R.id.decorations_text;
            FTTextView decorationsText = ViewBindings.findChildViewById(rootView, id);
            if (decorationsText == null) {
                break missingId;
            }
            id = R.id.background_music_layout;
            LinearLayout backgroundMusicLayout = ViewBindings.findChildViewById(rootView, id);
            if (backgroundMusicLayout == null) {
                break missingId;
            }
            id = R.id.background_music_text;
            FTTextView backgroundMusicText = ViewBindings.findChildViewById(rootView, id);
            if (backgroundMusicText == null) {
                break missingId;
            }
            id = R.id.active_hours_layout;
            LinearLayout activeHoursLayout = ViewBindings.findChildViewById(rootView, id);
            if (activeHoursLayout == null) {
                break missingId;
            }
            id = R.id.active_hours_text;
            FTTextView activeHoursText = ViewBindings.findChildViewById(rootView, id);
            if (activeHoursText == null) {
                break missingId;
            }
            id = R.id.schedules_layout;
            LinearLayout schedulesLayout = ViewBindings.findChildViewById(rootView, id);
            if (schedulesLayout == null) {
                break missingId;
            }
            id = R.id.schedules_text;
            FTTextView schedulesText = ViewBindings.findChildViewById(rootView, id);
            if (schedulesText == null) {
                break missingId;
            }
            id = R.id.timer_layout;
            LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
            if (timerLayout == null) {
                break missingId;
            }
            id = R.id.timer_text;
            FTTextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }
            id = R.id.charging_layout;
            LinearLayout chargingLayout = ViewBindings.findChildViewById(rootView, id);
            if (chargingLayout == null) {
                break missingId;
            }
            id = R.id.charging_text;
            FTTextView chargingText = ViewBindings.findChildViewById(rootView, id);
            if (chargingText == null) {
                break missingId;
            }
            id = R.id.launch_on_boot_layout;
            LinearLayout launchOnBootLayout = ViewBindings.findChildViewById(rootView, id);
            if (launchOnBootLayout == null) {
                break missingId;
            }
            // The launch on boot text is bound here, but its switch comes only after the dividers,
            // so pieces of one row are bound at different points.
            id = R.id.launch_on_boot_text;
            FTTextView launchOnBootText = ViewBindings.findChildViewById(rootView, id);
            if (launchOnBootText == null) {
                break missingId;
            }
            id = R.id.update_interval_layout;
            LinearLayout updateIntervalLayout = ViewBindings.findChildViewById(rootView, id);
            if (updateIntervalLayout == null) {
                break missingId;
            }
            id = R.id.update_interval_text;
            FTTextView updateIntervalText = ViewBindings.findChildViewById(rootView, id);
            if (updateIntervalText == null) {
                break missingId;
            }
            id = R.id.screen_rotation_layout;
            LinearLayout screenRotationLayout = ViewBindings.findChildViewById(rootView, id);
            if (screenRotationLayout == null) {
                break missingId;
            }
            id = R.id.screen_rotation_text;
            FTTextView screenRotationText = ViewBindings.findChildViewById(rootView, id);
            if (screenRotationText == null) {
                break missingId;
            }
            id = R.id.keep_screen_on_layout;
            LinearLayout keepScreenOnLayout = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnLayout == null) {
                break missingId;
            }
            // The same split as for launch on boot: keep_screen_on_switch is looked up much later
            // than this text.
            id = R.id.keep_screen_on_text;
            FTTextView keepScreenOnText = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnText == null) {
                break missingId;
            }
            // The cache row's layout and text are bound here. cache_size_text and cache_progress
            // are separate lookups that come later.
            id = R.id.cache_layout;
            LinearLayout cacheLayout = ViewBindings.findChildViewById(rootView, id);
            if (cacheLayout == null) {
                break missingId;
            }
            id = R.id.cache_text;
            FTTextView cacheText = ViewBindings.findChildViewById(rootView, id);
            if (cacheText == null) {
                break missingId;
            }
            id = R.id.rate_layout;
            LinearLayout rateLayout = ViewBindings.findChildViewById(rootView, id);
            if (rateLayout == null) {
                break missingId;
            }
            id = R.id.rate_text;
            FTTextView rateText = ViewBindings.findChildViewById(rootView, id);
            if (rateText == null) {
                break missingId;
            }
            id = R.id.feedback_layout;
            LinearLayout feedbackLayout = ViewBindings.findChildViewById(rootView, id);
            if (feedbackLayout == null) {
                break missingId;
            }
            id = R.id.feedback_text;
            FTTextView feedbackText = ViewBindings.findChildViewById(rootView, id);
            if (feedbackText == null) {
                break missingId;
            }
            // premium_layout and premium_text make up the premium row. premium_section and
            // premium_banner are separate lookups near the end.
            id = R.id.premium_layout;
            LinearLayout premiumLayout = ViewBindings.findChildViewById(rootView, id);
            if (premiumLayout == null) {
                break missingId;
            }
            id = R.id.premium_text;
            FTTextView premiumText = ViewBindings.findChildViewById(rootView, id);
            if (premiumText == null) {
                break missingId;
            }
            // Dividers start here, after all 36 row views. A missing divider is reported only when
            // every row view was found.
            id = R.id.active_hours_divider;
            View activeHoursDivider = ViewBindings.findChildViewById(rootView, id);
            if (activeHoursDivider == null) {
                break missingId;
            }
            id = R.id.feedback_divider;
            View feedbackDivider = ViewBindings.findChildViewById(rootView, id);
            if (feedbackDivider == null) {
                break missingId;
            }
            // feedback_divider and feedback_section_divider are distinct ids, and each is
            // required.
            id = R.id.feedback_section_divider;
            View feedbackSectionDivider = ViewBindings.findChildViewById(rootView, id);
            if (feedbackSectionDivider == null) {
                break missingId;
            }
            id = R.id.keep_screen_on_divider;
            View keepScreenOnDivider = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnDivider == null) {
                break missingId;
            }
            id = R.id.rate_divider;
            View rateDivider = ViewBindings.findChildViewById(rootView, id);
            if (rateDivider == null) {
                break missingId;
            }
            id = R.id.screen_rotation_divider;
            View screenRotationDivider = ViewBindings.findChildViewById(rootView, id);
            if (screenRotationDivider == null) {
                break missingId;
            }
            // Example: keep_screen_on_switch is the 43rd lookup. If it is missing, the first 42
            // succeed and the message names package:id/keep_screen_on_switch.
            id = R.id.keep_screen_on_switch;
            SwitchCompat keepScreenOnSwitch = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnSwitch == null) {
                break missingId;
            }
            id = R.id.launch_on_boot_switch;
            SwitchCompat launchOnBootSwitch = ViewBindings.findChildViewById(rootView, id);
            if (launchOnBootSwitch == null) {
                break missingId;
            }
            // A view with this id must be an FTTextView or a subclass, or the assignment throws
            // ClassCastException.
            id = R.id.cache_size_text;
            FTTextView cacheSizeText = ViewBindings.findChildViewById(rootView, id);
            if (cacheSizeText == null) {
                break missingId;
            }
            // The layout must declare ContentLoadingProgressBar or a subclass for this id.
            id = R.id.cache_progress;
            ContentLoadingProgressBar cacheProgress = ViewBindings.findChildViewById(rootView, id);
            if (cacheProgress == null) {
                break missingId;
            }
            // premium_section and premium_banner must both be LinearLayouts, and if either is
            // missing, its own id is reported.
            id = R.id.premium_section;
            LinearLayout premiumSection = ViewBindings.findChildViewById(rootView, id);
            if (premiumSection == null) {
                break missingId;
            }
            id = R.id.premium_banner;
            LinearLayout premiumBanner = ViewBindings.findChildViewById(rootView, id);
            if (premiumBanner == null) {
                break missingId;
            }
            // The last lookup. Reaching the return below means all 49 views were found.
            id = R.id.about_text;
            FTTextView aboutText = ViewBindings.findChildViewById(rootView, id);
            if (aboutText == null) {
                break missingId;
            }
            // The argument order must match the constructor's parameter list exactly. The root
            // cast happens only now, after all lookups.
            return new SettingsBinding((ScrollView) rootView, displayTimeLayout, displayTimeText, displayEffectLayout, displayEffectText, transitionEffectLayout, transitionEffectText, photoOrderLayout, photoOrderText, decorationsLayout, decorationsText, backgroundMusicLayout, backgroundMusicText, activeHoursLayout, activeHoursText, schedulesLayout, schedulesText, timerLayout, timerText, chargingLayout, chargingText, launchOnBootLayout, launchOnBootText, updateIntervalLayout, updateIntervalText, screenRotationLayout, screenRotationText, keepScreenOnLayout, keepScreenOnText, cacheLayout, cacheText, rateLayout, rateText, feedbackLayout, feedbackText, premiumLayout, premiumText, activeHoursDivider, feedbackDivider, feedbackSectionDivider, keepScreenOnDivider, rateDivider, screenRotationDivider, keepScreenOnSwitch, launchOnBootSwitch, cacheSizeText, cacheProgress, premiumSection, premiumBanner, aboutText);
        }
        // getResourceName turns the failed id into package:type/name form, and the thrown
        // NullPointerException carries that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
