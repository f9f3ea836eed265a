/*
 * Binds the check_overlay_message layout, rooted in a LinearLayout, and exposes its ImageView and
 * Q2WrappedTextView children as final fields. Both inflate overloads inflate that resource and
 * pass its root to bind. bind finds each child by ID before it builds the binding, and it also
 * accepts a view inflated elsewhere. getRoot and checkOverlayLayout hold the same view.
 */
package com.q2.q2_mrdc_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_mrdc_camera.R;
import com.q2.q2_ui_components.widgets.Q2WrappedTextView;

public final class CheckOverlayMessageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cameraNotificationImageView;

  @NonNull
  public final LinearLayout checkOverlayLayout;

  @NonNull
  public final Q2WrappedTextView checkOverlayMessage;

  private CheckOverlayMessageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cameraNotificationImageView, @NonNull LinearLayout checkOverlayLayout,
      @NonNull Q2WrappedTextView checkOverlayMessage) {
    this.rootView = rootView;
    this.cameraNotificationImageView = cameraNotificationImageView;
    this.checkOverlayLayout = checkOverlayLayout;
    this.checkOverlayMessage = checkOverlayMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckOverlayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams from the root's XML layout
    // attributes, so whoever adds the root must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckOverlayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not parent, which bind needs;
    // parent only shapes LayoutParams. If attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.check_overlay_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckOverlayMessageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.camera_notification_ImageView;
      ImageView cameraNotificationImageView = ViewBindings.findChildViewById(rootView, id);
      if (cameraNotificationImageView == null) {
        break missingId;
      }

      // Same object as rootView. The cast runs only after the image lookup succeeds, so a wrong
      // root type with a missing image reports the missing ID instead of a ClassCastException.
      LinearLayout checkOverlayLayout = (LinearLayout) rootView;

      id = R.id.check_overlay_message;
      Q2WrappedTextView checkOverlayMessage = ViewBindings.findChildViewById(rootView, id);
      if (checkOverlayMessage == null) {
        break missingId;
      }

      return new CheckOverlayMessageBinding((LinearLayout) rootView, cameraNotificationImageView,
          checkOverlayLayout, checkOverlayMessage);
    }
    // id still holds the ID whose lookup failed, so its package:type/entry name points to the
    // child that broke the chain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
