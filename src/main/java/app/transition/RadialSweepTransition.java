/*
 * Reveals the second image behind an edge that sweeps around the centre.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class RadialSweepTransition extends TransitionShader {

    /**
     * a is each pixel's angle about the centre, from -PI to PI, and pa runs from -1.25*PI to
     * 1.25*PI as progress goes from 0 to 1. Pixels below pa show the second image, and those above
     * blend toward the first over about one radian; at progress 1, pa exceeds every angle, so the
     * whole frame is the second image.
     */
    private static final String FRAG = "" +
            "#define PI 3.141592653589\n" +
            "\n" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  vec2 rp = p*2.-1.;\n" +
            "  float a = atan(rp.y, rp.x);\n" +
            "  float pa = progress*PI*2.5-PI*1.25;\n" +
            "  vec4 fromc = texture2D(inputImageTexture, p);\n" +
            "  vec4 toc = texture2D(inputImageTexture2, p);\n" +
            "  if(a>pa) {\n" +
            "    gl_FragColor = mix(toc, fromc, smoothstep(0., 1., (a-pa)));\n" +
            "  } else {\n" +
            "    gl_FragColor = toc;\n" +
            "  }\n" +
            "}";

    public RadialSweepTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
