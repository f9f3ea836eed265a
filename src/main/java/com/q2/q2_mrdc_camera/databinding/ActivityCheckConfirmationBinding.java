/*
 * Gives typed access to the views of the activity_check_confirmation layout: a preview image plus
 * confirm and retake buttons inside a LinearLayout. inflate builds the tree and passes its root to
 * bind, which casts that root, looks up the three children by ID, and builds the object or throws
 * naming the missing ID. The root LinearLayout is both the private rootView behind getRoot and the
 * public activityRdccameraConfirmLayout field.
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
import com.q2.q2_ui_components.widgets.Q2Button;

public final class ActivityCheckConfirmationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityRdccameraConfirmLayout;

  @NonNull
  public final Q2Button rdccameraCheckconfirmConfirmButton;

  @NonNull
  public final ImageView rdccameraCheckconfirmPreviewImage;

  @NonNull
  public final Q2Button rdccameraCheckconfirmRetakeButton;

  private ActivityCheckConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityRdccameraConfirmLayout,
      @NonNull Q2Button rdccameraCheckconfirmConfirmButton,
      @NonNull ImageView rdccameraCheckconfirmPreviewImage,
      @NonNull Q2Button rdccameraCheckconfirmRetakeButton) {
    this.rootView = rootView;
    this.activityRdccameraConfirmLayout = activityRdccameraConfirmLayout;
    this.rdccameraCheckconfirmConfirmButton = rdccameraCheckconfirmConfirmButton;
    this.rdccameraCheckconfirmPreviewImage = rdccameraCheckconfirmPreviewImage;
    this.rdccameraCheckconfirmRetakeButton = rdccameraCheckconfirmRetakeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding by hand returns the layout's own root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.activity_check_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckConfirmationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    missingId: {
      // Cast before any lookup and before id is set, so a root that is not a LinearLayout fails
      // with ClassCastException, not the missing-view message.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.rdccamera_checkconfirm_confirm_button;
      Q2Button rdccameraCheckconfirmConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCheckconfirmConfirmButton == null) {
        break missingId;
      }

      id = R.id.rdccamera_checkconfirm_preview_image;
      ImageView rdccameraCheckconfirmPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCheckconfirmPreviewImage == null) {
        break missingId;
      }

      id = R.id.rdccamera_checkconfirm_retake_button;
      Q2Button rdccameraCheckconfirmRetakeButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraCheckconfirmRetakeButton == null) {
        break missingId;
      }

      // rootView_ and the cast rootView are the same object, passed once for getRoot and once for
      // the layout field.
      return new ActivityCheckConfirmationBinding((LinearLayout) rootView, rootView_,
          rdccameraCheckconfirmConfirmButton, rdccameraCheckconfirmPreviewImage,
          rdccameraCheckconfirmRetakeButton);
    }
    // If only the retake button is missing, the first two lookups pass and id names
    // rdccamera_checkconfirm_retake_button in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
