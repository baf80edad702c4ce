/*
 * Builds and draws stroked outlines for the digits 0 to 9 and a two-dot colon on an Android
 * Canvas, sized from a glyph height and a stroke width. The constructor works out every digit's
 * advance anchor and its outline of coordinates once, and stores them in per-digit tables that
 * getAnchors and getOutline index by character. Outlines are flat float arrays made of a start
 * point followed by six-value curve records, and drawPath turns them into one shared Path. The
 * interpolation methods and drawMorph blend two such arrays coordinate by coordinate, so one digit
 * can be drawn partway toward another. All drawing reuses one Paint and one Path, so a single
 * instance should only be drawn from one thread at a time.
 */
package app.digits;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import digitfont.DigitFont;
import digitfont.PathSegments;

/**
 * Implements DigitFont with rounded digits made of cubic curves and straight runs, all kept inside
 * a box 0.6 times as wide as it is tall.
 */
public class CurvedDigitRenderer implements DigitFont {

    // Bezier control-point factor for approximating a quarter circle.
    private static final float KAPPA = (float) ((Math.sqrt(2.0D) - 1.0D) / 3.0D * 4.0D);
    /**
     * Holds {glyph box width, glyph box height}, for example {60, 100} for height 100; getBounds
     * hands out this array itself, not a copy.
     */
    private final float[] bounds;
    private final Paint paint = new Paint();
    private final Paint shadowPaint;
    private final Path path = new Path();
    /**
     * Half of the inner width (box width minus stroke), for example (60 - 10) / 2 = 25 for height
     * 100 and stroke 10; drawColon uses it to place the dots.
     */
    private final float halfWidth;
    /**
     * Indexed by digit value; each entry is {advance width, box height} for that digit.
     */
    private final float[][] digitAnchors;
    /**
     * Indexed by digit value; each entry is a slot array from allocSegments, filled by the
     * matching path builder.
     */
    private final float[][] digitOutlines;
    private final int height;
    private final int strokeWidth;

    /**
     * Passes -1, which as an ARGB int has every channel at full, so the default stroke colour is
     * opaque white.
     */
    public CurvedDigitRenderer(int height, int strokeWidth) {
        this(height, strokeWidth, -1);
    }

    public CurvedDigitRenderer(int height, int strokeWidth, int color) {
        this.paint.setColor(color);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        float stroke;
        // Rounds sharp joins along the outline with a corner radius of one fifth of the stroke,
        // for example 2 px for a 10 px stroke.
        this.paint.setPathEffect(new CornerPathEffect((stroke = strokeWidth) / 5.0F));
        this.paint.setStrokeWidth(stroke);
        this.height = height;
        this.strokeWidth = strokeWidth;
        this.bounds = new float[2];
        // The box sizes depend only on height, but later helpers read this.height and
        // this.strokeWidth, so both must be assigned before the tables are built.
        this.bounds[0] = baseWidth();
        this.bounds[1] = baseHeight();
        this.digitAnchors = new float[10][];
        this.digitAnchors[0] = digit0Anchor();
        this.digitAnchors[1] = digit1Anchor();
        this.digitAnchors[2] = digit2Anchor();
        this.digitAnchors[3] = digit3Anchor();
        this.digitAnchors[4] = fourAnchor();
        this.digitAnchors[5] = fiveAnchor();
        this.digitAnchors[6] = digit6Anchor();
        this.digitAnchors[7] = digit7Anchor();
        this.digitAnchors[8] = eightAnchor();
        this.digitAnchors[9] = digit9Anchor();
        this.digitOutlines = new float[10][];
        this.digitOutlines[0] = digit0Path();
        this.digitOutlines[1] = digit1Path();
        this.digitOutlines[2] = digit2Path();
        this.digitOutlines[3] = digit3Path();
        this.digitOutlines[4] = fourPath();
        this.digitOutlines[5] = fivePath();
        this.digitOutlines[6] = digit6Path();
        this.digitOutlines[7] = digit7Path();
        this.digitOutlines[8] = eightPath();
        this.digitOutlines[9] = digit9Path();
        // Computed last because it uses contentWidth, which needs strokeWidth to be set already.
        this.halfWidth = contentWidth() / 2.0F;
        this.shadowPaint = null;
    }

