/*
 * A fragment shader cuts the frame into ten horizontal bands and blends two textures in each.
 * Within a band, the rows whose position lies below progress show the second image.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * Ten horizontal slats open from one edge, each showing the second image.
 */
public class BlindsTransition extends TransitionShader {

    /**
     * Example: at progress 0.3, y = 0.52 gives fract(5.2) = 0.2 and step(0.2, 0.3) = 1, so that
     * pixel shows the second image. Since fract stays below 1, progress 1 shows the second image
     * everywhere.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "const float count = 10.0;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float open = step(fract(p.y * count), progress);\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, p), texture2D(inputImageTexture2, p), open);\n" +
            "}";

    public BlindsTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
