/*
 * Sets up its base with the same context-version, config and render-mode calls as GLImageView, but
 * drives a SlideshowViewRenderer. Each public setter forwards to a single renderer method under a
 * different name. For example, display duration goes to setPosition, the draw-background flag to
 * setFlipped and the listener to setFilter.
 */
package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.List;

import source.BitmapSource;
import app.slideshow.transform.ImageRenderer;
import app.slideshow.transform.RendererCallback;

public class SlideshowGLView extends ImageRenderer {
    public SlideshowGLView(Context context) {
        super(context);
        init();
    }

    private SlideshowViewRenderer renderer;

    private void init() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setupRenderer();
    }

    protected void setupRenderer() {
        // Created before it is handed to setRenderer, so every setter below can forward as soon as
        // construction returns.
        renderer = new SlideshowViewRenderer(this);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void setDisplayDuration(long duration) {
        renderer.setPosition(duration);
    }

    public void setDisplayEffect(int type) {
        renderer.setEffectType(type);
    }

    public void setEnableDrawBg(boolean flipped) {
        renderer.setFlipped(flipped);
    }

    public void setImage(BitmapSource image) {
        renderer.displayImage(image);
    }

    public void setLaunchTransitionEffect(int effect) {
        renderer.setTransition(effect);
    }

    public void setOnEventListener(RendererCallback eventListener) {
        renderer.setFilter(eventListener);
    }

    public void setTransitionDuration(long duration) {
        renderer.setDuration(duration);
    }

    public void setTransitionEffects(List<Integer> effects) {
        renderer.setTransitionIds(effects);
    }
}
