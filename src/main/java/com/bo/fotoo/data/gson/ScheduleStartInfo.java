/*
 * Start time of a schedule: the inherited hour, minute and repeat mask, plus a "charging_only"
 * flag; toString prints these fields, then the parent's text again.
 */
package com.bo.fotoo.data.gson;

import com.google.gson.annotations.SerializedName;

public class ScheduleStartInfo extends ScheduleInfo {
    @SerializedName("charging_only")
    public boolean chargingOnly;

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
