/*
 * Binds the modal_error layout, a ConstraintLayout root whose two AppCompatImageViews, two
 * Q2TextViews and one Q2Button are exposed as final fields. The inflate overloads inflate the
 * resource and pass its root to bind. bind resolves the five children by ID in alphabetical order
 * of ID name and stops at the first missing one. No field aliases the root; only getRoot returns
 * it.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.q2_ui_components.widgets.Q2TextView;

public final class ModalErrorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView errorModalCloseButton;

  @NonNull
  public final Q2TextView errorModalMessageBody;

  @NonNull
  public final Q2Button errorModalPrimaryButton;

  @NonNull
  public final AppCompatImageView errorModalStatusIcon;

  @NonNull
  public final Q2TextView errorModalTitleTextView;

  /**
   * Private; only bind constructs it, after every child was found non-null.
   */
  private ModalErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView errorModalCloseButton,
      @NonNull Q2TextView errorModalMessageBody, @NonNull Q2Button errorModalPrimaryButton,
      @NonNull AppCompatImageView errorModalStatusIcon,
      @NonNull Q2TextView errorModalTitleTextView) {
    this.rootView = rootView;
    this.errorModalCloseButton = errorModalCloseButton;
    this.errorModalMessageBody = errorModalMessageBody;
    this.errorModalPrimaryButton = errorModalPrimaryButton;
    this.errorModalStatusIcon = errorModalStatusIcon;
    this.errorModalTitleTextView = errorModalTitleTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no LayoutParams from the root's XML layout attributes, so the container that
    // later adds the view supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the ConstraintLayout root, not parent, goes to bind.
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.modal_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The suppression silences the IDE's constant-condition inspection for this method and has no
   * effect at run time.
   */
  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static ModalErrorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.error_modal_close_button;
      AppCompatImageView errorModalCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (errorModalCloseButton == null) {
        break missingId;
      }

      id = R.id.error_modal_message_body;
      Q2TextView errorModalMessageBody = ViewBindings.findChildViewById(rootView, id);
      if (errorModalMessageBody == null) {
        break missingId;
      }

      id = R.id.error_modal_primary_button;
      Q2Button errorModalPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (errorModalPrimaryButton == null) {
        break missingId;
      }

      // The status icon is checked after the primary button, so when both are missing the message
      // names error_modal_primary_button.
      id = R.id.error_modal_status_icon;
      AppCompatImageView errorModalStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorModalStatusIcon == null) {
        break missingId;
      }

      id = R.id.error_modal_title_text_view;
      Q2TextView errorModalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorModalTitleTextView == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups pass. A non-ConstraintLayout root with
      // every child present therefore throws ClassCastException rather than the missing-ID error.
      return new ModalErrorBinding((ConstraintLayout) rootView, errorModalCloseButton,
          errorModalMessageBody, errorModalPrimaryButton, errorModalStatusIcon,
          errorModalTitleTextView);
    }
    // getResourceName maps the failed ID to its package:type/entry name, for instance one ending
    // in id/error_modal_title_text_view when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
