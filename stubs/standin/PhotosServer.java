package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the Google Photos Library API (HTTP on 127.0.0.1): each subfolder of a local
 * folder is an album, and each subfolder of its "Shared albums" folder a shared album; their
 * images are the media items. Answers albums, sharedAlbums (paged), albums/ID,
 * mediaItems:search (paged), mediaItems:batchGet, and the items' base URLs (/media/ID=...). API
 * calls need an access token the sign-in stand-in issued; like the real service, full-size
 * downloads (=d) past the media quota get HTTP 429.
 */
public class PhotosServer extends LocalServer {
    private static final String SHARED = "Shared albums";
    private final GoogleSignInServer signIn;
    private final Gson gson = new Gson();
    private int mediaQuota = Integer.MAX_VALUE;

    public PhotosServer(File root, GoogleSignInServer signIn) throws java.io.IOException {
        super(root, false);
        this.signIn = signIn;
    }

    /** The base URL the app takes (setting fotoo.photos.url). */
    public String url() {
        return "http://" + host() + "/v1/";
    }

    /** Full-size downloads left before the quota runs out. */
    public synchronized void setMediaQuota(int downloads) {
        mediaQuota = downloads;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/media/")) {
            // Any suffix after the id is dropped, so =w100-h100 and =d both return the whole file
            // as stored, whereas the real service scales the image for =w/=h and gives the
            // original bytes only for =d.
            File f = find(path.substring(7).replaceFirst("=.*", ""));
            synchronized (this) {
                if (path.endsWith("=d") && mediaQuota-- <= 0) {
                    error(exchange, 429, "RESOURCE_EXHAUSTED");
                    return;
                }
            }
            if (f == null) error(exchange, 404, "NOT_FOUND");
            else send(exchange, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
            return;
        }
        if (!signIn.accepts(exchange)) {
            error(exchange, 401, "UNAUTHENTICATED");
            return;
        }
        JsonObject json = new JsonObject();
        if (path.equals("/v1/albums") || path.equals("/v1/sharedAlbums")) {
            boolean shared = path.endsWith("sharedAlbums");
            File dir = shared ? new File(root, SHARED) : root;
            List<File> albums = new ArrayList<>();
            for (File f : children(dir)) {
                if (f.isDirectory() && !(f.getName().equals(SHARED) && !shared)) albums.add(f);
            }
            JsonArray items = new JsonArray();
            int to = page(albums, q.get("pageToken"), q.get("pageSize"), json);
            for (File f : albums.subList(Math.min(page(q.get("pageToken")), to), to)) items.add(album(f));
            json.add(shared ? "sharedAlbums" : "albums", items);
        } else if (path.startsWith("/v1/albums/")) {
            File f = find(path.substring(11));
            if (f == null) {
                error(exchange, 404, "NOT_FOUND");
                return;
            }
            json = album(f);
        } else if (path.equals("/v1/mediaItems:search")) {
            JsonObject request = gson.fromJson(body(exchange), JsonObject.class);
            // An albumId is required here, and a request without one throws, whereas the real
            // service searches the whole library when no albumId is given.
            File album = find(request.get("albumId").getAsString());
            if (album == null) {
                error(exchange, 404, "NOT_FOUND");
                return;
            }
            String token = request.has("pageToken") ? request.get("pageToken").getAsString() : null;
            String size = request.has("pageSize") ? request.get("pageSize").getAsString() : null;
            List<File> media = images(album);
            JsonArray items = new JsonArray();
            int to = page(media, token, size, json);
            for (File f : media.subList(Math.min(page(token), to), to)) items.add(media(f));
            json.add("mediaItems", items);
        } else if (path.equals("/v1/mediaItems:batchGet")) {
            JsonArray results = new JsonArray();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (!pair.startsWith("mediaItemIds=")) continue;
                File f = find(URLDecoder.decode(pair.substring(13), "UTF-8"));
                JsonObject result = new JsonObject();
                if (f != null) {
                    result.add("mediaItem", media(f));
                } else {
                    JsonObject status = new JsonObject();
                    status.addProperty("code", 5);
                    status.addProperty("message", "NOT_FOUND");
                    result.add("status", status);
                }
                results.add(result);
            }
            json.add("mediaItemResults", results);
        } else {
            error(exchange, 404, "NOT_FOUND");
            return;
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int page(String token) {
        return token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
    }

    /** The end of the page starting at token; sets nextPageToken when more follow. */
    private static int page(List<File> all, String token, String size, JsonObject json) {
        // The page size defaults to 50 for both lists and has no upper limit, whereas the real
        // service defaults lower and caps each page at 50 albums or 100 media items.
        int to = Math.min(all.size(), page(token) + (size == null ? 50 : Integer.parseInt(size)));
        if (to < all.size()) json.addProperty("nextPageToken", String.valueOf(to));
        return to;
    }

    private JsonObject album(File dir) {
        List<File> media = images(dir);
        JsonObject json = new JsonObject();
        json.addProperty("id", idOf(relative(dir)));
        json.addProperty("title", dir.getName());
        json.addProperty("mediaItemsCount", String.valueOf(media.size()));
        if (!media.isEmpty()) json.addProperty("coverPhotoBaseUrl", baseUrl(media.get(0)));
        return json;
    }

    private JsonObject media(File f) {
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("creationTime", rfc3339.format(new Date(f.lastModified())));
        JsonObject json = new JsonObject();
        json.addProperty("id", idOf(relative(f)));
        json.addProperty("baseUrl", baseUrl(f));
        // Every item is reported as image/jpeg with only creationTime in its metadata, whereas the
        // real service gives the file's actual type plus width, height and photo details.
        json.addProperty("mimeType", "image/jpeg");
        json.addProperty("filename", f.getName());
        json.add("mediaMetadata", metadata);
        return json;
    }

    private String baseUrl(File f) {
        return "http://" + host() + "/media/" + idOf(relative(f));
    }

    private static File[] children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static List<File> images(File dir) {
        List<File> media = new ArrayList<>();
        for (File f : children(dir)) if (isImage(f)) media.add(f);
        return media;
    }

    /** The album or media item with this id. */
    private File find(String id) {
        List<File> queue = new ArrayList<>(Arrays.asList(children(root)));
        while (!queue.isEmpty()) {
            File f = queue.remove(0);
            if (idOf(relative(f)).equals(id)) return f;
            queue.addAll(Arrays.asList(children(f)));
        }
        return null;
    }

    private static void error(HttpExchange exchange, int code, String status) throws java.io.IOException {
        send(exchange, code, "application/json", ("{\"error\":{\"code\":" + code + ",\"status\":\"" + status + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }
}
