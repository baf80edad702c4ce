/*
 * Turns the weather-unit setting and the optional fixed location from Settings2 into a stream of
 * WeatherData. observe combines the two settings, and through switchMap it drops the work for the
 * old values whenever either one changes. A unit of 0 gives WeatherData.EMPTY at once. Any other
 * unit makes ticks drive fetch on the io scheduler, using the fixed location or each device
 * location. fetch builds the request from baseUrl, stores the fetch time in Settings2 and maps the
 * service's icon code through iconFor; any failure leaves it as an exception, which observe turns
 * into EMPTY.
 */
package weather;

import android.location.Location;
import android.util.Pair;

import com.bo.fotoo.R;
import com.bo.fotoo.data.gson.WeatherResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.network.HttpClientFactory;
import app.settings.Settings2;
import location.LocationPresenter;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Weather for the decoration, at the fixed location from Settings2 or else the device location,
 * in the unit of decor_weather_unit (0 off, 1 Celsius, 2 Fahrenheit).
 */
public class WeatherUtil {

    /** The weather service's base URL; tests point it at the stand-in. */
    static String baseUrl() {
        // The property is read on every call, so a value set at runtime applies to the next fetch;
        // without it the default service address is used.
        return System.getProperty("fotoo.weather.url", "https://api.openweathermap.org/");
    }

    /**
     * With refresh, the weather is fetched again every 30 minutes; without, once per setting change.
     * A failed fetch gives WeatherData.EMPTY.
     */
    public static Observable<WeatherData> observe(final LocationPresenter presenter, final boolean refresh) {
        // combineLatest emits only once both settings have emitted, then again on every change of
        // either; the Pair holds the unit first and the fixed location, possibly null, second.
        return Observable.combineLatest(
                Settings2.getDecorWeatherUnit().asObservable(),
                Settings2.getWeatherLocationObservable(),
                Pair::new)
                .switchMap(args -> {
                    final int unit = args.first;
                    // Unit 0 means the weather is off: one EMPTY, with no location request and no
                    // network call.
                    if (unit == 0) {
                        return Observable.just(WeatherData.EMPTY);
                    }
                    // A stored fixed location wins; device location updates are requested from the
                    // presenter only when it is null.
                    final Observable<LatLng2> where = args.second != null
                            ? Observable.just(args.second)
                            : presenter.locationUpdates().map(WeatherUtil::toLatLng);
                    // onBackpressureDrop discards ticks that arrive while concatMap is still busy
                    // with an earlier one, so slow fetches don't pile up. Without refresh, a
                    // single 0 tick runs the fetch once per settings emission.
                    Observable<Long> ticks = refresh
                            ? Observable.interval(0, 30, TimeUnit.MINUTES).onBackpressureDrop()
                            : Observable.just(0L);
                    // concatMap starts a tick's work only after the previous inner stream
                    // completes. The io hop keeps the blocking HTTP call off the main thread.
                    // onErrorReturn sits inside, so a failure yields EMPTY without ending the
                    // outer stream.
                    return ticks.observeOn(AndroidSchedulers.mainThread())
                            .concatMap(tick -> where
                                    .observeOn(Schedulers.io())
                                    .map(latLng -> fetch(latLng, unit))
                                    .onErrorReturn(e -> WeatherData.EMPTY));
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static LatLng2 toLatLng(Location location) {
        return new LatLng2(location.getLatitude(), location.getLongitude());
    }

    /**
     * This call blocks. Example: unit 2 at (51.5, -0.1) sends lat=51.5, lon=-0.1 and
     * units=imperial, and labels the result F; any other unit sends metric and labels it C.
     */
    static WeatherData fetch(LatLng2 latLng, int unit) {
        HttpUrl url = HttpUrl.get(baseUrl()).newBuilder()
                .addPathSegments("data/2.5/weather")
                .addQueryParameter("lat", String.valueOf(latLng.latitude))
                .addQueryParameter("lon", String.valueOf(latLng.longitude))
                .addQueryParameter("units", unit == 2 ? "imperial" : "metric")
                .build();
        // try-with-resources closes the response, and with it the body, on every path, including
        // the non-success throw.
        try (Response response = HttpClientFactory.newClientBuilder().build()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("weather: HTTP " + response.code());
            }
            WeatherResult result = new Gson().fromJson(response.body().string(), WeatherResult.class);
            // The time is stored only after an HTTP success whose body parsed without an
            // exception.
            Settings2.setLastWeatherFetchTime(System.currentTimeMillis());
            // A missing or empty weather list gives an empty code, which iconFor maps to the fog
            // drawable.
            String icon = result.weathers == null || result.weathers.isEmpty() ? "" : result.weathers.get(0).icon;
            // Math.round of a double gives a long, which %d accepts: 21.6 becomes "22°C" and -0.4
            // becomes "0°C".
            String temperature = String.format(Locale.getDefault(), "%d°%s",
                    Math.round(result.main.temp), unit == 2 ? "F" : "C");
            return new WeatherData(iconFor(icon), temperature);
        } catch (IOException e) {
            // The checked exception is wrapped so it can leave the lambda in observe, where
            // onErrorReturn turns it into EMPTY.
            throw new RuntimeException(e);
        }
    }

    /** Weather service icon codes ("01d", "10n"...) by their first two digits. */
    private static int iconFor(String icon) {
        // A null code or one shorter than two characters goes to the default case.
        String kind = icon == null || icon.length() < 2 ? "" : icon.substring(0, 2);
        // Example: "10n" gives "10" and so rain; "50d" matches no case and gives fog.
        switch (kind) {
            case "01":
                return R.drawable.ic_weather_clear;
            case "02":
            case "03":
            case "04":
                return R.drawable.ic_weather_cloudy;
            case "09":
            case "10":
                return R.drawable.ic_weather_rain;
            case "11":
                return R.drawable.ic_weather_storm;
            case "13":
                return R.drawable.ic_weather_snow;
            default:
                return R.drawable.ic_weather_fog;
        }
    }
}
