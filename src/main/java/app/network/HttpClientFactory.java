package app.network;

import okhttp3.OkHttpClient;

/** Builds the HTTP clients the app's services use. */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
