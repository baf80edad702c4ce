package com.bo.fotoo.engine.fetchers.google;

import static cloud.CloudTestSupport.await;
import static cloud.CloudTestSupport.findText;
import static cloud.CloudTestSupport.rowCheckBox;
import static cloud.CloudTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.googlephotos.setup.GooglePhotosSetupDialog;
import app.photo2.Photo;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import cloud.GoogleSignInSupport;
import rx.Subscription;
import standin.GoogleSignInServer;
import standin.PhotosServer;

/**
 * Google Photos against its stand-ins: sign in through the setup dialog, pick an album, its photos
 * reach the main stream; past the download quota a cached photo is shown instead of the next one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GooglePhotosSourceTest {
    // One server for the class: the app's Photos client takes its URL once.
    private static PhotosServer photos;
    private static GoogleSignInServer signIn;
    private ActivityController<Activity> activity;
    private Subscription subscription;
    private final List<Photo> shown = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        if (photos == null) {
            File root = Files.createTempDirectory("photos").toFile();
            writePhoto(new File(root, "Trip/beach.jpg"), Color.BLUE);
            writePhoto(new File(root, "Trip/hill.jpg"), Color.GREEN);
            writePhoto(new File(root, "Trip/dune.jpg"), Color.YELLOW);
            writePhoto(new File(root, "Work/desk.jpg"), Color.GRAY);
            signIn = new GoogleSignInServer("frame@example.com");
            photos = new PhotosServer(root, signIn);
            System.setProperty("fotoo.photos.url", photos.url());
        }
        GoogleSignInSupport.setUp(signIn);
        // Album covers load through Picasso, whose provider Robolectric does not create.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.bo.fotoo.com.squareup.picasso");
        activity = Robolectric.buildActivity(Activity.class).setup();
        PhotoEngine.getInstance().setActivity(activity.get());
    }

    @After
    public void tearDown() {
        if (subscription != null) subscription.unsubscribe();
        PhotoEngine.getInstance().getGooglePhotosHelper().unlink();
        // The photo database lives as long as the test JVM: drop this test's downloads from it.
        app.photo.PhotoStore.getDatabase().getGooglePhotosCacheDao().deleteAll();
        activity.pause().stop().destroy();
        photos.setMediaQuota(Integer.MAX_VALUE);
    }

    @AfterClass
    public static void stopServers() {
        photos.stop();
        signIn.stop();
        System.clearProperty("fotoo.photos.url");
    }

    private void linkAlbum(String album) throws Exception {
        GooglePhotosSetupDialog dialog = new GooglePhotosSetupDialog(activity.get(), false);
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        findText(content, "Sign in").performClick();
        GoogleSignInSupport.signIn(activity.get());
        await(() -> FeatureGate.getAccountPref().get() != null);
        findText(content, "Next").performClick();
        await(() -> findText(content, "My albums") != null);
        GoogleSignInSupport.row(content, "My albums").performClick();
        await(() -> findText(content, album) != null);
        rowCheckBox(content, album).performClick();
        findText(content, "Done").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PhotoEngine.getInstance().getGooglePhotosHelper().isLinked());
        subscription = PhotoEngine.getInstance().getMainStream().getPhotos().subscribe(shown::add);
    }

    /** The names of the photos shown so far, in order (the stream's nameless placeholder left out). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Photo photo : new ArrayList<>(shown)) if (photo.name != null) names.add(photo.name);
        return names;
    }

    /** Waits for each of three photos, going on to the next as the Next button does. */
    private void showThree() throws Exception {
        for (int n = 1; n <= 3; n++) {
            int count = n;
            await(() -> names().size() >= count);
            PhotoEngine.getInstance().skipMain();
        }
    }

    @Test
    public void linkedAlbumPhotosComeThroughTheMainStream() throws Exception {
        linkAlbum("Trip");
        showThree();
        assertEquals(new HashSet<>(List.of("beach.jpg", "hill.jpg", "dune.jpg")), new HashSet<>(names()));
    }

    @Test
    public void pastTheDownloadQuotaACachedPhotoIsShown() throws Exception {
        photos.setMediaQuota(2);
        linkAlbum("Trip");
        showThree();
        // The third photo is never downloaded; one of the two cached ones stands in for it.
        assertEquals(names().toString(), 2, new HashSet<>(names()).size());
    }
}
