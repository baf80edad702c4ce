/*
 * Static helpers for GLES 2.0 work and for CPU-side bitmap processing. loadProgram builds
 * programs, and the location lookups find handles in them. uploadTexture and readFramebufferBitmap
 * move pixels between Bitmaps and GL, and each step is checked through logGlCall. The GL methods
 * act on the context that is current on the calling thread. blurBitmap, calculateSampleSize and
 * calculateBrightness use only Bitmaps or sizes.
 */
package com.bo.fotoo.ui.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GL and bitmap helpers of the slideshow renderer: programs, textures, frame read-back, blur.
 */
public class GlUtil {

    /**
     * Returns true when glGetError reports an error for the call named in msg.
     */
    public static boolean logGlCall(String tag, String msg) {
        // This reads and clears one pending error flag. An error left unread from an earlier call
        // is reported under this msg.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log2.getLogger(tag).warn("%s: glError 0x%x", msg, error);
            return true;
        }
        return false;
    }

    private static int loadShader(String tag, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted, and 0 is returned, which is the handle GL never gives a real
        // shader.
        if (status[0] == 0) {
            Log2.getLogger(tag).warn("shader compile failed: %s", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int loadProgram(String tag, String vertexShader, String fragmentShader) {
        int vs = loadShader(tag, GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(tag, GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log2.getLogger(tag).warn("program link failed: %s", GLES20.glGetProgramInfoLog(program));
        }
        // Deleting the shaders right after linking is allowed because attached shaders are only
        // flagged for deletion and are freed together with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return program;
    }

    /**
     * Attribute location, or the uniform of that name when no attribute has it.
     */
    public static int getLocation(String tag, int program, String name) {
        int location = GLES20.glGetAttribLocation(program, name);
        // -1 means that no active attribute has this name, so the uniform lookup is tried. -1
        // again means neither exists.
        if (location == -1) {
            location = GLES20.glGetUniformLocation(program, name);
        }
        logGlCall(tag, "[getLocation] " + name);
        return location;
    }

    public static int getUniformLocation(String tag, int program, String name) {
        int location = GLES20.glGetUniformLocation(program, name);
        logGlCall(tag, "[getUniformLocation] " + name);
        return location;
    }

    private static Bitmap flipVertically(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // preScale(1, -1) mirrors the rows, so the top row becomes the bottom one, and
        // createBitmap applies the matrix to the whole bitmap.
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static int uploadTexture(String tag, Bitmap bitmap, boolean flip) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // With flip set, a mirrored copy is uploaded and recycled right after, and the caller's
        // bitmap is left untouched.
        Bitmap upload = flip ? flipVertically(bitmap) : bitmap;
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, upload, 0);
        if (upload != bitmap) {
            upload.recycle();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        logGlCall(tag, "[uploadTexture] " + textures[0]);
        return textures[0];
    }

    public static Bitmap readFramebufferBitmap(String tag, int frameBufferId, int width, int height, boolean flip) {
        // Each RGBA pixel takes 4 bytes, so a 1920 x 1080 read needs 8,294,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // GL returns rows from the bottom up, so the bitmap comes out upside down unless flip is
        // set.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        logGlCall(tag, "[readFramebufferBitmap] glReadPixels fb=" + frameBufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        if (!flip) {
            return bitmap;
        }
        Bitmap flipped = flipVertically(bitmap);
        bitmap.recycle();
        return flipped;
    }

    /**
     * Three box-blur passes each way, close to a gaussian of the given radius.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, boolean recycleInput) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Three box passes of radius r roughly make one gaussian, so r is a third of the radius
        // with a minimum of 1. Radius 10 gives r 3, and radius 1 gives round(0.33) = 0, which is
        // raised to 1.
        int r = Math.max(1, Math.round(radius / 3));
        for (int pass = 0; pass < 3; pass++) {
            // Each pass blurs rows from pixels into temp, then columns from temp back into pixels,
            // so the result ends up in pixels.
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycleInput) {
            bitmap.recycle();
        }
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // At the edges the window is cut to the image and n counts only the pixels inside
                // it, so a border pixel averages fewer neighbours and never reads outside the
                // array.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // >>> keeps alpha unsigned, and the other channels are masked to 0..255.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = Color.argb(a / n, red / n, g / n, b / n);
            }
        }
    }

    /**
     * Power of two that brings the larger side to 512 px or less.
     */
    public static int calculateSampleSize(int width, int height) {
        int sampleSize = 1;
        // The sample size doubles until the larger side fits. For 4000 x 3000, 4000/4 = 1000 is
        // still too big, while 4000/8 = 500 fits, so the result is 8.
        while (Math.max(width, height) / sampleSize > 512) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Mean luminance of the pixels, 0 (black) to 1 (white).
     */
    public static float calculateBrightness(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0;
        for (int c : pixels) {
            sum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
        }
        // An empty bitmap yields 0 instead of dividing by zero. Dividing by 255 scales the 0..255
        // luma down to 0..1.
        return pixels.length == 0 ? 0f : (float) (sum / pixels.length / 255.0);
    }

    public static int getMaxTextureSize() {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        // This needs a current GL context. The value is the largest texture side that the device
        // accepts.
        return size[0];
    }
}
