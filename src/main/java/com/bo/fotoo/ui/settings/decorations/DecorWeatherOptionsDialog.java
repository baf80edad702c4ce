/*
 * Shows a dialog for choosing the weather unit from a list, plus an extra-options section with a
 * location item that appears only when the chosen unit is not 0. The constructor builds the layout
 * manager and adapter, and onCreate binds the views, attaches the list and restores the saved unit
 * from Prefs. A pick that differs from the current selection goes through onWeatherUnitChanged,
 * which updates the adapter, toggles the section, saves the unit, notifies the Callback and logs
 * an event. onCreate also reads the Callback, so it must be set before the dialog is shown for
 * onExtraOptionsShown to fire on opening.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;

import prefs.Prefs;

import analytics.Analytics;
import analytics.Event;

public class DecorWeatherOptionsDialog extends BaseDialog {

    private final LinearLayoutManager layoutManager;
    private final WeatherUnitAdapter adapter;

    @BindView(R.id.ft_rv_list)
    RecyclerView listView;

    @BindView(R.id.layout_extra_options)
    View layoutExtraOptions;

    @BindView(R.id.item_location)
    FTTextItemView itemLocation;

    @BindView(R.id.divider_dismiss)
    View dividerDismiss;

    @BindView(R.id.ft_tv_btn_dismiss)
    TextView tvBtnDismiss;

    private Callback callback;

    public DecorWeatherOptionsDialog(@NonNull Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context);
        adapter = new WeatherUnitAdapter(context);

        // Re-picking the unit that is already selected is ignored, so it triggers no save,
        // callback or analytics event.
        adapter.setOnItemSelectedListener(p -> {
            if (p.first != adapter.getSelected()) {
                onWeatherUnitChanged(p);
            }
        });
    }

    private void onWeatherUnitChanged(Pair<Integer, String> p) {
        adapter.setSelected(p.first);
        // Unit 0 hides the extra options, while any other value, e.g. 2, shows them and fires
        // onExtraOptionsShown before onSettingsChanged.
        if (p.first != 0) {
            setExtraOptionsVisible(true);
            if (callback != null) {
                callback.onExtraOptionsShown();
            }
        } else {
            setExtraOptionsVisible(false);
        }
        Prefs.sharedPreferences().edit().putInt("decor_weather_unit", p.first).apply();
        if (callback != null) {
            callback.onSettingsChanged();
        }
        Analytics.log(new Event("Decorations")
                .put("Weather Unit", String.valueOf(p.first)));
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private void setExtraOptionsVisible(boolean visible) {
        layoutExtraOptions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.item_location)
    void onClickLocationItem() {
        if (callback != null) {
            callback.onLocationClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_decor_weather_options);
        ButterKnife.bind(this);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setNestedScrollingEnabled(false);

        // Applies the same visibility rule as onWeatherUnitChanged to the stored value, but
        // neither writes Prefs nor calls onSettingsChanged.
        final int unit = Prefs.decorWeatherUnit().get();
        adapter.setSelected(unit);
        if (unit != 0) {
            setExtraOptionsVisible(true);
            if (callback != null) {
                callback.onExtraOptionsShown();
            }
        } else {
            setExtraOptionsVisible(false);
        }

        tvBtnDismiss.setOnClickListener(this::onDismissClick);
    }

    /**
     * itemLocation stays null until onCreate binds it, so calling this before the dialog is
     * created throws a NullPointerException.
     */
    public void setLocation(CharSequence location) {
        itemLocation.setContent(location);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLocationClick();
        void onSettingsChanged();
        void onExtraOptionsShown();
    }
}
