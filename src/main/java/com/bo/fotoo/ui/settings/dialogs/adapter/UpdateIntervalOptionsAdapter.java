/*
 * Builds the two-row list for the update-interval setting: an auto row and a custom row with an
 * editable number and a minutes/hours spinner. Both holders report through an UpdateListener.
 * Selecting the auto row sends onUnitSelected(1), selecting the custom row sends
 * onUnitSelected(2), and the auto row's learn-more icon sends onAutoSelected. The shared
 * optionListener updates the selection flags, rebinds and forwards to the owner. The initial
 * selection comes from the stored update interval type, and custom edits are saved to preferences
 * and checked, with zero as the only rejected value.
 */
package com.bo.fotoo.ui.settings.dialogs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import common.log.core.Logger;

import com.bo.fotoo.R;
import com.bo.fotoo.data.prefs.Preferences;
import com.bo.fotoo.util.ui.MessageHelper;
import com.bo.fotoo.ui.settings.spinner.UnitSpinnerAdapter;
import com.bo.fotoo.ui.widgets.dialogs.SingleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpdateIntervalOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * In this adapter the unit argument is a row code, 1 for auto and 2 for custom, not a time
     * unit. onAutoSelected is fired only by the learn-more icon.
     */
    public interface UpdateListener {

        void onAutoSelected();

        void onUnitSelected(int unit);
    }

    private final List<Option> options = new ArrayList<>();
    private UpdateListener listener;

    /**
     * onAutoSelected only forwards and leaves the selection unchanged. onUnitSelected selects auto
     * when the code is 1 and custom when it is 2; any other code clears both. It then rebinds the
     * rows and notifies the owner.
     */
    private final UpdateListener optionListener = new UpdateListener() {
        @Override
        public void onAutoSelected() {
            if (listener != null) {
                listener.onAutoSelected();
            }
        }

        @Override
        public void onUnitSelected(final int unit) {
            for (Option option : options) {
                if (option instanceof AutoOption) {
                    option.setSelected(unit == 1);
                } else if (option instanceof CustomOption) {
                    option.setSelected(unit == 2);
                } else {
                    option.setSelected(false);
                }
            }
            notifyDataSetChanged();

            if (listener != null) {
                listener.onUnitSelected(unit);
            }
        }
    };

    /**
     * Fixed order: auto at position 0 and custom at position 1.
     */
    public UpdateIntervalOptionsAdapter(Context context) {
        AutoOption auto = new AutoOption(context.getString(R.string.auto));
        options.add(auto);

        int unit = Preferences.getUpdateIntervalCustomUnit();
        int value = Preferences.getUpdateIntervalCustomValue();
        CustomOption option = new CustomOption(value, unit);
        options.add(option);

        // A stored type value of 1 selects auto, and any other value selects custom, so exactly
        // one row starts selected.
        int intervalValue = Preferences.getUpdateIntervalType().getValue();
        if (intervalValue == 1) {
            auto.setSelected(true);
            option.setSelected(false);
        } else {
            auto.setSelected(false);
            option.setSelected(true);
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int index) {
        Option option = options.get(index);
        if (option instanceof AutoOption) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        Option option = options.get(index);
        // CustomHolder's click handler reads this tag; AutoHolder's handlers do not use it.
        viewHolder.itemView.setTag(option);
        if (viewHolder instanceof AutoHolder) {
            ((AutoHolder) viewHolder).bind((AutoOption) option);
        } else {
            ((CustomHolder) viewHolder).bind((CustomOption) option);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.ft_view_list_item_update_interval_option_auto, parent, false);
            return new AutoHolder(itemView, optionListener);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.ft_view_list_item_update_interval_option_custom, parent, false);
            return new CustomHolder(itemView, optionListener);
        }
    }


    static class Option {
        boolean selected;

        void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    static class AutoOption extends Option {
        final String label;

        AutoOption(String label) {
            this.label = label;
        }
    }

    static class CustomOption extends Option {
        int value;
        int unit;

        CustomOption(int value, int unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    static class AutoHolder extends SingleChoiceAdapter.OptionViewHolder {

        private final ImageView learnMoreButton;

        AutoHolder(View itemView, final UpdateListener updateListener) {
            super(itemView);

            // The icon has its own click listener, so tapping it sends onAutoSelected rather than
            // selecting the row.
            learnMoreButton = (ImageView) itemView.findViewById(R.id.ft_iv_learn_more);
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateListener != null) {
                        updateListener.onAutoSelected();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateListener != null) {
                        updateListener.onUnitSelected(1);
                    }
                }
            });
        }

        void bind(AutoOption option) {
            tvTitle.setText(option.label);
            ivSelected.setSelected(option.selected);
        }
    }

    static class CustomHolder extends RecyclerView.ViewHolder implements TextWatcher,
            AdapterView.OnItemSelectedListener {
        EditText etValue;
        Spinner spinner;
        ImageView ivSelected;

        private final List<String> unitLabels;
        private final UnitSpinnerAdapter unitAdapter;

        CustomHolder(View itemView, final UpdateListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Selecting the row first, through onUnitSelected(2), triggers a rebind. Validation
            // then recolours the field and shows a message when the value is 0.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof CustomOption) {
                        CustomOption option = (CustomOption) tag;
                        if (listener != null) {
                            listener.onUnitSelected(2);
                        }
                        if (!validateValue(option)) {
                            MessageHelper.show(
                                    etValue.getContext(), R.string.update_interval_too_short
                            );
                        }
                    }
                }
            });

            // Two labels are kept in minutes, hours order, matching index 0 for unit 2 and index 1
            // for unit 3.
            unitLabels = new ArrayList<>();
            unitLabels.add(itemView.getResources().getString(R.string.unit_minutes));
            unitLabels.add(itemView.getResources().getString(R.string.unit_hours));

            unitAdapter = new UnitSpinnerAdapter(itemView.getContext(), unitLabels);
        }

        void bind(CustomOption option) {
            itemView.setTag(option);

            // The watcher is detached while the text is set in code, so a rebind does not look
            // like a user edit.
            etValue.removeTextChangedListener(this);
            etValue.setText(String.valueOf(option.value));
            etValue.addTextChangedListener(this);

            updateUnitLabels(option.value);

            spinner.setOnItemSelectedListener(null);
            spinner.setAdapter(unitAdapter);
            // Unit 3 selects hours at index 1; unit 2 or any other code falls back to minutes at
            // index 0.
            if (option.unit == 3) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }
            spinner.setOnItemSelectedListener(this);

            // When the row is not selected, the field is not focusable and a tap on it is
            // forwarded to the row click, so the first tap selects the custom option.
            if (option.selected) {
                ivSelected.setSelected(true);
                etValue.setOnClickListener(null);
                etValue.setFocusable(true);
                etValue.setFocusableInTouchMode(true);
                etValue.requestFocus();

                spinner.setEnabled(true);
            } else {
                ivSelected.setSelected(false);
                etValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditTextClick(v);
                    }
                });
                etValue.setFocusable(false);
                etValue.setFocusableInTouchMode(false);
                etValue.clearFocus();

                spinner.setEnabled(false);
            }
        }

        /**
         * Values of 1 or below use the singular labels, for example "1 minute" against "5
         * minutes".
         */
        private void updateUnitLabels(int value) {
            if (value <= 1) {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_minute));
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_hour));
            } else {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_minutes));
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_hours));
            }
            unitAdapter.notifyDataSetChanged();
        }

        /**
         * Only 0 is rejected, whatever the unit; for example, 1 minute passes. The text colour is
         * set either way.
         */
        private boolean validateValue(CustomOption option) {
            Logger.d(
                    UpdateIntervalOptionsAdapter.class.getSimpleName(),
                    "update interval custom value: %d, unit: %d",
                    option.value, option.unit
            );

            if (option.value == 0) {
                Logger.d(
                        "UpdateIntervalOptionsAdapter", "update interval custom too short",
                        option.value, option.unit
                );
                etValue.setTextColor(Color.RED);
                return false;
            } else {
                etValue.setTextColor(
                        etValue.getResources().getColor(R.color.text_color_gray_dark)
                );
                return true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is ignored, and the previous value stays saved.
            String valueStr = s.toString().trim();
            if (valueStr.length() == 0)
                return;
            try {
                // Non-numeric or out-of-range text throws; it is logged and nothing is saved. The
                // labels update before the equal-value check.
                int value = Integer.parseInt(valueStr);
                updateUnitLabels(value);

                Object tag = itemView.getTag();
                if (tag instanceof CustomOption) {
                    CustomOption option = (CustomOption) tag;
                    if (option.value == value) {
                        return;
                    }

                    option.value = value;
                    // The value is saved immediately, whether or not the custom row is selected
                    // and even when it is 0.
                    Preferences.getPreferences().edit()
                            .putInt("update_interval_custom_value", value)
                            .apply();
                    if (!validateValue(option)) {
                        MessageHelper.show(
                                etValue.getContext(), R.string.update_interval_too_short
                        );
                    }
                }
            } catch (NumberFormatException e) {
                Logger.e(
                        UpdateIntervalOptionsAdapter.class.getSimpleName(), e,
                        "failed to parse custom update interval value"
                );
            }
        }

        /**
         * Lets a tap on the non-focusable field select the custom row through the row's click
         * handler.
         */
        public void onEditTextClick(View view) {
            itemView.performClick();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
            Object tag = itemView.getTag();
            if (tag instanceof CustomOption) {
                CustomOption option = (CustomOption) tag;

                // Index 1 gives unit 3 (hours), and any other index gives unit 2 (minutes).
                int unit = index == 1 ? 3 : 2;
                if (option.unit == unit) {
                    return;
                }

                option.unit = unit;
                Preferences.getPreferences().edit()
                        .putInt("update_interval_custom_unit", option.unit)
                        .apply();
                // Validation here depends only on the value, so switching units only refreshes the
                // text colour; no message is shown.
                validateValue(option);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
