package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.List;

import source.BitmapSource;
import app.slideshow.transform.RendererCallback;

/**
 * GLSurfaceView that owns a SlideshowRenderer and forwards every slideshow call to it.
 */
public class GLImageView extends GLSurfaceView {
    private SlideshowRenderer renderer;

    private void init() {
        // Requests a GLES 2.0 context. The config asks for 8-bit RGBA with no depth or stencil
        // buffer, and the renderer disables depth testing anyway.
        setEGLContextClientVersion(2);
        // GLSurfaceView requires the config chooser to be set before setRenderer, so this must
        // stay ahead of initRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        initRenderer();
    }

    protected void initRenderer() {
        renderer = new SlideshowRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only on request. Queued renderer changes take effect on the next frame
        // that is asked for.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void pauseSlideshow() {
        LogHelper.getLogger("GLImageView").debug("pause slide");
        renderer.pause();
    }

    public void preloadImage(BitmapSource image) {
        renderer.preloadImage(image);
    }

    public void resumeSlideshow() {
        LogHelper.getLogger("GLImageView").debug("resume slide");
        renderer.resume();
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
     * This is the only constructor, so this view must be built from XML or with an AttributeSet.
     * The renderer exists before any setter can run.
     */
    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
