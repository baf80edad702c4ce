/*
 * setUp must run before the app starts sign-in. It installs the local server's socket factory,
 * points AppAuthActivity's authorization and token URLs at the server, and registers a browser
 * package. signIn then walks the activity chain in a fixed order, reading each started intent off
 * the application shadow, and ends by handing the sign-in screen's result to PhotoEngine.
 */
package cloud;

import static cloud.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;

import com.bo.fotoo.engine.fetchers.google.AppAuthActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.photo2.PhotoEngine;
import standin.GoogleSignInServer;
import standin.LocalServer;

/**
 * Google sign-in for the Drive and Photos tests: points the app's AppAuth sign-in at the stand-in,
 * gives the device a browser, and plays that browser when the app opens the sign-in page.
 */
public final class GoogleSignInSupport {
    private GoogleSignInSupport() {
    }

    public static void setUp(GoogleSignInServer server) throws Exception {
        // Set as the default, so every HttpsURLConnection created afterwards, including the one in
        // signIn, uses this socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(LocalServer.sslSocketFactory());
        AppAuthActivity.setAuthUrl(server.authUrl());
        AppAuthActivity.setTokenUrl(server.tokenUrl());
        String browser = "org.example.browser";
        // A resolve entry for ACTION_VIEW with CATEGORY_BROWSABLE on http, whose filter accepts
        // http and https, so a query for browsers finds this package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = browser;
        info.activityInfo.name = browser + ".Browser";
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
                        .addCategory(Intent.CATEGORY_BROWSABLE), info);
        // The same package is also installed, with a version name and one signature, so a lookup
        // of its package info finds it.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = browser;
        pkg.versionName = "1";
        pkg.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
    }

    /**
     * The app has started its sign-in screen for a result: run it, open its page in the
     * "browser", follow the stand-in's redirect back, and hand the screen's result to the engine
     * as the host activity does.
     */
    public static void signIn(Activity host) throws Exception {
        // Precondition: the host has already started AppAuthActivity for a result; the assert
        // below fails on any other component.
        ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AppAuthActivity.class.getName(), start.intent.getComponent().getClassName());
        ActivityController<AppAuthActivity> auth = Robolectric.buildActivity(AppAuthActivity.class, start.intent).setup();
        // Each getNextStartedActivity call takes the next queued intent, so the three reads must
        // come in this order: the management screen, then the browser intent carrying the page
        // URL, then the intent back to AppAuthActivity.
        Intent manage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AuthorizationManagementActivity> page =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, manage).setup();
        Uri url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        HttpsURLConnection c = (HttpsURLConnection) new URL(url.toString()).openConnection();
        // Redirects are not followed, so the Location header with the sign-in response can be read
        // and handed to the management screen.
        c.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(c.getHeaderField("Location"));
        c.disconnect();
        // Pausing the page, giving it the response as a new intent and resuming it is the same
        // sequence a return from the browser produces.
        page.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(host, redirect)).resume();
        auth.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Drives the main looper until the sign-in screen finishes, after which its result code
        // and data can be read.
        await(() -> auth.get().isFinishing());
        // The result goes to the engine under the request code the host used to start the sign-in
        // screen.
        PhotoEngine.getInstance().onActivityResult(start.requestCode,
                shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        page.destroy();
        auth.destroy();
    }

    /** The list row (child of the RecyclerView) showing name. */
    public static View row(View root, String name) {
        // Climbs from the view showing name to the ancestor whose parent is the RecyclerView;
        // returns null when no visible view shows exactly name.
        View row = CloudTestSupport.findText(root, name);
        while (row != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
