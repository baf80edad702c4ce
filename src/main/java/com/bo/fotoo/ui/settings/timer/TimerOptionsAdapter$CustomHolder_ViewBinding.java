/*
 * Fills the custom row holder's edit text, unit spinner and selection icon by finding each one by
 * id in the row view and casting it to the expected widget type.
 */
package com.bo.fotoo.ui.settings.timer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class TimerOptionsAdapter$CustomHolder_ViewBinding implements Unbinder {

  /**
   * Each lookup is required, so a row layout missing one of these ids fails as soon as the holder
   * is created.
   */
  public TimerOptionsAdapter$CustomHolder_ViewBinding(TimerOptionsAdapter.CustomHolder target,
      View source) {

    target.etValue = Utils.findRequiredViewAsType(source, R.id.ft_et_value, "field 'etValue'", EditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.ft_spinner, "field 'spinner'", Spinner.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.ft_iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
