/*
 * Runs the main photo stream with a server saved for the real Samba share, its folder /photos/trip
 * chosen and the lan preference on, and collects each emitted Photo. One test waits for photos and
 * checks the second one's fields and cached file. The other starts with a wrong password, waits
 * for the credentials dialog, types the right password and waits for photos. awaitPhoto and the
 * dialog loop idle the main looper while background threads fill the list.
 */
package com.bo.fotoo.engine.fetchers.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.photo2.Photo;
import app.photo2.PhotoEngine;
import app.settings.Settings2;
import rx.Subscription;

/** The LAN source: photos of the chosen share folder reach the main stream; a refused password brings the credentials prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanStreamTest {
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    /**
     * Synchronized because photos can be added from a thread other than the test's.
     */
    private final List<Photo> shown = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<Activity> activity;
    private Subscription subscription;

    /**
     * The server and the lan preference are saved before the engine gets its activity and the
     * stream is subscribed.
     */
    private void start(String password) {
        Settings2.saveSmbServer(samba.server(password, "/photos/trip"));
        Settings2.getPrefs().edit().putBoolean("lan", true).commit();
        activity = Robolectric.buildActivity(Activity.class).setup();
        PhotoEngine.getInstance().setActivity(activity.get());
        subscription = PhotoEngine.getInstance().getMainStream().getPhotos().subscribe(shown::add);
    }

    /**
     * Polls up to 600 times, idling the main looper and sleeping 50 ms each time (about 30 s),
     * then returns the count-th photo, counting from 1.
     */
    private Photo awaitPhoto(int count) throws InterruptedException {
        for (int i = 0; i < 600 && shown.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The assertion also fails if more than count photos have arrived by then.
        assertEquals(count, shown.size());
        return shown.get(count - 1);
    }

    @After
    public void tearDown() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Switching lan off keeps later tests in this JVM from starting the LAN source.
        Settings2.getPrefs().edit().putBoolean("lan", false).commit();
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    @Test
    public void shareFolderPhotosReachTheMainStream() throws Exception {
        start(SambaServer.PASSWORD);

        // The first emitted photo is awaited but not checked; the checks run on the second.
        awaitPhoto(1);
        Photo first = awaitPhoto(2);
        assertNotNull(first.thumbnail);
        // /photos/trip includes its day2 subfolder, so either a.png or b.jpg may come second.
        assertTrue(first.name, Arrays.asList("a.png", "b.jpg").contains(first.name));
        assertTrue(first.parentName, Arrays.asList("trip", "day2").contains(first.parentName));
        // The photo's path must name a file on local disk.
        assertTrue(new File(first.path).isFile());
    }

    @Test
    public void refusedPasswordBringsTheCredentialsPromptAndTheRightOneThePhotos() throws Exception {
        start("wrong");

        Dialog dialog = null;
        // Up to 300 rounds, each advancing the main looper clock by 200 ms and sleeping 20 ms,
        // until some dialog has been shown.
        for (int i = 0; i < 300 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        MaterialDialog prompt = (MaterialDialog) dialog;
        ((EditText) prompt.getCustomView().findViewById(R.id.password_input)).setText(SambaServer.PASSWORD);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the prompt stores the new password on the saved server, after which photos
        // flow.
        assertEquals(SambaServer.PASSWORD, Settings2.getSmbServer(samba.root()).password);
        assertNotNull(awaitPhoto(2).thumbnail);
    }
}
