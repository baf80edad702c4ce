/*
 * When the offsets were set through setOffsets, zooms the fitted frame from 1 up to 1 + maxZoom
 * with an offset-driven shift. After randomize, it falls back to the parent's pan-and-zoom.
 */
package app.slideshow.shader;

public class ZoomShader extends PanZoomShader {

    @Override
    protected void applyPanOffsets() {
        if (randomized) {
            super.applyPanOffsets();
        } else {
            // Reset texture matrix to identity matrix
            resetMatrix();

            // Skip until all sizes are known; a later size update sets the texture matrix
            if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
                return;
            }

            float displayRatio = (float) getOutputWidth() / getOutputHeight();
            float textureRatio = (float) getFrameWidth() / getFrameHeight();
            // Progress 0.5 with maxZoom 1.8 gives 0.9. One axis then scales by 1.9, and the other
            // by 1.9 times the aspect proportion.
            float frameZoom = maxZoom * zoomProgress;
            float scaleX;
            float scaleY;
            if (textureRatio > displayRatio) {
                int virtualWidth = (int) (getFrameHeight() * displayRatio);
                float widthProportion = (float) virtualWidth / getFrameWidth();
                scaleY = frameZoom + 1;
                scaleX = widthProportion * scaleY;
            } else {
                int virtualHeight = (int) (getFrameWidth() / displayRatio);
                float heightProportion = (float) virtualHeight / getFrameHeight();
                scaleX = frameZoom + 1;
                scaleY = heightProportion * scaleX;
            }
            setScaleX(scaleX);
            setScaleY(scaleY);

            // Maps offsets from 0..1 to a shift of 1..-1 times the scale, with Y biased by 0.1.
            // The defaults 0.6 and 0.4 give -0.2·scaleX and -0.1·scaleY, scaled by progress.
            float xOffset = (0.5f - offsetX) / 0.5f * scaleX;
            float yOffset = ((offsetY - 0.5f) / 0.5f + 0.1f) * scaleY;
            setTranslateX(xOffset * zoomProgress);
            setTranslateY(yOffset * zoomProgress);
            uploadMatrix();
        }
    }

}