    @Override
    public float[] getAnchors(char digitChar) {
        // The colon passes isSupported but returns null here, because the colon is drawn by
        // drawColon and has no anchor entry.
        if (!isDigit(digitChar)) {
            return null;
        }
        return this.digitAnchors[digitValue(digitChar)];
    }

    @Override
    public float interpolateX(float[] startPoint, float[] endPoint, float progress) {
        if ((startPoint == null) || (endPoint == null)) {
            return 0.0F;
        }
        return startPoint[0] * (1.0F - progress) + endPoint[0] * progress;
    }

    @Override
    public void interpolateFirst(float[] startSegments, float[] endSegments, float factor, float[] resultSegments) {
        if ((startSegments == null) || (endSegments == null) || (resultSegments == null))
            return;

        resultSegments[0] = (startSegments[0] * (1.0F - factor) + endSegments[0] * factor);
    }

    @Override
    public void interpolateInto(float[] src1, float[] src2, float factor, float[] dest) {
        // Returns without writing anything when the two sources differ in length or dest is too
        // short. In that case dest keeps its previous contents rather than being cleared.
        if ((src1 == null) || (src2 == null) || (dest == null) || (src1.length != src2.length) || (src1.length > dest.length)) {
            return;
        }

        int length = src1.length;
        for (int i = 0; i < length; i++) {
            // Linear blend per coordinate, so factor 0 copies src1 and factor 1 copies src2.
            dest[i] = (src1[i] * (1.0F - factor) + src2[i] * factor);
        }
    }

    @Override
    public float getHalfWidth() {
        return this.halfWidth;
    }

    @Override
    public float[] getBounds() {
        return this.bounds;
    }

    @Override
    public float getSpacing() {
        // The gap between glyphs scales with height only, for example 15 for height 100, whatever
        // the stroke width.
        return this.height * 0.15F;
    }

    @Override
    public float[] getOutline(char digitChar) {
        if (!isDigit(digitChar)) {
            return null;
        }
        return this.digitOutlines[digitValue(digitChar)];
    }

    @Override
    public int getSlotCount() {
        // 26 = 2 start coordinates + 4 records of 6 values. Every path builder below writes one
        // moveTo and exactly four segment calls, so all digits share this layout and can be
        // blended slot by slot.
        return 26;
    }

    private static boolean isDigit(char c) {
        return (c >= '0') && (c <= '9');
    }

    private static boolean isColon(char c) {
        return c == ':';
    }

    @Override
    public boolean isSupported(char c) {
        return isDigit(c) || isColon(c);
    }

    private static int digitValue(char c) {
        return c - '0';
    }

    private float[] allocSegments() {
        // Every outline array has the same length, which the length check in interpolateInto and
        // drawMorph relies on.
        return new float[getSlotCount()];
    }

    @Override
    public void drawColon(Canvas canvas) {
        // With height 100 and stroke 10 this puts the upper dot at (12.5, 45) and the lower one at
        // (12.5, 85), with radius 5. Because the paint strokes the circle with a width twice the
        // radius, each dot appears as a filled disk of radius equal to the stroke width.
        float centerY = contentHeight() / 2.0F;
        float centerX = getHalfWidth() / 2.0F;
        float radius = this.strokeWidth / 2.0F;

        canvas.drawCircle(centerX, centerY, radius, this.paint);
        canvas.drawCircle(centerX, contentHeight() - radius, radius, this.paint);
    }

    // Segments hold a start point followed by cubic curves of six values each.
    @Override
    public void drawPath(Canvas canvas, float[] segments) {
        if (segments == null) {
            return;
        }

        this.path.reset();
        this.path.moveTo(segments[0], segments[1]);
        int length = segments.length;
        // The bound i < length - 5 ensures i + 5 stays in range. With 26 slots, i takes the values
        // 2, 8, 14 and 20, giving four curves. Any trailing values that do not make up a full
        // six-value record are ignored.
        for (int i = 2; i < length - 5; i += 6) {
            this.path.cubicTo(segments[i], segments[i + 1], segments[(i + 2)], segments[(i + 3)], segments[(i + 4)],
                    segments[(i + 5)]);
        }
        canvas.drawPath(this.path, this.paint);
    }

