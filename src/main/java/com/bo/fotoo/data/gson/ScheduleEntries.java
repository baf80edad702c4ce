/*
 * Gson model for a JSON object whose "items" array holds schedule entries; toString prints them
 * comma-separated in brackets, or "[]" when items is null.
 */
package com.bo.fotoo.data.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleEntries {

    @SerializedName("items")
    public List<ScheduleEntry> items;

    @Override
    public String toString() {
        String result = (items != null) ? "[" + TextUtils.join(", ", items) : "[";
        result += "]";
        return result;
    }

}
