/*
 * Feeds a RecyclerView with schedule rows, each pairing an optional start time and an optional
 * stop time with an enable switch. setSchedules copies the given list and redraws.
 * onCreateViewHolder inflates a row and hands it the current listener. ScheduleHolder.bind fills
 * the row from its item and stores the item as the row's tag, so the click, long-click and switch
 * handlers can look it up and pass it to ScheduleListener.
 */
package com.bo.fotoo.ui.settings.schedule;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.data.schedule.ScheduleItem;
import com.bo.fotoo.data.schedule.TimeSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SchedulesAdapter
	extends RecyclerView.Adapter<SchedulesAdapter.ScheduleHolder> {

  /**
   * The adapter's own list; later changes to the caller's list do not reach the adapter until
   * setSchedules is called again.
   */
  private final List<ScheduleItem> schedules = new ArrayList<>();
  private ScheduleListener listener;

  @Override
  public void onBindViewHolder(ScheduleHolder holder, int position) {
	holder.bind(schedules.get(position));
  }

  /**
   * Only holders created after this call get the listener, because onCreateViewHolder passes it
   * into each new holder. Set it before the list is first shown.
   */
  public void setListener(ScheduleListener listener) {
	this.listener = listener;
  }

  public void setSchedules(List<ScheduleItem> schedules) {
	this.schedules.clear();
	// A null list leaves the adapter empty instead of failing.
	if (schedules != null) {
	  this.schedules.addAll(schedules);
	}
	notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
	return schedules.size();
  }

  @Override
  public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ft_view_list_item_schedule, parent, false);
	return new ScheduleHolder(view, listener);
  }

  /**
   * Each callback receives the row's ScheduleItem as read from its tag; onScheduleToggled also
   * gets the switch's new state.
   */
  public interface ScheduleListener {
	void onScheduleClicked(ScheduleItem item);
	void onScheduleLongClick(ScheduleItem item);
	void onScheduleToggled(ScheduleItem item, boolean enable);
  }

  static class ScheduleHolder
	  extends RecyclerView.ViewHolder
	  implements View.OnClickListener, View.OnLongClickListener,
	  					CompoundButton.OnCheckedChangeListener {

	RelativeLayout layoutStart;
	RelativeLayout layoutStop;
	View connector;
	TextView tvStartTime;
	TextView tvStartTimeSuffix;
	TextView tvStartRepeat;
	TextView tvStopTime;
	TextView tvStopTimeSuffix;
	TextView tvStopRepeat;
	SwitchCompat swEnable;
	 private final ScheduleListener listener;

  /**
   * One styled label per holder, reused on every bind. The letters sit at offsets 0, 2, ... 12 for
   * Sunday through Saturday, and the span ranges in setRepeatDays rely on these offsets.
   */
  private final SpannableString weekdayLabels = new SpannableString("S M T W T F S");
  private final ForegroundColorSpan[] dayColorSpans = new ForegroundColorSpan[] {
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
	  new ForegroundColorSpan(Color.BLACK),
  };

	ScheduleHolder(View v, ScheduleListener listener) {
	  super(v);
	  ButterKnife.bind(this, v);
	  this.listener = listener;
	  // Without a listener the row gets no click handlers. bind still attaches the switch
	  // listener, whose callback checks for null.
	  if (listener != null) {
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
	  }
	}

	private void setTime(TextView tvTime, TextView tvSuffix, int hour, int minute) {
	  String suffix = "";
	  // Converts a 24-hour value to a 12-hour clock: 0:05 gives 12:05 AM, 12:30 gives 12:30 PM and
	  // 13:45 gives 01:45 PM.
	  if (hour == 0) {
		hour = 12;
		suffix = "AM";
	  } else if (hour < 12) {
		suffix = "AM";
	  } else if (hour >= 12) {
		suffix = "PM";
		if (hour > 12) {
		  hour -= 12;
		}
	  }
	  tvTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
	  tvSuffix.setText(suffix);
	}

	// highlights the letters of the repeat days, Sunday first
	private void setRepeatDays(TextView tvRepeat, TimeSchedule schedule) {
	  ForegroundColorSpan[] tempSpans = weekdayLabels.getSpans(
	  		0, weekdayLabels.length(), ForegroundColorSpan.class);
	  // Spans from the previous bind must be removed first; otherwise a recycled row would keep
	  // highlighting the days of the schedule it showed before.
	  if (tempSpans != null && tempSpans.length > 0) {
	  	for (ForegroundColorSpan span : tempSpans) {
	  	  weekdayLabels.removeSpan(span);
		}
	  }
	  // A schedule that does not repeat leaves every letter without a span.
	  if (schedule.isRepeating()) {
		if (schedule.repeatsOnSunday()) {
		  weekdayLabels.setSpan(dayColorSpans[0],
			  0, 1, 0);
		}
		if (schedule.repeatsOnMonday()) {
		  weekdayLabels.setSpan(dayColorSpans[1],
			  2, 3, 0);
		}
		if (schedule.repeatsOnTuesday()) {
		  weekdayLabels.setSpan(dayColorSpans[2],
			  4, 5, 0);
		}
		if (schedule.repeatsOnWednesday()) {
		  weekdayLabels.setSpan(dayColorSpans[3],
			  6, 7, 0);
		}
		if (schedule.repeatsOnThursday()) {
		  weekdayLabels.setSpan(dayColorSpans[4],
			  8, 9, 0);
		}
		if (schedule.repeatsOnFriday()) {
		  weekdayLabels.setSpan(dayColorSpans[5],
			  10, 11, 0);
		}
		if (schedule.repeatsOnSaturday()) {
		  weekdayLabels.setSpan(dayColorSpans[6],
			  12, 13, 0);
		}
	  }
	  tvRepeat.setText(weekdayLabels);
	}

	void bind(ScheduleItem schedule) {
	  // onClick, onLongClick and onCheckedChanged read this tag to find the row's current item.
	  itemView.setTag(schedule);
	  RelativeLayout.LayoutParams layoutParams =
		  (RelativeLayout.LayoutParams) layoutStop.getLayoutParams();
  	if (schedule.startSchedule != null) {
	  layoutStart.setVisibility(View.VISIBLE);
	  // Passing 0 as the anchor removes ALIGN_PARENT_LEFT. When there is no start time, the else
	  // branch adds the rule so the stop block takes the left edge.
	  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
	  setTime(tvStartTime, tvStartTimeSuffix,
		  schedule.startSchedule.hour, schedule.startSchedule.minute);
	  setRepeatDays(tvStartRepeat, schedule.startSchedule);
	} else {
	  layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  layoutStart.setVisibility(View.GONE);
	}
	// The params are applied in both branches, so a recycled row drops the rule left by an earlier
	// bind.
	layoutStop.setLayoutParams(layoutParams);
	if (schedule.stopSchedule != null) {
	  layoutStop.setVisibility(View.VISIBLE);
	  setTime(tvStopTime, tvStopTimeSuffix,
		  schedule.stopSchedule.hour, schedule.stopSchedule.minute);
	  setRepeatDays(tvStopRepeat, schedule.stopSchedule);
	} else {
	  layoutStop.setVisibility(View.GONE);
	}
	// The connector shows only when both a start time and a stop time exist.
	connector.setVisibility((schedule.startSchedule != null
		&& schedule.stopSchedule != null)
		? View.VISIBLE : View.GONE);
	  // Detaching the listener before setChecked stops a recycled row from reporting a toggle the
	  // user never made. jumpDrawablesToCurrentState skips the switch's animation to the new
	  // state.
	  swEnable.setOnCheckedChangeListener(null);
	  swEnable.setChecked(schedule.enabled);
	  swEnable.jumpDrawablesToCurrentState();
	  swEnable.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
	  if (listener != null) {
		Object o = v.getTag();
		if (o instanceof ScheduleItem) {
		  listener.onScheduleClicked((ScheduleItem) o);
		}
	  }
	}

	@Override
	public boolean onLongClick(View v) {
	  if (listener != null) {
		Object o = v.getTag();
		if (o instanceof ScheduleItem) {
		  listener.onScheduleLongClick((ScheduleItem) o);
		}
	  }
	  // Returning true consumes the long press, so the view does not also treat it as a click.
	  return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	  if (listener != null) {
		Object o = itemView.getTag();
		if (o instanceof ScheduleItem) {
		  listener.onScheduleToggled((ScheduleItem) o, isChecked);
		}
	  }
	}
  }
}
