/*
 * Gson model of a daily window given by a start and a stop ScheduleInfo, with a factory for the
 * default window.
 */
package com.bo.fotoo.data.gson;

import com.google.gson.annotations.SerializedName;

public class TimeInterval {
    public static final int DEFAULT_HOUR_START = 8;
    public static final int DEFAULT_HOUR_STOP = 22;

    @SerializedName("start")
    public ScheduleInfo start;
    @SerializedName("stop")
    public ScheduleInfo stop;

    /**
     * Gives 8:00 to 22:00, because new ScheduleInfo objects keep minute 0 and repeat 0, meaning no
     * repeat days.
     */
    public static TimeInterval createDefault() {
        TimeInterval interval = new TimeInterval();
        interval.start = new ScheduleInfo();
        interval.start.hour = TimeInterval.DEFAULT_HOUR_START;
        interval.stop = new ScheduleInfo();
        interval.stop.hour = TimeInterval.DEFAULT_HOUR_STOP;
        return interval;
    }
}
