/*
 * Connects the timer settings screen's views to fields on the activity and wires two of them to
 * its click handlers. The constructor looks up each view by id in the source view, casts the typed
 * ones and stores them on the target. It then attaches debounced listeners that call
 * onClickRestart and onClickTimer on the target.
 */
package com.bo.fotoo.ui.settings.timer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class FTTimerSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Every lookup here is required, so a layout missing any of these ids fails while the activity
   * is being bound rather than later.
   */
  public FTTimerSettingsActivity_ViewBinding(final FTTimerSettingsActivity target, View source) {
    target.mTvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTvTimer'", TextView.class);
    target.mLayoutCountdown = Utils.findRequiredView(source, R.id.layout_countdown, "field 'mLayoutCountdown'");
    target.mLayoutCountdownText = Utils.findRequiredView(source, R.id.layout_countdown_text, "field 'mLayoutCountdownText'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircularProgressBar.class);
    target.mTvShutdownIn = Utils.findRequiredViewAsType(source, R.id.tv_shutdown_in, "field 'mTvShutdownIn'", TextView.class);
    target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mTvCountDown'", TextView.class);
    View view;
    // The restart view is both a field and a click target, so it is fetched once, cast for the
    // field, and the same object gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_btn_restart, "field 'mTvBtnRestart' and method 'onClickRestart'");
    target.mTvBtnRestart = Utils.castView(view, R.id.tv_btn_restart, "field 'mTvBtnRestart'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRestart();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_timer, "method 'onClickTimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimer();
      }
    });
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
