package com.q2.app.core.qr_code;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.FocusingProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/** Focusing processor that focuses on the detected code with the largest bounding box. */
public class qrFocusingProcessor extends FocusingProcessor<Barcode> {

  /**
   * Constructs a new focusing processor.
   *
   * @param detector detector whose detections are processed
   * @param tracker  tracker that receives the focused item
   */
  public qrFocusingProcessor(Detector<Barcode> detector, Tracker<Barcode> tracker) {
    super(detector, tracker);
  }

  /**
   * Returns the key, not the position, of the code with the largest box area; ties keep the first
   * one found, and an empty set returns 0.
   */
  public int selectFocus(Detector.Detections<Barcode> detections) {
    int largestIndex = 0;

    SparseArray<Barcode> bodies = detections.getDetectedItems();

    if (bodies.size() > 0) {
      int largestSize = 0;

      for (int i = 0; i < bodies.size(); i++) {
        Rect bodySize = bodies.valueAt(i).getBoundingBox();
        int width = bodySize.right - bodySize.left;
        int height = bodySize.bottom - bodySize.top;
        // Area of the box; example: 200 by 150 gives 30000.
        int size = width * height;

        if (size > largestSize) {
          largestIndex = bodies.keyAt(i);
          largestSize = size;
        }
      }
    }

    return largestIndex;
  }
}
