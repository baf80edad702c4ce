/*
 * Events a slideshow renderer reports: launch and transition ends, pause with a blurred frame and
 * brightness, resume, and texture and surface sizes.
 */
package app.slideshow.transform;

import android.graphics.Bitmap;

/**
 * Renderer events, delivered on the main thread.
 */
public interface RendererCallback {
    void onLaunchFinished();

    void onTransitionFinished();

    void onPaused(Bitmap blurredFrame, float brightness);

    void onResumed();

    void onMaxTextureSize(int size);

    void onSurfaceSizeChanged(int width, int height);
}
