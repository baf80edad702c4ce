/*
 * One shader holds four blends chosen by the mode uniform. setProgress detects the start of each
 * transition by a drop in progress and draws a new mode from 0 to 3. This gives each transition
 * its own look without switching programs.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.GlUtil;
import com.bo.fotoo.ui.slideshow.TransitionShader;

import java.util.Random;

/**
 * One shader for "random per image": each new transition picks one of its four looks (crossfade,
 * wipe, blinds, dissolve).
 */
public class RandomTransition extends TransitionShader {

    /**
     * Mode 3 dissolves 200 by 200 cells, mode 2 fills ten bands, mode 1 moves a soft edge with the
     * second image to its left, and mode 0 crossfades with m = progress. Comparing against halves
     * picks one branch for each whole-number mode.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "uniform float mode;\n" +
            "\n" +
            "float rand(vec2 co) {\n" +
            "  return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  float m = progress;\n" +
            "  if (mode > 2.5) {\n" +
            "    m = step(rand(floor(p * 200.0)), progress);\n" +
            "  } else if (mode > 1.5) {\n" +
            "    m = step(fract(p.y * 10.0), progress);\n" +
            "  } else if (mode > 0.5) {\n" +
            "    m = 1.0 - smoothstep(progress * 1.1 - 0.1, progress * 1.1, p.x);\n" +
            "  }\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, p), texture2D(inputImageTexture2, p), m);\n" +
            "}";

    private final Random random = new Random();
    private int mode;
    /**
     * Stays -1 until onInit looks up the mode uniform.
     */
    private int modeHandle = -1;
    /**
     * Starts at 1, so any first progress below 1 counts as a new transition and draws a mode.
     */
    private float lastProgress = 1f;

    public RandomTransition() {
        super(FRAG);
    }

    @Override
    protected void onInit() {
        super.onInit();
        modeHandle = GlUtil.getUniformLocation(tag, program, "mode");
        // Sends the mode held so far, which setProgress may already have drawn before init.
        setFloat(modeHandle, mode);
    }

    /**
     * Progress going back means a new transition has started: a new look is picked for it.
     */
    @Override
    protected void setProgress(float progress) {
        // Example: 0.9 followed by 0.05 draws a new mode. Equal values, such as 0 twice, keep the
        // current mode.
        if (progress < lastProgress) {
            mode = random.nextInt(4);
            setFloat(modeHandle, mode);
        }
        lastProgress = progress;
        super.setProgress(progress);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
