/*
 * Hosts the slideshow's OpenGL ES 2.0 surface and forwards playback control and settings to a
 * SlideshowRenderer made during construction. Frames are drawn only after a render request.
 * Pausing and resuming the slide go through the renderer, while release pauses the surface itself.
 */
package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.List;

import image.BitmapSource;
import app.slideshow.transform.RendererCallback;

public class GLImageView extends GLSurfaceView {
    private SlideshowRenderer renderer;

    private void init() {
        // GLSurfaceView requires the context version and config to be chosen before setRenderer.
        // The config asks for 8 bits per RGBA channel with no depth or stencil buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        initRenderer();
    }

    protected void initRenderer() {
        renderer = new SlideshowRenderer(this);
        // setRenderMode needs the GL thread that setRenderer starts, so these two calls must stay
        // in this order. The first requestRender draws an initial frame.
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void stopRendering() {
        Log2.getLogger("GLImageView").debug("pause slide");
        renderer.pause();
    }

    public void transitionTo(BitmapSource image) {
        renderer.preloadImage(image);
    }

    public void startRendering() {
        Log2.getLogger("GLImageView").debug("resume slide");
        renderer.resume();
    }

    /**
     * Hands exceptions thrown on the GL thread to the given handler.
     */
    public void setGLThreadUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler handler) {
        // The handler is installed when the GL thread runs this queued event, not when this method
        // is called.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setUncaughtExceptionHandler(handler);
            }
        });
    }

    /**
     * Stops drawing and frees the GL context with its textures.
     */
    public void release() {
        onPause();
    }

    public void setDisplayDuration(long duration) {
        renderer.setDisplayDuration(duration);
    }

    public void setDisplayEffect(int type) {
        renderer.setDisplayEffect(type);
    }

    public void setEnableDrawBg(boolean flipped) {
        renderer.setEnableDrawBg(flipped);
    }

    public void setImage(BitmapSource image) {
        renderer.setImage(image);
    }

    public void setLaunchTransitionEffect(int effect) {
        renderer.setLaunchTransitionEffect(effect);
    }

    public void setOnEventListener(RendererCallback eventListener) {
        renderer.setOnEventListener(eventListener);
    }

    public void setTransitionDuration(long duration) {
        renderer.setTransitionDuration(duration);
    }

    public void setTransitionEffects(List<Integer> effects) {
        renderer.setTransitionEffects(effects);
    }

    /**
     * Programmatic construction; as with the XML constructor, the renderer is set up before
     * returning.
     */
    public GLImageView(Context context) {
        super(context);
        init();
    }

    /**
     * The renderer exists before any setter can run.
     */
    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
