/*
 * Fades the first image to black and then brings the second image up from black.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class FadeThroughBlackTransition extends TransitionShader {

    /**
     * The first image darkens as progress rises to 0.6, the second lightens from 0.6 to 1, and the
     * outer mix weights them by progress; at 0.5 the first is at about 7% brightness and the
     * second is still black.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  vec4 black = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "  gl_FragColor = mix(\n" +
            "    mix(black, texture2D(inputImageTexture, p), smoothstep(0.6, 0.0, progress)),\n" +
            "    mix(black, texture2D(inputImageTexture2, p), smoothstep(0.6, 1.0, progress)),\n" +
            "    progress);\n" +
            "}";

    public FadeThroughBlackTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
