/*
 * Runs only when the device finishes booting. It opens the app's launch activity if launch-on-boot
 * is enabled, and it starts the foreground service when the saved mode is nonzero. It then reads
 * the saved schedule list once, re-registering each enabled item and cancelling each disabled one.
 */
package com.bo.fotoo.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.log.core.Logger;

import com.bo.fotoo.core.callback.ResultCallback;
import com.bo.fotoo.core.prefs.Preferences;
import com.bo.fotoo.data.schedule.ScheduleItem;
import com.bo.fotoo.data.schedule.ScheduleItemList;
import com.bo.fotoo.ui.service.OreoForegroundService;
import com.bo.fotoo.ui.settings.schedule.ScheduleManager;

public class FTRebootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any other broadcast, or a null intent, is ignored.
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }

        Logger.log("on device boot");

        if (Preferences.isLaunchOnBootEnabled()) {
            Logger.log("launching on boot");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The extra tells the launched activity that it was started by a boot, and CLEAR_TOP
            // removes any activities stacked above it.
            launchIntent.putExtra("EXTRA_LAUNCH_ON_BOOT", true);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }

        if (Preferences.getForegroundServiceMode() != 0) {
            OreoForegroundService.start(context);
        }

        // Re-register the enabled schedules and cancel the disabled ones after a reboot
        Preferences.observeScheduleList().take(1).subscribe(new ResultCallback<ScheduleItemList>() {
            // Because of take(1), this runs only for the first list emitted, not for later
            // changes.
            @Override
            public void onResult(ScheduleItemList itemList) {
                // A null list, null items or an empty list leaves all schedules untouched.
                if (itemList != null && itemList.items != null && !itemList.items.isEmpty()) {
                    for (ScheduleItem item : itemList.items) {
                        if (item.enabled) {
                            ScheduleManager.schedule(context, item);
                        } else {
                            ScheduleManager.cancel(context, item);
                        }
                    }
                }
            }
        });
    }

}
