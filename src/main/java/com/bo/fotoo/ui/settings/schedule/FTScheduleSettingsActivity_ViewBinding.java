/*
 * Connects the schedule list activity's recycler view, empty-state text and add button by id.
 * Clicks on the add button reach target.onClickAdd through a DebouncingOnClickListener.
 */
package com.bo.fotoo.ui.settings.schedule;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTScheduleSettingsActivity_ViewBinding implements Unbinder {
  public FTScheduleSettingsActivity_ViewBinding(final FTScheduleSettingsActivity target, View
	  source) {
	target.rvList = Utils.b(source, R.id.recycler_view, "field 'rvList'", RecyclerView.class);
	target.tvEmpty = Utils.b(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
	View view;
	// The view found here gets the click listener directly, and Utils.a receives the same view to
	// fill the fabAdd field.
	view = Utils.findRequiredView(source, R.id.fab_add, "field 'fabAdd' and method 'onClickAdd'");
	target.fabAdd = Utils.a(view, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
	view.setOnClickListener(new DebouncingOnClickListener() {
	  @Override
	  public void doClick(View v) {
		target.onClickAdd();
	  }
	});
  }

  @Override
  public void unbind() {
  }

}
