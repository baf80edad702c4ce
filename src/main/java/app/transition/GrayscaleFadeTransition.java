/*
 * The first image drains to gray as it fades out, and the second fades in from gray to full
 * colour.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class GrayscaleFadeTransition extends TransitionShader {

    /**
     * The first image is full colour at progress 0 and fully gray from 0.7 (1 - grayPhase) on; the
     * second stays gray until 0.3 and reaches full colour at 1; the outer mix crossfades them by
     * progress. grayscale replaces a colour with a weighted sum of its channels.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            " \n" +
            "const float grayPhase = 0.3; // if 0.0, the image directly turn grayscale, if 0.9, the grayscale transition phase is very important\n" +
            " \n" +
            "vec3 grayscale (vec3 color) {\n" +
            "  return vec3(0.2126*color.r + 0.7152*color.g + 0.0722*color.b);\n" +
            "}\n" +
            " \n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  vec4 fc = texture2D(inputImageTexture, p);\n" +
            "  vec4 tc = texture2D(inputImageTexture2, p);\n" +
            "  gl_FragColor = mix(\n" +
            "    mix(vec4(grayscale(fc.rgb), 1.0), texture2D(inputImageTexture, p), smoothstep(1.0-grayPhase, 0.0, progress)),\n" +
            "    mix(vec4(grayscale(tc.rgb), 1.0), texture2D(inputImageTexture2, p), smoothstep(grayPhase, 1.0, progress)),\n" +
            "    progress);\n" +
            "}";

    public GrayscaleFadeTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
