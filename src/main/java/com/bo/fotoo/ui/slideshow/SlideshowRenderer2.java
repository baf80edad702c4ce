/*
 * Bridges a GLSurfaceView and SlideshowRenderer3. Most setters wrap their work in a runnable on a
 * synchronized queue and ask the view to redraw; onDrawFrame drains that queue on the GL thread
 * before rendering. setDuration instead calls straight through. showImage uploads the picture and
 * its optional background as textures, and picks a new display effect and a random transition.
 * currentImage keeps the last shown image so onSurfaceChanged can upload its textures again. The
 * class passes itself to SlideshowRenderer3 as a ChangeListener and requests a redraw on each
 * onChanged.
 */
package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import shader.PanEffect;
import shader.ResetEffect;
import slide.OffsetSlideImage;
import slide.SlideImage;
import transform.Effect;
import transform.EffectConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SlideshowRenderer2 implements GLSurfaceView.Renderer, FrameBufferPass.ChangeListener {

    /**
     * Set by the showImage task and read by onSurfaceChanged to restore textures.
     */
    private SlideImage currentImage;
    /**
     * Display effect id used for each new image; it starts at 1 and setEffectType's task changes
     * it.
     */
    private int effectType = 1;

    private final String tag = getClass().getSimpleName();
    private final Queue<Runnable> taskQueue = new LinkedList<Runnable>();

    /**
     * When null or empty, pickRandomTransitionId returns 6.
     */
    private List<Integer> transitionIds;
    private final SlideshowGLView view;
    private final SlideshowRenderer3 renderer;
    private final EffectFactory effectFactory;
    private final Random random;

    /**
     * transitionIds is still null here, so the first launch shader uses id 6; the background
     * transition uses id 2, and null is passed for the second shader argument.
     */
    public SlideshowRenderer2(final SlideshowGLView view) {
        this.view = view;
        effectFactory = new EffectFactory();
        random = new Random();

        Effect displayShader = effectFactory.createDisplayEffect(effectType);
        TransitionShader launchShader = effectFactory.createTransitionEffect(pickRandomTransitionId());
        TransitionShader bgDisplayShader = effectFactory.createTransitionEffect(2);

        Context context = view.getContext();
        renderer = new SlideshowRenderer3(context, displayShader, null, launchShader, bgDisplayShader, this);
    }

    /**
     * The queue lock is held while tasks run, so enqueue calls from other threads block until the
     * pass ends.
     */
    private void runPendingActions() {
        synchronized (taskQueue) {
            while (true) {
                Runnable task = taskQueue.poll();
                if (task == null) {
                    break;
                }
                task.run();
            }
        }
    }

    /**
     * The work is deferred to the GL thread. The bitmap check is repeated inside the task because
     * the image can be recycled after displayImage checks it.
     */
    private void showImage(SlideImage image, boolean isPreview, boolean isReload) {
        final SlideImage i = image;
        final boolean ip = isPreview;
        final boolean ir = isReload;
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (i.image == null || i.image.isRecycled()) {
                    return;
                }

                Effect displayShader = null;
                // On a reload, no display effect is built and null is passed. Otherwise a fresh
                // effect is made; a PanEffect takes the image's offsets when it is an
                // OffsetSlideImage and is randomized otherwise.
                if (!ir) {
                    displayShader = effectFactory.createDisplayEffect(effectType);
                    if (displayShader instanceof PanEffect) {
                        if (i instanceof OffsetSlideImage) {
                            OffsetSlideImage si = (OffsetSlideImage) i;
                            ((PanEffect) displayShader).setOffsets(si.offsetX, si.offsetY);
                        } else {
                            ((PanEffect) displayShader).randomize();
                        }
                    } else if (displayShader instanceof ResetEffect) {
                        ((ResetEffect) displayShader).randomize();
                    }
                }

                // Each shown image gets a freshly picked transition.
                TransitionShader launchShader = effectFactory.createTransitionEffect(pickRandomTransitionId());
                renderer.setTransitionShader(launchShader);
                currentImage = i;

                // With no background, the renderer receives id -1 and size 0x0.
                int bgTextureId = -1;
                int bgTextureWidth = 0;
                int bgTextureHeight = 0;
                if (i.background != null) {
                    bgTextureId = GlUtil.uploadTexture(tag, i.background, ip);
                    bgTextureWidth = i.background.getWidth();
                    bgTextureHeight = i.background.getHeight();
                }
                renderer.setBgTexture(bgTextureId, bgTextureWidth, bgTextureHeight);

                int textureWidth = i.image.getWidth();
                int textureHeight = i.image.getHeight();
                int textureId = GlUtil.uploadTexture(tag, i.image, ip);
                Log2.getLogger(tag).debug("loading texture: " + i.image + " into tex id: " + textureId);
                // The reload flag is passed as 1, a new image as 0.
                renderer.setTexture(textureId, textureWidth, textureHeight, displayShader, ir ? 1 : 0);
            }
        });
        // The redraw makes onDrawFrame run, which drains the queue and executes this task.
        requestRender();
    }

    private void enqueue(Runnable task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
        }
    }

    /**
     * For example, with ids [3, 5], nextInt(2) yields 0 or 1, picking 3 or 5 with equal chance.
     */
    private int pickRandomTransitionId() {
        if (transitionIds == null || transitionIds.isEmpty()) {
            return 6;
        }
        return transitionIds.get(random.nextInt(transitionIds.size()));
    }

    @Override
    public void onChanged() {
        requestRender();
    }

    public void requestRender() {
        view.requestRedraw();
    }

    /**
     * No redraw is requested, so the new duration applies at the next frame drawn for another
     * reason.
     */
    protected void setPosition(final long pos) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.getAnimator().setDisplayDuration(pos);
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // The clear uses the colour already set in onSurfaceCreated, so setting black again here
        // does not change this frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);

        // Pending tasks run before renderFrame, so a frame already reflects any image or shader
        // queued before it.
        runPendingActions();
        renderer.renderFrame();
    }

    /**
     * Re-uploads the current image and background after the surface changes and hands the new ids
     * to the recover calls, so the renderer holds valid texture ids for the new surface.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        Log2.getLogger(tag).debug("onSurfaceChanged w=" + width + " h=" + height);
        GLES20.glViewport(0, 0, width, height);
        renderer.onSizeChanged(width, height);

        // Read once into a local, so every use below sees the same image.
        final SlideImage currentImage = this.currentImage;
        if (currentImage != null) {
            int bgTextureId = -1;
            int bgTextureWidth = 0;
            int bgTextureHeight = 0;
            if (currentImage.background != null) {
                // Uploads with false as the last flag, whereas showImage passes the caller's
                // preview flag.
                bgTextureId = GlUtil.uploadTexture(tag, currentImage.background, false);
                bgTextureWidth = currentImage.background.getWidth();
                bgTextureHeight = currentImage.background.getHeight();
            }
            // Called even with no background, passing -1 and 0x0.
            renderer.recoverBgTexture(bgTextureId, bgTextureWidth, bgTextureHeight);

            Bitmap image = currentImage.image;
            if (image != null && !image.isRecycled()) {
                int textureId = GlUtil.uploadTexture(tag, currentImage.image, false);
                Log2.getLogger(tag).debug("recovering texture: id=%d", textureId);
                renderer.recoverTexture(textureId, currentImage.image.getWidth(), currentImage.image.getHeight());
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Log2.getLogger(tag).debug("onSurfaceCreated");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);

        // With depth testing and face culling off, every quad shows regardless of draw order or
        // winding.
        GLES20.glDisable(GL10.GL_DEPTH_TEST);
        GLES20.glDisable(GL10.GL_CULL_FACE);

        // Runs here, on the GL thread, with the new context current.
        renderer.init();
    }

    /**
     * effectType changes inside the task, so showImage tasks queued after this one create effects
     * of the new type.
     */
    protected void setEffectType(final int type) {
        final int finalType = type;
        enqueue(new Runnable() {
            @Override
            public void run() {
                effectType = type;
                renderer.setDisplayShader(effectFactory.createDisplayEffect(finalType));
            }
        });
        requestRender();
    }

    /**
     * The flag is passed on as setBlurBackground's argument.
     */
    protected void setFlipped(final boolean flipped) {
        final boolean blurBg = flipped;
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setBlurBackground(blurBg);
            }
        });
        requestRender();
    }

    /**
     * Null pictures and missing or recycled bitmaps are dropped before anything is queued, so no
     * redraw is requested for them.
     */
    protected void displayImage(SlideImage picture) {
        SlideImage data = picture;
        if (data == null || data.image == null || data.image.isRecycled())
            return;
        showImage(data, false, false);
    }

    /**
     * Builds the transition for the given id and hands it to setLaunchShader on the GL thread.
     */
    protected void setTransition(final int transitionType) {
        final int t = transitionType;
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setLaunchShader(effectFactory.createTransitionEffect(t));
            }
        });
        requestRender();
    }

    /**
     * The EffectConfig reaches the renderer through setCallback inside the queued task.
     */
    protected void setFilter(final EffectConfig filter) {
        final EffectConfig f = filter;
        enqueue(new Runnable() {
            @Override
            public void run() {
                renderer.setCallback(f);
            }
        });
        requestRender();
    }

    /**
     * Calls the renderer directly on the caller's thread, without queuing or a redraw.
     */
    protected void setDuration(final long duration) {
        renderer.setDuration(duration);
    }

    /**
     * The list is kept by reference, and a transition is picked from it right away, so the new set
     * also replaces the current transition shader.
     */
    protected void setTransitionIds(final List<Integer> tIds) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                transitionIds = tIds;
                renderer.setTransitionShader(effectFactory.createTransitionEffect(pickRandomTransitionId()));
            }
        });
        requestRender();
    }
}
