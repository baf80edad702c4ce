package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OpenStreetMap (Nominatim) and BigDataCloud reverse geocoding servers, on
 * 127.0.0.1. Its folder holds places.tsv, one place a line: lat, lon, name, street, county,
 * country, country code, locality, region (tab separated). Each request is answered with the place
 * nearest to the asked point, in the answer form of the service asked:
 * /reverse?format=geocodejson&lat=&lon= and /data/reverse-geocode-client?latitude=&longitude=.
 */
public class GeocodingServer extends LocalServer {
    private static final Gson GSON = new Gson();

    public GeocodingServer(File root) throws IOException {
        super(root, false);
    }

    /** The base URL to give the app's host settings. */
    public String url() {
        return "http://" + host();
    }

    private String[] nearest(double lat, double lon) throws IOException {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String line : Files.readAllLines(new File(root, "places.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            double dLat = Double.parseDouble(f[0]) - lat;
            double dLon = (Double.parseDouble(f[1]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = f;
            }
        }
        return best;
    }

    private static String orNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Object answer;
        if (path.equals("/reverse") && "geocodejson".equals(q.get("format"))) {
            String[] p = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            List<Object> features = new ArrayList<>();
            if (p != null) {
                Map<String, Object> geocoding = new LinkedHashMap<>();
                geocoding.put("name", orNull(p[2]));
                geocoding.put("street", orNull(p[3]));
                geocoding.put("county", orNull(p[4]));
                geocoding.put("country", orNull(p[5]));
                features.add(Collections.singletonMap("properties", Collections.singletonMap("geocoding", geocoding)));
            }
            // The answer holds only a features list, without the FeatureCollection type, geometry
            // and geocoding header of Nominatim's geocodejson, and empty fields are left out since
            // Gson drops null values.
            answer = Collections.singletonMap("features", features);
        } else if (path.equals("/data/reverse-geocode-client")) {
            String[] p = nearest(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            Map<String, Object> result = new HashMap<>();
            if (p != null) {
                result.put("countryName", orNull(p[5]));
                result.put("countryCode", orNull(p[6]));
                result.put("locality", orNull(p[7]));
                result.put("principalSubdivision", orNull(p[8]));
            }
            // Only these four fields are sent, while BigDataCloud's answer also carries
            // coordinates, city and more.
            answer = result;
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
