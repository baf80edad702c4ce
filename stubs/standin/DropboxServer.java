package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the Dropbox API (HTTPS on 127.0.0.1): serves a local folder as the Dropbox root.
 * Answers files/list_folder, files/list_folder/continue (cursor paging), files/download and the
 * web sign-in page 1/connect, which redirects to the app's db-KEY:// scheme with a new token.
 * Only tokens it issued and has not revoked are accepted.
 */
public class DropboxServer extends LocalServer {
    private static final int PAGE = 25;
    private final Set<String> tokens = new HashSet<>();
    private final Gson gson = new Gson();

    public DropboxServer(File root) throws java.io.IOException {
        super(root, true);
    }

    /** Makes a token as 1/connect would. */
    public synchronized String issueToken() {
        String token = "sl." + UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    public synchronized void revokeAll() {
        tokens.clear();
    }

    private synchronized boolean accepted(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/1/connect")) {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String location = "db-" + q.get("k") + "://1/connect?oauth_token=oauth2:&oauth_token_secret="
                    + issueToken() + "&uid=1&state=" + q.get("state");
            exchange.getResponseHeaders().set("Location", location);
            send(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        if (!accepted(exchange)) {
            error(exchange, 401, "invalid_access_token", null);
            return;
        }
        switch (path) {
            case "/2/files/list_folder": {
                JsonObject arg = gson.fromJson(body(exchange), JsonObject.class);
                // The path is resolved as given, so "/" works for the root here, while Dropbox
                // rejects "/" and takes "" for the root.
                String p = arg.get("path").getAsString();
                boolean recursive = arg.has("recursive") && arg.get("recursive").getAsBoolean();
                File dir = resolve(p);
                if (!dir.isDirectory()) {
                    JsonObject notFound = new JsonObject();
                    notFound.addProperty(".tag", "not_found");
                    error(exchange, 409, "path", notFound);
                    return;
                }
                page(exchange, p, recursive, 0);
                return;
            }
            case "/2/files/list_folder/continue": {
                JsonObject arg = gson.fromJson(body(exchange), JsonObject.class);
                // Continuing re-lists the folder and skips by position, so the cursor never
                // reports later changes, while a Dropbox cursor returns what changed since it was
                // made.
                String[] cursor = new String(Base64.getUrlDecoder().decode(arg.get("cursor").getAsString()),
                        StandardCharsets.UTF_8).split("\n", -1);
                page(exchange, cursor[0], Boolean.parseBoolean(cursor[1]), Integer.parseInt(cursor[2]));
                return;
            }
            case "/2/files/download": {
                JsonObject arg = gson.fromJson(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), JsonObject.class);
                File f = resolve(arg.get("path").getAsString());
                if (!f.isFile()) {
                    JsonObject notFound = new JsonObject();
                    notFound.addProperty(".tag", "not_found");
                    error(exchange, 409, "path", notFound);
                    return;
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", gson.toJson(metadata(f)));
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                return;
            }
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void page(HttpExchange exchange, String path, boolean recursive, int offset) throws Exception {
        List<File> all = new ArrayList<>();
        collect(resolve(path), recursive, all);
        JsonArray entries = new JsonArray();
        // Pages are always 25 entries, because the limit argument Dropbox accepts is ignored here.
        for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) {
            entries.add(metadata(all.get(i)));
        }
        int next = offset + PAGE;
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        result.addProperty("cursor", Base64.getUrlEncoder().encodeToString(
                (path + "\n" + recursive + "\n" + next).getBytes(StandardCharsets.UTF_8)));
        result.addProperty("has_more", next < all.size());
        send(exchange, 200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Dropbox paths ignore case: each segment matches a name in any case. */
    private File resolve(String path) {
        File f = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            File next = new File(f, segment);
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(segment)) next = child;
                }
            }
            f = next;
        }
        return f;
    }

    private void collect(File dir, boolean recursive, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory() || child.isFile()) out.add(child);
            if (recursive && child.isDirectory()) collect(child, true, out);
        }
    }

    private JsonObject metadata(File f) {
        String display = relative(f);
        JsonObject m = new JsonObject();
        m.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        m.addProperty("name", f.getName());
        m.addProperty("id", "id:" + idOf(display));
        m.addProperty("path_lower", display.toLowerCase());
        m.addProperty("path_display", display);
        if (f.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = format.format(new Date(f.lastModified()));
            m.addProperty("client_modified", time);
            m.addProperty("server_modified", time);
            m.addProperty("rev", "0" + Long.toHexString(f.lastModified()) + "abcdef0");
            m.addProperty("size", f.length());
        }
        return m;
    }

    private void error(HttpExchange exchange, int code, String tag, JsonObject inner) throws Exception {
        JsonObject error = new JsonObject();
        error.addProperty(".tag", tag);
        if (inner != null) error.add(tag, inner);
        JsonObject body = new JsonObject();
        // Dropbox puts the nested tags into the summary, as in "path/not_found/", while this gives
        // only the outer tag and a slash.
        body.addProperty("error_summary", tag + "/");
        body.add("error", error);
        send(exchange, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
