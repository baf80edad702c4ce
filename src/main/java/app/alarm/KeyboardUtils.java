/*
 * Hides or shows the soft keyboard for an EditText through InputMethodManager. Hiding needs the
 * view's window token, so it does nothing until the view is attached to a window; both return
 * early when the view has no context.
 */
package app.alarm;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
  public static void hideKeyboard(EditText editText) {
    final Context context = editText.getContext();
    if (context == null) return;
    IBinder windowToken = editText.getWindowToken();
    if (windowToken == null) return;
    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(windowToken, 0);
  }

  public static void showKeyboard(EditText editText) {
    final Context context = editText.getContext();
    if (context == null) return;
    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, 0);
  }
}
