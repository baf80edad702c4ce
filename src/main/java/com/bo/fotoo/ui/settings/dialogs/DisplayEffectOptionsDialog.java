/*
 * Shows a dialog for choosing a display effect from a list and tuning it with a bokeh-background
 * switch, a match-orientation switch and an animation-duration slider. onCreate binds the views
 * through ButterKnife, wires the list to the adapter and re-applies the stored visibility flags.
 * It then loads each control's value from Preferences before attaching that control's listener, so
 * restoring a value never writes it back or logs it. The dialog registers itself as the adapter's
 * listener. Each selection updates which option rows are visible and is then forwarded to the
 * outside listener given to setListener.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.data.prefs.Preferences;
import com.bo.fotoo.util.analytics.Analytics;
import com.bo.fotoo.util.analytics.AnalyticsEvent;
import com.bo.fotoo.ui.settings.dialogs.adapter.DisplayEffectAdapter;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.bo.fotoo.ui.widgets.dialogs.SingleChoiceAdapter;
import common.debug.log.Logger;

public class DisplayEffectOptionsDialog
        extends BaseDialog
        implements SingleChoiceAdapter.OnChoiceSelectedListener<Pair<Integer, String>> {

    ViewGroup root;
    RecyclerView listView;
    ContentLoadingProgressBar progressBar;
    TextView tvEmpty;

    View layoutSwBokehBg;
    SwitchCompat swBokehBg;

    View layoutSwMatchOrientation;
    SwitchCompat swMatchOrientation;

    View layoutAnimationSpeed;
    AppCompatSeekBar sbSpeed;

    View dividerDismiss;
    TextView tvBtnDismiss;

    private final DisplayEffectAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private SingleChoiceAdapter.OnChoiceSelectedListener<Pair<Integer, String>> listener;

    /**
     * These flags are kept apart from the views so onCreate can apply them once the views exist.
     * Dismiss starts shown; loading and empty start hidden.
     */
    private boolean dismissVisible = true;
    private boolean loadingVisible;
    private boolean emptyVisible;

    public DisplayEffectOptionsDialog(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context);
        adapter = new DisplayEffectAdapter(context);
        adapter.setListener(this);
    }

    /**
     * The setters are private and are called only from onCreate after ButterKnife.bind, because
     * they touch bound views. The divider and the button are shown or hidden together.
     */
    private void setDismissVisible(boolean visible) {
        // update dismiss
        dismissVisible = visible;
        dividerDismiss.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvBtnDismiss.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        emptyVisible = visible;
        tvEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the bokeh row and the speed row for an effect id; the match-orientation row
     * is never changed here. Ids 3, 4 and 5 show both rows, 1 shows only speed, 2 only bokeh and 6
     * neither. Any other value leaves both rows as they were.
     */
    private void updateOptionsLayout(int effect) {
        switch (effect) {
            case 1:
                layoutSwBokehBg.setVisibility(View.GONE);
                layoutAnimationSpeed.setVisibility(View.VISIBLE);
                break;
            case 2:
                layoutSwBokehBg.setVisibility(View.VISIBLE);
                layoutAnimationSpeed.setVisibility(View.GONE);
                break;
            case 3:
                layoutSwBokehBg.setVisibility(View.VISIBLE);
                layoutAnimationSpeed.setVisibility(View.VISIBLE);
                break;
            case 4:
                layoutSwBokehBg.setVisibility(View.VISIBLE);
                layoutAnimationSpeed.setVisibility(View.VISIBLE);
                break;
            case 5:
                layoutSwBokehBg.setVisibility(View.VISIBLE);
                layoutAnimationSpeed.setVisibility(View.VISIBLE);
                break;
            case 6:
                layoutSwBokehBg.setVisibility(View.GONE);
                layoutAnimationSpeed.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Updates the option rows first, then forwards the same pair, whose first element holds the
     * effect id, to the outside listener if one is set.
     */
    @Override
    public void onSelected(Pair<Integer, String> pair) {
        updateOptionsLayout(pair.first);
        if (listener != null) {
            listener.onSelected(pair);
        }
    }

    public void setListener(SingleChoiceAdapter.OnChoiceSelectedListener<Pair<Integer, String>> l) {
        listener = l;
    }

    public void onClickDismiss(View v) {
        dismiss();
    }

    /**
     * Returns the adapter created in the constructor; nothing in this dialog supplies its items.
     */
    public DisplayEffectAdapter getAdapter() {
        return adapter;
    }

    /**
     * A click anywhere on the row toggles the switch through performClick, which in turn fires the
     * switch's checked-change listener below.
     */
    void onClickLayoutBokehBg() {
        swBokehBg.performClick();
    }

    void onClickLayoutMatchOrientation() {
        swMatchOrientation.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_display_effect_options);
        ButterKnife.bind(this);

        // The list's parent must be an FTBoundedFrameLayout or this cast throws. It receives 70%
        // of the display height, truncated; for example, 1920 px gives 1344.
        FTBoundedFrameLayout parent = (FTBoundedFrameLayout) listView.getParent();
        parent.setMaxHeight((int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7));
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // The dismiss click is wired here by method reference, since the binding class only stores
        // the button.
        tvBtnDismiss.setOnClickListener(this::onClickDismiss);
        // update visible
        setDismissVisible(dismissVisible);
        setEmptyVisible(emptyVisible);
        setLoadingVisible(loadingVisible);

        // bokeh
        swBokehBg.setChecked(Preferences.getDisplayEffectBokehBg().get());
        // jumpDrawablesToCurrentState skips the toggle animation, so the switch opens already in
        // its stored state. The listener is attached after setChecked so that restoring the value
        // does not save or log it.
        swBokehBg.jumpDrawablesToCurrentState();
        swBokehBg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Writes directly to shared preferences under display_effect_bokeh_bg using apply,
                // which saves asynchronously, and then logs the new state.
                Preferences.getSharedPreferences().edit().putBoolean("display_effect_bokeh_bg", isChecked).apply();
                AnalyticsEvent event = new AnalyticsEvent("Display Effect Bokeh Background");
                event.putAttribute("Enable", String.valueOf(isChecked));
                Analytics.logEvent(event);
            }
        });

        // match orientation
        swMatchOrientation.setChecked(Preferences.isMatchOrientation());
        swMatchOrientation.jumpDrawablesToCurrentState();
        swMatchOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Unlike the bokeh switch, this switch saves through
                // Preferences.setMatchOrientation rather than writing a key directly.
                Preferences.setMatchOrientation(isChecked);
                AnalyticsEvent event = new AnalyticsEvent("Display Effect Match Orientation");
                event.putAttribute("Enable", String.valueOf(isChecked));
                Analytics.logEvent(event);
            }
        });

        // show the options of the current effect
        updateOptionsLayout(Preferences.getDisplayEffect().get());

        // init values
        float progress = (Preferences.getDisplayEffectDuration().get() - 6000) / 114000f * 100f;
        // Inverts the stored duration onto the slider: 6000 ms maps to 100 and 120000 ms to 0. For
        // example, 63000 ms gives (63000 - 6000) / 114000 * 100 = 50, so the progress is 50; the
        // float is truncated before it is subtracted. It is set before the listener is attached,
        // so it triggers no save.
        sbSpeed.setProgress(100 - (int) progress);

        // listen to the speed slider
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // tracking is true between the start and end of a touch drag; duration holds the last
            // value computed from the slider position.
            private boolean tracking = false;
            private long duration = 0;

            // Clamps duration to 6000..120000 ms, stores it under
            // display_effect_animation_speed_v2 and logs an analytics event. The log line runs
            // before the clamp, so it shows the unclamped value.
            private void updateDuration() {
                Logger.log("DisplayEffectOptionsDialog",
                        "update display effect duration: %d", new Object[]{duration});
                if (duration > 120000) {
                    duration = 120000;
                } else if (duration < 6000) {
                    duration = 6000;
                }

                Preferences.getSharedPreferences()
                        .edit()
                        .putLong("display_effect_animation_speed_v2", duration)
                        .apply();
                AnalyticsEvent event = new AnalyticsEvent("Display Effect Animation Duration");
                event.putAttribute("Item", duration);
                Analytics.logEvent(event);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 25 gives a ratio of 0.75 and a duration of 0.75 * 114000 +
                // 6000 = 91500 ms.
                float ratio = (100 - progress) / 100f;
                // ratio 0f..1f maps to a duration of 6000..120000 ms
                duration = (long) (ratio * 114000f + 6000f);
                if (!tracking) { // save right away unless the user is still dragging
                    updateDuration();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once when the drag ends, using the duration from the last progress change,
                // so a drag writes one preference and logs one event instead of one per step.
                tracking = false;
                updateDuration();
            }
        });
    }
}
