package com.q2.app.core.events.mrdc;

import java.io.File;

/**
 * A captured image of the back of the check.
 */
public class ProcessBackImage {
    private final File file;

    /**
     * The file is not checked for existence; it is passed on as given.
     */
    public ProcessBackImage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
