package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google sign-in (OAuth 2.0 / OpenID Connect, HTTPS on 127.0.0.1) for one local
 * account: the authorization page redirects straight back to the app's redirect URI with a code,
 * and the token endpoint trades a code or a refresh token for an access token and an ID token
 * carrying the account's email. The Drive and Photos stand-ins accept only the access tokens it
 * issued and has not revoked.
 */
public class GoogleSignInServer extends LocalServer {
    private final String email;
    private final Map<String, String> nonces = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();

    public GoogleSignInServer(String email) throws java.io.IOException {
        super(null, true);
        this.email = email;
    }

    public String authUrl() {
        return "https://" + host() + "/o/oauth2/v2/auth";
    }

    public String tokenUrl() {
        return "https://" + host() + "/token";
    }

    public synchronized boolean accepts(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
    }

    public synchronized void revokeAll() {
        tokens.clear();
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/o/oauth2/v2/auth")) {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String code = UUID.randomUUID().toString();
            nonces.put(code, q.get("nonce"));
            exchange.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code
                    + "&state=" + java.net.URLEncoder.encode(q.get("state"), "UTF-8"));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("/token")) {
            Map<String, String> form = query(body(exchange));
            boolean byCode = "authorization_code".equals(form.get("grant_type"));
            if (byCode ? !nonces.containsKey(form.get("code")) : form.get("refresh_token") == null) {
                send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = "ya29." + UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JsonObject json = new JsonObject();
            json.addProperty("access_token", token);
            json.addProperty("token_type", "Bearer");
            json.addProperty("expires_in", 3600);
            if (byCode) {
                json.addProperty("refresh_token", "1//" + UUID.randomUUID());
                json.addProperty("id_token", idToken(form.get("client_id"), nonces.remove(form.get("code"))));
            }
            send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** An unsigned JWT with the claims a client checks: issuer, audience, times, nonce, email. */
    private String idToken(String clientId, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://" + host());
        claims.addProperty("sub", Integer.toHexString(email.hashCode()));
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        if (nonce != null) claims.addProperty("nonce", nonce);
        claims.addProperty("email", email);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
