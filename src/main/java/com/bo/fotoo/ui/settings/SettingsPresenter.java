/*
 * Runs the settings screen for both the normal app and daydream mode (mode 2): it hides sections
 * that do not apply, shows the premium state reported by the billing callbacks and the premium
 * observable, opens an option dialog or sub-screen for each row click, and saves each choice to
 * the shared preferences along with an analytics event. The constructor must bind the views before
 * any setup step touches them. Each onResume queries purchases again, and the answer arrives in
 * onPurchaseQueried. The fields premiumDialog, selectedPrice and premiumSource link the billing
 * callbacks, the premium dialog and the purchase analytics. A rating reminder is checked on each
 * resume against counters kept in the preferences.
 */
package com.bo.fotoo.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.base.BaseActivity;
import com.bo.fotoo.base.BasePresenter;
import com.bo.fotoo.base.billing.BillingManager;
import com.bo.fotoo.base.helper.JsonHelper;
import com.bo.fotoo.base.helper.MessageHelper;
import com.bo.fotoo.base.helper.SessionTracker;
import com.bo.fotoo.billing.PurchaseEvent;
import com.bo.fotoo.billing.PurchaseUpdate;
import com.bo.fotoo.core.rx.ResultCallback;
import com.bo.fotoo.core.settings.AppSettings;
import com.bo.fotoo.core.settings.Preferences;
import com.bo.fotoo.data.model.ActiveHours;
import com.bo.fotoo.ui.settings.activehours.FTActiveHoursSettingsActivity;
import com.bo.fotoo.ui.settings.backgroundmusic.FTBackgroundMusicSettingsActivity;
import com.bo.fotoo.ui.settings.decorations.FTDecorationsSettingsActivity;
import com.bo.fotoo.ui.settings.dialogs.CacheOptionsDialog;
import com.bo.fotoo.ui.settings.dialogs.ChargingOptionsDialog;
import com.bo.fotoo.ui.settings.dialogs.DisplayEffectOptionsDialog;
import com.bo.fotoo.ui.settings.dialogs.GoPremiumDialog;
import com.bo.fotoo.ui.settings.dialogs.adapter.DisplayIntervalOptionsAdapter;
import com.bo.fotoo.ui.settings.dialogs.adapter.PhotoOrderOptionsAdapter;
import com.bo.fotoo.ui.settings.dialogs.adapter.ScreenRotationOptionsAdapter;
import com.bo.fotoo.ui.settings.dialogs.adapter.TransitionEffectAdapter;
import com.bo.fotoo.ui.settings.dialogs.adapter.UpdateIntervalOptionsAdapter;
import com.bo.fotoo.ui.settings.interval.FTEditIntervalActivity;
import com.bo.fotoo.ui.settings.schedule.FTScheduleSettingsActivity;
import com.bo.fotoo.ui.settings.timer.FTTimerSettingsActivity;
import com.bo.fotoo.ui.settings.transition.TransitionPreviewDialog;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.dialogs.MultiChoiceAdapter;
import com.bo.fotoo.ui.widgets.dialogs.OptionsDialog;
import com.bo.fotoo.utils.CacheUtils;
import com.bo.fotoo.utils.IntentUtils;
import com.bo.fotoo.utils.analytics.Analytics;
import com.bo.fotoo.utils.analytics.AnalyticsEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

public class SettingsPresenter extends BasePresenter {

    /**
     * Stored as a plain Activity and used for startActivity, findViewById and as the context of
     * the BillingManager and the upgrade prompt.
     */
    private final Activity activity;
    /**
     * The value 2 selects daydream settings. It hides the lifecycle, rotation, keep-screen-on,
     * rate and feedback rows, renames the tracked screen, skips the rating reminder and lets the
     * upgrade prompt appear. Any other value selects the normal screen, which hides only the
     * active-hours row.
     */
    private final int mode;
    /**
     * Created in the constructor, so its posts run on the thread that built the presenter. It
     * delays the rating dialog by 1000 ms and posts dismissals and the transition fallback so they
     * run after the current callback returns.
     */
    private final Handler handler;
    /**
     * Registered as a lifecycle listener of the activity in the constructor; its callback is
     * installed in setupPremium before the first purchase query in onResume.
     */
    private final BillingManager billingManager;

    /**
     * This view field and the ones below are filled by ButterKnife.bind in the constructor and
     * stay null until then, so every setup step must run after bind.
     */
    CoordinatorLayout root;

    TextView tvVersion;

    View sectionPremium;

    View layoutItemPremium;

    TextView tvPremiumDescription;

    ImageView ivLockedBackgroundMusic;

    /**
     * Option labels whose left compound drawable is recoloured by tintOptionIcons.
     */
    List<TextView> tvOptions;

    /**
     * Shown while the image cache is being deleted and hidden again by CacheClearedCallback.
     */
    ContentLoadingProgressBar progressCache;

