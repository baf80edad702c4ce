package digitfont;

import android.graphics.Canvas;

/**
 * A clock font whose digits are paths of a start point and cubic curves, so one digit can morph
 * into the next.
 */
public interface DigitFont {
    float[] getAnchors(char c);

    float interpolateX(float[] startPoint, float[] endPoint, float progress);

    void interpolateFirst(float[] startSegments, float[] endSegments, float factor, float[] resultSegments);

    void interpolateInto(float[] src1, float[] src2, float factor, float[] dest);

    float getHalfWidth();

    float[] getBounds();

    float getSpacing();

    float[] getOutline(char c);

    int getSlotCount();

    boolean isSupported(char c);

    void drawColon(Canvas canvas);

    void drawPath(Canvas canvas, float[] segments);

    void drawMorph(Canvas canvas, float[] startSegments, float[] endSegments, float factor);
}
