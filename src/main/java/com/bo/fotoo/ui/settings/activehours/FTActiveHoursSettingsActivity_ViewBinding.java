/*
 * Binds FTActiveHoursSettingsActivity to its layout by storing the enable switch and three
 * container views, found by resource id under source, in the activity's fields; a missing id or a
 * non-SwitchCompat at sw_enable throws with the field name. No click handlers are attached here.
 */
package com.bo.fotoo.ui.settings.activehours;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTActiveHoursSettingsActivity_ViewBinding implements Unbinder {
    public FTActiveHoursSettingsActivity_ViewBinding(FTActiveHoursSettingsActivity target, View source) {
        target.swEnable = Utils
                .findRequiredViewAsType(source, R.id.sw_enable, "field 'swEnable'", SwitchCompat.class);
        target.layoutSettings = Utils.findRequiredView(source, R.id.layout_settings, "field 'layoutSettings'");
        target.layoutWheelsStart = Utils.findRequiredView(source, R.id.layout_wheels_start, "field 'layoutWheelsStart'");
        target.layoutWheelsStop = Utils.findRequiredView(source, R.id.layout_wheels_stop, "field 'layoutWheelsStop'");
    }

    @Override
    public void unbind() {
    }
}
