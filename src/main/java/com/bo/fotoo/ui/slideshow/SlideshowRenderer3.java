/*
 * Draws a slideshow frame by frame with OpenGL ES 2.0. Each image texture, with an optional
 * background texture, is drawn through a display TransformFilter into offscreen frame buffers, and
 * a TransitionShader blends the previous and current frames when the image changes. setTexture
 * starts a change: it moves the current texture to last, keeps or swaps the display shader, and
 * sets transitionState. startTransition then either starts the SlideshowClock transition or ends
 * it at once. renderFrame and drawFrame draw each frame; when transition progress reaches 1,
 * finishTransition deletes the old textures, posts the finished callback to the main looper and
 * returns to the no-transition state. pause, and a resize while paused, render a downsampled,
 * blurred snapshot and its brightness for the callback.
 */
package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import filter.FrameBuffer;
import app.slideshow.shader.FitInsideShader;
import app.slideshow.transform.RendererCallback;
import app.slideshow.transform.TransformFilter;

public class SlideshowRenderer3 extends FrameBufferPass {
    private int viewWidth, viewHeight;

    private int textureWidth, textureHeight; // current image texture size
    private int lastBgWidth, lastBgHeight; // prev background texture size
    private int bgWidth, bgHeight; // background texture size

    /**
     * Texture of the image shown before the current one; -1 means none. It is deleted once a
     * transition finishes.
     */
    private int lastTexture = -1;

    /**
     * -1 means no image yet; renderFrame draws nothing until a texture is set.
     */
    private int currentTexture = -1;

    private int lastBgTexture = -1;

    private int currentBgTexture = -1;

    private RendererCallback callback;

    /**
     * Draws currentTexture; lastDisplayShader below keeps drawing lastTexture while a transition
     * runs.
     */
    private TransformFilter displayShader;
    /**
     * launchShader is used for the first image (no last texture), transitionShader for later
     * images, and secondTransitionShader when setTexture is given STATE_TRANSITION_SECOND.
     */
    private TransitionShader launchShader;
    private TransitionShader transitionShader;
    private TransitionShader secondTransitionShader;

    private TransformFilter lastDisplayShader;

    /**
     * Holds one of the three STATE_ constants declared below; init sets it to STATE_NO_TRANSITION.
     */
    private int transitionState;
    /**
     * Forces the two source frames to be repainted on the next transition step, even when the
     * transition shader does not report ready.
     */
    private boolean needsRedraw;
    private final Context context;
    private final Handler mainHandler;

    /**
     * Copies a frame buffer texture into the smaller buffer 2 when a blurred snapshot is taken.
     */
    private final FrameBuffer frameBuffer;

    /**
     * Draws the background texture under the image, but only when blurBackground is on and a
     * background texture exists.
     */
    private final FitInsideShader backgroundEffect;
    private boolean blurBackground;
    /**
     * Divisor from GlUtil.calculateSampleSize, set in createFrameBuffers; it sizes buffer 2 and
     * the snapshot.
     */
    private int downsampleFactor;

    private final SlideshowClock animator;

    private enum RenderState {NORMAL, PAUSED}

    /**
     * PAUSED stops draw passes from notifying the listener; pause and resume switch between the
     * two values.
     */
    private RenderState state = RenderState.NORMAL;

    public SlideshowRenderer3(Context context,
                              TransformFilter displayShader,
                              TransitionShader launchShader,
                              TransitionShader transitionShader,
                              TransitionShader secondTransitionShader, ChangeListener listener) {
        super(listener);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        frameBuffer = new FrameBuffer();
        backgroundEffect = new FitInsideShader();
        animator = new SlideshowClock();
        this.displayShader = displayShader;
        this.launchShader = launchShader;
        this.transitionShader = transitionShader;
        this.secondTransitionShader = secondTransitionShader;
    }

