/*
 * Binds the options_scroll layout, whose root is a ScrollView, to typed fields. bind walks ten ids
 * in order. Plain children are cast directly, while days_per_week and hours_per_day are included
 * rows that DetailRowBinding.bind turns into nested bindings. The constructor renames the id-based
 * parameters: check_box_1 and check_box_2 go to cbStart and cbStop, days_per_week and its switch
 * go to layoutStart and layoutStartBtn, hours_per_day and its switch go to layoutStop and
 * layoutStopBtn, and usage_option_text goes to titleView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class OptionsScrollBinding {
  private final ScrollView rootView;

  public final CheckBox cbStart;

  public final CheckBox cbStop;

  /**
   * Nested holder for the row included under days_per_week, not a view itself; that row's children
   * are reached through it.
   */
  public final DetailRowBinding layoutStart;

  public final LinearLayout layoutStartBtn;

  public final DetailRowBinding layoutStop;

  public final LinearLayout layoutStopBtn;

  public final FTTextView usageConstrainText;

  public final FTTextView usageEnhanceText;

  public final FTTextView titleView;

  private OptionsScrollBinding(ScrollView rootView, CheckBox checkBox1,
      CheckBox checkBox2, DetailRowBinding daysPerWeek,
      LinearLayout daysPerWeekSwitch, DetailRowBinding hoursPerDay,
      LinearLayout hoursPerDaySwitch, FTTextView usageConstrainText,
      FTTextView usageEnhanceText, FTTextView usageOptionText) {
    this.rootView = rootView;
    this.cbStart = checkBox1;
    this.cbStop = checkBox2;
    this.layoutStart = daysPerWeek;
    this.layoutStartBtn = daysPerWeekSwitch;
    this.layoutStop = hoursPerDay;
    this.layoutStopBtn = hoursPerDaySwitch;
    this.usageConstrainText = usageConstrainText;
    this.usageEnhanceText = usageEnhanceText;
    this.titleView = usageOptionText;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Null parent and no attaching, so the root's layout parameters are not resolved against a
   * parent.
   */
  public static OptionsScrollBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OptionsScrollBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the ScrollView root that bind needs; attaching
    // happens afterwards only when asked.
    View root = inflater.inflate(R.layout.options_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OptionsScrollBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.check_box_1;
      CheckBox checkBox1 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox1 == null) {
        break missingId;
      }

      id = R.id.check_box_2;
      CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox2 == null) {
        break missingId;
      }

      id = R.id.days_per_week;
      // Kept as a plain View because it is only handed on to DetailRowBinding.bind.
      View daysPerWeek = ViewBindings.findChildViewById(rootView, id);
      if (daysPerWeek == null) {
        break missingId;
      }
      // Runs before days_per_week_switch and the later ids are checked, so whatever
      // DetailRowBinding.bind does about its own children happens first.
      DetailRowBinding binding_daysPerWeek = DetailRowBinding.bind(daysPerWeek);

      id = R.id.days_per_week_switch;
      LinearLayout daysPerWeekSwitch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (daysPerWeekSwitch == null) {
        break missingId;
      }

      id = R.id.hours_per_day;
      View hoursPerDay = ViewBindings.findChildViewById(rootView, id);
      if (hoursPerDay == null) {
        break missingId;
      }
      // Same delegation for the second included row; the two nested binds run in lookup order.
      DetailRowBinding binding_hoursPerDay = DetailRowBinding.bind(hoursPerDay);

      id = R.id.hours_per_day_switch;
      LinearLayout hoursPerDaySwitch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (hoursPerDaySwitch == null) {
        break missingId;
      }

      id = R.id.usage_constrain_text;
      FTTextView usageConstrainText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (usageConstrainText == null) {
        break missingId;
      }

      id = R.id.usage_enhance_text;
      FTTextView usageEnhanceText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (usageEnhanceText == null) {
        break missingId;
      }

      id = R.id.usage_option_text;
      FTTextView usageOptionText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (usageOptionText == null) {
        break missingId;
      }

      // The root cast happens only here, after every lookup succeeded; a root that is not a
      // ScrollView but has all the children throws ClassCastException at this point.
      return new OptionsScrollBinding((ScrollView) rootView, checkBox1, checkBox2,
          binding_daysPerWeek, daysPerWeekSwitch, binding_hoursPerDay, hoursPerDaySwitch,
          usageConstrainText, usageEnhanceText, usageOptionText);
    }
    // id names the first lookup that returned null, reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
