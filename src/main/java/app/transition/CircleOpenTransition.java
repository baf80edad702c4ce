/*
 * GPU transition that reveals the second image inside a circle growing from the centre over the
 * first. The fragment shader is handed to the TransitionShader superclass, and onInit sets its
 * extra smoothness uniform.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.GlUtil;
import com.bo.fotoo.ui.slideshow.TransitionShader;

public class CircleOpenTransition extends TransitionShader {

    /**
     * m is 0 inside the circle and 1 outside, with a soft edge as wide as smoothness; SQRT_2 makes
     * the corners reach distance 1, and at progress 1 the value is 1 - 1.3 = -0.3 everywhere, so
     * the whole frame shows the second image.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            " \n" +
            "// General parameters\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            " \n" +
            "uniform float smoothness;\n" +
            " \n" +
            "const bool opening = true;\n" +
            "const vec2 center = vec2(0.5, 0.5);\n" +
            "const float SQRT_2 = 1.414213562373;\n" +
            " \n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float x = opening ? progress : 1.-progress;\n" +
            "  float m = smoothstep(-smoothness, 0.0, SQRT_2*distance(center, p) - x*(1.+smoothness));\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, p), texture2D(inputImageTexture2, p), opening ? 1.-m : m);\n" +
            "}";

    private int smoothnessHandle;

    public CircleOpenTransition() {
        super(FRAG);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looks up smoothness in the superclass program after its onInit and sets it to 0.3, the
        // soft edge width in the shader.
        smoothnessHandle = GlUtil.getUniformLocation(tag, program, "smoothness");
        setFloat(smoothnessHandle, 0.3f);
    }
}