    @Override
    public void drawMorph(Canvas canvas, float[] startSegments, float[] endSegments, float factor) {
        if ((startSegments == null) || (endSegments == null) || (startSegments.length != endSegments.length)) {
            return;
        }

        this.path.reset();
        float startX = startSegments[0] * (1.0F - factor) + endSegments[0] * factor;
        float startY = startSegments[1] * (1.0F - factor) + endSegments[1] * factor;
        this.path.moveTo(startX, startY);

        int length = startSegments.length;
        for (int i = 2; i < length - 5; i += 6) {
            float c1x = startSegments[i] * (1.0F - factor) + endSegments[i] * factor;
            float c1y = startSegments[(i + 1)] * (1.0F - factor) + endSegments[(i + 1)] * factor;
            float c2x = startSegments[(i + 2)] * (1.0F - factor) + endSegments[(i + 2)] * factor;
            float c2y = startSegments[(i + 3)] * (1.0F - factor) + endSegments[(i + 3)] * factor;
            float endX = startSegments[(i + 4)] * (1.0F - factor) + endSegments[(i + 4)] * factor;
            float endY = startSegments[(i + 5)] * (1.0F - factor) + endSegments[(i + 5)] * factor;

            this.path.cubicTo(c1x, c1y, c2x, c2y, endX, endY);
        }
        canvas.drawPath(this.path, this.paint);
    }

    private float contentHeight() {
        // The inner drawing area shrinks by one stroke, half on each side, so centre-line
        // coordinates offset by halfStroke keep the painted edge inside the box.
        return baseHeight() - this.strokeWidth;
    }

    private float contentWidth() {
        return baseWidth() - this.strokeWidth;
    }

    private float baseHeight() {
        return this.height * 1.0F;
    }

    private float baseWidth() {
        return this.height * 0.6F;
    }

    private float halfStroke() {
        return this.strokeWidth / 2.0F;
    }

    private float leftPad() {
        // Every outline is shifted right and down by half the stroke, so a stroke centred on x = 0
        // or y = 0 is not clipped.
        return halfStroke();
    }

    private float topPad() {
        return halfStroke();
    }

