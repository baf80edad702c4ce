package digitfont;

/**
 * Writes path parts into a segment array: a start point (2 floats), then cubics (6 floats each).
 * Each call returns the index after what it wrote.
 */
public class PathSegments {

    public static int moveTo(float[] segments, int index, float x, float y) {
        segments[index] = x;
        segments[index + 1] = y;
        return index + 2;
    }

    /**
     * A straight line written as a cubic, from the previous end point to (x, y).
     */
    public static int lineTo(float[] segments, int index, float x, float y) {
        float startX = segments[index - 2];
        float startY = segments[index - 1];
        return cubicTo(segments, index,
                startX + (x - startX) / 3f, startY + (y - startY) / 3f,
                startX + (x - startX) * 2f / 3f, startY + (y - startY) * 2f / 3f,
                x, y);
    }

    public static int cubicTo(float[] segments, int index,
                              float x1, float y1, float x2, float y2, float x3, float y3) {
        segments[index] = x1;
        segments[index + 1] = y1;
        segments[index + 2] = x2;
        segments[index + 3] = y2;
        segments[index + 4] = x3;
        segments[index + 5] = y3;
        return index + 6;
    }
}
