package com.q2.app.core.events.mrdc;

import com.q2.app.ws.models.RdcCreateResponseEntity;

import java.io.File;

/**
 * One side of the check ("front" or "back"): its preview image file and, once submitted, the
 * server's response.
 */
public class ImageProcessingResultEvent {
    private final String type;
    private final RdcCreateResponseEntity response;
    private final File previewFile;

    /**
     * response is null until this side has been submitted; type should be "front" or "back", but
     * it is not checked here.
     */
    public ImageProcessingResultEvent(String type, RdcCreateResponseEntity response, File previewFile) {
        this.type = type;
        this.response = response;
        this.previewFile = previewFile;
    }

    public String getType() {
        return type;
    }

    public RdcCreateResponseEntity getResponse() {
        return response;
    }

    public File getPreviewFile() {
        return previewFile;
    }
}
