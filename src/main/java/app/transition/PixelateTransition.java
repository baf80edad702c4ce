/*
 * A fragment shader samples both images at the centers of square cells. The cells grow to size
 * 0.05 at the midpoint and shrink back to zero, and the images switch at progress 0.5.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * The first image turns into ever larger squares, switches to the second at the midpoint, which then sharpens.
 */
public class PixelateTransition extends TransitionShader {

    /**
     * Example: progress 0.2 gives size 0.02, so 50 cells across. At progress 0 or 1, size is 0 and
     * p is sampled unchanged. step(0.5, progress) picks the second image from 0.5 on.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float size = min(progress, 1.0 - progress) * 0.1;\n" +
            "  vec2 q = size > 0.0 ? (floor(p / size) + 0.5) * size : p;\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, q), texture2D(inputImageTexture2, q), step(0.5, progress));\n" +
            "}";

    public PixelateTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
