/*
 * A time of day plus a weekly repeat set, where repeat is a bit mask with one bit per day from
 * Sunday (1) to Saturday (64). The per-day checks test that bit, and isRepeatOnDay maps a
 * java.util.Calendar day-of-week constant onto them. equals and hashCode use hour, minute and
 * repeat.
 */
package app.schedule;

import java.util.Calendar;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class ScheduleInfo {

    @SerializedName("hour")
    public int hour;

    @SerializedName("min")
    public int minute;

    @SerializedName("repeat")
    public int repeat;

    /**
     * The presets are sums of the day bits below: 127 is all seven days, 62 = 2+4+8+16+32 is
     * Monday to Friday, 65 = 1+64 is Sunday and Saturday, and 0 means no repeat.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_EVERYDAY = 127;
    public static final int REPEAT_WORKDAY = 62;
    public static final int REPEAT_WEEKEND = 65;

    public static final int REPEAT_EVERY_SUN = 1;
    public static final int REPEAT_EVERY_MON = 2;
    public static final int REPEAT_EVERY_TUE = 4;
    public static final int REPEAT_EVERY_WED = 8;
    public static final int REPEAT_EVERY_THU = 16;
    public static final int REPEAT_EVERY_FRI = 32;
    public static final int REPEAT_EVERY_SAT = 64;

    public boolean hasRepeat() {
        return repeat != REPEAT_NONE;
    }

    /**
     * Example: repeat 10 (Monday 2 + Wednesday 8) with Calendar.WEDNESDAY reaches isRepeatWed,
     * where 10 & 8 = 8, so the result is true. With Calendar.TUESDAY, 10 & 4 = 0, giving false.
     * Any value outside SUNDAY to SATURDAY returns false.
     */
    public boolean isRepeatOnDay(int day) {
        switch (day) {
            case Calendar.SUNDAY: return isRepeatSun();
            case Calendar.MONDAY: return isRepeatMon();
            case Calendar.TUESDAY: return isRepeatTue();
            case Calendar.WEDNESDAY: return isRepeatWed();
            case Calendar.THURSDAY: return isRepeatThu();
            case Calendar.FRIDAY: return isRepeatFri();
            case Calendar.SATURDAY: return isRepeatSat();
            default: return false;
        }
    }

    /**
     * True only on an exact match: 127 counts as everyday, but 126 (Monday to Saturday) does not.
     */
    public boolean isEveryday() {
        return repeat == REPEAT_EVERYDAY;
    }

    public boolean isWeekend() {
        return repeat == REPEAT_WEEKEND;
    }

    public boolean isWorkday() {
        return repeat == REPEAT_WORKDAY;
    }

    /**
     * The weekend preset 65 already contains the Sunday bit, so the bit test alone gives the same
     * answer for it.
     */
    public boolean isRepeatSun() {
        return isWeekend() || ((repeat & REPEAT_EVERY_SUN) == REPEAT_EVERY_SUN);
    }

    public boolean isRepeatMon() {
        return isWorkday() || ((repeat & REPEAT_EVERY_MON) == REPEAT_EVERY_MON);
    }

    public boolean isRepeatTue() {
        return isWorkday() || ((repeat & REPEAT_EVERY_TUE) == REPEAT_EVERY_TUE);
    }

    public boolean isRepeatWed() {
        return isWorkday() || ((repeat & REPEAT_EVERY_WED) == REPEAT_EVERY_WED);
    }

    public boolean isRepeatThu() {
        return isWorkday() || ((repeat & REPEAT_EVERY_THU) == REPEAT_EVERY_THU);
    }

    public boolean isRepeatFri() {
        return isWorkday() || ((repeat & REPEAT_EVERY_FRI) == REPEAT_EVERY_FRI);
    }

    public boolean isRepeatSat() {
        return isWeekend() || ((repeat & REPEAT_EVERY_SAT) == REPEAT_EVERY_SAT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduleInfo)) return false;
        ScheduleInfo scheduleInfo = (ScheduleInfo) o;
        return hour == scheduleInfo.hour &&
                minute == scheduleInfo.minute &&
                repeat == scheduleInfo.repeat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hour, minute, repeat);
    }

    @Override
    public String toString() {
        return "ScheduleInfo{" +
                "hour=" + hour +
                ", minute=" + minute +
                ", repeat=" + repeat +
                '}';
    }
}
