/*
 * Builds a regular expression that matches image file names by extension, case-insensitively, and
 * rejects names that begin with a dot.
 */
package app.photo2;

import android.os.Build;

public final class ImageFilter {

  public static String imageNameRegex() {
    String extensions = "jpg|jpeg|png|bmp|gif";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      extensions += "|heif|heic";
    }

    return "^(?![.]).*\\.(?i:" + extensions + ")";
  }
}
