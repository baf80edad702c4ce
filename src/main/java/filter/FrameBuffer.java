/*
 * A pass-through shader pair. The vertex shader passes positions on unchanged and forwards the
 * texture coordinate, and the fragment shader samples the input texture at that coordinate, so
 * each output pixel equals its input pixel.
 */
package filter;

import com.bo.fotoo.ui.slideshow.ShaderFilter;

/**
 * Copies a texture as it is into the bound frame buffer.
 */
public class FrameBuffer extends ShaderFilter {

    public FrameBuffer() {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }
}
