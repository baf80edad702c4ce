/*
 * Shows one toast at a time: each show cancels the toast kept in the static field before making a
 * new one, so rapid calls replace messages instead of queueing them. cancelToast also clears the
 * field.
 */
package app.alarm;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;


public class ToastUtils {
  private static Toast toast;

  public static void cancelToast() {
    if (toast != null) {
      toast.cancel();
      toast = null;
    }
  }

  public static void showResource(Context context, @StringRes int resId) {
    showResourceWithDuration(context, resId, Toast.LENGTH_SHORT);
  }

  public static void showResourceWithDuration(Context context, @StringRes int resId, int duration) {
    cancelToast();
    // The application context keeps the caller's activity out of the static field.
    toast = Toast.makeText(context.getApplicationContext(), resId, duration);
    toast.show();
  }

  public static void showText(Context context, String text) {
    showTextWithDuration(context, text, Toast.LENGTH_SHORT);
  }

  public static void showTextWithDuration(Context context, String text, int duration) {
    cancelToast();
    toast = Toast.makeText(context.getApplicationContext(), text, duration);
    toast.show();
  }
}