    /**
     * Set to GONE while a clear is running, and onClearCache returns early in that state, so a
     * second clear cannot be confirmed until the first reports back.
     */
    TextView tvCacheSize;

    SwitchCompat swKeepScreenOn;

    SwitchCompat swLaunchOnBoot;

    /**
     * Kept so showRemindRatingDialog can skip building a second reminder while one is showing, and
     * so onRemindRatingClick can dismiss it.
     */
    private b.a.a.f_2 remindRatingDialog;

    /**
     * At most one premium dialog is tracked: showPremiumDialog dismisses the previous one first, a
     * successful purchase dismisses it, new prices are pushed into it and configuration changes
     * are forwarded to it.
     */
    private GoPremiumDialog premiumDialog;
    /**
     * Null until onProductDetails delivers a non-null update; each new GoPremiumDialog is built
     * with whatever price is stored at that moment.
     */
    private String selectedPrice;
    /**
     * Each entry point sets this just before showPremiumDialog, and the view, attempt and purchase
     * events all report it as "From", so the last value set wins.
     */
    private String premiumSource;

    /**
     * Kept so a result from the charging active-hours editor can update the dialog if it is still
     * showing, and so a repeated click can dismiss the old one.
     */
    private ChargingOptionsDialog chargingDialog;

    /**
     * Limits the daydream upgrade prompt to once per presenter, because onPurchaseQueried fires
     * again on every resume while the user has not purchased.
     */
    private boolean premiumDialogShown;

