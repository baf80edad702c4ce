package weather;

import androidx.annotation.DrawableRes;

/**
 * Weather for the decoration: an icon and the temperature text in the chosen unit.
 */
public class WeatherData {
    public static final WeatherData EMPTY = new WeatherData(0, null);

    @DrawableRes
    public final int iconRes;
    public final String temperature;

    public WeatherData(@DrawableRes int iconRes, String temperature) {
        this.iconRes = iconRes;
        this.temperature = temperature;
    }

    public static boolean isEmpty(WeatherData data) {
        return data == null || data.temperature == null;
    }
}
