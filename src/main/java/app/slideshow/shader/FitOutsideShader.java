/*
 * Scales one texture axis below 1 so the frame's aspect matches the output's. It recomputes after
 * each frame or output size change once all four sizes are nonzero. setRotation does nothing, so
 * the result stays static.
 */
package app.slideshow.shader;

import app.slideshow.transform.TransformFilter;

public class FitOutsideShader extends TransformFilter {

    private void fitOutside() {

        // Reset texture matrix to identity matrix
        resetMatrix();

        // Skip until all sizes are known; a later size update sets the texture matrix
        if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        float displayRatio = (float) getOutputWidth() / getOutputHeight();
        float textureRatio = (float) getFrameWidth() / getFrameHeight();
        // True when the frame's width-to-height ratio exceeds the output's.
        boolean displayWiderThanTexture = textureRatio > displayRatio;

        // Crop the image so that it fills the display
        if (displayWiderThanTexture) {
            // Example: a 1600x900 frame on a 1000x1000 output gives a virtual width of 900, so X
            // scales by 900/1600 = 0.5625. The int cast truncates before the division.
            int virtualWidth = (int) (getFrameHeight() * displayRatio);
            float widthProportion = (float) virtualWidth / getFrameWidth();
            setScaleX(widthProportion);
        } else {
            int virtualHeight = (int) (getFrameWidth() / displayRatio);
            float heightProportion = (float) virtualHeight / getFrameHeight();
            setScaleY(heightProportion);
        }

        uploadMatrix();
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        fitOutside();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        fitOutside();
    }

    @Override
    public boolean shouldApplyTransform() {
        return false;
    }

    @Override
    public void setRotation(float rotation) {

    }
}
