/*
 * Gives typed access to the views of the activity_rdccamera_help layout: two guidelines, an image,
 * help and bullet text fields, and close and done buttons, all inside a ConstraintLayout root.
 * inflate builds the tree and passes its root to bind, which looks up thirteen children by ID in a
 * fixed order and builds the object only if every one is present. Otherwise it throws a
 * NullPointerException naming the first absent ID. The root itself is stored twice, as the private
 * rootView behind getRoot and as the public helpLayout field.
 */
package com.q2.q2_mrdc_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_mrdc_camera.R;
import com.q2.q2_ui_components.widgets.Q2Button;

public final class ActivityRdccameraHelpBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final Guideline guidelineVertical;

  /**
   * Same object as getRoot returns, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout helpLayout;

  @NonNull
  public final EditText helpText2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final EditText rdccameraHelpBulletPoint1;

  @NonNull
  public final EditText rdccameraHelpBulletPoint2;

  @NonNull
  public final EditText rdccameraHelpBulletPoint3;

  @NonNull
  public final EditText rdccameraHelpBulletPoint4;

  @NonNull
  public final Button rdccameraHelpCloseButton;

  @NonNull
  public final Q2Button rdccameraHelpDoneButton;

  @NonNull
  public final EditText rdccameraHelpHelpText1;

  @NonNull
  public final EditText rdccameraHelpHelpText3;

  @NonNull
  public final EditText rdccameraHelpHelpText4;

  /**
   * Many parameters share the EditText type, so swapping two arguments in the call from bind would
   * still compile but bind fields to the wrong views.
   */
  private ActivityRdccameraHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineHorizontal, @NonNull Guideline guidelineVertical,
      @NonNull ConstraintLayout helpLayout, @NonNull EditText helpText2, @NonNull ImageView imageView,
      @NonNull EditText rdccameraHelpBulletPoint1, @NonNull EditText rdccameraHelpBulletPoint2,
      @NonNull EditText rdccameraHelpBulletPoint3, @NonNull EditText rdccameraHelpBulletPoint4,
      @NonNull Button rdccameraHelpCloseButton, @NonNull Q2Button rdccameraHelpDoneButton,
      @NonNull EditText rdccameraHelpHelpText1, @NonNull EditText rdccameraHelpHelpText3,
      @NonNull EditText rdccameraHelpHelpText4) {
    this.rootView = rootView;
    this.guidelineHorizontal = guidelineHorizontal;
    this.guidelineVertical = guidelineVertical;
    this.helpLayout = helpLayout;
    this.helpText2 = helpText2;
    this.imageView = imageView;
    this.rdccameraHelpBulletPoint1 = rdccameraHelpBulletPoint1;
    this.rdccameraHelpBulletPoint2 = rdccameraHelpBulletPoint2;
    this.rdccameraHelpBulletPoint3 = rdccameraHelpBulletPoint3;
    this.rdccameraHelpBulletPoint4 = rdccameraHelpBulletPoint4;
    this.rdccameraHelpCloseButton = rdccameraHelpCloseButton;
    this.rdccameraHelpDoneButton = rdccameraHelpDoneButton;
    this.rdccameraHelpHelpText1 = rdccameraHelpHelpText1;
    this.rdccameraHelpHelpText3 = rdccameraHelpHelpText3;
    this.rdccameraHelpHelpText4 = rdccameraHelpHelpText4;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRdccameraHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRdccameraHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; inflating with false and adding by hand
    // below keeps the returned view as the layout's own root, which bind must receive.
    View root = inflater.inflate(R.layout.activity_rdccamera_help, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every looked-up view is required; none is treated as optional, so any absent ID ends in an
   * exception rather than a null field.
   */
  @NonNull
  public static ActivityRdccameraHelpBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    // Each lookup sets id before searching, so on a break id names the view that was not found;
    // later lookups are never tried.
    missingId: {
      id = R.id.guideline_horizontal;
      Guideline guidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      id = R.id.guideline_vertical;
      Guideline guidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical == null) {
        break missingId;
      }

      // The root fills helpLayout; this cast sets no id, so a root that is not a ConstraintLayout
      // throws ClassCastException here, but only after both guideline lookups pass, and missing
      // guidelines are reported first.
      ConstraintLayout helpLayout = (ConstraintLayout) rootView;

      id = R.id.help_text2;
      EditText helpText2 = ViewBindings.findChildViewById(rootView, id);
      if (helpText2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_bullet_point1;
      EditText rdccameraHelpBulletPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpBulletPoint1 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_bullet_point2;
      EditText rdccameraHelpBulletPoint2 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpBulletPoint2 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_bullet_point3;
      EditText rdccameraHelpBulletPoint3 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpBulletPoint3 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_bullet_point4;
      EditText rdccameraHelpBulletPoint4 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpBulletPoint4 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_close_button;
      Button rdccameraHelpCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpCloseButton == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_done_button;
      Q2Button rdccameraHelpDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpDoneButton == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_help_text1;
      EditText rdccameraHelpHelpText1 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpHelpText1 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_help_text3;
      EditText rdccameraHelpHelpText3 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpHelpText3 == null) {
        break missingId;
      }

      id = R.id.rdccamera_help_help_text4;
      EditText rdccameraHelpHelpText4 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpHelpText4 == null) {
        break missingId;
      }

      // Second cast of the same root; it cannot fail once the one above succeeded.
      return new ActivityRdccameraHelpBinding((ConstraintLayout) rootView, guidelineHorizontal,
          guidelineVertical, helpLayout, helpText2, imageView, rdccameraHelpBulletPoint1,
          rdccameraHelpBulletPoint2, rdccameraHelpBulletPoint3, rdccameraHelpBulletPoint4,
          rdccameraHelpCloseButton, rdccameraHelpDoneButton, rdccameraHelpHelpText1,
          rdccameraHelpHelpText3, rdccameraHelpHelpText4);
    }
    // If bullet point 2 and the close button are both missing, the lookup for
    // rdccamera_help_bullet_point2 comes first, so only that entry appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
