/*
 * A fragment shader pushes the first image out along one of three vectors while the second image
 * follows it in. setDirection picks the vector by index, and the vector reaches the shader only
 * once the program is initialized.
 */
package app.transition;

import android.opengl.GLES20;

import com.bo.fotoo.ui.slideshow.GlUtil;
import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * The second image pushes the first out of the frame: 0 sideways, 1 vertically, 2 diagonally.
 */
public class DirectionalTransition extends TransitionShader {

    /**
     * q moves each pixel by progress times the vector. Inside the unit square it samples the first
     * image; outside, fract wraps it into the second image. Example: direction (1,0), progress
     * 0.25 and x = 0.9 give q.x = 1.15, so the pixel shows the second image at x 0.15.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "uniform vec2 direction;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 q = textureCoordinate + progress * direction;\n" +
            "  bool inFirst = all(greaterThanEqual(q, vec2(0.0))) && all(lessThanEqual(q, vec2(1.0)));\n" +
            "  gl_FragColor = inFirst ? texture2D(inputImageTexture, q) : texture2D(inputImageTexture2, fract(q));\n" +
            "}";

    /**
     * Indexed by direction, so only 0, 1 and 2 are valid values.
     */
    private static final float[][] DIRECTIONS = {{1f, 0f}, {0f, 1f}, {1f, 1f}};

    private int direction;
    private int directionHandle;

    public DirectionalTransition() {
        super(FRAG);
    }

    @Override
    protected void onInit() {
        super.onInit();
        directionHandle = GlUtil.getUniformLocation(tag, program, "direction");
        applyDirection();
    }

    private void applyDirection() {
        final float[] d = DIRECTIONS[direction];
        // The vector is read when this method is called and captured by the Runnable, so each
        // setDirection call queues its own value.
        enqueue(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2f(directionHandle, d[0], d[1]);
            }
        });
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Before init, only the index is stored. onInit sends it after looking up the uniform,
        // because the handle is not known until then.
        if (initialized) {
            applyDirection();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
