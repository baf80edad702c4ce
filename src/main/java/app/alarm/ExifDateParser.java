/*
 * Reads a photo's capture time from EXIF as epoch milliseconds, trying the original, digitized and
 * plain date-time tags in that order and returning -1 when none parses. Each date is parsed in the
 * device's default time zone, and the matching sub-second tag is added as milliseconds.
 */
package app.alarm;

import androidx.exifinterface.media.ExifInterface;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Parser to read exif date. */
public class ExifDateParser {
  /**
   * Dates with no nonzero digit are treated as missing.
   */
  private static final Pattern NON_ZERO_DIGIT_PATTERN = Pattern.compile(".*[1-9].*");
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
  public static long getTimestamp(ExifInterface exif) {
    // Try DateTimeOriginal
    long timestamp = readTimestamp(exif, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
    // Try DateTimeDigitized
    if (timestamp == -1) {
      timestamp = readTimestamp(exif, ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
    }
    // Try DateTime
    if (timestamp == -1) {
      timestamp = readTimestamp(exif, ExifInterface.TAG_DATETIME, ExifInterface.TAG_SUBSEC_TIME);
    }
    return timestamp;
  }

  private static long readTimestamp(ExifInterface data, String tag, String subseconds) {
    final String dateAttribute = data.getAttribute(tag);
    if (dateAttribute == null || !NON_ZERO_DIGIT_PATTERN.matcher(dateAttribute).matches()) return -1;

    // With a ParsePosition, a failed parse returns null instead of throwing, and text after the
    // pattern is ignored.
    final ParsePosition pos = new ParsePosition(0);
    try {
      final Date dateTime = DATE_FORMAT.parse(dateAttribute, pos);
      if (dateTime == null) return -1;
      long timestamp = dateTime.getTime();
      String substr = data.getAttribute(subseconds);
      if (substr != null) {
        try {
          long sub = Long.parseLong(substr);
          // Drops trailing digits until the value is at most 1000; e.g. 123456 becomes 12345,
          // 1234, then 123 ms, while 5 adds 5 ms.
          while (sub > 1000) {
            sub /= 10;
          }
          timestamp += sub;
        } catch (NumberFormatException e) {
        }
      }
      return timestamp;
    } catch (IllegalArgumentException e) {
    }
    // Reached when the format throws; a bad sub-second tag is skipped instead.
    return -1;
  }
}
