/*
 * Passes the content at a given Uri to the Android print framework byte for byte. In onLayout it
 * reports a document with an unknown page count. It also tells the framework that layout changed
 * whenever the new print attributes differ from the old ones. In onWrite it then copies the bytes
 * from the content resolver into the destination descriptor, checking for cancellation between
 * chunks. The context and uri are set once in the constructor and read only in onWrite.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Q2PrintAdapter extends PrintDocumentAdapter {

    Context context;
    Uri uri;

    public Q2PrintAdapter(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras) {
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            // Cancellation is reported through the callback before returning, so the framework
            // still gets an answer for this layout pass.
            callback.onLayoutCancelled();
            return;
        }

        // Return print information to print framework
        PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                .Builder(" file name");
        // The page count stays unknown because the source is copied as raw bytes and never split
        // into pages here. The second argument of onLayoutFinished below is true only when the new
        // attributes differ from the old ones.
        builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // Send the document info to the framework
        callback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {

            input = context.getContentResolver().openInputStream(uri);
            output = new FileOutputStream(destination.getFileDescriptor());

            // Each pass reads up to 16384 bytes and writes exactly bytesRead of them, so a short
            // final chunk is copied without padding.
            byte[] buf = new byte[16384];
            int bytesRead;

            // The loop ends at end of stream, when read returns -1, or as soon as cancellation is
            // seen. A cancel during the copy leaves a partial output, so the check below reports
            // it as cancelled rather than finished.
            while ((bytesRead = input.read(buf)) >= 0
                    && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }

            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // All pages are reported because the whole source was copied, whatever page ranges
                // were asked for.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any exception during opening, reading or writing ends the job as failed, with the
            // exception message passed to the framework.
            callback.onWriteFailed(e.getMessage());
            Log.e(Q2PrintAdapter.class.getSimpleName(), e.getMessage());
        } finally {
            // Closing happens in finally, so the streams are released whether the copy finished,
            // was cancelled or failed. An error while closing is only logged.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException localIOException) {
                Log.e(Q2PrintAdapter.class.getSimpleName(), localIOException.getLocalizedMessage());
            }

        }

    }
}
