/*
 * Hosts an OpenGL ES 2.0 surface that draws slides through a SlideshowRenderer, which it creates
 * and attaches during construction. Each public setter and the pause and resume calls pass
 * straight to that renderer, so the view holds no slideshow state of its own. Both constructors
 * run the same setup, which chooses the context version and pixel format before attaching the
 * renderer.
 */
package com.bo.slideshowview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.bo.slideshowview.image.SlideImage;

import java.util.List;

public class GLImageView extends GLSurfaceView {
    /**
     * Assigned by initRenderer from the constructor; every forwarding method below dereferences it
     * without a null check.
     */
    private SlideshowRenderer renderer;
    
    public GLImageView(Context context) {
        super(context);
        init();
    }

    public GLImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // GLSurfaceView accepts the context version and config chooser only before setRenderer, so
        // these two calls must stay ahead of initRenderer.
        setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha; no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        initRenderer();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initRenderer() {
        renderer = new SlideshowRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only when a render is requested; the following requestRender asks for
        // the first one.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void setCurrentImage(SlideImage image) {
        renderer.setCurrentImage(image);
    }

    public void pauseSlide() {
        Logger.tag("GLImageView").log("pause slide");
        renderer.pause();
    }

    public void resumeSlide() {
        Logger.tag("GLImageView").log("resume slide");
        renderer.resume();
    }

    public void setDisplayDuration(long duration) {
        renderer.setDisplayDuration(duration);
    }

    public void setDisplayEffect(int id) {
        renderer.setDisplayEffect(id);
    }

    public void setEnableDrawBg(boolean isEnable) {
        renderer.setEnableDrawBg(isEnable);
    }

    public void setImage(SlideImage image) {
        renderer.setImage(image);
    }

    public void setLaunchTransitionEffect(int effect) {
        renderer.setLaunchTransitionEffect(effect);
    }

    public void setOnEventListener(SlideEventListener listener) {
        renderer.setOnEventListener(listener);
    }

    public void setTransitionDuration(long duration) {
        renderer.setTransitionDuration(duration);
    }

    public void setTransitionEffects(List<Integer> effects) {
        renderer.setTransitionEffects(effects);
    }
}
