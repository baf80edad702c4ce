// Stand-in for play-services-vision (not served here): an image handed to a detector, given as a
// bitmap or as NV21 bytes, with its metadata.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata metadata = new Metadata();
    private Bitmap bitmap;
    private ByteBuffer data;

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The luma plane: the given bytes, or the bitmap's pixels turned to grey. */
    public ByteBuffer getGrayscaleImageData() {
        if (data != null || bitmap == null) {
            return data;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            grey[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return ByteBuffer.wrap(grey);
    }

    public static class Metadata {
        private int width;
        private int height;
        private int id;
        private long timestampMillis;
        private int rotation;
        private int format = -1;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }

        public int getRotation() {
            return rotation;
        }

        public int getFormat() {
            return format;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.data = null;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        /**
         * Stores the buffer as given: no size is checked, and a null buffer fails only at build
         * unless a bitmap is set later, unlike Play Services Vision, which throws
         * IllegalArgumentException here for null data or a buffer smaller than width × height.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (format != ImageFormat.NV21 && format != ImageFormat.YV12 && format != ImageFormat.NV16) {
                throw new IllegalArgumentException("unsupported image format: " + format);
            }
            frame.data = data;
            frame.bitmap = null;
            frame.metadata.width = width;
            frame.metadata.height = height;
            frame.metadata.format = format;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.metadata.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null && frame.data == null) {
                throw new IllegalStateException("missing image data");
            }
            return frame;
        }
    }
}
