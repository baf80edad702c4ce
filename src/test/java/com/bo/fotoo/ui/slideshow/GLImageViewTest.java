/*
 * Drives the slideshow renderer inside GLImageView by hand, with no GL thread. setUp takes the
 * private renderer by reflection and feeds it surface callbacks with null GL objects. frame()
 * draws once and then moves the main looper's clock on, so timed transitions end and their
 * callbacks run. The callback records each event by name, and each test compares the full ordered
 * list. Effect ids follow EffectFactory: transition 2 is a crossfade and display effect 3 is
 * pan-and-zoom.
 */
package com.bo.fotoo.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.slideshow.shader.PanZoomShader;
import app.slideshow.transform.RendererCallback;
import app.transition.CrossfadeTransition;
import image.BitmapSource;
import image.ScaledBitmapSource;

@RunWith(RobolectricTestRunner.class)
public class GLImageViewTest {

    /**
     * Callback names in arrival order, shared by every test through the recording callback.
     */
    private final List<String> events = new ArrayList<>();
    private Bitmap pausedFrame;
    private GLImageView view;
    private SlideshowRenderer renderer;

    private final RendererCallback callback = new RendererCallback() {
        @Override public void onLaunchFinished() { events.add("launch"); }
        @Override public void onTransitionFinished() { events.add("transition"); }
        // Keeps the bitmap handed over on pause, so a test can check its size.
        @Override public void onPaused(Bitmap b, float brightness) { pausedFrame = b; events.add("paused"); }
        @Override public void onResumed() { events.add("resumed"); }
        @Override public void onMaxTextureSize(int size) { events.add("maxTexture"); }
        @Override public void onSurfaceSizeChanged(int w, int h) { events.add("size " + w + "x" + h); }
    };

    private static Bitmap photo(int color) {
        // A 40 by 30 bitmap filled with one colour; the colours only tell the photos apart.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** One frame on the GL side, then the clock moves on and the main looper runs. */
    private void frame(long millis) {
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() {
        view = new GLImageView(RuntimeEnvironment.getApplication());
        renderer = ReflectionHelpers.getField(view, "renderer");
        view.setOnEventListener(callback);
        // Launch effect 3, a single transition effect 2 (crossfade), and transitions that last
        // 1000 ms.
        view.setLaunchTransitionEffect(3);
        view.setTransitionEffects(Collections.singletonList(2));
        view.setTransitionDuration(1000);
        renderer.onSurfaceCreated(null, null);
        // An 800 by 600 surface produces the first event, "size 800x600".
        renderer.onSurfaceChanged(null, 800, 600);
        frame(0);
    }

    @Test
    public void photosMoveOnWithTheChosenTransitionAndReportToTheCallback() {
        view.setImage(new BitmapSource(photo(Color.RED), null));
        // 500 + 600 ms passes the 1000 ms duration, so the first image's launch completes.
        frame(500);
        frame(600);
        frame(0);
        view.setImage(new BitmapSource(photo(Color.BLUE), null));
        frame(0);
        Object scene = ReflectionHelpers.getField(renderer, "scene");
        // With the single transition id 2, the scene's transition shader is a crossfade.
        assertTrue(ReflectionHelpers.getField(scene, "transitionShader") instanceof CrossfadeTransition);
        frame(1100);
        frame(0);
        view.transitionTo(new BitmapSource(photo(Color.GREEN), null));
        frame(1100);
        frame(0);
        // Each setImage ends with "launch" and only transitionTo ends with "transition", so two
        // images set and one moved to give launch, launch, transition.
        assertEquals(List.of("size 800x600", "maxTexture", "launch", "launch", "transition"), events);
    }

    @Test
    public void panZoomMovesTowardsThePhotosFocusPoint() {
        view.setDisplayEffect(3);
        // The photo's focus point is (0.2, 0.8). The pan-and-zoom shader must take these values
        // unchanged as its offsets.
        view.setImage(new ScaledBitmapSource(photo(Color.RED), photo(Color.GRAY), 0.2f, 0.8f));
        frame(0);
        Object shader = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "scene"), "displayShader");
        assertTrue(shader instanceof PanZoomShader);
        assertEquals(0.2f, (float) ReflectionHelpers.getField(shader, "offsetX"), 0f);
        assertEquals(0.8f, (float) ReflectionHelpers.getField(shader, "offsetY"), 0f);
    }

    @Test
    public void pauseHandsOverABlurredFrameAndResumeReportsBack() {
        view.setImage(new BitmapSource(photo(Color.RED), null));
        frame(1100);
        frame(0);
        view.stopRendering();
        frame(0);
        // A second stopRendering while already paused adds no second "paused" event.
        view.stopRendering();
        frame(0);
        view.startRendering();
        frame(0);
        assertEquals(List.of("size 800x600", "maxTexture", "launch", "paused", "resumed"), events);
        assertNotNull(pausedFrame);
        // The paused frame is the 800 px surface width divided by the sample size GlUtil picks for
        // 800 by 600.
        assertEquals(800 / GlUtil.calculateSampleSize(800, 600), pausedFrame.getWidth());
    }
}
