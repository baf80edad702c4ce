/*
 * A start and stop time pair mapped by Gson under "start" and "stop".
 */
package app.schedule;

import com.google.gson.annotations.SerializedName;

public class ScheduleSettings {
    public static final int DEFAULT_HOUR_START = 8;
    public static final int DEFAULT_HOUR_STOP = 22;

    @SerializedName("start")
    public ScheduleInfo start;

    @SerializedName("stop")
    public ScheduleInfo stop;

    /**
     * Builds a 08:00 start and a 22:00 stop. Minute stays 0 and repeat stays 0, which is
     * REPEAT_NONE.
     */
    public static ScheduleSettings createDefault() {
        ScheduleSettings settings = new ScheduleSettings();
        settings.start = new ScheduleInfo();
        settings.start.hour = DEFAULT_HOUR_START;

        settings.stop = new ScheduleInfo();
        settings.stop.hour = DEFAULT_HOUR_STOP;
        return settings;
    }
}
