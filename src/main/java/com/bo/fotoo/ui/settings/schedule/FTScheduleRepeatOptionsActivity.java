/*
 * Shows a checkable list of the seven weekdays and keeps the chosen days as a bitmask, which it
 * hands back to the caller as the activity result. The starting mask comes from the launching
 * intent's EXTRA_REPEAT_FLAGS. Each toggle in WeekdayAdapter reports back through onChoiceChanged,
 * which sets or clears one bit and republishes the result. onSaveInstanceState stores the mask and
 * whether a result was already set, so that createContentView can restore both after the activity
 * is recreated.
 */
package com.bo.fotoo.ui.settings.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.bo.fotoo.R;
import app.activity.ToolbarActivity;
import com.bo.fotoo.ui.widgets.dialogs.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class FTScheduleRepeatOptionsActivity extends ToolbarActivity
	implements MultiChoiceAdapter.OnChoiceChangedListener<Pair<Integer, String>> {

  /**
   * Bitmask of the selected weekdays, one bit per day, laid out as in WeekdayAdapter.
   */
  private int repeatFlags;
  private Intent resultIntent;

  @Override
  protected View createContentView(Bundle savedInstanceState) {
	RecyclerView recyclerView = new RecyclerView(this);
	recyclerView.setLayoutManager(new LinearLayoutManager(this));
	repeatFlags = getIntent().getIntExtra("EXTRA_REPEAT_FLAGS", 0);
	// After recreation the saved mask overrides the intent extra, and an earlier result is set
	// again so the caller still receives RESULT_OK with the edited mask.
	if (savedInstanceState != null) {
	  repeatFlags = savedInstanceState.getInt("EXTRA_REPEAT_FLAGS");
	  if (savedInstanceState.getBoolean("STATE_RESULT_SET")) {
		resultIntent = new Intent();
		resultIntent.putExtra("EXTRA_REPEAT_FLAGS", repeatFlags);
		setResult(Activity.RESULT_OK, resultIntent);
	  }
	}
	MultiChoiceAdapter<Pair<Integer, String>> adapter =
		new WeekdayAdapter(this, repeatFlags);
	adapter.setListener(this);
	recyclerView.setAdapter(adapter);
	return recyclerView;
  }

  @Override
  public void onChoiceChanged(Pair<Integer, String> pair, boolean checked) {
	if (checked) {
	  // Example: mask 2 (Monday) with Wednesday (8) checked gives 10; unchecking Monday then gives
	  // 10 & ~2 = 8.
	  repeatFlags = repeatFlags | pair.first;
	} else {
	  repeatFlags = repeatFlags & ~pair.first;
	}
	if (resultIntent == null) {
	  resultIntent = new Intent();
	}
	resultIntent.putExtra("EXTRA_REPEAT_FLAGS", repeatFlags);
	setResult(Activity.RESULT_OK, resultIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle(R.string.repeat);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putInt("EXTRA_REPEAT_FLAGS", repeatFlags);
	// Storing only whether a result exists lets the restore tell an untouched screen, which sets
	// no result, from one the user has edited.
	outState.putBoolean("STATE_RESULT_SET", resultIntent != null);
  }

  private static class WeekdayAdapter extends MultiChoiceAdapter<Pair<Integer, String>> {

	private final int flags;

	public WeekdayAdapter(Context context, int flags) {
	  this.flags = flags;
	  // one bit per weekday, Sunday = 1 up to Saturday = 64
	  List<Pair<Integer, String>> options = new ArrayList<>();
	  options.add(new Pair<>(1, context.getString(R.string.every_sunday)));
	  options.add(new Pair<>(2, context.getString(R.string.every_monday)));
	  options.add(new Pair<>(4, context.getString(R.string.every_tuesday)));
	  options.add(new Pair<>(8, context.getString(R.string.every_wednesday)));
	  options.add(new Pair<>(16, context.getString(R.string.every_thursday)));
	  options.add(new Pair<>(32, context.getString(R.string.every_friday)));
	  options.add(new Pair<>(64, context.getString(R.string.every_saturday)));
	  setItems(options);
	}

	@Override
	protected void bindOption(OptionViewHolder holder, Pair<Integer, String> pair) {
	  holder.tvTitle.setText(pair.second);
	  // A day shows as checked when its bit is set in the mask given at construction, e.g. flags
	  // 10 checks Monday and Wednesday. Later toggles do not update this field.
	  holder.cbSelected.setChecked((flags & pair.first) == pair.first);
	}
  }
}
