/*
 * Base class for transitions that blend two textures. A fixed vertex shader passes positions and
 * texture coordinates straight through, and each subclass supplies a fragment shader that reads
 * the first sampler, inputImageTexture2 and a progress uniform. draw initializes the program on
 * first use, binds the first texture to unit 0 and the second to unit 1, then draws a four-vertex
 * triangle strip. setProgress sets the blend amount. isReady returns false unless a subclass
 * overrides it.
 */
package com.bo.fotoo.ui.slideshow;

import android.opengl.GLES20;

import app.slideshow.transform.GlConstants;

import java.nio.FloatBuffer;

public abstract class TransitionShader extends ShaderFilter {

    public TransitionShader(String fragmentShader) {
        super(
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",
            fragmentShader
        );
        // The inherited vertexBuffer is loaded with texture coordinates and fed to the
        // texture-coordinate attribute in draw; positions come from the vertices argument instead.
        vertexBuffer.position(0);
        vertexBuffer.put(GlConstants.textureCoords);
    }

    private int texture2Location;
    private int progressLocation;

    /**
     * Both uniform locations are looked up after the superclass has built and linked the program.
     */
    @Override
    protected void onInit() {
        super.onInit();
        texture2Location = GlUtil.getUniformLocation(
                tag, program, "inputImageTexture2"
        );
        progressLocation = GlUtil.getUniformLocation(
                tag, program, "progress"
        );
    }

    /**
     * Subclasses that can draw without fresh source frames override this; the renderer repaints
     * its input buffers when it is false and a redraw is flagged.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * A texture id of -1 skips binding for that unit, so whatever texture is already bound there
     * is sampled instead.
     */
    public void draw(int textureId, int textureId2, FloatBuffer vertices) {
        if (!initialized) {
            init();
        }
        // Use the program
        GLES20.glUseProgram(program);
        GlUtil.logGlCall(tag, "[draw] glUseProgram " + program);

        // Runs after glUseProgram, so queued actions apply to this program.
        runPendingActions();

        // Pass in the position information
        vertices.position(0);
        // Two floats per vertex are read for both positions and texture coordinates.
        GLES20.glVertexAttribPointer(
                positionAttrib, 2, GLES20.GL_FLOAT,
                false, 0, vertices
        );
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GlUtil.logGlCall(
                tag, "[draw] glEnableVertexAttribArray " + positionAttrib
        );

        // Pass in the texture coordinate information
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(
                texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0,
                vertexBuffer
        );
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GlUtil.logGlCall(
                tag, "[draw] glEnableVertexAttribArray " + texCoordAttrib
        );

        // Load the first texture as the required sampler
        if (textureId != -1) {
            // Set the active texture unit to texture 0
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bind the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GlUtil.logGlCall(tag, "glBindTexture0 " + textureId);
            // Configure texture uniform (1st sampler)
            GLES20.glUniform1i(textureUniform, 0);
        }

        // Load the second texture as the required sampler
        if (textureId2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
            GlUtil.logGlCall(tag, "glBindTexture1 " + textureId2);
            GLES20.glUniform1i(texture2Location, 1);
        }

        // Draw vertices
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disable attributes
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);

        // Unbind texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.logGlCall(tag, "[draw] glDrawArrays");
    }

    /**
     * The renderer passes clock progress here before each blend; once progress reaches 1 it stops
     * drawing the transition.
     */
    protected void setProgress(float progress) {
        setFloat(progressLocation, progress);
    }

}
