package com.q2.app.core.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Turns camera1 preview frames into JPEG bytes.
 */
public class ImageProcessor {

    /**
     * Encodes an NV21 preview frame of the given size as a JPEG, turned by rotation degrees
     * (0, 90, 180 or 270) and compressed at quality (0 to 100).
     */
    public static byte[] EncodePreviewImage(byte[] data, int height, int width, int rotation, int quality) {
        // YuvImage takes width before height, while this method takes height first.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream frameJpeg = new ByteArrayOutputStream();
        // The frame is first taken to JPEG at full quality; the final compression happens once,
        // after the rotation.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, frameJpeg);
        byte[] jpeg = frameJpeg.toByteArray();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Multiples of 360, including 0, skip the rotation; 450 still rotates, by 450 degrees,
        // which lands the same as 90.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            // The unrotated bitmap is freed as soon as the rotated copy exists, so only one full
            // frame stays in memory.
            frame.recycle();
            frame = rotated;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
        frame.recycle();
        return out.toByteArray();
    }
}
