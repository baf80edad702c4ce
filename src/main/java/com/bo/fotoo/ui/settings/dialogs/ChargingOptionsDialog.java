/*
 * A dialog for charging-related options: a list of power sync choices and an active-hours switch
 * with a row showing the chosen time range. The adapter reports each toggled choice to
 * onChoiceChanged. That method folds the change into a single stored power_sync value, starts or
 * stops OreoForegroundService to match, and logs analytics. The active-hours switch persists its
 * state, shows or hides the set-hours row, and hands taps on that row to a listener supplied by
 * the caller. The view fields are filled by ButterKnife.bind in onCreate, so methods that touch
 * them need the dialog created first.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.core.prefs.Preferences;
import com.bo.fotoo.data.model.ActiveHours;
import com.bo.fotoo.ui.service.OreoForegroundService;
import com.bo.fotoo.ui.settings.dialogs.adapter.PowerOptionsAdapter;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.bo.fotoo.ui.widgets.dialogs.MultiChoiceAdapter;
import com.bo.fotoo.util.analytics.Analytics;
import com.bo.fotoo.util.analytics.AnalyticsEvent;

import java.util.Locale;

import b.d.a.a_2;

public class ChargingOptionsDialog extends BaseDialog
        implements MultiChoiceAdapter.OnChoiceChangedListener<Pair<Integer, String>> {
    View dividerSetActiveHours;
    View layoutSetActiveHours;
    RecyclerView listView;
    SwitchCompat swActiveHours;
    TextView tvActiveHours;

    private ActiveHours activeHours;
    private final LinearLayoutManager layoutManager;
    private final PowerOptionsAdapter adapter;
    private View.OnClickListener activeHoursClickListener;

    /**
     * The layout manager and adapter are built here and the listener registered before any views
     * exist; onCreate only attaches them to the list.
     */
    public ChargingOptionsDialog(Context context) {
        super(context, false);
        layoutManager = new LinearLayoutManager(context);
        adapter = new PowerOptionsAdapter(context);
        adapter.setListener(this);
    }

    private void updateVisibility(boolean shown) {
        dividerSetActiveHours.setVisibility(shown ? View.VISIBLE : View.GONE);
        layoutSetActiveHours.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Each part is zero-padded to two digits, so a start of 7:05 and a stop of 22:30 show as
     * "07:05 - 22:30". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     * activeHours, its start and its stop must be non-null.
     */
    private void displayActiveHours(ActiveHours activeHours) {
        String text = String.format(Locale.ENGLISH, "%02d:%02d - %02d:%02d",
                activeHours.start.hour,
                activeHours.start.minute,
                activeHours.stop.hour,
                activeHours.stop.minute);
        tvActiveHours.setText(text);
    }

    @Override
    public void onChoiceChanged(Pair<Integer, String> choice, boolean enabled) {
        // The stored value packs two choices: id 1 adds 1 and id 2 adds 2, so 0 means neither, 1
        // or 2 means one of them, and 3 means both. Turning choice 1 on from 2 gives 3, and
        // turning choice 2 off from 3 gives 1. Any other choice id or stored value leaves
        // updatedSetting unchanged, so nothing is written.
        int previousSetting = Preferences.getPowerSyncOption();
        int updatedSetting = previousSetting;
        switch (choice.first) {
            case 1:
                if (enabled) {
                    switch (previousSetting) {
                        case 0:
                            updatedSetting = 1;
                            break;
                        case 1:
                        case 3:
                            // nothing changed
                            break;
                        case 2:
                            updatedSetting = 3;
                            break;
                    }
                } else {
                    switch (previousSetting) {
                        case 0:
                            // nothing changed
                            break;
                        case 1:
                            updatedSetting = 0;
                            break;
                        case 2:
                            // nothing changed
                            break;
                        case 3:
                            updatedSetting = 2;
                            break;
                    }
                }
                break;
            case 2:
                if (enabled) {
                    switch (previousSetting) {
                        case 0:
                            updatedSetting = 2;
                            break;
                        case 1:
                            updatedSetting = 3;
                            break;
                        case 2:
                        case 3:
                            // nothing changed
                            break;
                    }
                } else {
                    switch (previousSetting) {
                        case 0:
                            // nothing changed
                            break;
                        case 1:
                            // nothing changed
                            break;
                        case 2:
                            updatedSetting = 0;
                            break;
                        case 3:
                            updatedSetting = 1;
                            break;
                    }
                }
                break;
        }

        // Nothing is saved, logged or restarted when a toggle leaves the value the same, for
        // example when a choice is turned on that was already on.
        if (previousSetting != updatedSetting) {
            a_2.a(ChargingOptionsDialog.class.getSimpleName(),
                    "power sync setting updated: %d", updatedSetting);
            // The setting is written as its decimal string under power_sync.
            Preferences.getSharedPreferences().edit().putString(
                    "power_sync",
                    String.valueOf(updatedSetting)).apply();
            // The service runs while any power sync choice is on and is stopped once both are off.
            if (updatedSetting != 0)
                OreoForegroundService.start(getContext());
            else
                OreoForegroundService.stop(getContext());

            AnalyticsEvent event = new AnalyticsEvent("Charging");
            event.put("Item", updatedSetting);
            Analytics.log(event);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.activeHoursClickListener = listener;
    }

    /**
     * The switch state shows or hides the set-hours row and is saved under charging_active_hours,
     * with analytics logging the new state as a string.
     */
    public void onActiveHoursToggled(CompoundButton buttonView, boolean isChecked) {
        updateVisibility(isChecked);
        Preferences.getSharedPreferences()
                .edit()
                .putBoolean("charging_active_hours", isChecked)
                .apply();

        AnalyticsEvent event = new AnalyticsEvent("Charging");
        event.put("Active Hours", String.valueOf(isChecked));
        Analytics.log(event);
    }

    /**
     * tvActiveHours is only available after onCreate has bound it, so this must be called after
     * the dialog is created.
     */
    public void setActiveHours(ActiveHours activeHours) {
        this.activeHours = activeHours;
        displayActiveHours(this.activeHours);
    }

    void onClickDismiss() {
        dismiss();
    }

    void onClickLayoutActiveHours() {
        // Clicking the switch programmatically flips it just as a tap on the switch would, so the
        // switch's own change listener handles saving and visibility.
        swActiveHours.performClick();
    }

    void onClickSetActiveHours(View v) {
        if (activeHoursClickListener != null)
            activeHoursClickListener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_charging_options);
        ButterKnife.bind(this);

        // The list's parent in the layout must be an FTBoundedFrameLayout or this cast fails. Its
        // height is capped at 70% of the screen height, so a 1920 px tall display gives 1344 px.
        FTBoundedFrameLayout layoutContent = (FTBoundedFrameLayout) listView.getParent();
        layoutContent.setMaxHeight((int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7));

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        // The stored state is applied before the change listener is attached, so opening the
        // dialog does not re-save it or log a toggle.
        swActiveHours.setChecked((Boolean) Preferences.chargingActiveHours().get());
        updateVisibility(swActiveHours.isChecked());
        // Skips the thumb animation, so the switch appears already in its stored position.
        swActiveHours.jumpDrawablesToCurrentState();
        swActiveHours.setOnCheckedChangeListener(new ActiveHoursSwitchListener(this));

        int iconColor = getContext().getResources().getColor(R.color.text_color_gray);
        // mutate gives this drawable its own state, so the gray tint applied next does not change
        // other users of the same arrow resource.
        Drawable drawable = DrawableCompat.wrap(getContext().getResources().getDrawable(R.drawable.ic_arrow_right)).mutate();
        DrawableCompat.setTint(drawable, iconColor);
        tvActiveHours.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // The stored active hours are loaded each time the dialog is created, replacing any value
        // passed earlier through setActiveHours.
        this.activeHours = Preferences.getActiveHours();
        displayActiveHours(this.activeHours);
    }

}
