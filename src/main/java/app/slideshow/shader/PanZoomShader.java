/*
 * Zooms the fitted frame from scale 1 up to maxZoom while shifting it a small fixed step toward
 * the side chosen by offsetX and offsetY. setOffsets and randomize only change the offsets, the
 * random reverse flag and the randomized flag. The matrix is recomputed at the next size change or
 * setRotation. setRotation folds its argument into a 0-to-1 progress, flips it when reverse is
 * set, and then calls applyPanOffsets, which subclasses may override.
 */
package app.slideshow.shader;

import app.slideshow.transform.TransformFilter;
import java.util.Random;
import shader.PanEffect;

public class PanZoomShader extends TransformFilter implements PanEffect {

    private final Random random = new Random();
    private boolean reverse = random.nextBoolean();

    protected float zoomProgress;
    protected float offsetX = .6f;
    protected float offsetY = .4f;
    protected float maxZoom = 1.8f;

    /**
     * True after randomize and false after setOffsets; ZoomShader uses it to choose its
     * computation.
     */
    protected boolean randomized;

    public void setOffsets(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        reverse = random.nextBoolean();
        randomized = false;
    }

    protected void applyPanOffsets() {
        // Reset texture matrix to identity matrix
        resetMatrix();

        // Skip until all sizes are known; a later size update sets the texture matrix
        if (getOutputWidth() == 0 || getOutputHeight() == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        float displayRatio = (float) getOutputWidth() / getOutputHeight();
        float textureRatio = (float) getFrameWidth() / getFrameHeight();
        boolean displayWiderThanTexture = textureRatio > displayRatio;

        // Base scale that keeps the image's aspect ratio
        float zoomX = 1, zoomY = 1;
        if (displayWiderThanTexture) {
            int virtualHeight = (int) (getFrameWidth() / displayRatio);
            float heightProportion = (float) virtualHeight / getFrameHeight();
            zoomY = heightProportion;
        } else {
            int virtualWidth = (int) (getFrameHeight() * displayRatio);
            float widthProportion = (float) virtualWidth / getFrameWidth();
            zoomX = widthProportion;
        }

        // Progress 0 gives 1 and progress 1 gives maxZoom (e.g. 1.8), multiplied onto the
        // aspect-fitting base scale.
        float zoom = (maxZoom - 1) * zoomProgress + 1;
        float scaleX = zoomX * zoom;
        setScaleX(scaleX);
        float scaleY = zoom * zoomY;
        setScaleY(scaleY);

        // Apply offsets
        float currentOffsetX = (offsetX - 0.5f) * zoomX;
        float currentOffsetY = (offsetY - 0.5f) * zoomY;

        float offsetCheatX;
        float offsetCheatY;

        // The cheat is 0.2 with the opposite sign to the offset's side of 0.5, and 0 when the
        // offset is exactly 0.5.
        if (offsetY < 0.50f) {
            offsetCheatY = 0.2f;
        } else if (offsetY > 0.50f) {
            offsetCheatY = -0.2f;
        } else {
            offsetCheatY = 0.0f;
        }
        float ty = offsetCheatY + currentOffsetY;

        if (offsetX < 0.50f) {
            offsetCheatX = 0.2f;
        } else if (offsetX > 0.50f) {
            offsetCheatX = -0.2f;
        } else {
            offsetCheatX = 0.0f;
        }
        float tx = currentOffsetX + offsetCheatX;

        // currentOffsetX cancels here, so ttx is just -offsetCheatX * zoomProgress. For example,
        // offsetX 0.4 at progress 1 gives -0.2.
        float ttx = (currentOffsetX - tx) * zoomProgress;
        float tty = (currentOffsetY - ty) * zoomProgress;

        // Clamps the translation to at most scaleX - 1 in size, and sets nothing when it is zero.
        // X is negated when set, while Y below is not.
        if (ttx != 0) {
            if (ttx < 0) {
                float maxTx = -scaleX - -1;
                setTranslateX(-Math.max(maxTx, ttx));
            } else {
                float maxTx = scaleX - 1;
                setTranslateX(-Math.min(maxTx, ttx));
            }
        }
        if (tty != 0) {
            if (tty > 0) {
                float maxTy = scaleY - 1;
                setTranslateY(Math.min(maxTy, tty));
            } else {
                float maxTy = -scaleY - -1;
                setTranslateY(Math.max(maxTy, tty));
            }
        }

        uploadMatrix();
    }

    public void randomize() {
        // nextInt(3) yields 0, 1 or 2, so each offset is about 0.4, 0.5 or 0.6.
        offsetX = 0.1f * random.nextInt(3) + 0.4f;
        offsetY = 0.1f * random.nextInt(3) + 0.4f;
        reverse = random.nextBoolean();
        randomized = true;
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        applyPanOffsets();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        applyPanOffsets();
    }

    @Override
    public boolean shouldApplyTransform() {
        return true;
    }

    @Override
    public void setRotation(float rotation) {
        float _r = (float) Math.floor(rotation);
        if (_r > 0) {
            if (_r % 2 == 0) {
                zoomProgress = rotation - _r;
            } else {
                zoomProgress = _r + 1 - rotation;
            }
        } else {
            zoomProgress = rotation;
        }
        // Reversed instances run the zoom from maxZoom back down to 1.
        if (reverse) {
            zoomProgress = 1.0f - zoomProgress;
        }
        applyPanOffsets();
    }
}
