/*
 * A Gson-mapped record of one schedule, each field stored under a short JSON key. It holds an id,
 * a start time with its charging condition, a stop time, an enabled flag and three long times.
 * equals and hashCode cover all seven fields and require the exact same class. toString leaves out
 * enableTime and reportTime.
 */
package app.schedule;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class ScheduleEntry {

    @SerializedName("id")
    public String id;

    @SerializedName("start")
    public StartSchedule startSchedule;

    @SerializedName("stop")
    public ScheduleInfo stopSchedule;

    @SerializedName("enabled")
    public boolean enabled;

    /**
     * JSON key "enable" maps to this long, which is separate from the "enabled" boolean above.
     */
    @SerializedName("enable")
    public long enableTime;

    @SerializedName("last")
    public long lastRunTime;

    @SerializedName("report")
    public long reportTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScheduleEntry that = (ScheduleEntry) o;
        return enabled == that.enabled &&
                enableTime == that.enableTime &&
                lastRunTime == that.lastRunTime &&
                reportTime == that.reportTime &&
                Objects.equals(id, that.id) &&
                Objects.equals(startSchedule, that.startSchedule) &&
                Objects.equals(stopSchedule, that.stopSchedule);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, startSchedule, stopSchedule, enabled, enableTime, lastRunTime, reportTime);
    }

    @Override
    public String toString() {
        return "ScheduleEntry{" +
                "id='" + id + '\'' +
                ", startSchedule=" + startSchedule +
                ", stopSchedule=" + stopSchedule +
                ", enabled=" + enabled +
                ", lastRunTime=" + lastRunTime +
                '}';
    }
}
