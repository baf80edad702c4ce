/*
 * Animates the texture scale between a fitted start value and a zoomed end value based on 1.5.
 * Consecutive instances run in opposite directions because of a static toggle. The size setters
 * store sizes through the superclass and then recompute, and setRotation first folds its argument
 * into a 0-to-1 progress. Each recomputation resets the matrix and stops until all four sizes are
 * nonzero; it then sets both scales and uploads the matrix.
 */
package app.slideshow.shader;

import app.slideshow.transform.TransformFilter;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlternatingShader extends TransformFilter {

    // Flips on every instance so that consecutive shaders zoom in opposite directions
    private static final AtomicBoolean toggle = new AtomicBoolean();
    private final boolean reversed;

    private float progress;

    public AlternatingShader() {
        // getAndSet returns the old toggle value and stores its negation. The first instance gets
        // false, the second true, the third false again.
        reversed = toggle.getAndSet(!toggle.get());
    }

    private void applyAlternating() {
        // Reset texture matrix to identity matrix
        resetMatrix();

        // Skip until all sizes are known; a later size update sets the texture matrix
        if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        float displayRatio = (float) getOutputWidth() / getOutputHeight();
        float textureRatio = (float) getFrameWidth() / getFrameHeight();

        float maxZoom = 1.5f;

        float startScaleX = 1, startScaleY = 1, endScaleX = maxZoom, endScaleY = maxZoom;

        if (textureRatio > displayRatio) {
            // Example: a 1600x900 frame on a 1000x1000 output gives 1600/900 ≈ 1.78. That is not
            // below 1.5, so the end scale becomes 1 by 1.78 instead of the 1.5 zoom.
            float displayAspectY = (float) (int) (getFrameWidth() / displayRatio) / getFrameHeight();
            if (displayAspectY < maxZoom) {
                endScaleX = maxZoom / displayAspectY;
                endScaleY = maxZoom;
            } else {
                endScaleX = 1;
                endScaleY = displayAspectY;
            }
        } else {
            float displayAspectX = (float) (int) (getFrameHeight() * displayRatio) / getFrameWidth();
            if (displayAspectX < maxZoom) {
                endScaleX = maxZoom;
                endScaleY = maxZoom / displayAspectX;
            } else {
                endScaleX = displayAspectX;
                endScaleY = 1;
            }
        }

        if (textureRatio > displayRatio) {
            startScaleX = (float) (int) (getFrameHeight() * displayRatio) / getFrameWidth();
            startScaleY = 1;
        } else {
            startScaleY = (float) (int) (getFrameWidth() / displayRatio) / getFrameHeight();
            startScaleX = 1;
        }

        float scaleX, scaleY;
        // Unreversed runs from the end scale at progress 0 to the start scale at 1, and reversed
        // runs from start to end.
        if (!reversed) {
            scaleX = endScaleX + (startScaleX - endScaleX) * progress;
            scaleY = endScaleY + (startScaleY - endScaleY) * progress;
        } else {
            scaleY = startScaleY - (startScaleY - endScaleY) * progress;
            scaleX = startScaleX - (startScaleX - endScaleX) * progress;
        }
        setScaleX(scaleX);
        setScaleY(scaleY);

        uploadMatrix();
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        applyAlternating();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        applyAlternating();
    }

    @Override
    public boolean shouldApplyTransform() {
        return true;
    }

    @Override
    public void setRotation(float arg) {
        // Folds the argument into a triangle wave. Below 1 it is used as is; above that, even
        // whole parts rise and odd ones fall, so 1.25 gives 0.75 and 2.25 gives 0.25.
        float _r = (float) Math.floor(arg);
        if (_r > 0) {
            if (_r % 2 == 0) {
                progress = arg - _r;
            } else {
                progress = _r + 1 - arg;
            }
        } else {
            progress = arg;
        }
        applyAlternating();
    }
}
