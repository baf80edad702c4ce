package network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttp client setup: every service client starts from this builder.
 */
public final class ClientFactory {
    private ClientFactory() {
    }

    public static OkHttpClient.Builder create() {
        return configure(new OkHttpClient.Builder());
    }

    public static OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        return builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }
}
