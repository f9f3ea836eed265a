package imaging;

import android.media.ImageWriter;
import android.view.Surface;

/**
 * Factory for creating ImageWriter instances bound to a Surface.
 */
public final class ImageWriterFactory {
    /**
     * Passes the arguments straight to NativeImageWriter without checking them.
     */
    public static ImageWriter newImageWriter(Surface surface, int imageFormat, int maxImages) {
        return NativeImageWriter.create(surface, imageFormat, maxImages);
    }
}
