/*
 * Gson model of a weather reply: the "weather" array carries icon strings and "main" carries the
 * temperature.
 */
package com.bo.fotoo.data.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherResult {
    @SerializedName("weather")
    public List<Weather> weathers;
    public Main main;

    public static class Weather {
        public String icon;
    }

    public static class Main {
        public double temp;
    }
}
