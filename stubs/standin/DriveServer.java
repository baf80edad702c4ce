package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive API v3 (HTTP on 127.0.0.1): serves a local folder as "My Drive"
 * (its subfolder "Shared with me" holds the folders shared with the account). Answers files.list
 * for the queries "'ID' in parents" and "sharedWithMe", narrowed to folders or to images, paged,
 * and files.get (metadata, or the content with alt=media). Ids: "root" for the folder itself,
 * else a hash of the path. Only access tokens the sign-in stand-in issued are accepted.
 */
public class DriveServer extends LocalServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String SHARED = "Shared with me";
    private static final int PAGE = 100;
    private static final Pattern PARENT = Pattern.compile("'([^']+)' in parents");
    private final GoogleSignInServer signIn;

    public DriveServer(File root, GoogleSignInServer signIn) throws java.io.IOException {
        super(root, false);
        this.signIn = signIn;
    }

    /** The root URL the Drive client takes (setting fotoo.drive.url). */
    public String url() {
        return "http://" + host() + "/";
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (!signIn.accepts(exchange)) {
            send(exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/drive/v3/files")) {
            list(exchange, q);
            return;
        }
        File file = path.startsWith("/drive/v3/files/") ? find(path.substring(16)) : null;
        if (file == null) {
            send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("media".equals(q.get("alt"))) {
            // Every file's content is sent as image/jpeg here, while the Drive API answers
            // alt=media with the file's own content type.
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 200, "application/json", entry(file).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> q) throws java.io.IOException {
        String query = q.getOrDefault("q", "");
        List<File> children = new ArrayList<>();
        Matcher parent = PARENT.matcher(query);
        File dir = query.contains("sharedWithMe") ? new File(root, SHARED) : parent.find() ? find(parent.group(1)) : null;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (dir.equals(root) && f.getName().equals(SHARED)) continue;
                // Only whether the quoted folder or 'image/' type appears in the query decides the
                // filter, whatever operator or other terms surround it, while the Drive API
                // evaluates the whole query.
                boolean wanted = query.contains("'" + FOLDER + "'") ? f.isDirectory()
                        : !query.contains("'image/'") || isImage(f);
                if (wanted) children.add(f);
            }
        }
        int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
        // pageSize is not capped here, while the Drive API allows at most 1000.
        int to = Math.min(children.size(), from + Integer.parseInt(q.getOrDefault("pageSize", "" + PAGE)));
        JsonArray items = new JsonArray();
        for (File f : children.subList(Math.min(from, to), to)) items.add(entry(f));
        JsonObject json = new JsonObject();
        if (to < children.size()) json.addProperty("nextPageToken", String.valueOf(to));
        json.add("files", items);
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject entry(File f) {
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("id", f.equals(root) ? "root" : idOf(relative(f)));
        json.addProperty("name", f.getName());
        // Any image, PNG or GIF included, is reported as image/jpeg, unlike Drive, which reports
        // each file's real type.
        json.addProperty("mimeType", f.isDirectory() ? FOLDER : isImage(f) ? "image/jpeg" : "application/octet-stream");
        json.addProperty("modifiedTime", rfc3339.format(new Date(f.lastModified())));
        return json;
    }

    /** The file or folder with this id, searched through the whole folder. */
    private File find(String id) {
        if (id.equals("root")) return root;
        List<File> queue = new ArrayList<>(List.of(root));
        while (!queue.isEmpty()) {
            File f = queue.remove(0);
            if (!f.equals(root) && idOf(relative(f)).equals(id)) return f;
            File[] children = f.listFiles();
            if (children != null) queue.addAll(Arrays.asList(children));
        }
        return null;
    }
}
