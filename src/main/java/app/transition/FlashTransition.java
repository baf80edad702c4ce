/*
 * Crossfades the two images while a warm-coloured flash peaks at the midpoint.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class FlashTransition extends TransitionShader {

    /**
     * intensity peaks at progress 0.5, where distance(0.5, progress) is 0, and is zero outside 0.1
     * to 0.9, since flashPhase is 0.4; flashZoomEffect makes pixels brighter toward the edges than
     * at the centre. The images swap between progress 0.3 and 0.7.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            " \n" +
            "const float flashPhase = 0.4; // if 0.0, the image directly turn grayscale, if 0.9, the grayscale transition phase is very important\n" +
            "const float flashIntensity = 3.0;\n" +
            "const float flashZoomEffect = 0.5;\n" +
            " \n" +
            "const vec3 flashColor = vec3(1.0, 0.8, 0.3);\n" +
            "const float flashVelocity = 3.0;\n" +
            " \n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  vec4 fc = texture2D(inputImageTexture, p);\n" +
            "  vec4 tc = texture2D(inputImageTexture2, p);\n" +
            "  float intensity = mix(1.0, 2.0*distance(p, vec2(0.5, 0.5)), flashZoomEffect) * flashIntensity * pow(smoothstep(flashPhase, 0.0, distance(0.5, progress)), flashVelocity);\n" +
            "  vec4 c = mix(texture2D(inputImageTexture, p), texture2D(inputImageTexture2, p), smoothstep(0.5*(1.0-flashPhase), 0.5*(1.0+flashPhase), progress));\n" +
            "  c += intensity * vec4(flashColor, 1.0);\n" +
            "  gl_FragColor = c;\n" +
            "}";

    public FlashTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
