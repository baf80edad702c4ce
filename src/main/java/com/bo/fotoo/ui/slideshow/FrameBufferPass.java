/*
 * Base for off-screen rendering passes. A subclass hands in id arrays through setFrameBuffers,
 * then fills each slot with createFrameBuffer, which makes a framebuffer whose color target is an
 * empty RGBA texture of the given size. onSizeChanged deletes the old GL objects and calls
 * createFrameBuffers again. Drawing code binds a slot, renders into its texture, then unbinds back
 * to the default framebuffer. The class also holds a direct vertex buffer for subclasses and
 * reports changes to an optional listener.
 */
package com.bo.fotoo.ui.slideshow;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.slideshow.transform.GlConstants;

public abstract class FrameBufferPass {

    public interface ChangeListener {
        void onChanged();
    }

    protected final String tag = getClass().getSimpleName();

    private ChangeListener listener;

    private int[] frameBufferIds;

    private int[] textureIds;

    protected final FloatBuffer vertexBuffer;

    public FrameBufferPass(ChangeListener listener) {
        this.listener = listener;

        // 32 bytes hold eight 4-byte floats; native byte order is needed because GL reads the
        // direct buffer's raw bytes. After put, the buffer position sits past the copied floats.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(GlConstants.VERTICES);
    }

    private void checkBuffers() {
        // Both arrays are dropped on every size change, so a subclass must hand in fresh arrays
        // before creating or reading any slot.
        if (frameBufferIds == null || textureIds == null) {
            throw new IllegalStateException("forgot to invoke setFrameBuffers(int[], int[])?");
        }
    }

    private void destroyFrameBuffers() {
        if (textureIds != null) {
            // Textures are deleted before the framebuffers they are attached to, and each array is
            // then nulled so a second call does nothing.
            Log2.getLogger(tag).debug("destroying frame buffer textures");
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            GlUtil.logGlCall(tag, "[destroyFrameBuffers] glDeleteTextures");
            textureIds = null;
        }
        if (frameBufferIds != null) {
            Log2.getLogger(tag).debug("destroying frame buffers");
            GLES20.glDeleteFramebuffers(frameBufferIds.length, frameBufferIds, 0);
            GlUtil.logGlCall(tag, "[destroyFrameBuffers] glDeleteFramebuffers");
            frameBufferIds = null;
        }
    }

    protected void bindFrameBuffer(int fboId) {
        // Id 0 is the default framebuffer; it is neither bound nor cleared here.
        if (fboId == 0) {
            return;
        }

        Log2.getLogger(tag).verbose("bind frame buffer: " + fboId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GlUtil.logGlCall(tag, "[bindFrameBuffer] glBindFramebuffer fb=" + fboId);
        // The clear uses whichever clear color is already current; the next line sets opaque black
        // for later clears.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 1);
    }

    public abstract void createFrameBuffers(int width, int height);

    protected void createFrameBuffer(int index, int width, int height) {
        checkBuffers();

        Log2.getLogger(tag).debug("creating frame buffer: " + index);

        // The offset argument writes the new name into slot index of each array, so index must lie
        // within both arrays.
        GLES20.glGenFramebuffers(1, frameBufferIds, index);
        GlUtil.logGlCall(tag, "[createFrameBuffer] glGenFramebuffers " +
                "i=" + index + " dimen=" + width + "x" + height);

        GLES20.glGenTextures(1, textureIds, index);
        GlUtil.logGlCall(tag, "[createFrameBuffer] glGenTextures " +
                "i=" + index + " dimen=" + width + "x" + height);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[index]);
        GlUtil.logGlCall(tag, "[createFrameBuffer] glBindTexture " +
                "i=" + index + " dimen=" + width + "x" + height);

        // A null pixel pointer allocates width-by-height RGBA storage without uploading anything;
        // the pass fills it by rendering.
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null
        );
        GlUtil.logGlCall(tag, "[createFrameBuffer] glTexImage2D " +
                "i=" + index + " dimen=" + width + "x" + height);

        GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR
        );
        GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR
        );

        // OpenGL ES 2.0 requires clamp-to-edge wrapping and no mipmaps for textures whose sides
        // are not powers of two, such as a 1080x1920 screen.
        GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE
        );
        GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE
        );

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[index]);
        GlUtil.logGlCall(tag, "[createFrameBuffer] glBindFramebuffer " +
                "i=" + index + " dimen=" + width + "x" + height);

        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                textureIds[index],
                0
        );
        GlUtil.logGlCall(tag, "[createFrameBuffer] glFramebufferTexture2D " +
                "i=" + index + " dimen=" + width + "x" + height);

        // Leaves no texture and the default framebuffer bound, so later draws are not redirected
        // into this slot.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected int getFrameBufferId(int index) {
        checkBuffers();

        return frameBufferIds[index];
    }

    protected int getTextureId(int index) {
        checkBuffers();

        return textureIds[index];
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void onSizeChanged(int width, int height) {
        Log2.getLogger(tag).debug("onSizeChanged w=" + width + " h=" + height);

        // destroyFrameBuffers nulls both arrays, so the subclass's createFrameBuffers must call
        // setFrameBuffers before any createFrameBuffer, or checkBuffers throws.
        destroyFrameBuffers();
        createFrameBuffers(width, height);
    }

    protected void setFrameBuffers(int[] frameBufferIds, int[] textureIds) {
        this.frameBufferIds = frameBufferIds;
        this.textureIds = textureIds;
    }

    protected void unbindFrameBuffer(int buffer) {
        // The argument only controls logging; the default framebuffer is bound for any value,
        // including 0.
        if (buffer > 0) {
            Log2.getLogger(tag).verbose("unbind frame buffer: " + buffer);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
