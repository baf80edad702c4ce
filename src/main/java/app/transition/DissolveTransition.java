/*
 * A fragment shader gives each cell of a 200 by 200 grid a fixed pseudo-random value in [0, 1).
 * Each cell switches to the second image once progress reaches that value.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * Small cells switch to the second image in a random order, each at its own threshold.
 */
public class DissolveTransition extends TransitionShader {

    /**
     * rand depends only on the cell index from floor, so a cell keeps the same threshold for the
     * whole transition. Since every value lies below 1, every cell has switched at progress 1.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "float rand(vec2 co) {\n" +
            "  return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float n = rand(floor(p * 200.0));\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, p), texture2D(inputImageTexture2, p), step(n, progress));\n" +
            "}";

    public DissolveTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