    /**
     * The order matters: billing is created and registered first, the views are bound, and only
     * then do the setup steps, which read bound views and install listeners, run.
     */
    public SettingsPresenter(BaseActivity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        this.handler = new Handler();

        billingManager = new BillingManager(this.activity);
        activity.addLifecycleListener(billingManager);

        ButterKnife.bind(this, activity);

        // This runs before the other setup steps so rows that do not apply to the current mode are
        // hidden before anything else is set up.
        hideUnsupportedSections();

        tintOptionIcons();
        setupLaunchOnBoot();
        setupPremium();
        setupKeepScreenOn();
        setupBillingListener();
        setupVersion();

        // Runs last; on API 29 and above it removes the charging row and its divider.
        hideChargingViews();
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable; labels without one are left untouched.
     */
    private void tintOptionIcons() {
        int tintColor = ContextCompat.getColor(activity, R.color.text_color_dark);
        for (TextView tv : tvOptions) {
            Drawable drawable = tv.getCompoundDrawables()[0];
            if (drawable != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, tintColor), null, null, null);
            }
        }
    }

    private Drawable tintDrawable(Drawable in, int tintColor) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // views that load the same drawable resource.
        Drawable out = DrawableCompat.wrap(in).mutate();
        DrawableCompat.setTint(out, tintColor);
        return out;
    }

    /**
     * Each check returns early, so the reminder needs all of these: not daydream, no earlier rate
     * or feedback click, at least 10 app entries since the last reminder, and at least a week
     * since it was last shown.
     */
    private void checkRatingReminder() {
        if (mode == 2) {
            // do not remind rating in daydream
            return;
        }

        b.d.a.a_2.a(tag, "checkRatingReminder");

        SharedPreferences prefs = Preferences.getPreferences();
        long lastReminderRateClickTime = prefs.getLong("last_remind_ratings_rate_time", 0L);
        // A stored timestamp above zero means the user already chose rate or feedback once, which
        // turns the reminder off for good.
        if (lastReminderRateClickTime > 0) {
            b.d.a.a_2.a(tag, "already clicked \"rate me\" before, skip");
            return;
        }

        long lastReminderFeedbackClickTime = prefs.getLong("last_remind_ratings_feedback_time", 0L);
        if (lastReminderFeedbackClickTime > 0) {
            b.d.a.a_2.a(tag, "already clicked \"feedback\" before, skip");
            return;
        }

        int lastRemindEnterAppCount = prefs.getInt("last_remind_ratings_enter_app_count", 0);
        int currentEnterAppCount = prefs.getInt("enter_app_count", 0);
        long remindThreshold = 10L;
        // Example: enter_app_count 25 and last reminder count 12 gives 13, which is at least 10,
        // so the check passes; with 18 the difference is 6 and the reminder is skipped.
        if (currentEnterAppCount - lastRemindEnterAppCount < remindThreshold) {
            b.d.a.a_2.a(tag, "entered app %d times < %d, skip", currentEnterAppCount - lastRemindEnterAppCount, remindThreshold);
            return;
        }

        long lastRemindTime = prefs.getLong("last_remind_ratings_shown_time", 0L);
        long now = System.currentTimeMillis();
        // one week
        long cool_down_time = 604800000L;
        // With no earlier reminder, lastRemindTime is 0, so now minus 0 is far above the one-week
        // value and this check passes.
        if (now - lastRemindTime < cool_down_time) {
            b.d.a.a_2.a(tag, "still cooling down: %d/%d, skip", now - lastRemindTime, cool_down_time);
            return;
        }

        // The dialog is posted one second later, but the counters below are written right away.
        // Example: after a reminder at count 25, the next one needs count 35 and another week,
        // even if this dialog never appears because the activity is finishing.
        this.handler.postDelayed(this::showRemindRatingDialog, 1000L);

        prefs.edit()
             .putInt("last_remind_ratings_enter_app_count", currentEnterAppCount)
             .putLong("last_remind_ratings_shown_time", now)
             .apply();

        Analytics.track(new AnalyticsEvent("Remind Rating"));
    }

    /**
     * Used as the event name for every row-click analytics event, so both screens report the same
     * "Item" values under different names.
     */
    private String getScreenName() {
        return mode == 2 ? "Daydream Settings View" : "Settings View";
    }

    private void hideChargingViews() {
        // On API level 29 and above the charging row and its divider are removed, so
        // onClickCharging cannot be reached there.
        if (Build.VERSION.SDK_INT >= 29) {
            activity.findViewById(R.id.layout_charging).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_charging).setVisibility(View.GONE);
        }
    }

    /**
     * Registers the cache-size stream through addSubscription, which the base presenter manages.
     */
    private void setupBillingListener() {
        addSubscription(this::subscribeCacheSize);
    }

    private void setupKeepScreenOn() {
        // The stored value is applied before the listener is attached, so setting the initial
        // state neither writes the preference nor sends an analytics event.
        // jumpDrawablesToCurrentState skips the toggle animation for this first state.
        swKeepScreenOn.setChecked((Boolean) Preferences.keepScreenOn().b());
        swKeepScreenOn.jumpDrawablesToCurrentState();
        swKeepScreenOn.setOnCheckedChangeListener(this::onKeepScreenOnChanged);
    }

    private void setupLaunchOnBoot() {
        // Same order as setupKeepScreenOn: set state, skip animation, then attach the listener.
        swLaunchOnBoot.setChecked(Preferences.isLaunchOnBoot());
        swLaunchOnBoot.jumpDrawablesToCurrentState();
        swLaunchOnBoot.setOnCheckedChangeListener(this::onLaunchOnBootChanged);
    }

    public void onKeepScreenOnChanged(CompoundButton button, boolean checked) {
        b.d.a.a_2.a(tag, "update keep screen on: %s", checked);
        // The change is saved the moment the switch flips; there is no separate save step for this
        // screen.
        Preferences.getPreferences().edit().putBoolean("keep_screen_on", checked).apply();

        AnalyticsEvent event = new AnalyticsEvent("Keep Screen On");
        event.put("Enable", String.valueOf(checked));
        Analytics.track(event);
    }

    public void onLaunchOnBootChanged(CompoundButton button, boolean checked) {
        b.d.a.a_2.a(tag, "update launch on boot: %s", checked);
        Preferences.getPreferences().edit().putBoolean("launch_on_boot", checked).apply();
        // Only turning the option on is tracked; turning it off is saved without an event.
        if (checked) {
            Analytics.track(new AnalyticsEvent("Launch On Boot"));
        }
    }

    /**
     * Each hidden row is paired with its divider so no stray separators remain.
     */
    private void hideUnsupportedSections() {
        if (mode == 2) {
            activity.findViewById(R.id.layout_section_lifecycle).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_screen_rotation).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_screen_rotate).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_keep_screen_on).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_keep_screen_on).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_rate).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_leave_review).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_feedback).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_feedback).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.layout_active_hours).setVisibility(View.GONE);
            activity.findViewById(R.id.divider_active_hours).setVisibility(View.GONE);
        }
    }

    /**
     * The locked icon shows and the premium row stays disabled until onPurchaseQueried or
     * onBillingError reports back, so the row cannot be used before the purchase state is known.
     */
    private void setupPremium() {
        ivLockedBackgroundMusic.setVisibility(View.VISIBLE);
        layoutItemPremium.setEnabled(false);

        billingManager.setCallback(new BillingManager.ObserverCallback() {
            @Override
            public void onPurchaseFinished(int responseCode) {
                // Only response code 0 is treated as a completed purchase; any other code leaves
                // the dialog open and sends no event.
                if (responseCode == 0) {
                    if (premiumDialog != null) {
                        premiumDialog.dismiss();
                    }

                    AnalyticsEvent event = new AnalyticsEvent("Premium Purchase");

                    SessionTracker sessionTracker = SessionTracker.getInstance();
                    // The session time is updated before it is read, so the event reports the time
                    // up to this purchase.
                    sessionTracker.updateSessionTime();
                    event.put("Session Time", AppSettings.getSessionTime());
                    event.put("From", premiumSource);

                    Analytics.track(event);
                }
            }

            @Override
            public void onProductDetails(PurchaseUpdate update) {
                // A null update is ignored. The price is cached for future dialogs and also pushed
                // into a dialog that is already open.
                if (update != null) {
                    selectedPrice = update.price;
                    if (premiumDialog != null) {
                        premiumDialog.setPrice(selectedPrice);
                    }
                }
            }

            @Override
            public void onPurchaseQueried(PurchaseEvent event) {
                // Any answer to the purchase query re-enables the row and restores the
                // description, undoing the message set by onBillingError.
                layoutItemPremium.setEnabled(true);
                tvPremiumDescription.setText(R.string.go_premium_description);

                // A non-null event means a purchase exists. In that case the premium section and
                // the lock are hidden and no product details are requested.
                if (event != null) {
                    // purchased
                    ivLockedBackgroundMusic.setVisibility(View.GONE);
                    sectionPremium.setVisibility(View.GONE);
                } else {
                    // not purchased
                    billingManager.queryProductDetails();

                    ivLockedBackgroundMusic.setVisibility(View.VISIBLE);
                    sectionPremium.setVisibility(View.VISIBLE);

                    // In daydream mode a user who has not purchased is offered the upgrade prompt,
                    // which premiumDialogShown limits to once per presenter.
                    if (mode == 2) {
                        showUpgradeDialog();
                    }
                }
            }

            @Override
            public void onBillingError(int errorCode) {
                // On a billing error the row is disabled again and shows the connection message
                // until a later query succeeds.
                layoutItemPremium.setEnabled(false);
                tvPremiumDescription.setText(R.string.require_connection);
            }
        });

        // Registers the premium observable, so premium changes also reach the screen through
        // PurchaseStatusLoader as well as through the billing callbacks above.
        addSubscription(this::subscribePremiumStatus);
    }

    private void setupVersion() {
        // The label shows the debug id, a blank line, then the version string.
        tvVersion.setText(AppSettings.getDebugId());
        tvVersion.append("\n\n");
        tvVersion.append("v2.3.16");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so an open premium dialog can adjust to a rotation or other configuration
        // change.
        if (premiumDialog != null) {
            premiumDialog.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 33906: editing the charging active hours
        if (resultCode == Activity.RESULT_OK && requestCode == 33906) {
            // Each missing piece (null intent, empty extra, JSON that parses to null) ends here
            // without saving, so a cancelled or broken edit leaves the stored hours as they were.
            if (data == null) {
                return;
            }

            String result = data.getStringExtra("EXTRA_ENTRY");
            if (TextUtils.isEmpty(result)) {
                return;
            }

            ActiveHours activeHours = JsonHelper.getInstance().fromJson(result, ActiveHours.class);
            if (activeHours == null) {
                return;
            }

            // The hours are saved before the dialog is refreshed, so the preference holds the new
            // value even if the dialog has since closed.
            Preferences.saveChargingActiveHours(activeHours);
            b.d.a.a_2.a(tag, "saved charging active hours");

            if (chargingDialog != null && chargingDialog.isShowing()) {
                chargingDialog.setActiveHours(activeHours);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume keeps the premium rows current after a purchase made elsewhere;
        // the answer arrives in onPurchaseQueried.
        billingManager.queryPurchases();

        // Runs after the purchase query is sent; the rating check itself does not depend on it.
        checkRatingReminder();
    }

    /**
     * Each cache limit from Preferences.cacheLimit() is mapped through getCacheSize, and the
     * resulting size text goes to a ProductsSubscriber holding this presenter.
     */
    public g.l subscribeCacheSize() {
        return Preferences.cacheLimit().a()
                          .b()
                          .a(g.s.a_2.b())
                          .g(this::getCacheSize)
                          .a(g.m.b.a_2.b())
                          .a(new ProductsSubscriber(this));
    }

    public g.l subscribePremiumStatus() {
        // The premium flag stream is handed to a PurchaseStatusLoader built around this presenter.
        return AppSettings.observePremium().a(new PurchaseStatusLoader(this));
    }

    void onClickActiveHours() {
        Intent intent = new Intent(context, FTActiveHoursSettingsActivity.class);
        activity.startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Active Hours");
        Analytics.track(event);
    }

    /**
     * performClick toggles the switch, which fires onKeepScreenOnChanged, so the row and the
     * switch share one save path.
     */
    void onClickLayoutKeepScreenOn() {
        swKeepScreenOn.performClick();
    }

    void onClickLayoutLaunchOnBoot() {
        swLaunchOnBoot.performClick();
    }

    void onClickScreenRotation() {
        OptionsDialog dialog = new OptionsDialog(context, false);
        ScreenRotationOptionsAdapter adapter = new ScreenRotationOptionsAdapter(context);
        adapter.setListener(pair -> onScreenRotationSelected(adapter, dialog, pair));
        dialog.setAdapter(adapter);
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Screen Rotation");
        Analytics.track(event);
    }

    /**
     * pair.first is the Integer option id and pair.second its label. Picking the current option
     * only closes the dialog. A new option is stored, tracked, and the dismiss is posted so it
     * runs after this listener call returns.
     */
    public void onScreenRotationSelected(ScreenRotationOptionsAdapter adapter, OptionsDialog dialog, Pair pair) {
        if (adapter.getSelected() != ((Integer) pair.first).intValue()) {
            adapter.setSelected((Integer) pair.first);
            b.d.a.a_2.a(tag, "updated screen rotation: %s (%d)", pair.second, pair.first);
            Preferences.getPreferences().edit().putInt("screen_rotation", (Integer) pair.first).apply();

            AnalyticsEvent event = new AnalyticsEvent("Screen Rotation");
            event.put("Item", (Number) pair.first);
            Analytics.track(event);

            handler.post(dialog::dismiss);
        } else {
            dialog.dismiss();
        }
    }

    void onClickTransitionEffect() {
        TransitionPreviewDialog dialog = new TransitionPreviewDialog(context);
        // If the preview fails, onTransitionPreviewError replaces this dialog with a plain list of
        // effects.
        dialog.setErrorListener((thread, e) -> onTransitionPreviewError(dialog, thread, e));
        dialog.setPremiumListener(this::onTransitionEffectPremiumClick);
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Transition Effect");
        Analytics.track(event);
    }

    public void onTransitionEffectPremiumClick() {
        // Tags the premium analytics with the transition screen as the source.
        premiumSource = "Transition Effect";
        showPremiumDialog();
    }

    void onClickDisplayEffect() {
        DisplayEffectOptionsDialog dialog = new DisplayEffectOptionsDialog(context);
        dialog.setListener(pair -> onDisplayEffectSelected(dialog, pair));
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Display Effect");
        Analytics.track(event);
    }

    /**
     * The change event is sent before the premium check. Example: a user without premium picks
     * effect 4 while effect 1 is selected. The event is tracked, the dialog closes and the premium
     * dialog opens, but the preference keeps 1.
     */
    public void onDisplayEffectSelected(DisplayEffectOptionsDialog dialog, Pair pair) {
        boolean changed;
        if (dialog.getAdapter().getSelected() != ((Integer) pair.first).intValue()) {
            AnalyticsEvent event = new AnalyticsEvent("Display Effect");
            event.put("Item", (Number) pair.first);
            Analytics.track(event);
            changed = true;
        } else {
            changed = false;
        }

        // effect 4 requires premium
        if (((Integer) pair.first).intValue() == 4 && !AppSettings.isPremium()) {
            dialog.dismiss();
            premiumSource = "Display Effect";
            showPremiumDialog();
        } else if (changed) {
            dialog.getAdapter().setSelected((Integer) pair.first);
            b.d.a.a_2.a(tag, "updated display effect: %s (%d)", pair.second, pair.first);
            Preferences.getPreferences().edit().putInt("display_effect", (Integer) pair.first).apply();
        }
    }

    /**
     * The interval is stored as a string: "custom" for the custom entry, or the decimal text of
     * the chosen preset. The listener does not close the dialog, so a visible dismiss button is
     * turned on.
     */
    void onClickDisplayTime() {
        OptionsDialog dialog = new OptionsDialog(context, false);
        DisplayIntervalOptionsAdapter adapter = new DisplayIntervalOptionsAdapter(context);
        adapter.setListener(new DisplayIntervalOptionsAdapter.IntervalListener() {
            @Override
            public void onCustomSelected() {
                // custom
                saveDisplayInterval("custom");
            }

            @Override
            public void onPresetSelected(long interval) {
                // values
                saveDisplayInterval(String.valueOf(interval));
            }

            private void saveDisplayInterval(String interval) {
                b.d.a.a_2.a(tag, "updated display interval: %s", interval);
                Preferences.getPreferences().edit()
                           .putString("display_interval", interval)
                           .apply();

                AnalyticsEvent event = new AnalyticsEvent("Display Time");
                event.put("Item", interval);
                Analytics.track(event);
            }
        });

        dialog.setAdapter(adapter);
        dialog.setDismissVisible(true);
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Display Time");
        Analytics.track(event);
    }

    /**
     * The saved order is read once when the dialog opens and captured for the selection handler,
     * which compares each pick against that value rather than against the adapter.
     */
    void onClickPhotoOrder() {
        OptionsDialog dialog = new OptionsDialog(context, false);
        int photoOrder = Preferences.getPhotoOrder();
        b.d.a.a_2.a(tag, "photo order selected option: %d", photoOrder);
        PhotoOrderOptionsAdapter adapter = new PhotoOrderOptionsAdapter(context);
        adapter.setListener(pair -> onPhotoOrderSelected(photoOrder, adapter, dialog, pair));
        adapter.setSelected(photoOrder);
        dialog.setAdapter(adapter);
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Photo Order");
        Analytics.track(event);
    }

    public void onPhotoOrderSelected(int currentOrder, PhotoOrderOptionsAdapter adapter, OptionsDialog dialog, Pair pair) {
        // A different order is stored and the dismiss is posted; picking the current order just
        // closes the dialog without an event.
        if (((Integer) pair.first).intValue() != currentOrder) {
            adapter.setSelected((Integer) pair.first);
            Preferences.getPreferences().edit().putInt("photo_order", (Integer) pair.first).apply();
            handler.post(dialog::dismiss);

            AnalyticsEvent event = new AnalyticsEvent("Photo Order");
            event.put("Item", (Number) pair.first);
            Analytics.track(event);
        } else {
            dialog.dismiss();
        }
    }

    void onClickCache() {
        CacheOptionsDialog dialog = new CacheOptionsDialog(context);
        dialog.setListener(new CacheOptionsDialog.CacheLimitListener() {
            @Override
            public void onClearCache() {
                // The options dialog is closed first so the confirmation does not stack on top of
                // it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A GONE size label means a clear is already running, so no second confirmation is
                // offered.
                if (tvCacheSize.getVisibility() == View.GONE) {
                    return;
                }

                b.a.a.f_2.d_2 builder = new b.a.a.f_2.d_2(context);
                builder.a(R.string.confirm_clear_cache);
                builder.e(R.string.ok);
                builder.d(R.string.cancel);
                builder.b(this::onClearCacheConfirmed);
                builder.d();
            }

            @Override
            public void onLimitChanged(int percentage) {
                // The limit is applied to the cache before it is saved.
                CacheUtils.applyCacheLimit(percentage);
                Preferences.setCacheLimit(percentage);
            }

            public void onClearCacheConfirmed(b.a.a.f_2 materialDialog, b.a.a.b_2 which) {
                // The size label is hidden and the spinner shown before the task starts;
                // CacheClearedCallback reverses both when it finishes.
                tvCacheSize.setVisibility(View.GONE);
                progressCache.show();
                // ClearCacheTask deletes the image cache directory and CacheClearedCallback
                // updates the screen. The "Clear Cache" event is tracked when the clear starts,
                // not when it finishes.
                g.e_2.a(new ClearCacheTask())
                     .b(g.s.a_2.e())
                     .a(g.m.b.a_2.b())
                     .a(new CacheClearedCallback(SettingsPresenter.this));

                Analytics.track(new AnalyticsEvent("Clear Cache"));
            }
        });
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Cache");
        Analytics.track(event);
    }

    void onClickSchedules() {
        Intent intent = new Intent(context, FTScheduleSettingsActivity.class);
        activity.startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Schedules");
        Analytics.track(event);
    }

    void onClickUpdateInterval() {
        OptionsDialog dialog = new OptionsDialog(context, false);
        UpdateIntervalOptionsAdapter adapter = new UpdateIntervalOptionsAdapter(context);
        adapter.setListener(new UpdateIntervalOptionsAdapter.UpdateListener() {
            @Override
            public void onUnitSelected(int unit) {
                // The chosen unit is stored as an int under update_interval and tracked as its
                // string form.
                b.d.a.a_2.a(tag, "updated update interval: %s", unit);
                Preferences.getPreferences().edit()
                           .putInt("update_interval", unit)
                           .apply();

                AnalyticsEvent event = new AnalyticsEvent("Update Interval");
                event.put("Item", String.valueOf(unit));
                Analytics.track(event);
            }

            @Override
            public void onAutoSelected() {
                String text = getContext().getString(R.string.update_interval_auto_description);

                // The placeholder offset is found before the replacement, so the span starts where
                // the inserted range text begins. Example: a placeholder at index 20 colours
                // characters 20 to 34.
                int start = text.indexOf("%1$s");
                text = text.replace("%1$s", "5 min ~ 1 hour");
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // 14 is the length of "5 min ~ 1 hour"
                builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorControlActivated)),
                        start,
                        start + 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                b.a.a.f_2.d_2 dialogBuilder = new b.a.a.f_2.d_2(getContext());
                dialogBuilder.f(R.string.update_interval_auto_title);
                dialogBuilder.a(builder);
                dialogBuilder.e(R.string.dismiss);
                dialogBuilder.d();
            }
        });
        dialog.setAdapter(adapter);
        dialog.setDismissVisible(true);
        dialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Update Interval");
        Analytics.track(event);
    }

    void onClickCharging() {
        // Only one charging dialog is kept; an older one is closed before the new one replaces the
        // field.
        if (chargingDialog != null) {
            chargingDialog.dismiss();
        }

        chargingDialog = new ChargingOptionsDialog(context);
        chargingDialog.setClickListener(this::onClickChargingActiveHours);
        chargingDialog.show();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Charging");
        Analytics.track(event);
    }

    public void onClickChargingActiveHours(View view) {
        // Request code 33906 matches the check in onActivityResult, and the editor opens with the
        // currently saved hours.
        FTEditIntervalActivity.startForResult(activity, 33906, Preferences.getChargingActiveHours());
    }

    void onClickDecorations() {
        Intent intent = new Intent(context, FTDecorationsSettingsActivity.class);
        activity.startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Decorations");
        Analytics.track(event);
    }

    void onClickBackgroundMusic() {
        // Users without premium get the premium dialog instead, and no row-click event is tracked
        // for them.
        if (!AppSettings.isPremium()) {
            premiumSource = "Background Music";
            showPremiumDialog();
            return;
        }

        Intent intent = new Intent(context, FTBackgroundMusicSettingsActivity.class);
        activity.startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Background Music");
        Analytics.track(event);
    }

    void onClickPremium() {
        // The source follows the mode so purchases can be told apart by screen.
        premiumSource = mode == 2 ? "Daydream Settings" : "Settings";
        showPremiumDialog();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Premium");
        Analytics.track(event);
    }

    void onClickTimer() {
        Intent intent = new Intent(context, FTTimerSettingsActivity.class);
        activity.startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Timer");
        Analytics.track(event);
    }

    void onClickFeedback() {
        // send with email
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare "mailto:" URI lets only mail-handling apps answer the intent.
        feedbackIntent.setData(Uri.parse("mailto:"));
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example" });
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Fotoo");
        // Device and app details are appended below the user's text so each report carries its
        // environment.
        feedbackIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hi!\n\n\n(Please enter your feedback here)\n\n\n\n\n\n\n-------------------------------------------------\n"
                + "App version: 2.3.16\n"
                + "Android version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n"
                + "Device: " + Build.MODEL + "\n"
                + "Debug Id: " + AppSettings.getDebugId()
        );

        // If no mail app is installed, the exception is passed to the log helper and the method
        // carries on.
        try {
            activity.startActivity(feedbackIntent);
        } catch (ActivityNotFoundException e) {
            b.d.a.a_2.a(tag, e);
        }

        // The feedback time is recorded even when no mail app opened, which turns off the rating
        // reminder for good.
        SharedPreferences prefs = Preferences.getPreferences();
        prefs.edit().putLong("last_remind_ratings_feedback_time", System.currentTimeMillis()).apply();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Feedback");
        Analytics.track(event);
    }

    void onClickLeaveReview() {
        // A toast reports a failure to open the store; the rate time below is recorded either way,
        // so the reminder stops.
        if (!IntentUtils.launchGooglePlay(getContext())) {
            MessageHelper.showToast(context, R.string.error_cannot_launch_google_play);
        }

        SharedPreferences prefs = Preferences.getPreferences();
        prefs.edit().putLong("last_remind_ratings_rate_time", System.currentTimeMillis()).apply();

        AnalyticsEvent event = new AnalyticsEvent(getScreenName());
        event.put("Item", "Leave Review");
        Analytics.track(event);
    }

    private void showUpgradeDialog() {
        // Only the first call per presenter goes on; later purchase queries do nothing here.
        if (premiumDialogShown) {
            // the upgrade prompt is shown only once
            return;
        }

        premiumDialogShown = true;
        b.a.a.f_2.d_2 dialogBuilder = new b.a.a.f_2.d_2(activity);
        dialogBuilder.a(R.string.upgrade_to_unlock_dream);
        dialogBuilder.e(R.string.upgrade);
        dialogBuilder.d(R.string.later);
        dialogBuilder.b(this::onUpgradeConfirmed);
        dialogBuilder.d();
    }

    /**
     * Confirming the prompt opens the premium dialog tagged as coming from daydream settings.
     */
    public void onUpgradeConfirmed(b.a.a.f_2 dialog, b.a.a.b_2 which) {
        premiumSource = "Daydream Settings";
        showPremiumDialog();
    }

    /**
     * Each call builds a fresh dialog with the current selectedPrice, which may be null before
     * product details arrive, and tracks a "Premium View" event with the current premiumSource.
     */
    private void showPremiumDialog() {
        if (premiumDialog != null) {
            premiumDialog.dismiss();
        }

        premiumDialog = new GoPremiumDialog(context, selectedPrice, false);
        premiumDialog.setListener(new GoPremiumDialog.PremiumDialogListener() {
            @Override
            public void onDismiss(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onUpgrade(Dialog dialog) {
                // The purchase result arrives later in onPurchaseFinished, which dismisses this
                // dialog on success.
                billingManager.launchPurchase();

                AnalyticsEvent event = new AnalyticsEvent("Premium Purchase Attempt");

                SessionTracker sessionTracker = SessionTracker.getInstance();
                sessionTracker.updateSessionTime();
                event.put("Session Time", AppSettings.getSessionTime());
                event.put("From", premiumSource);

                Analytics.track(event);
            }
        });
        premiumDialog.show();

        AnalyticsEvent event = new AnalyticsEvent("Premium View");

        SessionTracker sessionTracker = SessionTracker.getInstance();
        sessionTracker.updateSessionTime();
        event.put("Session Time", AppSettings.getSessionTime());
        event.put("From", premiumSource);

        Analytics.track(event);
    }

    /**
     * The cacheLimit argument only triggers a new measurement. The image cache directory is
     * created if missing, so its size is always taken on an existing directory.
     */
    public String getCacheSize(Integer cacheLimit) {
        File cacheDir = CacheUtils.getCacheDir("image");
        CacheUtils.ensureDir(cacheDir);
        long size;
        size = CacheUtils.getSize(cacheDir);
        String result = CacheUtils.formatSize(size);
        b.d.a.a_2.a(tag, "get cache size: %d -> %s", size, result);
        return result;
    }

    /**
     * The failed preview is closed and replaced by a multi-choice list in which each effect can be
     * turned on or off.
     */
    public void showTransitionPreview(TransitionPreviewDialog dialog) {
        dialog.dismiss();
        OptionsDialog optionsDialog = new OptionsDialog(context, false);
        MultiChoiceAdapter adapter = new TransitionEffectAdapter(context);
        adapter.setListener(SettingsPresenter::onTransitionEffectChecked);
        optionsDialog.setAdapter(adapter);
        optionsDialog.show();
    }

    /**
     * A checked effect is added and tracked; an unchecked one is removed without an event.
     */
    static void onTransitionEffectChecked(Pair pair, boolean checked) {
        if (checked) {
            Preferences.addTransitionEffect((Integer) pair.first);
            AnalyticsEvent event = new AnalyticsEvent("Transition Effect");
            event.put("Item", (Number) pair.first);
            Analytics.track(event);
        } else {
            Preferences.removeTransitionEffect((Integer) pair.first);
        }
    }

    public void onTransitionPreviewError(TransitionPreviewDialog dialog, Thread thread, Throwable e) {
        b.d.a.a_2.a(tag, e, "failed to show transition preview dialog");
        // The error callback passes the failing thread, so the fallback is posted to the handler
        // to build the replacement on the presenter's thread.
        handler.post(() -> showTransitionPreview(dialog));
    }

    public void showRemindRatingDialog() {
        // The delayed post may fire after the activity started finishing, so nothing is shown
        // then; an open reminder is also not doubled.
        if (activity.isFinishing()) {
            return;
        }
        if (remindRatingDialog != null && remindRatingDialog.isShowing()) {
            return;
        }

        b.a.a.f_2.d_2 builder = new b.a.a.f_2.d_2(context);
        builder.b(R.layout.ft_dialog_remind_rate, false);
        remindRatingDialog = builder.a();

        View view = remindRatingDialog.e();
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Index 2 of getCompoundDrawables is the right drawable of the title, which is recoloured
        // with the primary dark colour.
        tvTitle.setCompoundDrawables(null, null, tintDrawable(tvTitle.getCompoundDrawables()[2], context.getResources().getColor(R.color.colorPrimaryDark)), null);

        // One listener serves all three buttons and onRemindRatingClick tells them apart by view
        // id.
        View.OnClickListener clickListener = this::onRemindRatingClick;
        view.findViewById(R.id.iv_btn_close).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_btn_feedback).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_btn_rate).setOnClickListener(clickListener);
        remindRatingDialog.show();
    }

    public void onRemindRatingClick(View view) {
        // Rate and feedback reuse the row handlers, which record their timestamps and so turn the
        // reminder off for good; close only dismisses, so the counters decide the next reminder.
        // Only rate adds a conversion event.
        switch (view.getId()) {
            case R.id.tv_btn_rate:
                remindRatingDialog.dismiss();
                onClickLeaveReview();
                Analytics.track(new AnalyticsEvent("Remind Rating Conversion"));
                break;
            case R.id.tv_btn_feedback:
                remindRatingDialog.dismiss();
                onClickFeedback();
                break;
            case R.id.iv_btn_close:
                remindRatingDialog.dismiss();
                break;
        }
    }

    /**
     * Holds the presenter weakly so a pending clear does not keep it alive after the screen is
     * gone; when it has been collected the result is dropped.
     */
    private static class CacheClearedCallback extends ResultCallback<Void> {
        private final WeakReference<SettingsPresenter> presenterRef;

        CacheClearedCallback(SettingsPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onResult(Void unused) {
            SettingsPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            presenter.progressCache.hide();
            presenter.tvCacheSize.setVisibility(View.VISIBLE);
            // The label is set straight to zero bytes instead of measuring the directory again,
            // since the task has just deleted it.
            presenter.tvCacheSize.setText("0 B");
            MessageHelper.showToast(presenter.context, R.string.success);
        }
    }

    /**
     * Deletes the image cache directory only when it exists and returns null, as Callable of Void
     * requires.
     */
    private static class ClearCacheTask implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            File cacheDir = CacheUtils.getCacheDir("image");
            // A null or missing directory is skipped, so clearing an empty cache still ends in
            // success.
            if (cacheDir != null && cacheDir.exists()) {
                CacheUtils.deleteDir(cacheDir);
            }
            return null;
        }
    }
}
