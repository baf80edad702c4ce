/*
 * Gson wrapper for a list of schedule entries under "items". toString joins each entry's string as
 * "[a, b]" and gives "[]" when items is null.
 */
package app.schedule;

import android.text.TextUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ScheduleList {

    @SerializedName("items")
    public List<ScheduleEntry> items;

    @Override
    public String toString() {
        String itemStr = "[";
        if (items != null) itemStr += TextUtils.join(", ", items);
        itemStr += "]";
        return itemStr;
    }
}
