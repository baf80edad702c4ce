/*
 * Shows a dialog for choosing the photo order from a list, plus an auto-resume switch whose
 * section is shown only for some orders. The dialog registers itself as the adapter's selection
 * listener. Each pick therefore updates the switch section's visibility first and is then passed
 * on to the external listener set with setListener. onCreate restores the saved order and switch
 * state from Prefs, and the switch writes its own preference and logs an event on every change.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.dialogs.adapter.PhotoOrderAdapter;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.bo.fotoo.ui.widgets.dialogs.SingleChoiceAdapter;

import prefs.Prefs;

import analytics.Analytics;
import analytics.Event;

public class PhotoOrderOptionsDialog extends BaseDialog
        implements SingleChoiceAdapter.OnItemSelectedListener<Pair<Integer, String>> {

    private final LinearLayoutManager layoutManager;
    private final PhotoOrderAdapter adapter;

    private SingleChoiceAdapter.OnItemSelectedListener<Pair<Integer, String>> listener;

    @BindView(R.id.ft_rv_list)
    RecyclerView listView;

    @BindView(R.id.item_auto_resume)
    FTTextSwitchItemView itemAutoResume;

    @BindView(R.id.divider_dismiss)
    View dividerDismiss;

    @BindView(R.id.ft_tv_btn_dismiss)
    TextView tvBtnDismiss;

    public PhotoOrderOptionsDialog(@NonNull Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context);
        adapter = new PhotoOrderAdapter(context);
        // Passing this means the adapter's picks reach onItemSelected here first, before any
        // listener set later through setListener.
        adapter.setOnItemSelectedListener(this);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    /**
     * Static because it touches only shared preferences and analytics, not dialog state.
     */
    private static void onAutoResumeChanged(CompoundButton buttonView, boolean isChecked) {
        Prefs.sharedPreferences().edit().putBoolean("photo_order_auto_resume", isChecked).apply();
        Analytics.log(new Event("Photo Order Auto Resume")
                .put("Enable", String.valueOf(isChecked)));
    }

    private void updateAutoResumeVisibility(int type) {
        // Orders 1 and 6 hide the auto-resume section together with its divider, while any other
        // value, e.g. 3, shows it.
        if (type != 1 && type != 6) {
            findViewById(R.id.layout_auto_resume_w_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_auto_resume_w_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_photo_order_options);
        ButterKnife.bind(this);

        final int order = Prefs.photoOrder().get();
        adapter.setSelected(order);
        updateAutoResumeVisibility(order);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setNestedScrollingEnabled(false);

        tvBtnDismiss.setOnClickListener(this::onDismissClick);
        // The change listener is attached only after the initial state is set, so restoring the
        // saved value does not write it back or log an event.
        itemAutoResume.setChecked(Prefs.photoOrderAutoResume().get(), false);
        itemAutoResume.setOnSwitchCheckedChangeListener(PhotoOrderOptionsDialog::onAutoResumeChanged);
    }

    public PhotoOrderAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemSelected(Pair<Integer, String> data) {
        updateAutoResumeVisibility(data.first);
        if (listener != null) {
            listener.onItemSelected(data);
        }
    }

    public void setListener(SingleChoiceAdapter.OnItemSelectedListener<Pair<Integer, String>> listener) {
        this.listener = listener;
    }
}
