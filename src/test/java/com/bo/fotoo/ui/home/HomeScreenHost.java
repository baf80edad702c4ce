package com.bo.fotoo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.splash.FTSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The home screen as the launcher starts it, with the GL thread's frames driven by hand. */
final class HomeScreenHost {
    final ActivityController<FTHomeActivity> controller;
    final FTHomeActivity home;
    private final GLSurfaceView.Renderer renderer;

    HomeScreenHost() {
        Activity splash = Robolectric.buildActivity(FTSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FTHomeActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(FTHomeActivity.class, next).setup().visible();
        home = controller.get();
        renderer = ReflectionHelpers.getField(home.findViewById(R.id.gl_image_view), "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 600);
    }

    /** The main looper and, in the place of the GL thread, one frame of the renderer each 100 ms. */
    void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs until the intro logo has given way to the photos (or 10 s have passed). */
    View awaitIntroGone() throws InterruptedException {
        View logo = home.findViewById(R.id.logo);
        for (int i = 0; i < 100 && logo.getVisibility() == View.VISIBLE; i++) {
            run(100);
        }
        return logo;
    }

    static void tap(View view) {
        tap(view, 40, 40);
    }

    /** A tap on the middle of the view where it shows, given to the window as a finger gives it. */
    static void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
