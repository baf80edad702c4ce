package app.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Utility class for battery-related operations.
 */
public class BatteryUtils {

  /**
   * Check if device is currently charging.
   * 
   * @param context Application or Activity context
   * @return true if the battery is charging or full
   */
  public static boolean isCharging(Context context) {
    // The battery broadcast is sticky, so no receiver is needed to read the last status.
    Intent intent = context.getApplicationContext()
        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    
    if (intent == null) {
      return false; // Cannot get battery status, assume not charging
    }

    // A missing status extra falls back to UNKNOWN, which counts as not charging.
    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

    // BatteryManager.BATTERY_STATUS_CHARGING == 2
    // BatteryManager.BATTERY_STATUS_FULL == 5
    return status == BatteryManager.BATTERY_STATUS_CHARGING
        || status == BatteryManager.BATTERY_STATUS_FULL;
  }
}
