/*
 * Runs FTDreamService under Robolectric the way the system would: setUp puts one red photo in a
 * test gallery album and turns the gallery source on. startDream creates the service, builds and
 * attaches an internal PhoneWindow through reflection, starts dreaming and sets up the GL renderer
 * by hand. run() stands in for the GL thread by drawing frames while advancing the main looper.
 * Tests read the renderer's currentImage field and PhotoEngine's dream-paused flag to see what the
 * dream shows with and without stored premium.
 */
package com.bo.fotoo.ui.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bo.fotoo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import app.photo2.GalleryStreamTest;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import app.settings.Settings2;
import image.BitmapSource;

/** The screensaver as the system runs it: window attached, dreaming started, dreaming stopped. */
@RunWith(RobolectricTestRunner.class)
public class DreamServiceTest {
    /**
     * Set only by startDream; tearDown treats a non-null controller as the sign that a window was
     * attached.
     */
    private ServiceController<FTDreamService> controller;
    private Window window;
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp() throws Exception {
        GalleryStreamTest.installGallery();
        GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED);
        Settings2.addGalleryAlbums(Collections.singletonList("42"));
        Settings2.getPrefs().edit().putBoolean("gallery", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The decor view is removed from the window manager before the service is destroyed,
            // undoing the addView done in startDream.
            window.getWindowManager().removeView(window.getDecorView());
            controller.destroy();
        }
    }

    /** As the system does: gives the dream a window, attaches it to the screen, starts dreaming. */
    @SuppressWarnings("unchecked")
    private FTDreamService startDream() {
        controller = Robolectric.buildService(FTDreamService.class).create();
        FTDreamService dream = controller.get();
        // PhoneWindow is internal to the platform, so it is loaded by name and constructed with
        // the dream as its context.
        window = (Window) ReflectionHelpers.callConstructor((Class<Object>) ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.android.internal.policy.PhoneWindow"),
                ReflectionHelpers.ClassParameter.from(Context.class, dream));
        window.setCallback(dream);
        window.setWindowManager(dream.getSystemService(WindowManager.class), null, "dream");
        // Storing the window in the dream's own field lets the dream's view lookups, such as
        // findViewById below, reach this window.
        ReflectionHelpers.setField(dream, "mWindow", window);
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        // Idling runs the attach callbacks queued by addView before dreaming starts.
        shadowOf(Looper.getMainLooper()).idle();
        dream.onDreamingStarted();
        renderer = ReflectionHelpers.getField(dream.findViewById(R.id.gl_image_view), "renderer");
        // Without a GL thread the surface callbacks are called directly, giving the renderer an
        // 800 by 600 surface.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 600);
        return dream;
    }

    /** The main looper and, in the place of the GL thread, one frame of the renderer each 100 ms. */
    private void run(long millis) throws InterruptedException {
        // Example: run(1500) makes 15 rounds, each drawing one frame, advancing looper time by 100
        // ms and sleeping 20 ms of real time so background work can progress.
        for (long t = 0; t < millis; t += 100) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void theDreamShowsTheGalleryPhotoAndPausesWhenDreamingStops() throws Exception {
        // premium as stored by an earlier purchase; the store's unpaid answer revokes it later
        FeatureGate.preferences().edit().putBoolean("disable_ads", true).commit();
        FTDreamService dream = startDream();
        // Waits up to 100 rounds of run(100), about 10 s of looper time, for the renderer to hold
        // an image.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(renderer, "currentImage") == null; i++) {
            run(100);
        }
        BitmapSource image = ReflectionHelpers.getField(renderer, "currentImage");
        int pixel = image.bitmap.getPixel(5, 5);
        // A red channel above 200 with green below 50 at pixel (5, 5) tells the red gallery photo
        // apart from a blank or other frame.
        assertTrue("the red gallery photo", Color.red(pixel) > 200 && Color.green(pixel) < 50);

        dream.onDreamingStopped();
        // The pause is given 1500 ms of frames and looper time before the flag is read.
        run(1500);
        assertTrue(PhotoEngine.getInstance().isDreamPaused());
    }

    @Test
    public void withoutPremiumTheDreamShowsThePremiumMessageAndNoPhoto() throws Exception {
        // This test stores no premium flag, so the dream is expected to show the message and leave
        // currentImage null.
        FTDreamService dream = startDream();
        run(3000);
        TextView message = dream.findViewById(R.id.home_title);
        assertTrue(message.isShown());
        assertEquals(dream.getString(R.string.no_premium_message), message.getText().toString());
        assertTrue(PhotoEngine.getInstance().isDreamPaused());
        assertNull(ReflectionHelpers.getField(renderer, "currentImage"));
    }
}
