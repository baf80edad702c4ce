/*
 * Gson model of one schedule, pairing a start time (with its charging condition) and a stop time
 * with an enabled flag and three long values read from "enable", "last" and "report".
 */
package com.bo.fotoo.data.gson;

import com.google.gson.annotations.SerializedName;

public class ScheduleEntry {

    @SerializedName("id")
    public String id;
    @SerializedName("start")
    public ScheduleStartInfo startSchedule;
    @SerializedName("stop")
    public ScheduleInfo stopSchedule;
    @SerializedName("enabled")
    public boolean enabled;
    /**
     * The key "enable" fills this long, while "enabled" above fills the boolean; the two keys
     * differ by one letter.
     */
    @SerializedName("enable")
    public long enableTime;
    @SerializedName("last")
    public long lastRunTime;
    @SerializedName("report")
    public long reportTime;

    @Override
    public String toString() {
        // enableTime and reportTime are left out of this text.
        return "ScheduleEntry{" +
                "id='" + id + '\'' +
                ", startSchedule=" + startSchedule +
                ", stopSchedule=" + stopSchedule +
                ", enabled=" + enabled +
                ", lastRunTime=" + lastRunTime +
                '}';
    }

}
