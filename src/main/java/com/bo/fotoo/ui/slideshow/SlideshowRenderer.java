/*
 * Renders the slideshow for GLImageView. Requests from the caller's thread are queued as Runnables
 * and run on the GL thread at the start of each frame, before SlideshowRenderer3 draws the scene.
 * In those queued actions, images become textures, each with a new random transition shader and a
 * display effect built from the current effect index; EffectFactory makes all shaders from integer
 * ids. The last loaded image is kept so its textures can be uploaded again when the surface
 * changes. Because the view draws only when dirty, most setters request a render right after
 * posting.
 */
package com.bo.fotoo.ui.slideshow;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import shader.PanEffect;
import shader.ResetEffect;
import image.BitmapSource;
import image.ScaledBitmapSource;
import app.slideshow.transform.RendererCallback;
import app.slideshow.transform.TransformFilter;

public class SlideshowRenderer implements GLSurfaceView.Renderer, FrameBufferPass.ChangeListener {
    private final String tag = getClass().getSimpleName();

    private final GLImageView view;

    private final SlideshowRenderer3 scene;

    /**
     * Guarded by synchronizing on the queue itself; post fills it from any thread and only
     * onDrawFrame empties it.
     */
    private final Queue<Runnable> pendingActions = new LinkedList<>();

    private final Random random;

    private final EffectFactory effects;

    private volatile RendererCallback eventListener;

    /**
     * Display effect id used for each newly shown image; it starts at 1 and changes only through
     * setDisplayEffect.
     */
    private int effectIndex = 1;

    /**
     * Null until the action queued by setTransitionEffects runs; until then pickRandomEffect
     * returns -1, as it does in the constructor.
     */
    private List<Integer> effectIds;

    /**
     * The last image loaded, uploaded again when the surface changes.
     */
    private volatile BitmapSource currentImage;

    public SlideshowRenderer(GLImageView view) {
        this.view = view;

        effects = new EffectFactory();
        random = new Random();

        TransformFilter displayEffect = effects.createDisplayEffect(effectIndex);
        TransitionShader transitionEffect = effects.createTransitionEffect(pickRandomEffect());
        TransitionShader launchEffect = effects.createTransitionEffect(2);

        scene = new SlideshowRenderer3(view.getContext(),
                displayEffect, null, transitionEffect, launchEffect, this);
    }

    private void drainPendingActions() {
        synchronized (pendingActions) {
            // The lock is held while actions run, so a post from another thread waits for the
            // drain. Because the lock is reentrant and polling goes on until the queue is empty,
            // an action that posts again runs in this same drain.
            while (true) {
                Runnable runnable = pendingActions.poll();
                if (runnable == null) {
                    break;
                }
                runnable.run();
            }
        }
    }

    private void loadImage(final BitmapSource source,
                           final boolean flipped,
                           final boolean preload) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the GL thread, since the bitmap can be recycled between posting
                // and running.
                if (source.bitmap == null || source.bitmap.isRecycled()) {
                    return;
                }

                TransformFilter displayEffect = null;
                // A preload builds no display effect, so the scene gets null together with 1
                // instead of 0 as the last argument.
                if (!preload) {
                    displayEffect = effects.createDisplayEffect(effectIndex);
                    if (displayEffect instanceof PanEffect) {
                        // Scaled sources carry their own pan offsets, and any other source gets
                        // random ones.
                        if (source instanceof ScaledBitmapSource) {
                            ScaledBitmapSource slideImage = (ScaledBitmapSource) source;
                            ((PanEffect) displayEffect).setOffsets(slideImage.offsetX, slideImage.offsetY);
                        } else {
                            ((PanEffect) displayEffect).randomize();
                        }
                    } else if (displayEffect instanceof ResetEffect) {
                        ((ResetEffect) displayEffect).randomize();
                    }
                }

                // A new random transition is chosen for every loaded image, preloads included.
                TransitionShader transitionEffect = effects.createTransitionEffect(pickRandomEffect());
                scene.setTransitionShader(transitionEffect);
                // Stored even for a preload, so onSurfaceChanged re-uploads whichever image was
                // loaded last.
                currentImage = source;

                // background texture
                int bgTextureWidth = 0;
                int bgTextureHeight = 0;
                // Without a usable background, the scene gets id -1 with a 0x0 size.
                int bgTextureId = -1;

                if (source.background != null && !source.background.isRecycled()) {
                    bgTextureWidth = source.background.getWidth();
                    bgTextureHeight = source.background.getHeight();
                    bgTextureId = GlUtil.uploadTexture(tag,
                            source.background,
                            flipped);
                }

                scene.setBgTexture(bgTextureId, bgTextureWidth, bgTextureHeight);

