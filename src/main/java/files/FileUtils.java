package files;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @throws IOException if anything could not be deleted
     */
    public static void delete(File file) throws IOException {
        // Null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first: File.delete fails on a non-empty directory.
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file.getAbsolutePath());
        }
    }
}
