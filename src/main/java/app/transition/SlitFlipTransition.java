/*
 * The first image splits open along the vertical centre line and its halves slide apart, while the
 * second image grows from a small size out of the gap. Areas neither covers show black with a
 * faint reflection of the second image.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

public class SlitFlipTransition extends TransitionShader {

    /**
     * The slit holds pixels within progress/2 of the centre line, and each half samples shifted
     * toward the centre by progress/2, so the halves move outward. Rows of the first image map to
     * d*y + d*(1-d)/2; next to the slit at progress 0.5, d = 1/1.2, about 0.83, so rows 0 to 1
     * sample 0.07 to 0.90. pfr starts at (-1, -1), which inBounds rejects, so the second image or
     * the background fills the slit. size falls from depth (3) to 1, showing the second image at
     * 1/size of full size about the centre, a third at the start and full frame at the end.
     * bgColor mirrors the second image through project at strength reflection (0.4), fading with
     * distance.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            " \n" +
            "const float reflection = 0.4;\n" +
            "const float perspective = 0.4;\n" +
            "const float depth = 3.0;\n" +
            " \n" +
            "const vec4 black = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "const vec2 boundMin = vec2(0.0, 0.0);\n" +
            "const vec2 boundMax = vec2(1.0, 1.0);\n" +
            " \n" +
            "bool inBounds (vec2 p) {\n" +
            "  return all(lessThan(boundMin, p)) && all(lessThan(p, boundMax));\n" +
            "}\n" +
            " \n" +
            "vec2 project (vec2 p) {\n" +
            "  return p * vec2(1.0, -1.2) + vec2(0.0, -0.02);\n" +
            "}\n" +
            " \n" +
            "vec4 bgColor (vec2 p, vec2 pto) {\n" +
            "  vec4 c = black;\n" +
            "  pto = project(pto);\n" +
            "  if (inBounds(pto)) {\n" +
            "    c += mix(black, texture2D(inputImageTexture2, pto), reflection * mix(1.0, 0.0, pto.y));\n" +
            "  }\n" +
            "  return c;\n" +
            "}\n" +
            " \n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            " \n" +
            "  vec2 pfr = vec2(-1.), pto = vec2(-1.);\n" +
            " \n" +
            "  float middleSlit = 2.0 * abs(p.x-0.5) - progress;\n" +
            "  if (middleSlit > 0.0) {\n" +
            "    pfr = p + (p.x > 0.5 ? -1.0 : 1.0) * vec2(0.5*progress, 0.0);\n" +
            "    float d = 1.0/(1.0+perspective*progress*(1.0-middleSlit));\n" +
            "    pfr.y -= d/2.;\n" +
            "    pfr.y *= d;\n" +
            "    pfr.y += d/2.;\n" +
            "  }\n" +
            " \n" +
            "  float size = mix(1.0, depth, 1.-progress);\n" +
            "  pto = (p + vec2(-0.5, -0.5)) * vec2(size, size) + vec2(0.5, 0.5);\n" +
            " \n" +
            "  if (inBounds(pfr)) {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, pfr);\n" +
            "  }\n" +
            "  else if (inBounds(pto)) {\n" +
            "    gl_FragColor = texture2D(inputImageTexture2, pto);\n" +
            "  }\n" +
            "  else {\n" +
            "    gl_FragColor = bgColor(p, pto);\n" +
            "  }\n" +
            "}";

    public SlitFlipTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
