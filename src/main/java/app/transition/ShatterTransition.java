/*
 * A fragment shader splits the first image into an 8 by 8 grid of tiles over the second image.
 * After its own pseudo-random delay below 0.5, each tile shrinks toward its center over half the
 * progress range, so all tiles are gone by progress 1.
 */
package app.transition;

import com.bo.fotoo.ui.slideshow.TransitionShader;

/**
 * The first image breaks into an 8x8 grid of tiles that shrink away in random order over the second image.
 */
public class ShatterTransition extends TransitionShader {

    /**
     * t is how far a tile has shrunk. Example: progress 0.45 with delay 0.2 gives t = 0.5, so q
     * doubles the distance from the center and only the middle half still maps into the cell. The
     * max keeps the division finite at t = 1, where the t < 1 test hides the tile.
     */
    private static final String FRAG = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture, inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "const float cells = 8.0;\n" +
            "\n" +
            "float rand(vec2 co) {\n" +
            "  return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 p = textureCoordinate;\n" +
            "  vec2 cell = floor(p * cells);\n" +
            "  vec2 center = (cell + 0.5) / cells;\n" +
            "  float t = clamp((progress - rand(cell) * 0.5) / 0.5, 0.0, 1.0);\n" +
            "  vec2 q = center + (p - center) / max(1.0 - t, 0.0001);\n" +
            "  bool inCell = t < 1.0 && all(equal(floor(q * cells), cell));\n" +
            "  gl_FragColor = inCell ? texture2D(inputImageTexture, q) : texture2D(inputImageTexture2, p);\n" +
            "}";

    public ShatterTransition() {
        super(FRAG);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
