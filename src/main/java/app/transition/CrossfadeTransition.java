/*
 * Linear crossfade: each pixel mixes the two images by progress, so at 0.25 it is 75% first image
 * and 25% second.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class CrossfadeTransition extends TransitionShader {

    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "\n" +
            "void main() {\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), texture2D(inputImageTexture2, textureCoordinate), progress);\n" +
            "}";

    public CrossfadeTransition() {
        super(FRAG);
    }

    /**
     * Reports ready unconditionally.
     */
    @Override
    public boolean isReady() {
        return true;
    }
}
