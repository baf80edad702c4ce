// Stand-in for the weather service (not reachable here): a small HTTP server on 127.0.0.1 that
// answers GET /data/2.5/weather?lat=&lon=&units= from the readings in a local folder's
// stations.txt ("lat lon kelvin icon" per line): the nearest station's reading, in the units asked.
package standin.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.LocalServer;

public final class WeatherServer extends LocalServer {

    public WeatherServer(File folder) throws java.io.IOException {
        super(folder, false);
    }

    /** The base URL to set as the app's "fotoo.weather.url". */
    public String baseUrl() {
        return "http://" + host() + "/";
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        // No appid is checked here, unlike the real weather service, which answers 401 without a
        // valid key, and the reply carries only weather[0].icon and main.temp instead of the full
        // set of fields.
        if (!exchange.getRequestURI().getPath().equals("/data/2.5/weather") || !q.containsKey("lat") || !q.containsKey("lon")) {
            send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(root, "stations.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4) continue;
            double d = Math.hypot(Double.parseDouble(f[0]) - lat, Double.parseDouble(f[1]) - lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = f;
            }
        }
        if (best == null) {
            send(exchange, 404, "text/plain", "no station".getBytes(StandardCharsets.UTF_8));
            return;
        }
        double kelvin = Double.parseDouble(best[2]);
        String units = q.get("units");
        double temp = "metric".equals(units) ? kelvin - 273.15
                : "imperial".equals(units) ? (kelvin - 273.15) * 9 / 5 + 32 : kelvin;
        JsonObject weather = new JsonObject();
        weather.addProperty("icon", best[3]);
        JsonArray list = new JsonArray();
        list.add(weather);
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp);
        JsonObject body = new JsonObject();
        body.add("weather", list);
        body.add("main", main);
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