    private float[] digit0Anchor() {
        // Each anchor's advance is the digit's drawn width plus one full stroke. For height 100
        // and stroke 10 that gives {60, 100}, matching bounds[0].
        float advance = digit0Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit1Anchor() {
        // The 1 is only half the inner width wide, so its anchor is narrower, for example {35,
        // 100} for height 100 and stroke 10.
        float digitWidth = halfContentWidth();
        float advance = digitWidth;

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit2Anchor() {
        float advance = digit2Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit3Anchor() {
        float advance = digit3Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] fourAnchor() {
        // Uses the 5 width; since digit4Width and digit5Width both return contentWidth, the 4 and
        // 5 anchors are equal.
        float advance = digit5Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] fiveAnchor() {
        float advance = digit5Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit6Anchor() {
        float advance = digit6Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit7Anchor() {
        float advance = digit7Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] eightAnchor() {
        float advance = digit8Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float[] digit9Anchor() {
        float advance = digit9Width();

        return new float[]{advance + halfStroke() * 2.0F, baseHeight()};
    }

    private float digit9Width() {
        return contentWidth();
    }

    private float halfContentWidth() {
        return contentWidth() / 2.0F;
    }

    private float digit0Width() {
        return contentWidth();
    }

    private float digit2Width() {
        return contentWidth();
    }

    private float digit3Width() {
        return contentWidth();
    }

    private float digit5Width() {
        return contentWidth();
    }

    private float digit8Width() {
        return contentWidth();
    }

    private float digit4Width() {
        return contentWidth();
    }

    private float digit6Width() {
        return contentWidth();
    }

    private float digit7Width() {
        return contentWidth();
    }

    private float[] digit9Path() {
        float w = digit9Width();
        float r = w / 2.0F;
        // A cubic whose control points sit 4/3 r beyond both ends of a diameter approximates a
        // half circle. The two cubics therefore trace a full circular loop of radius r, passing
        // right to left along the bottom and back along the top.
        float handle = 1.3333334F * r;
        float loopRightX = leftPad() + w;
        float loopRightY = topPad() + r;
        float stemX = leftPad() + w;
        float stemY = topPad() + w;
        float bottomY = topPad() + contentHeight();
        float loopLeftX = leftPad();
        float loopLeftY = topPad() + r;
        float[] segments = allocSegments();
        // Each PathSegments call returns the next write index, so the calls are nested from the
        // innermost moveTo outward. The order is loop (two curves), straight drop down the right
        // side to y = pad + w, and a tail curving down-left to the bottom.
        PathSegments.cubicTo(segments,
                PathSegments.lineTo(segments,
                        PathSegments.cubicTo(segments,
                                PathSegments.cubicTo(segments, PathSegments.moveTo(segments, 0, loopRightX, loopRightY),
                                        loopRightX, loopRightY + handle, loopLeftX, loopLeftY + handle, loopLeftX, loopLeftY),
                                loopLeftX, loopLeftY - handle, loopRightX, loopRightY - handle, loopRightX, loopRightY),
                        stemX, stemY),
                stemX, stemY + w * 0.6666667F, r + 0.0F, bottomY, 0.0F, bottomY);
        return segments;
    }

    private float[] digit7Path() {
        float w = digit7Width();
        float left = leftPad();
        float top = topPad();
        float rightX = leftPad() + w;
        float rightY = topPad();
        float midX = leftPad();
        float midY = topPad() + contentHeight() + halfStroke();
        float[] segments = allocSegments();
        // The top bar and the diagonal are each split at their midpoints into two straight runs,
        // so the 7 still has four segments. midY adds halfStroke so the butt end of the diagonal
        // reaches the bottom edge of the box.
        PathSegments.lineTo(segments,
                PathSegments.lineTo(segments,
                        PathSegments.lineTo(segments,
                                PathSegments.lineTo(segments, PathSegments.moveTo(segments, 0, left, top),
                                        (left + rightX) / 2.0F, (top + rightY) / 2.0F),
                                rightX, rightY),
                        (rightX + midX) / 2.0F, (rightY + midY) / 2.0F),
                midX, midY);
        return segments;
    }

    private float[] digit6Path() {
        float w = digit6Width();
        float r = w / 2.0F;
        float rr = r / 2.0F;
        float startX = leftPad() + w;
        float startY = topPad();
        float curveLeft = leftPad();
        float curveBottom = topPad() + contentHeight() - r;
        float bulgeRight = leftPad() + r;
        float bulgeBottom = topPad() + contentHeight();
        float tailRight = w + leftPad();
        float tailBottom = topPad() + contentHeight() - r;
        float[] segments = allocSegments();
        // Starts at the top right and sweeps down the left side to the bowl's left point. It then
        // goes round the bowl through its bottom and right points back to the left, with rr = r /
        // 2 as the handle length on the lower arcs.
        PathSegments.cubicTo(segments,
                PathSegments.cubicTo(segments,
                        PathSegments.cubicTo(segments,
                                PathSegments.cubicTo(segments, PathSegments.moveTo(segments, 0, startX, startY),
                                        startX / 2.0F, 0.0F, 0.0F, curveBottom - curveBottom / 2.0F, curveLeft, curveBottom),
                                curveLeft, curveBottom + rr, bulgeRight - rr, bulgeBottom, bulgeRight, bulgeBottom),
                        bulgeRight + rr, bulgeBottom, tailRight, tailBottom + rr, tailRight, tailBottom),
                tailRight, tailBottom - r - rr, curveLeft, curveBottom - r - rr, curveLeft, curveBottom);
        return segments;
    }

    private float[] digit3Path() {
        float w = digit3Width();
        float r = w / 2.0F;
        float leftX = leftPad();
        float topY = topPad() + r;
        float waistX = leftPad() + r;
        float waistY = topPad() + contentHeight() / 2.0F;
        float bottomLeftX = leftPad();
        float bottomY = topPad() + contentHeight() - r;
        float rightX = leftPad() + w;
        float lowerRightX = w + leftPad();
        float handle = 1.3333334F * r;
        // The top and bottom use 4/3 r handles to make half-circle arcs. The two middle curves,
        // meeting at the waist, use the shorter r * KAPPA handles, which gives quarter-circle-like
        // bends into and out of the centre.
        float arc = r * KAPPA;
        float[] segments = allocSegments();
        int index = PathSegments.moveTo(segments, 0, leftX, topY);
        float topHandleY = topY - handle;
        index = PathSegments.cubicTo(segments, index, leftX, topHandleY, rightX, topHandleY, rightX, topY);
        float waistHandleX = waistX + arc;
        // Both middle curves use the same control point (waistHandleX, waistY) on either side of
        // the waist point, so the two halves meet at the waist.
        index = PathSegments.cubicTo(segments,
                PathSegments.cubicTo(segments, index, rightX, topY + arc, waistHandleX, waistY, waistX, waistY),
                waistHandleX, waistY, lowerRightX, bottomY - arc, lowerRightX, bottomY);
        float bottomHandleY = bottomY + handle;
        PathSegments.cubicTo(segments, index, lowerRightX, bottomHandleY, bottomLeftX, bottomHandleY, bottomLeftX, bottomY);
        return segments;
    }

    private float[] digit2Path() {
        float w = digit2Width();
        float r = w / 2.0F;
        float leftX = leftPad();
        float topY = topPad() + r;
        float rightX = leftPad() + w;
        float bottomLeftX = leftPad();
        float bottomLeftY = topPad() + contentHeight();
        float bottomRightX = w + leftPad();
        float bottomRightY = topPad() + contentHeight();
        float[] segments = allocSegments();
        int index = PathSegments.moveTo(segments, 0, leftX, topY);
        float handleY = topY - r * 1.3333334F;
        // After the top arc, a short drop of 0.05 w down the right side gives the diagonal its
        // start point. The diagonal then runs to the bottom-left corner, and a final run goes
        // along the base to the bottom-right.
        PathSegments.lineTo(segments,
                PathSegments.lineTo(segments,
                        PathSegments.lineTo(segments,
                                PathSegments.cubicTo(segments, index, leftX, handleY, rightX, handleY, rightX, topY),
                                rightX, topY + 0.05F * w),
                        bottomLeftX, bottomLeftY),
                bottomRightX, bottomRightY);
        return segments;
    }

    private float[] digit0Path() {
        float w = digit0Width();
        float halfHeight = contentHeight() / 2.0F;
        float halfW = w / 2.0F;
        // The ellipse uses horizontal handles of 0.75 of the half width and vertical handles of
        // half the half height. Its four curves go left, top, right, bottom and back to the
        // starting left point, closing the loop.
        float horizHandle = halfW / 2.0F + halfW / 4.0F;
        float vertHandle = halfHeight / 2.0F;
        float leftX = leftPad();
        float leftY = topPad() + halfHeight;
        float topX = leftPad() + halfW;
        float topY = topPad();
        float rightX = leftPad() + w;
        float rightY = topPad() + halfHeight;
        float bottomX = leftPad() + halfW;
        float bottomY = topPad() + contentHeight();
        float[] segments = allocSegments();
        PathSegments.cubicTo(segments,
                PathSegments.cubicTo(segments,
                        PathSegments.cubicTo(segments,
                                PathSegments.cubicTo(segments, PathSegments.moveTo(segments, 0, leftX, leftY),
                                        leftX, leftY - vertHandle, topX - horizHandle, topY, topX, topY),
                                topX + horizHandle, topY, rightX, rightY - vertHandle, rightX, rightY),
                        rightX, rightY + vertHandle, bottomX + horizHandle, bottomY, bottomX, bottomY),
                bottomX - horizHandle, bottomY, leftX, leftY + vertHandle, leftX, leftY);
        return segments;
    }

    private float[] digit1Path() {
        float w = halfContentWidth();
        float left = leftPad();
        float top = topPad();
        float rightX = leftPad() + w;
        float bottomY = topPad() + contentHeight() + halfStroke();
        float midY = (top + bottomY) / 2.0F;
        float[] segments = allocSegments();
        // Draws a flag from the top left to the top right, then splits the stem into three
        // straight runs. For height 100 and stroke 10, top is 5, bottomY is 100 and midY is 52.5,
        // so the stem breaks at y = 17.5, y = 35 and y = 100.
        PathSegments.lineTo(segments,
                PathSegments.lineTo(segments,
                        PathSegments.lineTo(segments,
                                PathSegments.lineTo(segments, PathSegments.moveTo(segments, 0, left, top), rightX, top),
                                rightX, 0.33333334F * midY),
                        rightX, midY * 0.6666667F),
                rightX, bottomY);
        return segments;
    }

    private float[] fourPath() {
        float w = digit4Width();
        // For height 100 and stroke 10 the crossbar sits at y = 5 + 90 * 2/3 = 65 and runs from x
        // = 60 to x = 5. The stem is at x = 5 + 37.5 = 42.5 and runs from y = 5 down to y = 100.
        // The path goes crossbar, diagonal up to the stem top, then down the stem in two runs,
        // split where it meets the crossbar.
        float anchorX = leftPad() + w + halfStroke();
        float anchorY = topPad() + contentHeight() * 0.6666667F;
        float leftX = leftPad();
        float stemX = leftPad() + w * 0.75F;
        float topY = topPad();
        float bottomY = topPad() + contentHeight() + halfStroke();
        float[] segments = allocSegments();
        PathSegments.lineTo(segments,
                PathSegments.lineTo(segments,
                        PathSegments.lineTo(segments,
                                PathSegments.lineTo(segments, PathSegments.moveTo(segments, 0, anchorX, anchorY),
                                        leftX, anchorY),
                                stemX, topY),
                        stemX, anchorY),
                stemX, bottomY);
        return segments;
    }

    private float[] fivePath() {
        float w = digit5Width();
        float innerY = w / 2.0F;
        float rightX = leftPad() + w;
        float topY = topPad();
        float leftX = leftPad();
        float topY2 = topPad();
        float leftY = leftPad();
        // The bowl takes up the bottom w of the inner height. For height 100 and stroke 10, the
        // left side drops from y = 5 to 45, the bowl's right point is at y = 70, and the curve
        // ends at the bottom-left (5, 95).
        float leftYend = topPad() + contentHeight() - w;
        float bottomX = leftPad();
        float bottomYend = topPad() + contentHeight();
        float rightX2 = w + leftPad();
        float rightYstart = leftYend + innerY;
        float[] segments = allocSegments();
        // leftY holds leftPad() and is used here as an x coordinate. The path is top bar, straight
        // drop down the left side, then two curves for the bowl's upper and lower halves, with
        // handles of half w.
        PathSegments.cubicTo(segments,
                PathSegments.cubicTo(segments,
                        PathSegments.lineTo(segments,
                                PathSegments.lineTo(segments, PathSegments.moveTo(segments, 0, rightX, topY), leftX, topY2),
                                leftY, leftYend),
                        leftY + innerY, leftYend, rightX2, rightYstart - innerY, rightX2, rightYstart),
                rightX2, rightYstart + innerY, bottomX + innerY, bottomYend, bottomX, bottomYend);
        return segments;
    }

    private float[] eightPath() {
        float r = digit8Width() / 2.0F;
        float centerX = leftPad() + r;
        // Both lobes are the full inner width, with horizontal handles of 4/3 r on each side of
        // the centre line. Each half-height lobe is therefore a rounded loop drawn as two curves
        // through the middle point.
        float handleOffset = 1.3333334F * r;
        float leftX = centerX - handleOffset;
        float rightX = handleOffset + (leftPad() + r);
        float midX = leftPad() + r;
        float midY = topPad() + contentHeight() / 2.0F;
        float topX = leftPad() + r;
        float topY = topPad();
        float bottomX = r + leftPad();
        float bottomY = topPad() + contentHeight();
        float[] segments = allocSegments();
        // The path starts and ends at the middle point. It draws the upper-left curve to the top,
        // down the upper right back to the middle, then down the lower right to the bottom and
        // back up the lower left, so the strokes cross at the waist.
        int index = PathSegments.cubicTo(segments, PathSegments.moveTo(segments, 0, midX, midY),
                leftX, midY, leftX, topY, topX, topY);
        PathSegments.cubicTo(segments,
                PathSegments.cubicTo(segments,
                        PathSegments.cubicTo(segments, index, rightX, topY, rightX, midY, midX, midY),
                        rightX, midY, rightX, bottomY, bottomX, bottomY),
                leftX, bottomY, leftX, midY, midX, midY);
        return segments;
    }
}
