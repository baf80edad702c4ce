/*
 * Draws digits from CurvedDigitRenderer into an 80×110 bitmap with Robolectric's native graphics
 * and counts the opaque pixels. It checks that digits render as visible strokes and that '8' inks
 * clearly more than '1'. It also checks that a morph at fraction 1 matches the target digit pixel
 * for pixel.
 */
package app.digits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurvedDigitRendererTest {

    private final CurvedDigitRenderer font = new CurvedDigitRenderer(100, 10, Color.WHITE);

    private int[] draw(char c) {
        Bitmap b = Bitmap.createBitmap(80, 110, Bitmap.Config.ARGB_8888);
        font.drawPath(new Canvas(b), font.getOutline(c));
        int[] px = new int[80 * 110];
        b.getPixels(px, 0, 80, 0, 0, 80, 110);
        return px;
    }

    private static int inked(int[] px) {
        int n = 0;
        // A pixel counts as inked only when its alpha is above 128, so faint antialiased edges are
        // left out.
        for (int p : px) n += Color.alpha(p) > 128 ? 1 : 0;
        return n;
    }

    @Test
    public void digitsDrawAsStrokesAndMorphFromOneToTheNext() {
        int one = inked(draw('1'));
        int eight = inked(draw('8'));
        assertTrue(one > 500);
        // This is integer math: if '1' inks 600 pixels, '8' must ink more than 900.
        assertTrue(eight > one * 3 / 2);

        Bitmap b = Bitmap.createBitmap(80, 110, Bitmap.Config.ARGB_8888);
        font.drawMorph(new Canvas(b), font.getOutline('1'), font.getOutline('8'), 1f);
        int[] px = new int[80 * 110];
        b.getPixels(px, 0, 80, 0, 0, 80, 110);
        // Exact equality means drawMorph at 1 must render the same pixels as drawPath on the
        // target outline.
        assertArrayEquals(draw('8'), px);
    }
}
