/*
 * Writes three photos into a temporary folder tree, points the fotoo.onedrive.root property at it
 * and drives OneMibeVanDialog through linking and folder choice on a Robolectric activity. It then
 * checks that only photos under the chosen folder reach the main stream, that downloads go to the
 * cache folder set in Settings2, and that unlinking empties that folder. A second test points the
 * root at a missing path and expects the setup to close unlinked.
 */
package app.onedrive;

import static cloud.CloudTestSupport.await;
import static cloud.CloudTestSupport.awaitMainStreamNames;
import static cloud.CloudTestSupport.findText;
import static cloud.CloudTestSupport.row;
import static cloud.CloudTestSupport.rowCheckBox;
import static cloud.CloudTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bo.fotoo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import app.onedrive.setup.OneMibeVanDialog;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.storage.AppDirs;

/**
 * The OneDrive source against the SDK stand-in's local drive: link through the setup dialog, pick
 * a folder, and the photos under it come through the main stream.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneDriveSourceTest {
    private ActivityController<Activity> activity;

    @Before
    public void setUp() throws Exception {
        // Only Trip will be chosen, so Work/desk.jpg is the photo that must stay out; beach.jpg
        // sits one level deeper to show that subfolders are included.
        File root = Files.createTempDirectory("onedrive").toFile();
        writePhoto(new File(root, "Trip/Beach/beach.jpg"), Color.BLUE);
        writePhoto(new File(root, "Trip/hill.jpg"), Color.GREEN);
        writePhoto(new File(root, "Work/desk.jpg"), Color.GRAY);
        // Set before the activity is built and cleared in tearDown, so tests outside this class
        // see no root.
        System.setProperty("fotoo.onedrive.root", root.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Takes the activity down through pause, stop and destroy so it doesn't outlive the test.
        activity.pause().stop().destroy();
        System.clearProperty("fotoo.onedrive.root");
    }

    @Test
    public void linkedFolderPhotosComeThroughTheMainStream() throws Exception {
        File cacheDir = Files.createTempDirectory("cache").toFile();
        // A separate temporary folder, so its size counts only this test's downloads.
        Settings2.setCacheDir(cacheDir.getPath());
        OneMibeVanDialog dialog = new OneMibeVanDialog(activity.get(), false);
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        TextView status = content.findViewById(R.id.step_message);
        // the sign-in step checks the account a second after it shows
        await(() -> status.getText().toString().startsWith("OneDrive is linked."));
        findText(content, "Next").performClick();
        await(() -> findText(content, "Trip") != null);
        // Checking the box selects Trip, while clicking the row opens it.
        rowCheckBox(content, "Trip").performClick();
        // a folder inside the selected one shows as selected
        row(content, "Trip").performClick();
        await(() -> findText(content, "Beach") != null);
        assertTrue(rowCheckBox(content, "Beach").isChecked());
        findText(content, "Done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(FeatureGate.oneDriveLinked().get());

        // awaitMainStreamNames waits for both expected names and returns the names that arrived,
        // which must not include the Work photo.
        assertFalse(awaitMainStreamNames("beach.jpg", "hill.jpg").contains("desk.jpg"));

        // the downloads lie in the chosen cache folder, and unlinking clears it
        assertTrue(AppDirs.sizeOf(cacheDir) > 0);
        PhotoEngine.getInstance().getOneDriveHelper().unlink();
        // Zero bytes shows the cache folder holds nothing after unlink.
        assertEquals(0, AppDirs.sizeOf(cacheDir));
    }

    @Test
    public void failedSignInClosesTheSetupUnlinked() throws Exception {
        // Replaces setUp's root with a path that doesn't exist, so sign-in is expected to fail.
        System.setProperty("fotoo.onedrive.root", "/nonexistent/onedrive");
        OneMibeVanDialog dialog = new OneMibeVanDialog(activity.get(), false);
        dialog.show();
        await(() -> !dialog.isShowing());
        assertFalse(FeatureGate.oneDriveLinked().get());
    }
}
