/*
 * Builds the list of display-interval choices for a settings dialog: six fixed presets, from 10
 * seconds to 10 minutes stored in milliseconds, then one custom row with an editable number and a
 * unit spinner. onBindViewHolder stores each row's Option as its item view's tag, and the holders'
 * click handlers read that tag back and report through the shared optionListener. That listener
 * marks only the clicked option selected, rebinds every row and then forwards the choice to the
 * external IntervalListener. The custom row writes value and unit changes straight to preferences
 * and checks them, turning the text red when the interval is too short.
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

public class DisplayIntervalOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onPresetSelected receives milliseconds. onCustomSelected carries no value; the custom number
     * and unit are held in the CustomOption and in the preferences that CustomHolder writes.
     */
    public interface IntervalListener {

        void onPresetSelected(long interval);

        void onCustomSelected();
    }

    /**
     * Fixed order: the six presets first and the custom option last, so adapter positions map
     * directly to list indices.
     */
    private final List<Option> options = new ArrayList<>();
    private IntervalListener listener;

    /**
     * Shared by every holder. Options are compared by reference, so exactly the clicked instance
     * ends up selected. notifyDataSetChanged rebinds all rows so that the check icons and the
     * custom row's enabled state follow the change, and this happens before the owner is told
     * about the choice.
     */
    private final OptionListener optionListener = new OptionListener() {
        @Override
        public void onOptionSelected(final Option option) {
            for (Option o : options) {
                o.setSelected(o == option);
            }
            notifyDataSetChanged();

            if (listener != null) {
                if (option instanceof PresetOption) {
                    listener.onPresetSelected(((PresetOption) option).interval);
                } else if (option instanceof CustomOption) {
                    listener.onCustomSelected();
                }
            }
        }
    };

    /**
     * The saved interval is a string. A preset is preselected when its millisecond count written
     * as text equals it; for example, "30000" selects the 30-second row. The text "custom" selects
     * the custom row, and any other value leaves no row selected.
     */
    public DisplayIntervalOptionsAdapter(Context context) {
        // read saved interval
        String savedInterval = Preferences.getDisplayInterval();
        options.add(createPresetOption(10 * 1000, "10 " + context.getString(R.string.unit_seconds), savedInterval));
        options.add(createPresetOption(15 * 1000, "15 " + context.getString(R.string.unit_seconds), savedInterval));
        options.add(createPresetOption(30 * 1000, "30 " + context.getString(R.string.unit_seconds), savedInterval));
        // The one-minute preset uses the singular unit string, while the others use the plural.
        options.add(createPresetOption(1 * 60 * 1000, "1 " + context.getString(R.string.unit_minute), savedInterval));
        options.add(createPresetOption(5 * 60 * 1000, "5 " + context.getString(R.string.unit_minutes), savedInterval));
        options.add(createPresetOption(10 * 60 * 1000, "10 " + context.getString(R.string.unit_minutes), savedInterval));

        // Unit codes are 1, 2 and 3, which CustomHolder shows as seconds, minutes and hours in the
        // spinner.
        int unit = Preferences.getDisplayIntervalCustomUnit();
        int value = Preferences.getDisplayIntervalCustomValue();
        CustomOption customOption = new CustomOption(value, unit);
        if ("custom".equals(savedInterval)) {
            customOption.setSelected(true);
        }
        options.add(customOption);
    }

    /**
     * The comparison is done on the decimal text of the interval, so 60000 matches only the exact
     * saved text "60000".
     */
    private PresetOption createPresetOption(long interval, String desc, String savedInterval) {
        PresetOption opt = new PresetOption(interval, desc);
        if (String.valueOf(interval).equals(savedInterval)) {
            opt.setSelected(true);
        }
        return opt;
    }

    public void setListener(IntervalListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int index) {
        Option option = options.get(index);
        if (option instanceof PresetOption) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        Option option = options.get(index);
        // The click handlers read this tag to find which option was tapped, so it must be set
        // before any click can arrive.
        viewHolder.itemView.setTag(option);
        // The casts depend on getItemViewType having given each option class its matching holder
        // type.
        if (viewHolder instanceof PresetHolder) {
            ((PresetHolder) viewHolder).bind((PresetOption) option);
        } else {
            ((CustomHolder) viewHolder).bind((CustomOption) option);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.ft_view_list_item_option_single_choice, parent, false);
            return new PresetHolder(itemView, optionListener);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.ft_view_list_item_display_interval_option_custom, parent, false);
            return new CustomHolder(itemView, optionListener);
        }
    }


    /**
     * The selected flag is package-private and is read directly by the holders' bind methods.
     */
    static class Option {
        boolean selected;

        void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    static class PresetOption extends Option {
        final long interval;
        final String label;

        PresetOption(long interval, String label) {
            this.interval = interval;
            this.label = label;
        }
    }

    /**
     * The holder changes value and unit in place while the user edits, so a later rebind shows the
     * latest input rather than the values read at construction.
     */
    static class CustomOption extends Option {
        int value;
        int unit;

        CustomOption(int value, int unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    interface OptionListener {
        void onOptionSelected(Option option);
    }

    static class PresetHolder extends SingleChoiceAdapter.OptionViewHolder {

        PresetHolder(View itemView, final OptionListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // The type check ignores clicks on a row whose tag is not yet a PresetOption.
                    if (tag instanceof PresetOption && listener != null) {
                        listener.onOptionSelected((Option) tag);
                    }
                }
            });
        }

        void bind(PresetOption option) {
            tvTitle.setText(option.label);
            ivSelected.setSelected(option.selected);
        }
    }

    /**
     * Acts as its own TextWatcher and spinner listener. The three view fields are filled by
     * ButterKnife.bind through the generated binding class.
     */
    static class CustomHolder extends RecyclerView.ViewHolder implements TextWatcher,
            AdapterView.OnItemSelectedListener {
        EditText etValue;
        Spinner spinner;
        ImageView ivSelected;

        private final List<String> unitLabels;
        private final UnitSpinnerAdapter unitAdapter;

        CustomHolder(View itemView, final OptionListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener runs first, which selects this row and rebinds the list. Validation
            // then runs, so a value that is too short is flagged as soon as the row is chosen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof CustomOption) {
                        CustomOption option = (CustomOption) tag;
                        if (listener != null) {
                            listener.onOptionSelected(option);
                        }
                        if (!validateValue(option)) {
                            MessageHelper.show(
                                    etValue.getContext(), R.string.display_interval_too_short
                            );
                        }
                    }
                }
            });

            // unitLabels is the same list the spinner adapter shows. updateUnitLabels replaces its
            // entries in place, so it must keep three entries in seconds, minutes, hours order,
            // matching the index mapping in bind and onItemSelected.
            unitLabels = new ArrayList<>();
            unitLabels.add(itemView.getResources().getString(R.string.unit_seconds));
            unitLabels.add(itemView.getResources().getString(R.string.unit_minutes));
            unitLabels.add(itemView.getResources().getString(R.string.unit_hours));

            unitAdapter = new UnitSpinnerAdapter(itemView.getContext(), unitLabels);
        }

        void bind(CustomOption option) {
            itemView.setTag(option);

            // The watcher is detached while the text is set in code, so a rebind is not handled as
            // a user edit by afterTextChanged.
            etValue.removeTextChangedListener(this);
            etValue.setText(String.valueOf(option.value));
            etValue.addTextChangedListener(this);

            updateUnitLabels(option.value);

            // Without a listener attached, setAdapter and setSelection cannot reach
            // onItemSelected. If a selection event does arrive later for the same unit, the
            // equal-unit check there returns early.
            spinner.setOnItemSelectedListener(null);
            spinner.setAdapter(unitAdapter);
            // Maps unit code to spinner index: 2 goes to 1, 3 goes to 2, and 1 or any unexpected
            // code goes to 0 (seconds).
            switch (option.unit) {
                case 2:
                    spinner.setSelection(1);
                    break;
                case 3:
                    spinner.setSelection(2);
                    break;
                case 1:
                default:
                    spinner.setSelection(0);
            }
            spinner.setOnItemSelectedListener(this);

            // When the row is selected, the field is editable and focused and the spinner is
            // enabled. When it is not selected, the field cannot take focus and a tap on it is
            // forwarded to the row click, so the first tap selects the custom row instead of
            // starting an edit.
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
         * Values of 1 or below use singular labels. For example, 1 shows "second/minute/hour" and
         * 5 shows the plural forms.
         */
        private void updateUnitLabels(int value) {
            if (value <= 1) {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_second));
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_minute));
                unitLabels.set(2, itemView.getResources().getString(R.string.unit_hour));
            } else {
                unitLabels.set(0, itemView.getResources().getString(R.string.unit_seconds));
                unitLabels.set(1, itemView.getResources().getString(R.string.unit_minutes));
                unitLabels.set(2, itemView.getResources().getString(R.string.unit_hours));
            }
            unitAdapter.notifyDataSetChanged();
        }

        /**
         * The value is too short when it is 0 in any unit, or below 3 with unit 1 (seconds). For
         * example, 2 seconds fails, 2 minutes passes, and 0 minutes fails. The text colour is set
         * either way, and the caller decides whether to show a message.
         */
        private boolean validateValue(CustomOption option) {
            Logger.d(
                    DisplayIntervalOptionsAdapter.class.getSimpleName(),
                    "display interval custom value: %d, unit: %d",
                    option.value, option.unit
            );

            if (option.value == 0 || (option.value < 3 && option.unit == 1)) {
                Logger.d("DisplayIntervalOptionsAdapter", "display interval custom too short");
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
            // An empty field is ignored, so the option keeps its previous value and nothing is
            // saved.
            String valueStr = s.toString().trim();
            if (valueStr.length() == 0)
                return;
            try {
                // Text that is not a number, or is out of int range, throws; it is logged and
                // nothing is saved. The labels are updated before the equal-value check, so they
                // follow the text even when the value is unchanged.
                int value = Integer.parseInt(valueStr);
                updateUnitLabels(value);

                Object tag = itemView.getTag();
                if (tag instanceof CustomOption) {
                    CustomOption option = (CustomOption) tag;
                    // An unchanged value skips the preference write and the validation.
                    if (option.value == value) {
                        return;
                    }

                    option.value = value;
                    // The value is saved immediately, even if the custom row is not selected and
                    // even if it fails validation below.
                    Preferences.getPreferences().edit()
                            .putInt("display_interval_custom_value", value)
                            .apply();
                    if (!validateValue(option)) {
                        MessageHelper.show(
                                etValue.getContext(), R.string.display_interval_too_short
                        );
                    }
                }
            } catch (NumberFormatException e) {
                Logger.e(
                        DisplayIntervalOptionsAdapter.class.getSimpleName(), e,
                        "failed to parse custom display interval value"
                );
            }
        }

        /**
         * Forwards a tap on the non-focusable field to the row click, which selects the custom
         * option.
         */
        public void onEditTextClick(View view) {
            itemView.performClick();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
            Object tag = itemView.getTag();
            if (tag instanceof CustomOption) {
                CustomOption option = (CustomOption) tag;

                int unit;
                // The inverse of the mapping in bind: index 1 gives 2 (minutes), index 2 gives 3
                // (hours), and 0 or anything else gives 1 (seconds).
                switch (index) {
                    case 1:
                        unit = 2;
                        break;
                    case 2:
                        unit = 3;
                        break;
                    default:
                    case 0:
                        unit = 1;
                        break;
                }

                if (option.unit == unit) {
                    return;
                }

                option.unit = unit;
                Preferences.getPreferences().edit()
                        .putInt("display_interval_custom_unit", option.unit)
                        .apply();
                // Validation is run again because the threshold depends on the unit; for example,
                // 2 becomes valid when switching from seconds to minutes. Only the text colour
                // changes, and no message is shown.
                validateValue(option);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
