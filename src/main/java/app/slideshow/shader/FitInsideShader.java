package app.slideshow.shader;

import app.slideshow.transform.TransformFilter;

/**
 * Static letterbox: rotation is ignored and shouldApplyTransform reports false.
 */
public class FitInsideShader extends TransformFilter {

    private void fitInside() {
        // Reset texture matrix to identity matrix
        resetMatrix();

        // Skip until all sizes are known; a later size update sets the texture matrix
        if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        float displayRatio = (float) getOutputWidth() / getOutputHeight();
        float textureRatio = (float) getFrameWidth() / getFrameHeight();
        // A 1600x900 frame on a 1000x1000 output gives 1.78 > 1.0, so virtualHeight is 1600 and
        // scaleY is about 1.78. Only one axis is scaled; the other stays 1 from resetMatrix.
        boolean displayWiderThanTexture = textureRatio > displayRatio;

        // Stretch image so that whole is visible
        if (displayWiderThanTexture) {
            // The letterbox space should be on top and bottom
            int virtualHeight = (int) (getFrameWidth() / displayRatio);
            float heightProportion = (float) virtualHeight / getFrameHeight();
            setScaleY(heightProportion);
        } else {
            // The letterbox space should be on left and right
            int virtualWidth = (int) (getFrameHeight() * displayRatio);
            float widthProportion = (float) virtualWidth / getFrameWidth();
            setScaleX(widthProportion);
        }

        uploadMatrix();
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        fitInside();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        fitInside();
    }

    @Override
    public boolean shouldApplyTransform() {
        return false;
    }

    @Override
    public void setRotation(float rotation) {

    }
}
