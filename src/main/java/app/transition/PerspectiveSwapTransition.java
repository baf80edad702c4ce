/*
 * The first image is squeezed into the strip right of x = progress and the second fills the strip
 * left of it, both as perspective-skewed panels over black with faint mirrored reflections. The
 * look is tuned by four uniforms declared in the shader, which onInit sets once after the
 * superclass onInit.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.GlUtil;
import com.bo.fotoo.ui.slideshow.TransitionShader;

public class PerspectiveSwapTransition extends TransitionShader {

    /**
     * uz is 0 at both ends and equals unzoom at progress 0.5, and p spreads the screen over a
     * wider area, so both panels shrink mid-transition. xskew leaves x unchanged and keeps full
     * height on the center side while the far edge shrinks to persp times around y = 0.5; with
     * persp 0.7 at progress 0.5, the first panel's right edge has height 0.85 and the second's
     * left edge 0.775. Outside both panels, bgColor samples mirrored images through project (y
     * times -1.2, minus floating/100) at strength reflection * (1 - y).
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "\n" +
            "uniform float persp;\n" +
            "uniform float unzoom;\n" +
            "uniform float reflection;\n" +
            "uniform float floating;\n" +
            "\n" +
            "vec2 project (vec2 p) {\n" +
            "  return p * vec2(1.0, -1.2) + vec2(0.0, -floating/100.);\n" +
            "}\n" +
            "\n" +
            "bool inBounds (vec2 p) {\n" +
            "  return all(lessThan(vec2(0.0), p)) && all(lessThan(p, vec2(1.0)));\n" +
            "}\n" +
            "\n" +
            "vec4 bgColor (vec2 pfr, vec2 pto) {\n" +
            "  vec4 c = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "  pfr = project(pfr);\n" +
            "  if (inBounds(pfr)) {\n" +
            "    c += mix(vec4(0.0), texture2D(inputImageTexture, pfr), reflection * mix(1.0, 0.0, pfr.y));\n" +
            "  }\n" +
            "  pto = project(pto);\n" +
            "  if (inBounds(pto)) {\n" +
            "    c += mix(vec4(0.0), texture2D(inputImageTexture2, pto), reflection * mix(1.0, 0.0, pto.y));\n" +
            "  }\n" +
            "  return c;\n" +
            "}\n" +
            "\n" +
            "// p : the position\n" +
            "// persp : the perspective in [ 0, 1 ]\n" +
            "// center : the xcenter in [0, 1] \\ 0.5 excluded\n" +
            "vec2 xskew (vec2 p, float persp, float center) {\n" +
            "  float x = mix(p.x, 1.0-p.x, center);\n" +
            "  return (\n" +
            "    (\n" +
            "      vec2( x, (p.y - 0.5*(1.0-persp) * x) / (1.0+(persp-1.0)*x) )\n" +
            "      - vec2(0.5-distance(center, 0.5), 0.0)\n" +
            "    )\n" +
            "    * vec2(0.5 / distance(center, 0.5) * (center<0.5 ? 1.0 : -1.0), 1.0)\n" +
            "    + vec2(center<0.5 ? 0.0 : 1.0, 0.0)\n" +
            "  );\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 op = textureCoordinate;\n" +
            "  float uz = unzoom * 2.0*(0.5-distance(0.5, progress));\n" +
            "  vec2 p = -uz*0.5+(1.0+uz) * op;\n" +
            "  vec2 fromP = xskew(\n" +
            "    (p - vec2(progress, 0.0)) / vec2(1.0-progress, 1.0),\n" +
            "    1.0-mix(progress, 0.0, persp),\n" +
            "    0.0\n" +
            "  );\n" +
            "  vec2 toP = xskew(\n" +
            "    p / vec2(progress, 1.0),\n" +
            "    mix(pow(progress, 2.0), 1.0, persp),\n" +
            "    1.0\n" +
            "  );\n" +
            "  if (inBounds(fromP)) {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, fromP);\n" +
            "  }\n" +
            "  else if (inBounds(toP)) {\n" +
            "    gl_FragColor = texture2D(inputImageTexture2, toP);\n" +
            "  }\n" +
            "  else {\n" +
            "    gl_FragColor = bgColor(fromP, toP);\n" +
            "  }\n" +
            "}";

    /**
     * Uniform locations, valid only for the program they were looked up in.
     */
    private int perspectiveHandle;
    private int unzoomHandle;
    private int reflectionHandle;
    private int floatingHandle;

    public PerspectiveSwapTransition() {
        super(FRAG);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The name strings must match the uniforms declared in FRAG.
        perspectiveHandle = GlUtil.getUniformLocation(tag, program, "persp");
        unzoomHandle = GlUtil.getUniformLocation(tag, program, "unzoom");
        reflectionHandle = GlUtil.getUniformLocation(tag, program, "reflection");
        floatingHandle = GlUtil.getUniformLocation(tag, program, "floating");
        // Sets persp 0.7, unzoom 0.3, reflection 0.4 and floating 3, which gives a 0.03 offset in
        // project.
        setFloat(perspectiveHandle, 0.7f);
        setFloat(unzoomHandle, 0.3f);
        setFloat(reflectionHandle, 0.4f);
        setFloat(floatingHandle, 3f);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
