/*
 * Binds the fragment_mrdc_help_modal layout, whose root is a ConstraintLayout. It exposes a
 * guideline, a close button, a close image, a help image and eight EditText children as final
 * references. The inflate overloads inflate that resource and pass its root to bind, which
 * resolves twelve children by ID in a fixed order and stops at the first missing one. helpLayout
 * is not looked up: it is the root itself, so it and getRoot return the same view.
 */
package com.q2.q2_mrdc_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_mrdc_camera.R;
import com.q2.q2_ui_components.widgets.Q2Button;

public final class FragmentMrdcHelpModalBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper that other children can be constrained to. It is the first ID bind
   * checks, so a layout lacking it fails before any other lookup.
   */
  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final ConstraintLayout helpLayout;

  @NonNull
  public final Q2Button rdccameraHelpdialogCloseButton;

  @NonNull
  public final ImageView rdccameraHelpdialogCloseX;

  /**
   * The four bullet and four text fields are EditText rather than plain TextView, so callers get
   * the editable API on them. bind requires every one of them to be present.
   */
  @NonNull
  public final EditText rdccameraHelpdialogHelpBullet1;

  @NonNull
  public final EditText rdccameraHelpdialogHelpBullet2;

  @NonNull
  public final EditText rdccameraHelpdialogHelpBullet3;

  @NonNull
  public final EditText rdccameraHelpdialogHelpBullet4;

  @NonNull
  public final ImageView rdccameraHelpdialogHelpImage;

  @NonNull
  public final EditText rdccameraHelpdialogHelpText1;

  @NonNull
  public final EditText rdccameraHelpdialogHelpText2;

  @NonNull
  public final EditText rdccameraHelpdialogHelpText3;

  @NonNull
  public final EditText rdccameraHelpdialogHelpText4;

  /**
   * Private, so instances come only from bind, which first checks that every argument was found in
   * the tree.
   */
  private FragmentMrdcHelpModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineHorizontal, @NonNull ConstraintLayout helpLayout,
      @NonNull Q2Button rdccameraHelpdialogCloseButton, @NonNull ImageView rdccameraHelpdialogCloseX,
      @NonNull EditText rdccameraHelpdialogHelpBullet1,
      @NonNull EditText rdccameraHelpdialogHelpBullet2,
      @NonNull EditText rdccameraHelpdialogHelpBullet3,
      @NonNull EditText rdccameraHelpdialogHelpBullet4,
      @NonNull ImageView rdccameraHelpdialogHelpImage, @NonNull EditText rdccameraHelpdialogHelpText1,
      @NonNull EditText rdccameraHelpdialogHelpText2, @NonNull EditText rdccameraHelpdialogHelpText3,
      @NonNull EditText rdccameraHelpdialogHelpText4) {
    this.rootView = rootView;
    this.guidelineHorizontal = guidelineHorizontal;
    this.helpLayout = helpLayout;
    this.rdccameraHelpdialogCloseButton = rdccameraHelpdialogCloseButton;
    this.rdccameraHelpdialogCloseX = rdccameraHelpdialogCloseX;
    this.rdccameraHelpdialogHelpBullet1 = rdccameraHelpdialogHelpBullet1;
    this.rdccameraHelpdialogHelpBullet2 = rdccameraHelpdialogHelpBullet2;
    this.rdccameraHelpdialogHelpBullet3 = rdccameraHelpdialogHelpBullet3;
    this.rdccameraHelpdialogHelpBullet4 = rdccameraHelpdialogHelpBullet4;
    this.rdccameraHelpdialogHelpImage = rdccameraHelpdialogHelpImage;
    this.rdccameraHelpdialogHelpText1 = rdccameraHelpdialogHelpText1;
    this.rdccameraHelpdialogHelpText2 = rdccameraHelpdialogHelpText2;
    this.rdccameraHelpdialogHelpText3 = rdccameraHelpdialogHelpText3;
    this.rdccameraHelpdialogHelpText4 = rdccameraHelpdialogHelpText4;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMrdcHelpModalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are built from the root's XML layout attributes, so the
    // view that later adds this root must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMrdcHelpModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than parent, which bind
    // expects; parent only shapes LayoutParams here. attachToParent true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_mrdc_help_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMrdcHelpModalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // findChildViewById returns null when nothing matches, which breaks out to the error path. A
      // match of another class fails the implicit cast with ClassCastException instead.
      id = R.id.guideline_horizontal;
      Guideline guidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      // Cast after the guideline check, so a missing guideline is reported by ID even if the root
      // is not a ConstraintLayout. With the guideline present, a wrong root type throws
      // ClassCastException here.
      ConstraintLayout helpLayout = (ConstraintLayout) rootView;

      id = R.id.rdccamera_helpdialog_close_button;
      Q2Button rdccameraHelpdialogCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogCloseButton == null) {
        break missingId;
      }

      // The close button and closeX are separate IDs and both are required; either one missing
      // fails the whole bind.
      id = R.id.rdccamera_helpdialog_closeX;
      ImageView rdccameraHelpdialogCloseX = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogCloseX == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_bullet1;
      EditText rdccameraHelpdialogHelpBullet1 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpBullet1 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_bullet2;
      EditText rdccameraHelpdialogHelpBullet2 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpBullet2 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_bullet3;
      EditText rdccameraHelpdialogHelpBullet3 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpBullet3 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_bullet4;
      EditText rdccameraHelpdialogHelpBullet4 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpBullet4 == null) {
        break missingId;
      }

      // Lookups run through the bullets first, then the image, then the texts. When several are
      // missing, the message names the earliest in this order, for example bullet3 ahead of text1.
      id = R.id.rdccamera_helpdialog_helpImage;
      ImageView rdccameraHelpdialogHelpImage = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpImage == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_text1;
      EditText rdccameraHelpdialogHelpText1 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpText1 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_text2;
      EditText rdccameraHelpdialogHelpText2 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpText2 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_text3;
      EditText rdccameraHelpdialogHelpText3 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpText3 == null) {
        break missingId;
      }

      id = R.id.rdccamera_helpdialog_help_text4;
      EditText rdccameraHelpdialogHelpText4 = ViewBindings.findChildViewById(rootView, id);
      if (rdccameraHelpdialogHelpText4 == null) {
        break missingId;
      }

      // Reaching here means all twelve lookups returned non-null, which is what the @NonNull
      // fields promise.
      return new FragmentMrdcHelpModalBinding((ConstraintLayout) rootView, guidelineHorizontal,
          helpLayout, rdccameraHelpdialogCloseButton, rdccameraHelpdialogCloseX,
          rdccameraHelpdialogHelpBullet1, rdccameraHelpdialogHelpBullet2,
          rdccameraHelpdialogHelpBullet3, rdccameraHelpdialogHelpBullet4,
          rdccameraHelpdialogHelpImage, rdccameraHelpdialogHelpText1, rdccameraHelpdialogHelpText2,
          rdccameraHelpdialogHelpText3, rdccameraHelpdialogHelpText4);
    }
    // getResourceName turns the last tried ID into its package:type/entry name, for example one
    // ending in id/rdccamera_helpdialog_help_text4 when only that text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
