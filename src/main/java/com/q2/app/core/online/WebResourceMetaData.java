package com.q2.app.core.online;

import java.io.Serializable;

/**
 * What WebResourceCache keeps about one cached file: the file's name in filesDir, the URL it was
 * downloaded from, and the MIME type and encoding it is served back with. The whole map of these is
 * written to disk with ObjectOutputStream, so the class must stay Serializable.
 */
public class WebResourceMetaData implements Serializable {
    /**
     * Keep this id as it is: a different one makes the maps already written to disk fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    public final String fileName;
    public final String url;
    public final String mimeType;
    public final String encoding;

    public WebResourceMetaData(String fileName, String url, String mimeType, String encoding) {
        this.fileName = fileName;
        this.url = url;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }
}
