package com.q2.app.core.events.mrdc;

import com.q2.module_interfaces.ImageCapture;

/**
 * The result the check camera module returned: the captured images or an error.
 */
public class RDCCheckImagesReceivedEvent {
    private final ImageCapture.ImageCaptureResult imageCaptureResult;

    /**
     * Holds the module's result unchanged, whether it carries images or an error; receivers must
     * tell which.
     */
    public RDCCheckImagesReceivedEvent(ImageCapture.ImageCaptureResult imageCaptureResult) {
        this.imageCaptureResult = imageCaptureResult;
    }

    public ImageCapture.ImageCaptureResult getImageCaptureResult() {
        return imageCaptureResult;
    }
}
