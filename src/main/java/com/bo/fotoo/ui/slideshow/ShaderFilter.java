/*
 * Wraps one GLSL program that draws a textured quad. The constructor keeps the shader sources and
 * fills a direct, native-order float buffer with the default texture coordinates. The program is
 * compiled lazily by init on the first draw, so that draw must run with the GL context current.
 * Uniform setters may be called from any thread: they queue actions, and drawWithBuffers runs them
 * right after glUseProgram. Subclasses use onInit to look up extra locations, and release deletes
 * the program and clears the flag so the next draw rebuilds it.
 */
package com.bo.fotoo.ui.slideshow;

import android.opengl.GLES20;

import app.slideshow.transform.GlConstants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class ShaderFilter {

    protected int program;
    protected int positionAttrib;
    protected int textureUniform;
    protected int texCoordAttrib;

    private int frameWidth;
    private int frameHeight;
    private int outputWidth;
    private int outputHeight;
    protected boolean initialized;

    /**
     * Taken from the runtime class, so subclasses log and check GL calls under their own name.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Guarded by synchronizing on the queue itself; enqueue fills it and runPendingActions drains
     * it.
     */
    private final Queue<Runnable> pendingActions = new LinkedList<Runnable>();
    private final String vertexShader;
    private final String fragmentShader;
    protected final FloatBuffer vertexBuffer;

    public ShaderFilter(String vertex, String fragment) {
        this.vertexShader = vertex;
        this.fragmentShader = fragment;

        // Four bytes per float, direct and in native order as glVertexAttribPointer requires. The
        // put leaves the position at the end, which is why drawWithBuffers rewinds to 0 before
        // use.
        vertexBuffer = ByteBuffer
                .allocateDirect(GlConstants.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(GlConstants.textureCoords);
    }

    /**
     * Joins the values as "[a, b, c]" for the uniform log message; an empty array gives "[]".
     */
    private String formatFloats(float[] data) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < data.length; i++) {
            builder.append(data[i]);
            if (i < data.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Uses the default texture coordinates that the constructor filled in.
     */
    public void draw(int textureId, FloatBuffer positionBuffer) {
        drawWithBuffers(textureId, positionBuffer, vertexBuffer);
    }

    /**
     * Binds both attribute arrays as two floats per vertex, so each buffer must hold at least 8
     * floats for the four vertices of the strip. After drawing, it disables the arrays and unbinds
     * the texture so the next draw starts from a known state.
     */
    public void drawWithBuffers(int textureId, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {
        if (!initialized) {
            init();
        }

        GlUtil.logGlCall(tag, "[draw] pre glUseProgram " + program);
        GLES20.glUseProgram(program);
        // The extra glIsProgram report is made only when logGlCall returns true.
        if (GlUtil.logGlCall(tag, "[draw] glUseProgram " + program)) {
            Log2.getLogger(tag).info("glIsProgram %d: %s", program, GLES20.glIsProgram(program));
        }
        // Queued uniform writes must run after glUseProgram, because glUniform* targets the
        // program in use; run earlier, they would land on whichever program was bound before.
        runPendingActions();
        ((Buffer) positionBuffer).position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, true, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GlUtil.logGlCall(tag, "[draw] glEnableVertexAttribArray " + positionAttrib);

        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, true, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GlUtil.logGlCall(tag, "[draw] glEnableVertexAttribArray " + texCoordAttrib);

        // A textureId of -1 means no texture: unit 0 and the sampler uniform keep their previous
        // state.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GlUtil.logGlCall(tag, "glBindTexture " + textureId);
            GLES20.glUniform1i(textureUniform, 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.logGlCall(tag, "[draw] glDrawArrays");
    }

    /**
     * The lock is held while actions run, so an enqueue from another thread waits until draining
     * ends. Because the lock is reentrant, an action that enqueues another action on this thread
     * gets it run in the same loop.
     */
    protected final void runPendingActions() {
        synchronized (pendingActions) {
            while (true) {
                Runnable action = pendingActions.poll();
                if (action == null) {
                    break;
                }
                action.run();
            }
        }
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * onInit runs after program and the base locations are set, so subclasses can query their own.
     * initialized is set last, so if a step throws, the next draw tries init again.
     */
    public final void init() {
        Log2.getLogger(tag).debug("init");

        program = GlUtil.loadProgram(tag, vertexShader, fragmentShader);
        positionAttrib = GlUtil.getLocation(tag, program, "position");
        textureUniform = GlUtil.getLocation(tag, program, "inputImageTexture");
        texCoordAttrib = GlUtil.getLocation(tag, program, "inputTextureCoordinate");
        onInit();

        initialized = true;
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /**
     * Empty hook, called once per init.
     */
    protected void onInit() {}

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Only the flag and the program are affected; queued actions and the vertex buffer survive for
     * the re-init on the next draw. Before any init, program is 0, which glIsProgram does not
     * report as a program, so nothing is deleted.
     */
    public void release() {
        initialized = false;
        if (program >= 0 && GLES20.glIsProgram(program)) {
            GLES20.glDeleteProgram(program);
            GlUtil.logGlCall(tag, "[release] glDeleteProgram " + program);
        }
    }

    /**
     * The action runs on the next drawWithBuffers of this filter, not immediately.
     */
    protected final void enqueue(Runnable action) {
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
    }

    /**
     * location must belong to this filter's program; the value is applied at the next draw.
     */
    public void setFloat(final int location, final float floatValue) {

        enqueue(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
                GlUtil.logGlCall(tag, "[setFloat] glUniform1f loc=" + location + " val=" + floatValue);
            }
        });
    }

    /**
     * The array is captured by reference, so its contents at the next draw are what gets uploaded.
     * It needs 9 floats from index 0 in column-major order, since transpose is false.
     */
    public void setUniformMatrix3f(final int location, final float[] floatArray) {

        enqueue(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, floatArray, 0);
                GlUtil.logGlCall(tag, "[setUniformMatrix3f] glUniformMatrix3fv loc=" + location + " val=" + formatFloats(floatArray));
            }
        });
    }
}
