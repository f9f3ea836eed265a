package com.q2.app.core.qr_code;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Transparent layer over the camera preview that outlines the detected QR code. An empty rectangle
 * draws nothing.
 */
public class BarcodeOverlayView extends View {

    private final Paint boxPaint = new Paint();
    private Rect boundsRect;

    public BarcodeOverlayView(Context context, Rect boundsRect) {
        super(context);
        this.boundsRect = boundsRect;
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp; at a density of 2.0 that is 8 pixels.
        boxPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * May be called from the detector's thread, so the redraw is posted rather than run here.
     */
    public void setBoundsRect(Rect boundsRect) {
        this.boundsRect = boundsRect;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // boundsRect must not be null; pass an empty Rect to remove the outline. The rectangle is
        // drawn as given, so it must already be in this view's coordinates.
        if (!boundsRect.isEmpty()) {
            canvas.drawRect(boundsRect, boxPaint);
        }
    }
}
