/*
 * A fragment shader uncovers the second image to the left of an edge at progress times 1.1,
 * blending across a band 0.1 wide behind that edge.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * A soft vertical edge moves from left to right and uncovers the second image.
 */
public class WipeTransition extends TransitionShader {

    /**
     * Scaling by 1.1 places the band at -0.1 to 0 at progress 0, showing only the first image, and
     * at 1.0 to 1.1 at progress 1, showing only the second. mix takes the second image where m is
     * 0.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "const float smoothness = 0.1;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float edge = progress * (1.0 + smoothness);\n" +
            "  float m = smoothstep(edge - smoothness, edge, p.x);\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture2, p), texture2D(inputImageTexture, p), m);\n" +
            "}";

    public WipeTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
