/*
 * Checks under Robolectric that dialog text can be read and that every control is labelled. The
 * test puts a photo in the gallery and an SMB server in settings. It then opens
 * GallerySetupDialog, LanSetupDialog, GooglePhotosSetupDialog and SelectSourceDialog in turn. Both
 * assertReadable methods are public, so other tests call them too. The Dialog form shows, checks
 * and dismisses its dialog. The View form idles the main looper until an expected text appears,
 * then walks the view tree with collect and collectControls, checking contrast through background
 * and labels through hasWords.
 */
package ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bo.fotoo.R;
import com.bo.fotoo.engine.fetchers.lan.SambaServer;
import com.bo.fotoo.ui.home.SelectSourceDialog;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.gallery.setup.GallerySetupDialog;
import app.googlephotos.setup.GooglePhotosSetupDialog;
import app.lan.LanSetupDialog;
import app.photo2.GalleryStreamTest;
import app.settings.Settings2;
import cloud.CloudTestSupport;

/** The pickers, a setup step and the lock chooser: every text they show has its words and reads on its background. */
@RunWith(RobolectricTestRunner.class)
public class DialogTextTest {
    /**
     * One SMB server serves the whole class; the test saves it with its password in settings
     * before opening the LAN dialog.
     */
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    @After
    public void tearDown() {
        // Clears the saved server and any other settings, so they do not reach later tests.
        Settings2.getPrefs().edit().clear().commit();
    }

    @Test
    public void pickerRowsStepsAndTheLockChooserRead() throws Exception {
        GalleryStreamTest.installGallery();
        // Registers Picasso's provider under this authority, so Picasso can start inside the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bo.fotoo.com.squareup.picasso");
        GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED);
        Settings2.saveSmbServer(samba.server(SambaServer.PASSWORD));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertReadable(new GallerySetupDialog(activity, false), "Camera");
        LanSetupDialog lan = new LanSetupDialog(activity, false);
        lan.show();
        View root = lan.getWindow().getDecorView();
        assertReadable("LanSetupDialog", root, "NAS");
        // Opening the NAS row is expected to list its shares, including the one named photos.
        CloudTestSupport.row(root, "NAS").performClick();
        assertReadable("LanSetupDialog in NAS", root, "photos");
        assertTrue("the back button's word shows", root.findViewById(R.id.ft_tv_back).isShown());
        View row = CloudTestSupport.row(root, "photos");
        View box = row.findViewById(R.id.checkBox), name = row.findViewById(R.id.labelText);
        // Two vertical spans overlap when each top is above the other's bottom. For a box at 10 to
        // 50 and a name at 20 to 40, 10 < 40 and 20 < 50.
        assertTrue("check box and name on one line", box.getTop() < name.getBottom() && name.getTop() < box.getBottom());
        lan.dismiss();
        assertReadable(new GooglePhotosSetupDialog(activity, false), "Link your Google Photos account");
        assertReadable(new SelectSourceDialog(activity, null, false), "No PIN or password");
    }

    /** Shows the dialog until a text reads expected, then checks every shown text and control in it. */
    public static void assertReadable(Dialog dialog, String expected) throws InterruptedException {
        dialog.show();
        // The dialog's simple class name labels the failure messages.
        assertReadable(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView(), expected);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits until a text under root reads expected; then every shown text has words, height and
     * contrast with its background, and every control (tappable view or one with a click listener,
     * switch, slider) has height and words shown: its own, or beside it in its parent.
     */
    public static void assertReadable(String screen, View root, String expected) throws InterruptedException {
        List<TextView> texts = new ArrayList<>();
        // Up to 100 passes of 50 ms each, about 5 s in all. The list starts empty, so at least one
        // pass collects, and each pass collects afresh after idling.
        for (int i = 0; i < 100 && texts.stream().noneMatch(t -> expected.contentEquals(t.getText())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            texts.clear();
            collect(root, texts);
        }
        assertTrue(expected + " shown", texts.stream().anyMatch(t -> expected.contentEquals(t.getText())));
        for (TextView text : texts) {
            String name = screen + " '" + text.getText() + "'";
            // Hidden views were skipped during collection, so only shown texts face these checks.
            assertTrue(name + " has words and height", text.length() > 0 && text.getHeight() > 0);
            Integer background = background(text);
            assertNotNull(name + " has a background", background);
            // The threshold here is 3, looser than the 4.5 that WheelContrastTest applies to the
            // selected hour.
            assertTrue(name + " reads on its background", ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 3);
        }
        List<View> controls = new ArrayList<>();
        collectControls(root, controls);
        for (View control : controls) {
            // Views without an id are named by their class alone.
            String name = screen + " " + control.getClass().getSimpleName() + " " + (control.getId() == View.NO_ID
                    ? "" : control.getResources().getResourceEntryName(control.getId()));
            assertTrue(name + " has height", control.getHeight() > 0);
            // A control counts as labelled by its own words or by any shown words under its
            // parent, such as a label beside a switch.
            assertTrue(name + " has words", hasWords(control)
                    || control.getParent() instanceof View && hasWords((View) control.getParent()));
        }
    }

    private static void collectControls(View view, List<View> controls) {
        // isShown is also false when an ancestor is hidden, so a hidden subtree is skipped whole.
        if (!view.isShown()) return;
        // Clickable views and views with a listener count whatever their type; switches and
        // sliders count even when they are not clickable.
        if (view.isClickable() || view.hasOnClickListeners() || view instanceof CompoundButton || view instanceof android.widget.SeekBar) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectControls(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** A shown text with words in the view or under it (a content description is not seen). */
    private static boolean hasWords(View view) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasWords(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) return;
        // Edit fields and checkable buttons are left out of the text checks, but checkable buttons
        // are still checked as controls.
        if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof CompoundButton)) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The colour of the nearest opaque colour background behind the view, or null. */
    private static Integer background(View view) {
        // The walk ends at the first parent that is not a View, which is the window's root.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getBackground() instanceof ColorDrawable) {
                int color = ((ColorDrawable) ((View) v).getBackground()).getColor();
                // A translucent colour is passed over and the search continues upward.
                if (Color.alpha(color) == 255) return color;
            }
        }
        return null;
    }
}
