/*
 * Drives LanSetupDialog against a Samba server started once for the class: it adds the server
 * through the add form, browses its shares and checks what Settings2 stores. Results arrive
 * asynchronously, so the helpers poll: they idle the main looper, look for a shown TextView with
 * the wanted text and sleep between tries. The tests cover choosing a folder, the credentials
 * prompt after a refused password, and removing a saved server from the long-press menu. tearDown
 * turns the LAN flag off again.
 */
package app.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;
import com.bo.fotoo.engine.fetchers.lan.SambaServer;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.photo2.PhotoEngine;
import app.settings.Settings2;
import app.smb2.SmbServerConfig;

/** LAN setup and its folder view against the Samba server: pick a folder, credentials prompt, remove a saved server. */
@RunWith(RobolectricTestRunner.class)
public class LanSetupTest {
    /**
     * As a ClassRule the server starts once before every test in the class and stops after them
     * all.
     */
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    @After
    public void tearDown() {
        // Only the lan flag is reset here.
        Settings2.getPrefs().edit().putBoolean("lan", false).commit();
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about 10 seconds. It then climbs from the matching
     * text to the direct child of the RecyclerView, so the click lands on the row itself and not
     * on its label.
     */
    private static View row(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(root, text);
            if (found != null) {
                while (!(found.getParent() instanceof RecyclerView)) {
                    found = (View) found.getParent();
                }
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + text);
    }

    private static View find(View v, String text) {
        // EditText is excluded so typed input equal to the text isn't taken for a row, and isShown
        // skips views hidden by earlier steps.
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())
                && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * A depth-first search that returns the first CheckBox under the given view.
     */
    private static CheckBox checkBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = checkBox(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void folderStepStoresServerFolderAndTurnsLanOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanSetupDialog setup = new LanSetupDialog(activity, false);
        setup.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = setup.getWindow().getDecorView();

        addServer(root, SambaServer.PASSWORD);

        // Opening the photos share lists its folders, and checking trip then selects /photos/trip.
        row(root, "photos").performClick();
        View trip = row(root, "trip");
        checkBox(trip).performClick();
        // Waits, up to 100 tries of 50 ms, until the selection is saved for this server before
        // Complete is tapped.
        for (int i = 0; i < 100 && Settings2.getSmbServer(samba.root()).folders == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        find(root, activity.getString(R.string.stepper_complete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SmbServerConfig server = Settings2.getSmbServer(samba.root());
        assertNotNull(server);
        // The stored path joins the share and the folder from the root: photos, then trip.
        assertEquals(Collections.singletonList("/photos/trip"), server.folders);
        assertEquals(SambaServer.USER, server.username);
        assertTrue(Settings2.getLan().get());
        assertTrue(!setup.isShowing());
    }

    @Test
    public void refusedPasswordBringsThePromptAndTheRightOneListsTheShares() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEngine.getInstance().setActivity(activity);
        LanSetupDialog setup = new LanSetupDialog(activity, false);
        setup.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = setup.getWindow().getDecorView();

        addServer(root, "wrong");
        MaterialDialog prompt = null;
        // Polls for a dialog whose views hold the login title, since the refusal arrives
        // asynchronously and another dialog may be the latest one in the meantime.
        for (int i = 0; i < 200 && prompt == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.smb_login_title)) != null) {
                prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        assertNotNull(prompt);
        ((EditText) prompt.getCustomView().findViewById(R.id.username_input)).setText(SambaServer.USER);
        ((EditText) prompt.getCustomView().findViewById(R.id.password_input)).setText(SambaServer.PASSWORD);
        // Submitting the right credentials must lead on to the share listing, which the photos row
        // shows.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();

        assertNotNull(row(root, "photos"));
    }

    @Test
    public void longPressOnSavedServerRemovesIt() throws Exception {
        // Saved straight into the settings, so the list shows NAS without going through the add
        // form.
        SmbServerConfig saved = new SmbServerConfig();
        saved.name = "NAS";
        saved.path = samba.root();
        Settings2.saveSmbServer(saved);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanSetupDialog setup = new LanSetupDialog(activity, false);
        setup.show();
        // There is no idle here, because row idles the looper while it polls.
        View root = setup.getWindow().getDecorView();

        row(root, "NAS").performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.getCustomView();
        // Position 1 of the menu list is clicked, and the assertion below expects it to remove the
        // server.
        items.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(Settings2.getSmbServer(samba.root()));
    }

    private void addServer(View root, String password) {
        // The menu icon opens the add form as a MaterialDialog.
        root.findViewById(R.id.ft_iv_menu).performClick();
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        // name_input gets the local address with the server's port, note_input the user and
        // phone_input the password.
        View form = add.getCustomView();
        ((EditText) form.findViewById(R.id.name_input)).setText("127.0.0.1:" + samba.port);
        ((EditText) form.findViewById(R.id.note_input)).setText(SambaServer.USER);
        ((EditText) form.findViewById(R.id.phone_input)).setText(password);
        // The positive button submits the form; callers wait for the results themselves.
        add.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