                // image texture
                int textureWidth = source.bitmap.getWidth();
                int textureHeight = source.bitmap.getHeight();
                int textureId = GlUtil.uploadTexture(tag, source.bitmap, flipped);
                Log2.getLogger(tag).debug("loading texture: " + source.bitmap + " into tex id: " + textureId);
                scene.setTexture(textureId, textureWidth, textureHeight, displayEffect, preload ? 1 : 0);
            }
        });
        // Posting alone draws nothing in when-dirty mode; the render request makes the next frame
        // run the queued load.
        requestRender();
    }

    private void post(Runnable action) {
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
    }

    private int pickRandomEffect() {
        // Example: with ids [3, 7, 9], nextInt(3) returns 0 to 2, so each id is picked one time in
        // three. A repeated id, as in [4, 4, 5], is picked more often. A null or empty list gives
        // -1.
        if (effectIds == null || effectIds.isEmpty()) {
            return -1;
        }
        int n = random.nextInt(effectIds.size());
        return effectIds.get(n);
    }

    @Override
    public void onChanged() {
        requestRender();
    }

    protected void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                scene.pause();
            }
        });
        requestRender();
    }

    protected void preloadImage(final BitmapSource source) {
        if (source != null && source.bitmap != null && !source.bitmap.isRecycled()) {
            loadImage(source, true, true);
        }
    }

    public void requestRender() {
        view.requestRender();
    }

    protected void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                scene.resume();
            }
        });
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear uses the clear color already in effect; setting opaque black afterwards only
        // affects later clears.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);

        // Queued changes are applied before rendering, so a setter's change shows in the very
        // frame its requestRender triggered.
        drainPendingActions();

        scene.renderFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log2.getLogger(tag).debug("onSurfaceChanged w=" + width + " h=" + height);

        // The listener hears the new size before the viewport and the scene are resized.
        if (eventListener != null) {
            eventListener.onSurfaceSizeChanged(width, height);
        }
        GLES20.glViewport(0, 0, width, height);
        scene.onSizeChanged(width, height);

        // A new surface may come with a new GL context, so the current image is uploaded again.
        final BitmapSource image = currentImage;
        if (image != null && image.bitmap != null && !image.bitmap.isRecycled()) {
            int bgTextureId = -1;
            int bgTextureWidth = 0;
            int bgTextureHeight = 0;
            if (image.background != null && !image.background.isRecycled()) {
                bgTextureId = GlUtil.uploadTexture(tag, image.background, true);
                bgTextureWidth = image.background.getWidth();
                bgTextureHeight = image.background.getHeight();
            }
            // Passes id -1 and a 0x0 size when the image has no usable background, as loadImage
            // does.
            scene.recoverBgTexture(bgTextureId, bgTextureWidth, bgTextureHeight);
            int textureId = GlUtil.uploadTexture(tag, image.bitmap, true);
            Log2.getLogger(tag).debug("recovering texture: id=%d", textureId);
            scene.recoverTexture(textureId, image.bitmap.getWidth(), image.bitmap.getHeight());
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log2.getLogger(tag).debug("onSurfaceCreated");

        // Hands a listener that was set before the surface existed to the scene before scene.init,
        // since the posted copy only runs at the next frame.
        if (eventListener != null) {
            scene.setCallback(eventListener);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        scene.init();
    }

    protected void setDisplayDuration(final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                scene.getAnimator().setDisplayDuration(duration);
            }
        });
    }

    protected void setDisplayEffect(final int effect) {
        post(new Runnable() {
            @Override
            public void run() {
                // Stored so images loaded later get the same effect, while the scene's current
                // display shader is swapped now.
                effectIndex = effect;
                TransformFilter displayEffect = effects.createDisplayEffect(effect);
                scene.setDisplayShader(displayEffect);
            }
        });
        requestRender();
    }

    protected void setEnableDrawBg(final boolean flipped) {
        post(new Runnable() {
            @Override
            public void run() {
                scene.setBlurBackground(flipped);
            }
        });
        requestRender();
    }

    protected void setImage(final BitmapSource source) {
        if (source != null && source.bitmap != null && !source.bitmap.isRecycled()) {
            loadImage(source, true, false);
        }
    }

    protected void setLaunchTransitionEffect(final int effect) {
        post(new Runnable() {
            @Override
            public void run() {
                TransitionShader effectShader = effects.createTransitionEffect(effect);
                scene.setLaunchShader(effectShader);
            }
        });
        requestRender();
    }

    protected void setOnEventListener(final RendererCallback eventListener) {
        // Stored right away on the caller's thread so onSurfaceCreated and onSurfaceChanged see
        // it, and also posted so the scene receives it on the GL thread.
        this.eventListener = eventListener;
        post(new Runnable() {
            @Override
            public void run() {
                scene.setCallback(eventListener);
            }
        });
        requestRender();
    }

    protected void setTransitionDuration(final long duration) {
        // Unlike the other setters, this runs on the caller's thread, without queuing or
        // requesting a render.
        scene.setDuration(duration);
    }

    protected void setTransitionEffects(final List<Integer> effects) {
        post(new Runnable() {
            @Override
            public void run() {
                // Keeps the caller's list as given; the assignment runs on the GL thread, where
                // loadImage also reads it.
                effectIds = effects;
                TransitionShader randomEffect = SlideshowRenderer.this.effects.createTransitionEffect(pickRandomEffect());
                scene.setTransitionShader(randomEffect);
            }
        });
        requestRender();
    }
}
