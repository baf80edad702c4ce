/*
 * The Gson shape of a weather response: the icon of each "weather" item and the "main"
 * temperature; Gson skips any other JSON fields.
 */
package app.schedule;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WeatherReport {

    @SerializedName("weather")
    public List<WeatherItem> weathers;
    public MainInfo main;

    public static class WeatherItem {
        public String icon;
    }

    public static class MainInfo {
        public double temp;
    }
}
