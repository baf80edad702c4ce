/*
 * Drives the Dropbox source end to end in Robolectric against a local DropboxServer that serves a
 * temp folder of three photos in two folders. Each test links through the setup dialog. The
 * dialog's sign-in prompt leads to AuthActivity, whose web page is requested from the server over
 * OkHttp, and the page's redirect is handed back to AuthActivity before a folder is ticked. The
 * link test checks the saved folder and that only that folder's photos reach the main stream. The
 * revoke test revokes every token on the server and waits for the stream's first download to
 * unlink the helper.
 */
package com.bo.fotoo.engine.fetchers.dropbox;

import static cloud.CloudTestSupport.await;
import static cloud.CloudTestSupport.awaitMainStreamNames;
import static cloud.CloudTestSupport.findText;
import static cloud.CloudTestSupport.rowCheckBox;
import static cloud.CloudTestSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;


import app.dropbox.setup.DropboxSetupDialog;
import com.bo.fotoo.R;
import com.bo.fotoo.ui.dropbox.DropboxWebAuthActivity;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import app.settings.Settings2;
import http.ClientConfigurer;
import rx.Subscription;
import standin.DropboxServer;
import standin.LocalServer;

/**
 * The Dropbox source against the Dropbox stand-in: link through the setup dialog, pick a folder,
 * and its photos come through the main stream; a revoked token unlinks; the indexer's sweep marks
 * deleted files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DropboxSourceTest {
    private DropboxServer server;
    private File root;
    private ActivityController<Activity> activity;
    /**
     * Set only by revokedTokenUnlinks; tearDown unsubscribes it when non-null so the stream stops
     * before the server is stopped.
     */
    private Subscription subscription;

    /**
     * Runs once for the class so every client built through ClientConfigurer, including the OkHttp
     * client in signInOnWebAuthPage, accepts the local server's HTTPS certificate.
     */
    @BeforeClass
    public static void trustStandIn() throws Exception {
        ClientConfigurer.setTrustManager(LocalServer.trustManager());
    }

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("dropbox").toFile();
        // Two photos under Trip and one under Work let the tests tell the picked folder from the
        // unpicked one.
        writePhoto(new File(root, "Trip/beach.jpg"), Color.BLUE);
        writePhoto(new File(root, "Trip/hill.jpg"), Color.GREEN);
        writePhoto(new File(root, "Work/desk.jpg"), Color.GRAY);
        server = new DropboxServer(root);
        // Set before any link step runs and cleared in tearDown, so no later test sees this
        // server's host.
        System.setProperty("fotoo.dropbox.url", "https://" + server.host());
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Unsubscribing comes first so the stream is not mid-download when the activity is
        // destroyed and the server stops.
        if (subscription != null) subscription.unsubscribe();
        activity.pause().stop().destroy();
        server.stop();
        System.clearProperty("fotoo.dropbox.url");
    }

    /**
     * With no browser, the sign-in page AuthActivity asks for opens on the app's own web screen;
     * the stand-in answers that page with a redirect to the app's scheme, which the screen hands on.
     */
    private void signInOnWebAuthPage() throws Exception {
        // Robolectric only records started activities, so the test takes AuthActivity's intent off
        // the application's queue and launches it itself.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        ActivityController<AuthActivity> authActivity = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // Idling lets AuthActivity run its posted work, which starts the sign-in page intent read
        // on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(authActivity.get()).getNextStartedActivity();
        // The page intent is resolved through the package manager to prove it lands on the app's
        // own web screen rather than a browser.
        assertEquals(DropboxWebAuthActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(page, 0).activityInfo.name);
        ActivityController<DropboxWebAuthActivity> web = Robolectric.buildActivity(DropboxWebAuthActivity.class, page).setup();
        WebView view = web.get().findViewById(R.id.web_view);
        // Robolectric's WebView records the URL without fetching it, so the test requests the same
        // path and encoded query from the server itself.
        Uri uri = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // Redirects are off so the 302 and its Location header come back to the test instead of
        // being followed to the app's scheme.
        okhttp3.OkHttpClient client = ClientConfigurer.configure(new okhttp3.OkHttpClient.Builder())
                .followRedirects(false).followSslRedirects(false).build();
        okhttp3.Response response = client.newCall(new okhttp3.Request.Builder()
                .url("https://" + server.host() + uri.getPath() + "?" + uri.getEncodedQuery()).build()).execute();
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, response.code());
        String redirect = response.header("Location");
        response.close();
        // The screen's WebViewClient must claim the redirect by returning true and finish itself;
        // the activity it started is delivered to AuthActivity as a new intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect));
        assertTrue(web.get().isFinishing());
        authActivity.newIntent(shadowOf(web.get()).getNextStartedActivity());
        // Idling lets AuthActivity handle the returned intent so the access key can be stored.
        shadowOf(Looper.getMainLooper()).idle();
        web.destroy();
        // the host screen resumes
        PhotoEngine.getInstance().refresh();
    }

    /**
     * Links one folder, named as it appears in the folder list, and returns with the setup dialog
     * closed.
     */
    private void linkThroughSetupDialog(String folder) throws Exception {
        DropboxSetupDialog dialog = new DropboxSetupDialog(activity.get(), false);
        dialog.show();
        // The sign-in step starts linking a second after it shows; with no browser the app asks
        // whether to sign in on its own page.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE) != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signInOnWebAuthPage();
        // The key arrives asynchronously after the redirect, so the test waits for it before
        // moving on.
        await(() -> FeatureGate.dropboxAccessKey().get() != null);
        android.view.View content = dialog.getWindow().getDecorView();
        findText(content, "Next").performClick();
        // The folder step lists folders fetched from the server, so the row appears only after a
        // wait.
        await(() -> findText(content, folder) != null);
        rowCheckBox(content, folder).performClick();
        findText(content, "Done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking Done and idling the main looper must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkedFolderPhotosComeThroughTheMainStream() throws Exception {
        linkThroughSetupDialog("Trip");
        // Picking "Trip" saves its path lowercased: exactly one entry, "/trip".
        assertArrayEquals(new String[]{"/trip"}, Settings2.getDropboxDirsNow());
        assertTrue(PhotoEngine.getInstance().getDropboxHelper().isLinked());
        // awaitMainStreamNames waits until both Trip photos have been shown; desk.jpg from Work
        // must not be among the names seen.
        assertFalse(awaitMainStreamNames("beach.jpg", "hill.jpg").contains("desk.jpg"));
    }

    @Test
    public void revokedTokenUnlinks() throws Exception {
        linkThroughSetupDialog("Trip");
        // The token stored by linking is already invalid before the stream is first subscribed.
        server.revokeAll();
        // the stream's first download meets the revoked token
        subscription = PhotoEngine.getInstance().getMainStream().getPhotos().subscribe(photo -> { });
        await(() -> !PhotoEngine.getInstance().getDropboxHelper().isLinked());
        // Unlinking also clears the stored access key.
        assertEquals(null, FeatureGate.dropboxAccessKey().get());
    }
}
