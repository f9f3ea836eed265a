/*
 * Turns the front and back check-image files into Base64 strings of JPEG data. executeUseCase
 * first checks that both files are set. For each file it reads the bytes, decodes them to a
 * bitmap, rescales the bitmap, recompresses it as JPEG at quality 30 and Base64-encodes the
 * result. Both strings are delivered together through the callback's onSuccess. A missing file, or
 * an IOException or NullPointerException from reading or decoding, leads to onError with no
 * strings.
 */
package com.q2.app.core.mrdc.usecases;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.q2.q2_utils.threading.UseCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CreateRDCBase64DataUseCase extends UseCase<CreateRDCBase64DataUseCase.RequestValues, CreateRDCBase64DataUseCase.ResponseValue> {

    /**
     * Width-to-height ratios for 16:9 and 4:3, compared against the decoded bitmap's ratio to pick
     * the target size.
     */
    private static final float ASPECT_RATIO_WIDE     = 1.77777777778f;
    private static final float ASPECT_RATIO_STANDARD = 1.33333333333f;

    /**
     * Chains reading, scaling and encoding; any IOException or NullPointerException propagates to
     * executeUseCase, which catches both.
     */
    private String convertCheckImageFileToBase64(File imageFile) throws IOException, NullPointerException {
        return encodeImageToBase64(createScaledBitmap(readFile(imageFile)));
    }

    private Bitmap createScaledBitmap(byte[] imageData) {
        Bitmap orig = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        // Only an exact 1920x1080 image is returned unscaled. If the bytes cannot be decoded, orig
        // is null, and the NullPointerException from getWidth is caught in executeUseCase.
        if (orig.getWidth() == 1920 && orig.getHeight() == 1080) return orig;

        float aspectRatio = orig.getWidth() / (float) orig.getHeight();
        if (aspectRatio == ASPECT_RATIO_WIDE) { //scale to 16:9
            return Bitmap.createScaledBitmap(orig, 1920, 1080, true);
        } else {
            if (aspectRatio == ASPECT_RATIO_STANDARD) { //scale to 4:3
                return Bitmap.createScaledBitmap(orig, 1600, 1200, true);
            } else { //scale to width 1600, keeping the aspect ratio
                // The height uses integer arithmetic and is truncated. A 3000x2000 image (ratio
                // 1.5) becomes 1600x1066, since 1600*2000/3000 = 1066.
                return Bitmap.createScaledBitmap(orig, 1600, 1600 * orig.getHeight() / orig.getWidth(), true);
            }
        }
    }

    private String encodeImageToBase64(Bitmap imageToEncode) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 30 of 100 gives a smaller payload at the cost of image detail.
        imageToEncode.compress(Bitmap.CompressFormat.JPEG, 30, os);

        byte[] imageData = os.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text.
        String result = Base64.encodeToString(imageData, Base64.DEFAULT);

        os.close();
        return result;
    }

    /**
     * Reads the whole file into memory in 4 KB chunks. The stream is closed before returning.
     */
    private byte[] readFile(File file) throws NullPointerException, IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int readLen;
        byte[] data = new byte[4096];
        try {
            while ((readLen = fis.read(data)) != -1) {
                buffer.write(data, 0, readLen);
            }
        } finally {
            fis.close();
        }

        data = buffer.toByteArray();
        if (data != null) {
            return data;
        }
        throw new NullPointerException("image data read from " + file.getAbsolutePath() + " is null");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Both sides are required. If either file is null, onError is sent and no file is read.
        if (RequestValues.checkSideFrontOf(requestValues) == null || RequestValues.checkSideBackOf(requestValues) == null) {
            getUseCaseCallback().onError();
            return;
        }

        String frontBase64, backBase64;
        try {
            frontBase64 = convertCheckImageFileToBase64(RequestValues.checkSideFrontOf(requestValues));
            backBase64 = convertCheckImageFileToBase64(RequestValues.checkSideBackOf(requestValues));
        } catch (NullPointerException | IOException ex) {
            Log.e("CreateBase64Data", "Error while converting image file to Base64 string", ex);
            ex.printStackTrace();
            // Both values are reset, so a failure on the back image also discards an
            // already-encoded front image, and the check below reports onError.
            frontBase64 = null; backBase64 = null;
        }

        if (frontBase64 != null && backBase64 != null) {
            getUseCaseCallback().onSuccess(new ResponseValue(frontBase64, backBase64));
        } else {
            getUseCaseCallback().onError();
        }
    }

    /**
     * Holds the two image files. executeUseCase reads them through the package-private static
     * accessors, and the public getters expose the same fields.
     */
    public static final class RequestValues implements UseCase.Request {
        private final File checkSideFront, checkSideBack;

        public RequestValues(File checkSideFront, File checkSideBack) {
            this.checkSideFront = checkSideFront;
            this.checkSideBack = checkSideBack;
        }

        static File checkSideFrontOf(RequestValues rv) {
            return rv.checkSideFront;
        }

        static File checkSideBackOf(RequestValues rv) {
            return rv.checkSideBack;
        }

        public File getCheckSideBack() { return checkSideBack; }

        public File getCheckSideFront() { return checkSideFront; }
    }

    public static final class ResponseValue implements UseCase.Response {
        private final String frontCheckSideBase64Data, backCheckSideBase64Data;

        public ResponseValue(String frontCheckSideBase64Data, String backCheckSideBase64Data) {
            this.frontCheckSideBase64Data = frontCheckSideBase64Data;
            this.backCheckSideBase64Data = backCheckSideBase64Data;
        }

        public String getBackCheckSideBase64Data() { return backCheckSideBase64Data; }

        public String getFrontCheckSideBase64Data() { return frontCheckSideBase64Data; }
    }
}
