/*
 * A start time that adds a charging-only flag under "charging_only". Equality needs the same
 * class, equal hour, minute and repeat, and an equal flag, and the hash mixes in the parent's
 * hash.
 */
package app.schedule;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class StartSchedule extends ScheduleInfo {

    @SerializedName("charging_only")
    public boolean chargingOnly;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        StartSchedule that = (StartSchedule) o;
        return chargingOnly == that.chargingOnly;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), chargingOnly);
    }

    /**
     * Prints hour, minute and repeat itself and then appends the parent's string, so those values
     * appear twice.
     */
    @Override
    public String toString() {
        return "ScheduleStartInfo{" +
                "chargingOnly=" + chargingOnly +
                ", hour=" + hour +
                ", minute=" + minute +
                ", repeat=" + repeat +
                "} " + super.toString();
    }
}
