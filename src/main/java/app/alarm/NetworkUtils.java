/*
 * A process-wide singleton that answers whether the active network is connected, using the
 * application context stored by init. init has to run before isConnected, since the context field
 * starts null; a missing ConnectivityManager or no active network yields false.
 */
package app.alarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public final class NetworkUtils {
    private static final NetworkUtils INSTANCE = new NetworkUtils();
    private Context context;

    private NetworkUtils() {
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
