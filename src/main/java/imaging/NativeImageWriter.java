/*
 * Picks the ImageWriter factory by API level.
 */
package imaging;

import android.media.ImageWriter;
import android.os.Build;
import android.view.Surface;

/**
 * Creates the platform ImageWriter for a Surface.
 */
final class NativeImageWriter {
    private NativeImageWriter() {
    }

    static ImageWriter create(Surface surface, int imageFormat, int maxImages) {
        // The format-taking overload exists from Android 10 (Q); older versions use the surface's
        // own format and ignore imageFormat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ImageWriter.newInstance(surface, maxImages, imageFormat);
        }
        return ImageWriter.newInstance(surface, maxImages);
    }
}
