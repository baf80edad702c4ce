package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the stand-in service servers: an HTTP(S) server on 127.0.0.1 answering from a local
 * folder. An HTTPS server uses a key for
 * 127.0.0.1 made with the JDK's keytool; trustManager() trusts it.
 */
public abstract class LocalServer {
    protected final File root;
    private final HttpServer server;

    /** An HTTPS server listens on 443, as clients that take a host name alone need; it waits while another holds the port. */
    protected LocalServer(File root, boolean https) throws IOException {
        this.root = root;
        if (https) {
            HttpsServer s = null;
            // Retries binding 443 every 100 ms and rethrows the BindException once 600 waits
            // (about a minute) have passed, or at once if interrupted.
            for (int tries = 0; s == null; tries++) {
                try {
                    s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                } catch (java.net.BindException e) {
                    if (tries >= 600) throw e;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        throw e;
                    }
                }
            }
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = s;
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** "127.0.0.1", with ":port" unless on 443. */
    public String host() {
        int port = server.getAddress().getPort();
        return port == 443 ? "127.0.0.1" : "127.0.0.1:" + port;
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange exchange) throws Exception;

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    protected static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignore) {
            }
        }
        return map;
    }

    protected static boolean isImage(File f) {
        return f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    protected static String idOf(String relativePath) {
        return Integer.toHexString(relativePath.toLowerCase().hashCode() & 0x7fffffff);
    }

    /** The path of f below root, "/A/b.jpg", or "" for root. */
    protected String relative(File f) {
        String r = f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        return r;
    }

    private static SSLContext context;
    private static X509TrustManager trustManager;

    /** Trusts this JVM's stand-in servers' certificate, for clients pointed at them. */
    public static synchronized X509TrustManager trustManager() throws IOException {
        sslContext();
        return trustManager;
    }

    public static synchronized SSLSocketFactory sslSocketFactory() throws IOException {
        try {
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(null, new TrustManager[]{trustManager()}, null);
            return c.getSocketFactory();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static synchronized SSLContext sslContext() throws IOException {
        if (context != null) return context;
        try {
            File keys = new File(java.nio.file.Files.createTempDirectory("standin-tls").toFile(), "keys.p12");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "7",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "standin");
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new java.io.FileInputStream(keys)) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, "standin".toCharArray());
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(kmf.getKeyManagers(), null, null);
            KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", ks.getCertificate("standin"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(trusted);
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            context = c;
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", args));
    }
}
