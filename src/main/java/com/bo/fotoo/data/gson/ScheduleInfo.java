/*
 * Gson model of a time of day (hour, minute) with a repeat bitmask of weekdays, one bit per day
 * from Sunday (1) to Saturday (64). The per-day checks test single bits, and shouldRepeatDayOfWeek
 * maps a Calendar.DAY_OF_WEEK value onto them, so callers can ask whether the schedule applies on
 * a given date's weekday.
 */
package com.bo.fotoo.data.gson;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class ScheduleInfo {
    // Bit flags for the days of the week, combined in "repeat"
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_EVERY_SUN = 1;
    public static final int REPEAT_EVERY_MON = 2;
    public static final int REPEAT_EVERY_TUE = 4;
    public static final int REPEAT_EVERY_WED = 8;
    public static final int REPEAT_EVERY_THU = 16;
    public static final int REPEAT_EVERY_FRI = 32;
    public static final int REPEAT_EVERY_SAT = 64;
    /**
     * The flags are distinct bits, so these sums equal bitwise ORs: workdays = 2+4+8+16+32 = 62,
     * weekend = 1+64 = 65, everyday = 62+65 = 127.
     */
    public static final int REPEAT_WORKDAY = REPEAT_EVERY_MON + REPEAT_EVERY_TUE + REPEAT_EVERY_WED + REPEAT_EVERY_THU + REPEAT_EVERY_FRI;
    public static final int REPEAT_WEEKEND = REPEAT_EVERY_SUN + REPEAT_EVERY_SAT;
    public static final int REPEAT_EVERYDAY = REPEAT_WORKDAY + REPEAT_WEEKEND;

    @SerializedName("hour")
    public int hour;
    @SerializedName("min")
    public int minute;
    @SerializedName("repeat")
    public int repeat;

    @Override
    public String toString() {
        return "ScheduleInfo{" +
                "hour=" + hour + ", " +
                "minute=" + minute + ", " +
                "repeat=" + repeat +
                '}';
    }

    /**
     * Any nonzero mask counts as repeating, including bits above 64 that match no day.
     */
    public boolean shouldRepeat() {
        return repeat != 0;
    }

    /**
     * These three checks need an exact match, so 127 is everyday, but 62 with Sunday added (63) is
     * neither workdays nor everyday.
     */
    public boolean shouldRepeatEveryday() {
        return (repeat == REPEAT_EVERYDAY);
    }

    public boolean shouldRepeatWorkdays() {
        return (repeat == REPEAT_WORKDAY);
    }

    public boolean shouldRepeatWeekend() {
        return (repeat == REPEAT_WEEKEND);
    }

    /**
     * True whenever the Sunday bit is set; for example, repeat 65 passes both tests, and repeat 1
     * passes only the bit test.
     */
    public boolean shouldRepeatSun() {
        return shouldRepeatWeekend() || (repeat & REPEAT_EVERY_SUN) == REPEAT_EVERY_SUN;
    }

    /**
     * Workday masks (62) already contain the Monday bit, so the result follows the bit test;
     * repeat 2 or 62 gives true, 65 gives false.
     */
    public boolean shouldRepeatMon() {
        return shouldRepeatWorkdays() || (repeat & REPEAT_EVERY_MON) == REPEAT_EVERY_MON;
    }

    public boolean shouldRepeatTue() {
        return shouldRepeatWorkdays() || (repeat & REPEAT_EVERY_TUE) == REPEAT_EVERY_TUE;
    }

    public boolean shouldRepeatWed() {
        return shouldRepeatWorkdays() || (repeat & REPEAT_EVERY_WED) == REPEAT_EVERY_WED;
    }

    public boolean shouldRepeatThu() {
        return shouldRepeatWorkdays() || (repeat & REPEAT_EVERY_THU) == REPEAT_EVERY_THU;
    }

    public boolean shouldRepeatFri() {
        return shouldRepeatWorkdays() || (repeat & REPEAT_EVERY_FRI) == REPEAT_EVERY_FRI;
    }

    public boolean shouldRepeatSat() {
        return shouldRepeatWeekend() || (repeat & REPEAT_EVERY_SAT) == REPEAT_EVERY_SAT;
    }

    // dayOfWeek uses the Calendar.DAY_OF_WEEK values
    public boolean shouldRepeatDayOfWeek(int dayOfWeek) {
        // Calendar numbers Sunday 1 through Saturday 7, and the matching flag is 1 << (dayOfWeek -
        // 1); for example, Tuesday 3 maps to flag 4. Values outside 1 to 7 return false.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return shouldRepeatSun();
            case Calendar.MONDAY:
                return shouldRepeatMon();
            case Calendar.TUESDAY:
                return shouldRepeatTue();
            case Calendar.WEDNESDAY:
                return shouldRepeatWed();
            case Calendar.THURSDAY:
                return shouldRepeatThu();
            case Calendar.FRIDAY:
                return shouldRepeatFri();
            case Calendar.SATURDAY:
                return shouldRepeatSat();
            default:
                return false;
        }
    }

}
