/*
 * Builds the list of timer choices: an off row, five fixed intervals and one custom row whose
 * number and unit are edited inline. The constructor reads the saved timer type, interval and
 * custom value and unit from Preferences to decide which row starts selected. Clicks from either
 * holder go through the shared OptionSelectListener, which marks the clicked option selected,
 * rebinds every row and reports the choice to the registered TimerOptionListener. The custom
 * holder writes edits to its value and unit straight into shared preferences without going through
 * that listener.
 */
package com.bo.fotoo.ui.settings.timer;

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

import com.bo.fotoo.R;
import com.bo.fotoo.core.prefs.Preferences;
import com.bo.fotoo.ui.settings.common.UnitSpinnerAdapter;
import com.bo.fotoo.ui.widgets.dialogs.SingleChoiceAdapter;
import com.bo.fotoo.util.ui.MessageHelper;

import java.util.ArrayList;
import java.util.List;

import shared.debug.log.Logger;

public class TimerOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = "TimerOptionsAdapter";

  /**
   * Each row click, when a listener is set, fires exactly one of these methods, chosen by the
   * option's type and its interval.
   */
  public interface TimerOptionListener {

    void onIntervalSelected(long interval);

    void onCustomSelected();

    void onOffSelected();
  }

  // region Data Structure

  /**
   * Data for every item options to be shown in the list.
   */
  static class Option {
    /**
     * Only the construction step and the shared selection callback set this, and together they
     * leave at most one option selected.
     */
    boolean selected;

    void setSelected(boolean selected) {
      this.selected = selected;
    }
  }

  static class CustomOption extends Option {

    /**
     * These fields can change because the custom holder writes edits into them as the user types
     * or picks a unit.
     */
    int value;
    int unit;

    CustomOption(int value, int unit) {
      this.value = value;
      this.unit = unit;
    }
  }

  static class IntervalOption extends Option {
    /**
     * Zero or less marks the off row, which is reported through onOffSelected rather than
     * onIntervalSelected.
     */
    final long interval;
    final String title;

    IntervalOption(long interval, String title) {
      this.interval = interval;
      this.title = title;
    }
  }

  // endregion Data Structure

  // region Fields

  private final List<Option> options = new ArrayList<>();
  private TimerOptionListener listener;

  // callback for every selectable item view holders to notify selection.
  private final OptionSelectListener optionSelectListener = new OptionSelectListener() {
    @Override
    public void onOptionSelected(Option target) {
      for (Option option : options) {
        // Compares by identity, so only the clicked object is marked.
        option.setSelected(option == target);
      }
      // Rebinding every row refreshes each check icon and switches the custom row between editable
      // and locked.
      notifyDataSetChanged();
      if (listener != null) {
        if (target instanceof IntervalOption) {
          long interval = ((IntervalOption) target).interval;
          if (interval <= 0) {
            listener.onOffSelected();
          } else {
            listener.onIntervalSelected(interval);
          }
        } else if (target instanceof CustomOption) {
          listener.onCustomSelected();
        }
      }
    }
  };

  // endregion Fields

  // region Constructors

  public TimerOptionsAdapter(Context context) {
    int currentTimerType = Preferences.timerType().get();
    long currentLargeInterval = 0;
    long currentSmallInterval = -1;
    // Seeds the comparison values for createOption. Type 0 sets the off row's target to 0, while
    // the presets compare against 0 and match none. Type 1 compares the presets with the saved
    // interval and leaves the off row comparing against -1. Any other type leaves every fixed row
    // unselected. For example, type 1 with a saved 900000 selects only the 15-minute row, and a
    // saved value that matches no preset selects nothing.
    if (currentTimerType == 0) {
      currentSmallInterval = 0;
    } else if (currentTimerType == 1) {
      currentLargeInterval = Preferences.timerInterval().get();
    }

    // The presets are products of int factors, the largest being 60 * 1000 * 60 * 2 = 7200000,
    // well within int range before it widens to long.
    options.add(createOption(0, context.getString(R.string.off), currentSmallInterval));

    // 5mins
    options.add(createOption(5 * 1000 * 60, "5 " + context.getString(R.string.unit_minutes),
        currentLargeInterval));

    // 15mins
    options.add(createOption(15 * 1000 * 60, "15 " + context.getString(R.string.unit_minutes),
        currentLargeInterval));

    // 30mins
    options.add(createOption(30 * 1000 * 60, "30 " + context.getString(R.string.unit_minutes),
        currentLargeInterval));

    // 1 hour
    options.add(createOption(60 * 1000 * 60, "1 " + context.getString(R.string.unit_hour),
        currentLargeInterval));

    // 2 hours
    options.add(createOption(60 * 1000 * 60 * 2, "2 " + context.getString(R.string.unit_hours),
        currentLargeInterval));

    // custom
    int customValue = Preferences.timerCustomValue().get();
    int customUnit = Preferences.timerCustomUnit().get();
    Option customOption = new CustomOption(customValue, customUnit);
    if (currentTimerType == 2) {
      customOption.setSelected(true);
    }
    options.add(customOption);
  }

  private IntervalOption createOption(long interval, String title, long currentInterval) {
    IntervalOption option = new IntervalOption(interval, title);
    if (interval == currentInterval) {
      option.setSelected(true);
    }
    return option;
  }

  // endregion Constructors

  // region Public methods

  public void setListener(TimerOptionListener listener) {
    this.listener = listener;
  }

  // endregion Public methods

  // region Overrides

  @Override
  public int getItemViewType(int position) {
    Option option = options.get(position);
    if (option instanceof IntervalOption) {
      // Type 1 covers the off and preset rows and type 2 the custom row. onCreateViewHolder and
      // the casts in onBindViewHolder depend on this pairing.
      return 1;
    }
    return 2;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Option option = options.get(position);
    // The tag is the only way the click handlers find their option, so a row can only be selected
    // after it has been bound.
    holder.itemView.setTag(option);
    if (holder instanceof PresetViewHolder) {
      ((PresetViewHolder) holder).bind((IntervalOption) option);
    } else {
      ((CustomHolder) holder).bind((CustomOption) option);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType != 2) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.ft_view_list_item_option_single_choice, parent, false);
      return new PresetViewHolder(view, optionSelectListener);
    }
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ft_view_list_item_display_interval_option_custom, parent, false);
    return new CustomHolder(view, optionSelectListener);
  }

  @Override
  public int getItemCount() {
    return options.size();
  }

  // endregion Overrides

  // region OptionViewHolders

  static class PresetViewHolder extends SingleChoiceAdapter.OptionViewHolder {

    PresetViewHolder(View itemView, OptionSelectListener listener) {
      super(itemView);
      // The option is read from the tag when the row is clicked, not captured here, because a
      // recycled holder is rebound to other positions.
      itemView.setOnClickListener(v -> {
        Object tag = v.getTag();
        if (tag instanceof IntervalOption) {
          IntervalOption option = (IntervalOption) tag;
          if (listener != null) {
            listener.onOptionSelected(option);
          }
        }
      });
    }

    void bind(IntervalOption option) {
      tvTitle.setText(option.title);
      ivSelected.setSelected(option.selected);
    }
  }

  /**
   * Holder for custom option in the list.
   */
  static class CustomHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener,
      TextWatcher {
    EditText etValue;

    Spinner spinner;

    ImageView ivSelected;

    private final UnitSpinnerAdapter unitAdapter;
    private final List<String> unitLabels;

    /**
     * The same label list backs unitAdapter, so changing it in place and notifying the adapter
     * updates the spinner.
     */
    CustomHolder(View itemView, OptionSelectListener optionSelectListener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(v -> handleClick(optionSelectListener, v));
      unitLabels = new ArrayList<>();
      unitLabels.add(itemView.getResources().getString(R.string.unit_minutes));
      unitLabels.add(itemView.getResources().getString(R.string.unit_hours));
      unitAdapter = new UnitSpinnerAdapter(itemView.getContext(), unitLabels);
    }

    // region Callback Methods

    public void handleClick(OptionSelectListener listener, View view) {
      Object tag = view.getTag();
      if (tag instanceof CustomOption) {
        CustomOption customOption = (CustomOption) tag;
        if (listener != null) {
          listener.onOptionSelected(customOption);
        }
        if (!validateValue(customOption)) {
          MessageHelper.show(etValue.getContext(), R.string.display_interval_too_short);
        }
      }
    }

    /**
     * A tap on the locked edit text is sent through the row's own click listener, so it takes the
     * same path as a tap anywhere else on the row.
     */
    public void onRootClick(View view) {
      itemView.performClick();
    }

    // endregion Callback Methods

    // region Overrides

    void bind(CustomOption option) {
      itemView.setTag(option);

      // add text change listener to store custom value.
      etValue.removeTextChangedListener(this);
      etValue.setText(String.valueOf(option.value));
      etValue.addTextChangedListener(this);

      // update unit labels according to custom value.
      updateUnitLabels(option.value);

      // setup unit spinner; unit 3 is hours, anything else minutes.
      spinner.setOnItemSelectedListener(null);
      spinner.setAdapter(unitAdapter);
      if (option.unit != 3) {
        spinner.setSelection(0);
      } else {
        spinner.setSelection(1);
      }
      spinner.setOnItemSelectedListener(this);

      // Only the selected custom row can be edited. An unselected row blocks focus on the edit
      // text, and a tap on the text becomes a row click that selects the row.
      if (option.selected) {
        ivSelected.setSelected(true);

        // focus on edit text if custom is selected
        etValue.setOnClickListener(null);
        etValue.setFocusable(true);
        etValue.setFocusableInTouchMode(true);
        etValue.requestFocus();

        spinner.setEnabled(true);
      } else {
        ivSelected.setSelected(false);

        // select custom value if custom not selected.
        etValue.setOnClickListener(v -> onRootClick(v));
        etValue.setFocusable(false);
        etValue.setFocusableInTouchMode(false);
        etValue.clearFocus();

        spinner.setEnabled(false);
      }
    }

    /**
     * Update labels of unit spinner.
     */
    private void updateUnitLabels(int value) {
      // Zero and negative values also get the singular labels. For example, 1 gives minute and
      // hour, while 2 gives minutes and hours.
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
     * Validate custom value. Example: 0 mins is invalid.
     */
    private boolean validateValue(CustomOption customOption) {
      Logger.debug(TAG, "timer custom value: %d, unit: %d", customOption.value, customOption.unit);
      // Only exactly 0 fails. Both branches set the text color, so calling this also refreshes how
      // the field looks.
      if (customOption.value == 0) {
        Logger.debug(TAG, "timer custom too short");
        etValue.setTextColor(Color.RED);
        return false;
      } else {
        etValue.setTextColor(etValue.getResources().getColor(R.color.text_color_gray_dark));
        return true;
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
      String text = s.toString().trim();
      // A cleared field is ignored, so the last non-empty value stays in the option and in
      // preferences.
      if (text.length() == 0) {
        return;
      }
      try {
        // Text that is not a number, or that is outside int range, throws an exception that is
        // only logged, and the stored value stays as it was.
        int value = Integer.parseInt(text);
        updateUnitLabels(value);
        Object tag = itemView.getTag();
        if (tag instanceof CustomOption) {
          CustomOption customOption = (CustomOption) tag;
          // The value is saved only when it actually changes, and a 0 is saved too, with a message
          // shown afterwards. For example, typing 90 over 30 stores 90 under timer_custom_value.
          if (customOption.value != value) {
            customOption.value = value;
            Preferences.sharedPreferences().edit().putInt("timer_custom_value", value).apply();
            if (!validateValue(customOption)) {
              MessageHelper.show(etValue.getContext(), R.string.time_too_short);
            }
          }
        }
      } catch (NumberFormatException e) {
        Logger.error(TAG, e, "failed to parse custom timer value");
      }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      Object tag = itemView.getTag();
      if (tag instanceof CustomOption) {
        CustomOption customOption = (CustomOption) tag;
        // Spinner position 1 maps to unit 3 (hours), and any other position maps to 2.
        int unit = position != 1 ? 2 : 3;
        if (customOption.unit != unit) {
          customOption.unit = unit;
          Preferences.sharedPreferences().edit().putInt("timer_custom_unit", customOption.unit).apply();
          // Validation runs here only to refresh the text color, so unlike a text edit, changing
          // the unit shows no message.
          validateValue(customOption);
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    // endregion Overrides
  }

  // endregion OptionViewHolders

  interface OptionSelectListener {

    /**
     * The adapter implements this once and hands it to every holder, so all row clicks go through
     * the same selection logic.
     */
    void onOptionSelected(Option target);
  }
}
