/*
 * Fits the frame to the output's aspect by scaling one axis, then slides it along that axis from
 * one side to the other. The size setters run updatePan, which resets the matrix and, once all
 * sizes are nonzero, picks the axis and sets the pan range. setRotation only updates progress and
 * reapplies the translation, so it relies on the scale that updatePan already set.
 */
package app.slideshow.shader;

import app.slideshow.transform.TransformFilter;
import com.bo.fotoo.ui.slideshow.Log2;

public class PanShader extends TransformFilter {

    private float panProgress;
    private float panStart;
    private float panEnd;
    /**
     * 0 translates along X and 1 along Y; the value stays 0 until updatePan gets past the size
     * check.
     */
    private int panDirection;

    private void updatePan() {
        Log2.getLogger("PanShader").debug("update shader: dw=%d dh=%d tw=%d th=%d",
                getFrameWidth(),
                getFrameHeight(),
                getOutputWidth(),
                getOutputHeight());

        // Reset texture matrix to identity matrix
        resetMatrix();

        // Skip until all sizes are known; a later size update sets the texture matrix
        if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        float dr = (float) getOutputWidth() / getOutputHeight();
        float tr = (float) getFrameWidth() / getFrameHeight();

        boolean isDTWider = tr > dr;

        if (isDTWider) {
            // The letterbox space should be on top and bottom
            panDirection = 1;
            int virtualHeight = (int) (getFrameWidth() / dr);
            float heightProportion = (float) virtualHeight / getFrameHeight();
            setScaleY(heightProportion);
            // Example: a 1600x900 frame on a square output gives a proportion of 1600/900 ≈ 1.78,
            // so Y pans from -0.78 to 0.78.
            panStart = -(heightProportion - 1);
        } else {
            // The letterbox space should be on left and right
            panDirection = 0;
            int virtualWidth = (int) (getFrameHeight() * dr);
            float widthProportion = (float) virtualWidth / getFrameWidth();
            setScaleX(widthProportion);
            panStart = (widthProportion - 1);
        }

        panEnd = -panStart;

        float ratioDiff = Math.abs(dr - tr);
        // Near-equal aspects leave almost no room to pan, so the range collapses to 0 and the
        // frame stays still.
        if (ratioDiff <= 0.02f) {
            Log2.getLogger("PanShader").debug("update shader: display and tex ratio very close (%.2f vs %.2f), disable pan", tr, dr);
            panStart = 0;
            panEnd = 0;
        }

        applyPan();
    }

    private void applyPan() {
        // Linear from panStart at progress 0 to panEnd at 1. Before the sizes are known, both are
        // 0, so the translation is 0.
        float panOffset = panStart + (panEnd - panStart) * panProgress;
        if (panDirection == 0) {
            setTranslateX(panOffset);
        } else if (panDirection == 1) {
            setTranslateY(panOffset);
        }
        uploadMatrix();
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        updatePan();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        updatePan();
    }

    @Override
    public boolean shouldApplyTransform() {
        return true;
    }

    @Override
    public void setRotation(float arg) {
        // Same triangle-wave fold as the zoom shaders: 1.25 becomes 0.75, so the pan moves back
        // and forth.
        float _r = (float) Math.floor(arg);
        if (_r > 0) {
            if (_r % 2 == 0) {
                panProgress = arg - _r;
            } else {
                panProgress = _r + 1 - arg;
            }
        } else {
            panProgress = arg;
        }
        applyPan();
    }
}
