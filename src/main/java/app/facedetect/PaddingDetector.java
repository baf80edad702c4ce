/*
 * Wraps another face detector and passes isOperational and release straight to it. Before
 * detection it pads frames with zero bytes when one side would be too small. Padding adds columns
 * on the right or rows at the bottom, and the wrapped detector receives the new frame in place of
 * the original.
 */
package app.facedetect;

import android.graphics.ImageFormat;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PaddingDetector extends Detector<Face> {

    private static final String TAG = "SafeFaceDetector";

    /**
     * The wrapped detector that does the actual face detection; every public method here forwards
     * to it.
     */
    private Detector<Face> delegate;

    public PaddingDetector(Detector<Face> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isOperational() {
        return delegate.isOperational();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public SparseArray<Face> detect(Frame imageBuffer) {
        final int width = imageBuffer.getMetadata().getWidth();
        final int height = imageBuffer.getMetadata().getHeight();

        // Pad frames whose scaled size would fall below 147 pixels before handing them on
        if (height > 1280) {
            // Worked example: height 1920 and width 400 give a ratio of 3.0. floor(400 / 3.0) =
            // 133, which is below 147, so the width is padded to ceil(147 * 3.0) = 441.
            double ratio = height / 640.0;
            if (Math.floor(width / ratio) < 147) {
                imageBuffer = padWidth(imageBuffer, (int) Math.ceil(147 * ratio));
            }
        } else if (width > 1280) {
            // The same test with the roles swapped: a wide frame is checked by its height and, if
            // needed, gets extra rows.
            double ratio = width / 640.0;
            if (Math.floor(height / ratio) < 147) {
                imageBuffer = padHeight(imageBuffer, (int) Math.ceil(147 * ratio));
            }
        } else {
            // When neither side exceeds 1280, only the width is checked, against 147 directly; the
            // height is never padded in this branch.
            if (width < 147) {
                imageBuffer = padWidth(imageBuffer, 147);
            }
        }

        return delegate.detect(imageBuffer);
    }

    /**
     * Builds a frame targetWidth wide by copying each grayscale row of width bytes to the start of
     * a longer row. The bytes after each copied row stay 0, so the new columns are black on the
     * right.
     */
    private Frame padWidth(final Frame imageBuffer,
                                        final int targetWidth) {
        final Frame.Metadata frame = imageBuffer.getMetadata();
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        Log.i(TAG, "Padded image from: " + width + "x" + height + " to " + targetWidth + "x" + height);

        final ByteBuffer dataBuf = imageBuffer.getGrayscaleImageData();
        final int dataArrOffset = dataBuf.arrayOffset();
        final byte[] dataArr = dataBuf.array();

        final ByteBuffer newDataBuf = ByteBuffer.allocateDirect(targetWidth * height);
        final int newDataArrOffset = newDataBuf.arrayOffset();
        final byte[] newDataArr = newDataBuf.array();

        Arrays.fill(newDataArr, (byte) 0);

        for (int i = 0; i < height; i += 1) {
            // The source stride is the old width and the destination stride is targetWidth, so row
            // i starts at i * targetWidth in the new buffer.
            System.arraycopy(dataArr, dataArrOffset + i * width, newDataArr,
                    newDataArrOffset + i * targetWidth, width);
        }

        // Id, timestamp and rotation are copied from the original metadata, so results from the
        // wrapped detector still match the incoming frame.
        return new Frame.Builder().setImageData(newDataBuf,
                targetWidth, height, ImageFormat.NV21)
                .setId(frame.getId())
                .setTimestampMillis(frame.getTimestampMillis())
                .setRotation(frame.getRotation())
                .build();

    }

    /**
     * Builds a frame targetHeight tall. The rows keep their stride and are copied in order, and
     * rows from height up to targetHeight stay 0, leaving black padding at the bottom.
     */
    private Frame padHeight(final Frame imageBuffer,
                                         final int targetHeight) {
        final Frame.Metadata frame = imageBuffer.getMetadata();
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        Log.i(TAG, "Padded image from: " + width + "x" + height + " to " + width + "x" + targetHeight);

        final ByteBuffer dataBuf = imageBuffer.getGrayscaleImageData();
        final int dataArrOffset = dataBuf.arrayOffset();
        final byte[] dataArr = dataBuf.array();

        final ByteBuffer newDataBuf = ByteBuffer.allocateDirect(width * targetHeight);
        final int newDataArrOffset = newDataBuf.arrayOffset();
        final byte[] newDataArr = newDataBuf.array();

        Arrays.fill(newDataArr, (byte) 0);

        for (int i = 0; i < height; i += 1) {
            System.arraycopy(dataArr, dataArrOffset + i * width, newDataArr,
                    newDataArrOffset + i * width, width);
        }

        return new Frame.Builder().setImageData(newDataBuf,
                width, targetHeight, ImageFormat.NV21)
                .setId(frame.getId())
                .setTimestampMillis(frame.getTimestampMillis())
                .setRotation(frame.getRotation())
                .build();
    }

}
