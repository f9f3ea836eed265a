/*
 * Gives typed access to the camera screen of the activity_rdccamera layout: cancel and help
 * buttons, header and footer text, a TapToFocusPreviewView and a check overlay group. inflate
 * builds the tree and passes its root to bind, which looks up each child by ID and stops at the
 * first absent one with an exception naming it. The overlay group is not kept as a plain view:
 * bind hands it to CheckOverlayMessageBinding.bind and stores the resulting binding, so callers
 * reach the group through that nested object.
 */
package com.q2.q2_mrdc_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_mrdc_camera.R;
import com.q2.q2_mrdc_camera.widgets.TapToFocusPreviewView;
import com.q2.q2_ui_components.widgets.Q2TextView;

public final class ActivityRdccameraBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button rdccameraCameraCancelButton;

  /**
   * Holds a binding object, not a View; callers use that object to reach the overlay group.
   */
  @NonNull
  public final CheckOverlayMessageBinding rdccameraCameraCheckOverlayMessageGroup;

  @NonNull
  public final Q2TextView rdccameraCameraFooterText;

  @NonNull
  public final Q2TextView rdccameraCameraHeaderText;

  @NonNull
  public final Button rdccameraCameraHelpButton;

  @NonNull
  public final TapToFocusPreviewView rdccameraCameraTapToFocusPreviewView;

  private ActivityRdccameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button rdccameraCameraCancelButton,
      @NonNull CheckOverlayMessageBinding rdccameraCameraCheckOverlayMessageGroup,
      @NonNull Q2TextView rdccameraCameraFooterText, @NonNull Q2TextView rdccameraCameraHeaderText,
      @NonNull Button rdccameraCameraHelpButton,
      @NonNull TapToFocusPreviewView rdccameraCameraTapToFocusPreviewView) {
    this.rootView = rootView;
    this.rdccameraCameraCancelButton = rdccameraCameraCancelButton;
    this.rdccameraCameraCheckOverlayMessageGroup = rdccameraCameraCheckOverlayMessageGroup;
    this.rdccameraCameraFooterText = rdccameraCameraFooterText;
    this.rdccameraCameraHeaderText = rdccameraCameraHeaderText;
    this.rdccameraCameraHelpButton = rdccameraCameraHelpButton;
    this.rdccameraCameraTapToFocusPreviewView = rdccameraCameraTapToFocusPreviewView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRdccameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRdccameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the returned root as the layout's
    // ConstraintLayout rather than the parent.
    View root = inflater.inflate(R.layout.activity_rdccamera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRdccameraBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    // Lookup order sets which ID is reported when several views are missing: the earliest one in
    // this block wins.
    missingId: {
      id = R.id.rdccamera_camera_cancel_button;
      Button rdccameraCameraCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraCancelButton == null) {
        break missingId;
      }

      id = R.id.rdccamera_camera_check_overlay_message_group;
      View rdccameraCameraCheckOverlayMessageGroup = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraCheckOverlayMessageGroup == null) {
        break missingId;
      }
      // Runs only once the group view is non-null; an exception thrown by the nested bind passes
      // straight out of this method, skipping the missing-view message below.
      CheckOverlayMessageBinding binding_rdccameraCameraCheckOverlayMessageGroup = CheckOverlayMessageBinding.bind(rdccameraCameraCheckOverlayMessageGroup);

      id = R.id.rdccamera_camera_footer_text;
      Q2TextView rdccameraCameraFooterText = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraFooterText == null) {
        break missingId;
      }

      id = R.id.rdccamera_camera_header_text;
      Q2TextView rdccameraCameraHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraHeaderText == null) {
        break missingId;
      }

      id = R.id.rdccamera_camera_help_button;
      Button rdccameraCameraHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraHelpButton == null) {
        break missingId;
      }

      id = R.id.rdccamera_camera_tap_to_focus_preview_view;
      TapToFocusPreviewView rdccameraCameraTapToFocusPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCameraTapToFocusPreviewView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups, so a root of another
      // type throws ClassCastException only when every child was found.
      return new ActivityRdccameraBinding((ConstraintLayout) rootView, rdccameraCameraCancelButton,
          binding_rdccameraCameraCheckOverlayMessageGroup, rdccameraCameraFooterText,
          rdccameraCameraHeaderText, rdccameraCameraHelpButton,
          rdccameraCameraTapToFocusPreviewView);
    }
    // If the help button is missing, the cancel, overlay, footer and header lookups pass and id
    // names rdccamera_camera_help_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
