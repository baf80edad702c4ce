/*
 * Links Google Drive through StreamSetupDialog in Robolectric, against local sign-in and Drive
 * servers over a temp folder of three photos, then checks that only the picked Trip folder's
 * photos reach the main stream. GoogleSignInSupport is wired to the sign-in server in setUp and
 * completes the sign-in when the dialog asks for it. The account name saved under gdrive_acname
 * marks the sign-in as done. tearDown unlinks and empties the Drive cache table, because the photo
 * database outlives each test.
 */
package com.bo.fotoo.engine.fetchers.google;

import static cloud.CloudTestSupport.await;
import static cloud.CloudTestSupport.awaitMainStreamNames;
import static cloud.CloudTestSupport.findText;
import static cloud.CloudTestSupport.rowCheckBox;
import static cloud.CloudTestSupport.writePhoto;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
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

import app.mibevan.StreamSetupDialog;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import cloud.GoogleSignInSupport;
import standin.DriveServer;
import standin.GoogleSignInServer;

/** Google Drive against its stand-ins: sign in through the setup dialog, pick a folder, its photos reach the main stream. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoogleDriveSourceTest {
    private GoogleSignInServer signIn;
    private DriveServer drive;
    private ActivityController<Activity> activity;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        writePhoto(new File(root, "Trip/beach.jpg"), Color.BLUE);
        writePhoto(new File(root, "Trip/hill.jpg"), Color.GREEN);
        writePhoto(new File(root, "Work/desk.jpg"), Color.GRAY);
        signIn = new GoogleSignInServer("frame@example.com");
        // The Drive server is built on signIn so it works with the tokens that server issues.
        drive = new DriveServer(root, signIn);
        // Set before the dialog opens and cleared in tearDown.
        System.setProperty("fotoo.drive.url", drive.url());
        GoogleSignInSupport.setUp(signIn);
        activity = Robolectric.buildActivity(Activity.class).setup();
        // The engine gets the host activity before any dialog opens; the later
        // GoogleSignInSupport.signIn call acts on this same activity.
        PhotoEngine.getInstance().setActivity(activity.get());
    }

    @After
    public void tearDown() {
        // Unlinking first keeps the link state from carrying into the next test in the same JVM.
        PhotoEngine.getInstance().getGoogleDriveHelper().unlink();
        // The photo database lives as long as the test JVM: drop this test's rows from it.
        app.photo.PhotoStore.getDatabase().getGoogleDriveCacheDao().deleteAll();
        activity.pause().stop().destroy();
        drive.stop();
        signIn.stop();
        System.clearProperty("fotoo.drive.url");
    }

    @Test
    public void linkedFolderPhotosComeThroughTheMainStream() throws Exception {
        StreamSetupDialog dialog = new StreamSetupDialog(activity.get(), false);
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        findText(content, "Sign in").performClick();
        // Clicking Sign in starts the flow; GoogleSignInSupport then completes it against the
        // sign-in server.
        GoogleSignInSupport.signIn(activity.get());
        await(() -> FeatureGate.getPreferences().getString("gdrive_acname", null) != null);
        findText(content, "Next").performClick();
        // The folder step opens on a root list; the "My files" row leads into the Drive root,
        // where Trip and Work appear after a fetch.
        await(() -> findText(content, "My files") != null);
        GoogleSignInSupport.row(content, "My files").performClick();
        await(() -> findText(content, "Trip") != null);
        rowCheckBox(content, "Trip").performClick();
        findText(content, "Done").performClick();
        // Done must close the dialog and leave the Drive helper linked.
        assertFalse(dialog.isShowing());
        assertTrue(PhotoEngine.getInstance().getGoogleDriveHelper().isLinked());

        // awaitMainStreamNames waits for both Trip photos; desk.jpg from Work must never appear.
        assertFalse(awaitMainStreamNames("beach.jpg", "hill.jpg").contains("desk.jpg"));
    }
}
