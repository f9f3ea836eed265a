/*
 * Bundles a download's URL, MIME type and Content-Disposition as three final strings, set once in
 * the constructor and only read after; nulls pass through unchanged.
 */
package com.q2.app.core.events.network;

/**
 * A file the web view was asked to download.
 */
public class DownloadEvent {
    private final String url;
    private final String mimeType;
    private final String contentDisposition;

    public DownloadEvent(String url, String mimeType, String contentDisposition) {
        this.url = url;
        this.mimeType = mimeType;
        this.contentDisposition = contentDisposition;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }
}