    private static final int STATE_TRANSITION_LAUNCH = 0;
    private static final int STATE_TRANSITION_SECOND = 1;
    private static final int STATE_NO_TRANSITION = 2;

    /**
     * Called from drawTransitionStep only while drawing to buffer 0, and from startTransition
     * whenever no transition applies. Old textures are freed only when last differs from current,
     * so a texture still on screen is never deleted.
     */
    private void finishTransition() {
        animator.onPostTransition();
        if (currentTexture != lastTexture) {
            deleteLastTextures();
        }
        if (callback != null) {
            // capture the finished state before it is reset below
            final int finishedState = transitionState;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finishedState == STATE_TRANSITION_LAUNCH) {
                        callback.onLaunchFinished();
                    } else if (finishedState == STATE_TRANSITION_SECOND) {
                        callback.onTransitionFinished();
                    }
                }
            });
        }
        // When this is reached from the no-transition state, finishedState matches neither
        // transition state, so the posted runnable calls nothing.
        transitionState = STATE_NO_TRANSITION;
    }

    /**
     * Fills the two inputs of the blend. Buffer 0 gets the outgoing image through
     * lastDisplayShader, and buffer 1 gets the incoming image through displayShader;
     * drawTransitionStep then reads them with getTextureId(0) and getTextureId(1).
     */
    private void drawTransitionTextures() {
        float currentDisplayProgress, lastDisplayProgress;
        // When the transition shader is ready, the incoming image moves with the display progress;
        // otherwise it stays at progress 0 while the outgoing one keeps its effect progress.
        if (isShaderReady()) {
            lastDisplayProgress = animator.getEffectProgress();
            currentDisplayProgress = animator.getDisplayProgress();
        } else {
            lastDisplayProgress = animator.getEffectProgress();
            currentDisplayProgress = 0.0f;
        }
        // first pass: draw last texture
        if (lastTexture != -1 && lastDisplayShader != null) {
            if (lastBgTexture != -1) {
                backgroundEffect.setOutputSize(lastBgWidth, lastBgHeight);
            }
            drawShaderPass(lastTexture, lastBgTexture,
                    lastDisplayShader, lastDisplayProgress,
                    getFrameBufferId(0));
        } else if (lastDisplayShader != null) {
            if (lastBgTexture != -1) {
                backgroundEffect.setOutputSize(lastBgWidth, lastBgHeight);
            }
            drawShaderPass(-1, lastBgTexture,
                    lastDisplayShader, lastDisplayProgress,
                    getFrameBufferId(0));
        } else {
            // render scene to frame buffer
            // so we can use it as a texture in the next pass
            renderPass(0);
        }

        // second pass
        if (currentTexture != -1 && displayShader != null) {
            // The background size is switched back to the current one only when both backgrounds
            // exist, since the first pass may have set it to the last size.
            if (lastBgTexture != -1 && currentBgTexture != -1) {
                backgroundEffect.setOutputSize(bgWidth, bgHeight);
            }
            drawShaderPass(currentTexture, currentBgTexture,
                    displayShader, currentDisplayProgress,
                    getFrameBufferId(1));
        } else {
            // render scene to frame buffer
            // so we can use it as a texture in the next pass
            renderPass(1);
        }
    }

    /**
     * Binds and unbinds with no draw call in between, so the buffer keeps the contents it already
     * has for the blend pass.
     */
    private void renderPass(int frameBufferIndex) {
        bindFrameBuffer(getFrameBufferId(frameBufferIndex));
        unbindFrameBuffer(getFrameBufferId(frameBufferIndex));
    }

    /**
     * Each handle is deleted once and then set to -1, so calling this again does nothing.
     */
    private void deleteLastTextures() {
        if (lastTexture != -1) {
            Log2.getLogger(tag).info("destroying last texture " + lastTexture);
            GLES20.glDeleteTextures(1, new int[]{lastTexture}, 0);
            lastTexture = -1;
        }
        if (lastBgTexture != -1) {
            Log2.getLogger(tag).info("destroying last bg texture " + lastBgTexture);
            GLES20.glDeleteTextures(1, new int[]{lastBgTexture}, 0);
            lastBgTexture = -1;
        }
    }

    /**
     * The background is drawn before the image so the image lies on top of it. Afterwards, the
     * shader's shouldApplyTransform decides whether the listener is asked for another frame, and
     * only when not paused.
     */
    private void drawShaderPass(int textureId, int bgTextureId, TransformFilter shader,
                                float progress, int frameBufferIndex) {
        shader.setRotation(progress);
        // render scene to frame buffer
        // so we can use it as a texture in the next pass
        bindFrameBuffer(frameBufferIndex);
        if (blurBackground && bgTextureId != -1) {
            // draw background
            backgroundEffect.draw(bgTextureId, vertexBuffer);
        }
        shader.draw(textureId, vertexBuffer);
        unbindFrameBuffer(frameBufferIndex);
        if (shader.shouldApplyTransform()) {
            if (state != RenderState.PAUSED) {
                notifyListener();
            }
        }
    }

    /**
     * Outside a transition the current image is drawn straight into the target; during one,
     * drawTransitionStep chooses the shader.
     */
    private void drawFrame(int frameBufferIndex) {
        if (!isTransitioning()) {
            // render scene to frame buffer
            // so we can use it as a texture in the next pass
            float progress = animator.getDisplayProgress();
            drawShaderPass(currentTexture, currentBgTexture,
                    displayShader, progress,
                    frameBufferIndex);
        } else {
            drawTransitionStep(frameBufferIndex);
        }
    }

    private void drawTransitionStep(int frameBufferIndex) {
        final TransitionShader transitionEffect;
        // Uses the same rule as isShaderReady and startTransition: the launch state uses
        // launchShader without a previous image and transitionShader with one.
        if (transitionState == STATE_TRANSITION_LAUNCH) {
            if (lastTexture == -1) {
                transitionEffect = launchShader;
            } else {
                transitionEffect = transitionShader;
            }
        } else if (transitionState == STATE_TRANSITION_SECOND) {
            transitionEffect = secondTransitionShader;
        } else {
            transitionEffect = null;
        }
        if (transitionEffect != null) {
            Log2.getLogger(tag).debug("transition shader: %s", transitionEffect);
            final float transitionProgress = animator.getTransitionProgress();
            Log2.getLogger(tag).debug("transition progress=" + transitionProgress);
            // A transition ends only when drawing to buffer 0, so draws aimed at other buffers
            // neither end it nor fire its callback; the current image is still drawn either way.
            if (transitionProgress >= 1.0f) {
                Log2.getLogger(tag).info("transition complete");
                if (frameBufferIndex == 0) {
                    finishTransition();
                }
                // only draw current texture
                final float progress =
                        animator.getDisplayProgress();
                if (displayShader != null) {
                    drawShaderPass(currentTexture, currentBgTexture,
                            displayShader, progress,
                            frameBufferIndex);
                }
            } else {
                // Otherwise buffers 0 and 1 keep earlier frames. The base TransitionShader.isReady
                // returns false, so for such shaders the source frames are repainted only when
                // needsRedraw is set.
                if (needsRedraw || transitionEffect.isReady()) {
                    drawTransitionTextures();
                    needsRedraw = false;
                }
                // The blend reads buffer 0's texture as the first input (outgoing) and buffer 1's
                // as the second (incoming), mixed by progress.
                transitionEffect.setProgress(transitionProgress);
                bindFrameBuffer(frameBufferIndex);
                transitionEffect.draw(
                        getTextureId(0), getTextureId(1),
                        vertexBuffer
                );
                unbindFrameBuffer(frameBufferIndex);
                if (state != RenderState.PAUSED) {
                    notifyListener();
                }
            }
        } else {
            // there is no transition
            if (isTransitioning() && frameBufferIndex == 0) {
                finishTransition();
            }
            // only draw current texture
            final float progress =
                    animator.getDisplayProgress();
            if (displayShader != null) {
                drawShaderPass(currentTexture, currentBgTexture,
                        displayShader, progress,
                        frameBufferIndex);
            }
        }
    }

    /**
     * Returns null with no image or no display shader. Example: a 1080x1920 view with
     * downsampleFactor 4 gives a 270x480 viewport. The frame is redrawn, scaled into buffer 2,
     * read back as a bitmap and blurred with radius 25.
     */
    private Bitmap captureBlurredBackground() {
        if (currentTexture == -1) {
            return null;
        }
        if (displayShader == null) {
            return null;
        }
        // configure downsampled viewport size
        final int viewportWidth = viewWidth / downsampleFactor;
        final int viewportHeight = viewHeight / downsampleFactor;

        // draw into target buffer (1)
        needsRedraw = true; // force update if not in the correct state
        drawFrame(getFrameBufferId(1));

        // Configure viewport for the downsample buffer
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        // Draw current frame into downsample buffer
        bindFrameBuffer(getFrameBufferId(2));
        frameBuffer.draw(getTextureId(1), vertexBuffer);
        unbindFrameBuffer(getFrameBufferId(2));

        // Restore viewport
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        Bitmap bitmap = GlUtil.readFramebufferBitmap(
                tag, getFrameBufferId(2),
                viewportWidth, viewportHeight, false
        );
        return GlUtil.blurBitmap(context, bitmap, 25.0f, true);
    }

    /**
     * Returns 0 for null. Bitmaps no larger than 64 on each side are measured as they are. Larger
     * ones are scaled so the longer side is 64, e.g. 200x100 gives 64 by (int)(64*100/200) = 32,
     * and a square 100x100 gives 64x64.
     */
    private float computeBrightness(Bitmap bitmap) {
        if (bitmap == null) {
            return 0f;
        }
        final int maxSize = 64;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final boolean skip = width <= maxSize && height <= maxSize;
        final Bitmap targetBitmap;
        if (skip) {
            targetBitmap = bitmap;
        } else {
            final int targetWidth, targetHeight;
            if (width > height) {
                targetWidth = maxSize;
                targetHeight = (int) ((float) maxSize * height / width);
            } else {
                targetHeight = maxSize;
                targetWidth = (int) ((float) maxSize * width / height);
            }
            targetBitmap = Bitmap.createScaledBitmap(
                    bitmap, targetWidth, targetHeight, true
            );
        }

        // calculate brightness
        final float brightness = GlUtil.calculateBrightness(targetBitmap);
        // Only the scaled copy made here is recycled; the caller's bitmap is left alone.
        if (targetBitmap != bitmap) {
            targetBitmap.recycle();
        }
        return brightness;
    }

    /**
     * Null is ignored. The image size is set only when a current texture exists, because
     * textureWidth and textureHeight mean nothing without one.
     */
    private void initShader(ShaderFilter shader) {
        if (shader != null) {
            // make sure renderer size is correct
            shader.setFrameSize(viewWidth, viewHeight);
            // make sure image size is correct
            if (currentTexture != -1) {
                shader.setOutputSize(textureWidth, textureHeight);
            }
        }
    }

    private boolean isTransitioning() {
        return transitionState == STATE_TRANSITION_LAUNCH
                || transitionState == STATE_TRANSITION_SECOND;
    }

    /**
     * Returns false outside the two transition states; a null shader counts as not ready.
     */
    private boolean isShaderReady() {
        if (transitionState == STATE_TRANSITION_LAUNCH) {
            if (lastTexture == -1) {
                return launchShader != null && launchShader.isReady();
            } else {
                return transitionShader != null && transitionShader.isReady();
            }
        } else if (transitionState == STATE_TRANSITION_SECOND) {
            return secondTransitionShader != null && secondTransitionShader.isReady();
        }
        return false;
    }

    /**
     * A second pause does nothing. The snapshot and its brightness are computed here on the
     * calling thread with GL calls, and only the callback is posted to the main looper.
     */
    public void pause() {
        if (state == RenderState.PAUSED) {
            return;
        }
        state = RenderState.PAUSED;
        animator.reset();
        if (callback != null) {
            final Bitmap bitmap = captureBlurredBackground();
            final float brightness = computeBrightness(bitmap);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPaused(bitmap, brightness);
                }
            });
        }
    }

    /**
     * Replaces the current background in place, with no -1 check: the last background is
     * untouched, no transition starts, and the frame is redrawn into buffer 0.
     */
    public void recoverBgTexture(int textureId, int width, int height) {
        // set current texture
        currentBgTexture = textureId;
        Log2.getLogger(tag).info(
                "recover bg texture: cur=%d",
                currentBgTexture
        );
        // save texture size
        bgWidth = width;
        bgHeight = height;
        backgroundEffect.setOutputSize(width, height);
        drawFrame(0);
    }

    /**
     * Ignores -1. It replaces the current image in place without moving it to lastTexture or
     * starting a transition, then redraws.
     */
    public void recoverTexture(int textureId, int width, int height) {
        if (textureId == -1) {
            return;
        }
        // set current texture
        currentTexture = textureId;
        Log2.getLogger(tag).info(
                "recover texture: cur=%d",
                currentTexture
        );
        // save texture size
        textureWidth = width;
        textureHeight = height;
        // set image dimensions
        if (displayShader != null) {
            displayShader.setOutputSize(width, height);
        }
        drawFrame(0);
    }

    /**
     * Has an effect only when paused: the clock resumes, notifications are re-enabled and
     * onResumed is posted.
     */
    public void resume() {
        if (state != RenderState.PAUSED) {
            // not paused
            return;
        }
        animator.onResume();
        state = RenderState.NORMAL;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResumed();
                }
            });
        }
    }

    /**
     * Moves the current background and its size to last, so the outgoing image keeps its own
     * background during the next transition; nothing is drawn here.
     */
    public void setBgTexture(int textureId, int width, int height) {
        // remember last texture
        lastBgTexture = currentBgTexture;
        // set current texture
        currentBgTexture = textureId;
        Log2.getLogger(tag).debug("set bg texture: cur=%d last=%d", currentBgTexture, lastBgTexture);
        // save texture size
        lastBgWidth = bgWidth;
        lastBgHeight = bgHeight;
        bgWidth = width;
        bgHeight = height;
        // set image dimensions
        backgroundEffect.setOutputSize(width, height);
    }

    /**
     * The shader must not be null, since getClass is called on it for the log. The previous
     * display shader is released before the new one is sized.
     */
    public void setDisplayShader(TransformFilter shader) {
        Log2.getLogger(tag).info(
                "set display shader %s",
                shader.getClass().getSimpleName()
        );
        if (displayShader != null) {
            // destroy the last shader instance
            displayShader.release();
        }
        displayShader = shader;
        initShader(displayShader);
    }

    public void setBlurBackground(final boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    /**
     * Null is allowed and means no launch transition. If a launch with no previous image is
     * running and the new shader is not ready, the next step repaints the source frames.
     */
    public void setLaunchShader(TransitionShader shader) {
        Log2.getLogger(tag).info(
                "set launch transition shader %s",
                shader == null ? null : shader.getClass().getSimpleName()
        );
        if (launchShader != null) {
            launchShader.release();
        }
        launchShader = shader;
        initShader(launchShader);
        if (launchShader != null &&
                lastTexture == -1 &&
                transitionState == STATE_TRANSITION_LAUNCH &&
                !launchShader.isReady()) {
            needsRedraw = true;
        }
    }

    public void setCallback(RendererCallback callback) {
        this.callback = callback;
    }

    /**
     * Main entry for a new image. It is ignored for -1 or when the texture is already current.
     * Example: with current 5, setTexture(7, ...) leaves last 5 and current 7, then starts the
     * transition named by newTransitionState.
     */
    public void setTexture(int textureId, int width, int height,
                           TransformFilter effect, int newTransitionState) {
        if (textureId == -1) {
            return;
        }
        if (currentTexture == textureId) {
            // texture is the same
            return;
        }
        // remember last texture
        lastTexture = currentTexture;
        // set current texture
        currentTexture = textureId;
        Log2.getLogger(tag).debug(
                "set texture: cur=%d last=%d",
                currentTexture, lastTexture
        );
        Log2.getLogger(tag).debug(
                "cur progress: %.2f",
                animator.getDisplayProgress()
        );
        // save texture size
        textureWidth = width;
        textureHeight = height;

        // With SECOND the display shader is kept and effect is ignored. In both branches the
        // outgoing display shader becomes lastDisplayShader when a previous image exists. The old
        // last shader is released unless it is the same object as displayShader.
        if (newTransitionState == STATE_TRANSITION_SECOND) {
            // keep the current display shader
            if (lastDisplayShader != null && lastDisplayShader != displayShader) {
                lastDisplayShader.release();
            }
            if (lastTexture != -1) {
                lastDisplayShader = displayShader;
            } else {
                lastDisplayShader = null;
            }
        } else {
            // switch to the new display shader
            if (lastDisplayShader != null && lastDisplayShader != displayShader) {
                lastDisplayShader.release();
            }
            if (lastTexture != -1) {
                lastDisplayShader = displayShader;
            } else {
                lastDisplayShader = null;
            }
            displayShader = effect;
            if (displayShader != null) {
                initShader(displayShader);
            }
        }

        transitionState = newTransitionState;

        // The clock is told whether the chosen transition shader is ready and whether this is the
        // second transition; it must run after transitionState is set.
        animator.onPreTransition(
                isShaderReady(),
                newTransitionState == STATE_TRANSITION_SECOND
        );
        Log2.getLogger(tag).debug(
                "last progress: %.2f, cur progress: %.2f",
                animator.getEffectProgress(), animator.getDisplayProgress()
        );
        startTransition();
    }

    public void setDuration(long duration) {
        animator.setTransitionDuration(duration);
    }

    /**
     * Same handling as setLaunchShader, but for the case where a previous image exists.
     */
    public void setTransitionShader(TransitionShader shader) {
        Log2.getLogger(tag).info(
                "set transition shader %s",
                shader == null ? null : shader.getClass().getSimpleName()
        );
        if (transitionShader != null) {
            transitionShader.release();
        }
        transitionShader = shader;
        initShader(transitionShader);
        if (transitionShader != null &&
                lastTexture != -1 &&
                transitionState == STATE_TRANSITION_LAUNCH &&
                !transitionShader.isReady()) {
            needsRedraw = true;
        }
    }

    /**
     * The checks run in order: no transition, same texture, no display shader, then no matching
     * transition shader; each one ends the transition at once. Otherwise needsRedraw is set when
     * the shader is not ready, and the clock starts.
     */
    private void startTransition() {
        if (transitionState == STATE_NO_TRANSITION) {
            finishTransition();
            return;
        }
        if (lastTexture == currentTexture) {
            finishTransition();
            return;
        }
        if (displayShader == null) {
            // no image shader
            finishTransition();
            return;
        }
        if (transitionState == STATE_TRANSITION_LAUNCH) {
            if (lastTexture == -1) {
                if (launchShader == null) {
                    // no launch shader
                    finishTransition();
                    return;
                }
            } else {
                if (transitionShader == null) {
                    // no transition shader
                    finishTransition();
                    return;
                }
            }
        }
        if (transitionState == STATE_TRANSITION_SECOND
                && secondTransitionShader == null) {
            // no second transition shader
            finishTransition();
            return;
        }
        Log2.getLogger(tag).info("start transition: %d", transitionState);
        if (!isShaderReady()) {
            needsRedraw = true;
        }
        animator.onStartTransition();
    }

    @Override
    public void createFrameBuffers(int width, int height) {
        // Buffers 0 and 1 are full size and hold the outgoing and incoming frames; buffer 2 is
        // downsampled for the blurred snapshot, e.g. 1080x1920 with factor 2 gives 540x960.
        setFrameBuffers(new int[3], new int[3]);
        createFrameBuffer(0, width, height);
        createFrameBuffer(1, width, height);
        downsampleFactor = GlUtil.calculateSampleSize(width, height);
        createFrameBuffer(2,
                width / downsampleFactor,
                height / downsampleFactor
        );

        // draw transitional frames if necessary
        if (displayShader != null || lastDisplayShader != null) {
            if (!isShaderReady()) {
                drawTransitionTextures();
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // first is true when the stored size is zero, as it is after init, so the first sizing
        // after init never sends a paused snapshot.
        final boolean first = viewWidth == 0 || viewHeight == 0;
        viewWidth = width;
        viewHeight = height;
        super.onSizeChanged(width, height);

        // adjust renderer size
        frameBuffer.setFrameSize(width, height);
        backgroundEffect.setFrameSize(width, height);
        if (displayShader != null) {
            displayShader.setFrameSize(width, height);
        }
        if (lastDisplayShader != null) {
            lastDisplayShader.setFrameSize(width, height);
        }
        if (launchShader != null) {
            launchShader.setFrameSize(width, height);
        }
        if (transitionShader != null) {
            transitionShader.setFrameSize(width, height);
        }
        if (secondTransitionShader != null) {
            secondTransitionShader.setFrameSize(width, height);
        }
        // The snapshot must match the new size, so a resize while paused sends a fresh blurred
        // image and brightness.
        if (!first && state == RenderState.PAUSED
                && callback != null) {
            final Bitmap bitmap = captureBlurredBackground();
            final float brightness = computeBrightness(bitmap);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPaused(bitmap, brightness);
                }
            });
        }
    }

    public SlideshowClock getAnimator() {
        return animator;
    }

    /**
     * Draws only when both a display shader and a current image exist; the target is always buffer
     * 0.
     */
    public void renderFrame() {
        if (displayShader == null) {
            return;
        }
        if (currentTexture == -1) {
            return;
        }
        drawFrame(0);
    }

    public void init() {
        Log2.getLogger(tag).debug("onInit");
        final int maxTextureSize = GlUtil.getMaxTextureSize();
        Log2.getLogger(tag).debug(
                "max texture size: %d", maxTextureSize
        );
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // callback is checked again because the runnable runs later on the main
                    // looper, and setCallback may have set it to null by then.
                    if (callback != null) {
                        callback.onMaxTextureSize(maxTextureSize);
                    }
                }
            });
        }
        // Resets texture, size and transition state, so the next setTexture counts as the first
        // image and the next onSizeChanged counts as first.
        lastTexture = -1;
        currentTexture = -1;
        textureWidth = textureHeight = 0;
        viewWidth = viewHeight = 0;
        transitionState = STATE_NO_TRANSITION;
        // Init frame buffer and background shaders
        frameBuffer.init();
        backgroundEffect.init();
        // Init image shaders
        if (lastDisplayShader != null) {
            lastDisplayShader.init();
        }
        if (displayShader != null) {
            displayShader.init();
        }
        if (launchShader != null) {
            launchShader.init();
        }
        if (transitionShader != null) {
            transitionShader.init();
        }
        if (secondTransitionShader != null) {
            secondTransitionShader.init();
        }
    }
}
