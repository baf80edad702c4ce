/*
 * Fills the three view fields of an UpdateIntervalOptionsAdapter.CustomHolder (etValue, spinner,
 * ivSelected) from the source view at construction, one lookup per layout id, and sets them back
 * to null in unbind. The holder reference is kept only so that unbind can reach it.
 */
package com.bo.fotoo.ui.settings.dialogs.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.bo.fotoo.R;

public class UpdateIntervalOptionsAdapter$CustomHolder_ViewBinding implements Unbinder {
  private UpdateIntervalOptionsAdapter.CustomHolder target;

  public UpdateIntervalOptionsAdapter$CustomHolder_ViewBinding(UpdateIntervalOptionsAdapter.CustomHolder target,
      View source) {
    this.target = target;
    target.etValue = butterknife.internal.Utils.b(source, R.id.ft_et_value, "field 'etValue'", EditText.class);
    target.spinner = butterknife.internal.Utils.b(source, R.id.ft_spinner, "field 'spinner'", Spinner.class);
    target.ivSelected = butterknife.internal.Utils.b(source, R.id.ft_iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    UpdateIntervalOptionsAdapter.CustomHolder target = this.target;
    // The first unbind nulls the stored reference, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.etValue = null;
    target.spinner = null;
    target.ivSelected = null;
  }
}
