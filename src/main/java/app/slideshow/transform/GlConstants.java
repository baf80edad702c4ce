package app.slideshow.transform;

public class GlConstants {
    /** Full-screen quad as a triangle strip, in clip space. */
    public static final float[] VERTICES = new float[]{
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /** Texture coordinates of the same four corners. */
    public static final float[] textureCoords = new float[]{
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
}
