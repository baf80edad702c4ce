/*
 * Wraps and mutates a drawable before tinting it, so the tint doesn't spread to drawables sharing
 * its state.
 */
package app.alarm;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
  public static Drawable tint(Drawable d, @ColorInt int color) {
    d = DrawableCompat.wrap(d).mutate();
    DrawableCompat.setTint(d, color);
    return d;
  }
}
