/*
 * Crossfades the two images while displacing both with a wavy offset field and splitting the
 * colour channels of the outgoing image.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class RgbSplitDisplaceTransition extends TransitionShader {

    /**
     * disp is a fixed cosine and sine pattern of offsets up to size (0.04). The second image
     * starts fully displaced and settles as inv falls to 0. The first image's red, green and blue
     * channels are displaced by 0.7, 1.0 and 1.3 times progress*disp (colorSeparation 0.3), so
     * they drift apart. The final blend is linear in progress.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            " \n" +
            "// Custom parameters\n" +
            "const float size = 0.04;\n" +
            "const float zoom = 30.0;\n" +
            "const float colorSeparation = 0.3;\n" +
            " \n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float inv = 1. - progress;\n" +
            "  vec2 disp = size*vec2(cos(zoom*p.x), sin(zoom*p.y));\n" +
            "  vec4 texTo = texture2D(inputImageTexture2, p + inv*disp);\n" +
            "  vec4 texFrom = vec4(\n" +
            "    texture2D(inputImageTexture, p + progress*disp*(1.0 - colorSeparation)).r,\n" +
            "    texture2D(inputImageTexture, p + progress*disp).g,\n" +
            "    texture2D(inputImageTexture, p + progress*disp*(1.0 + colorSeparation)).b,\n" +
            "    1.0);\n" +
            "  gl_FragColor = texTo*progress + texFrom*inv;\n" +
            "}";

    public RgbSplitDisplaceTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
