/*
 * Draws a texture on a quad whose vertex xy positions are multiplied by a 3x3 matrix, so
 * subclasses can scale and translate the image. Subclasses edit the matrix through the setters and
 * then call uploadMatrix to send it to the shader. onInit looks up the uniform and uploads the
 * current matrix once.
 */
package app.slideshow.transform;

import com.bo.fotoo.ui.slideshow.GlUtil;
import com.bo.fotoo.ui.slideshow.ShaderFilter;

public abstract class TransformFilter extends ShaderFilter {

    private final static String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat3 transform;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec3 temp = transform * vec3(position.xy, 1.0);" +
            "    gl_Position = vec4(temp.x, temp.y, 0.0, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private final static String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    // 3x3 column-major transform matrix, starts as identity
    private final float[] transformMatrix = new float[] {
            1, 0, 0,
            0, 1, 0,
            0, 0, 1,
    };

    private int transformLocation;

    public TransformFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The uniform location has to be stored before uploadMatrix runs, which is why this lookup
        // comes first.
        transformLocation = GlUtil.getUniformLocation(tag, program, "transform");
        uploadMatrix();
    }

    protected void resetMatrix() {
        for (int i = 0; i < transformMatrix.length; i++) {
            // In a flat 3x3 array the diagonal sits at indices 0, 4 and 8, and all three are
            // multiples of 4, so this restores identity.
            if (i % 4 == 0) {
                transformMatrix[i] = 1;
            } else {
                transformMatrix[i] = 0;
            }
        }
    }

    protected void setScaleX(float value) {
        transformMatrix[0] = value;
    }

    protected void setScaleY(float value) {
        transformMatrix[4] = value;
    }

    protected void setTranslateX(float value) {
        // Indices 6 and 7 form the third column in column-major order. That column adds to x and y
        // after scaling.
        transformMatrix[6] = value;
    }

    protected void setTranslateY(float value) {
        transformMatrix[7] = value;
    }

    protected void uploadMatrix() {
        setUniformMatrix3f(transformLocation, transformMatrix);
    }

    public abstract boolean shouldApplyTransform();

    public abstract void setRotation(float angle);
}
