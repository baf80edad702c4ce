/*
 * Robolectric tests that run the weather path against a local WeatherServer fed from a stations
 * file of latitude, longitude, kelvin reading and icon code. setUp points the app at the server
 * through the fotoo.weather.url property, and tearDown clears the property and stops the server.
 * Each test picks a unit and a location source, subscribes to WeatherUtil.observe, and checks both
 * the WeatherData and the temperature text the decoration view shows.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.Settings2;
import app.ui.binding.ItemImageBinding;
import location.LocationPresenter;
import standin.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WeatherServer server;
    private Activity activity;
    private FTDecorationView decoration;
    private final List<WeatherData> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("weather");
        // Paris 20 °C with rain, New York 5 °C with snow (readings in kelvin)
        Files.writeString(new File(root, "stations.txt").toPath(),
                "48.85 2.35 293.15 10d\n40.71 -74.01 278.15 13n\n");
        server = new WeatherServer(root);
        // Cleared again in tearDown so that later tests never reach a server that has been
        // stopped.
        System.setProperty("fotoo.weather.url", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decoration = new FTDecorationView(activity, null);
        activity.setContentView(decoration);
    }

    @After
    public void tearDown() {
        System.clearProperty("fotoo.weather.url");
        server.stop();
    }

    /** Subscribes as the slideshow does and waits for the first weather. */
    private WeatherData showWeather(LocationPresenter presenter) throws InterruptedException {
        WeatherUtil.observe(presenter, false).subscribe(data -> {
            // Weather display is switched on only for non-empty data, but the icon and temperature
            // are passed to the view either way.
            decoration.setEnableWeather(!WeatherData.isEmpty(data));
            decoration.setWeatherInfo(data.iconRes, data.temperature);
            received.add(data);
        });
        // Tries up to 250 times, 20 ms apart, so about five seconds, idling the main looper so
        // results posted there are delivered.
        for (int i = 0; i < 250 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, received.size());
        return received.get(0);
    }

    private String shownTemperature() {
        // The shown temperature is the detail view in the binding of the time container.
        TextView text = ItemImageBinding.bind(decoration.findViewById(R.id.root_container_time)).detailView;
        return text.getText().toString();
    }

    @Test
    public void weatherForTheSetLocationInCelsius() throws Exception {
        // Unit 1 yields Celsius and unit 2 Fahrenheit, as the expected strings show.
        Settings2.getPrefs().edit().putInt("decor_weather_unit", 1).commit();
        Settings2.setWeatherLocation(48.86, 2.34);
        WeatherData data = showWeather(new LocationPresenter(activity));
        // 293.15 K minus 273.15 gives 20 °C. The set point 48.86, 2.34 lies near the Paris station
        // at 48.85, 2.35 without matching it, so the lookup has to answer for nearby coordinates.
        assertEquals("20°C", data.temperature);
        assertEquals(R.drawable.ic_weather_rain, data.iconRes);
        assertEquals("20°C", shownTemperature());
    }

    @Test
    public void weatherWhereTheDeviceIsInFahrenheit() throws Exception {
        Settings2.getPrefs().edit().putInt("decor_weather_unit", 2).commit();
        Settings2.clearWeatherLocation();
        // With no set location, the test supplies the device position instead. It grants coarse
        // permission, enables the network provider and gives a last-known fix near the New York
        // station.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = activity.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LocationPresenter presenter = new LocationPresenter(activity);
        presenter.onResume();
        WeatherData data = showWeather(presenter);
        // 278.15 K is 5 °C, and 5 × 9/5 + 32 gives 41 °F.
        assertEquals("41°F", data.temperature);
        assertEquals(R.drawable.ic_weather_snow, data.iconRes);
        assertEquals("41°F", shownTemperature());
    }
}
