/*
 * Gives typed access to the views of the activity_explanation layout: inflate builds the view tree
 * and passes its root to bind, which looks up six required children by ID and returns an object
 * holding them, or throws naming the first one it could not find. Callers keep the returned
 * object, show getRoot, and reach the header, paragraphs, back button and toolbar through its
 * final fields, which all point into that one tree. bind casts the root to ScrollView, so the
 * layout must have one at its top.
 */
package com.q2.q2_2fa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.q2.q2_2fa.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityExplanationBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView ppushAuthHelpSubheaderText;

  @NonNull
  public final AppCompatButton pushAuthHelpBackButton;

  @NonNull
  public final TextView pushAuthHelpHeaderText;

  @NonNull
  public final TextView pushAuthHelpParagraph1Text;

  @NonNull
  public final TextView pushAuthHelpParagraph2Text;

  @NonNull
  public final Toolbar pushAuthHelpToolbar;

  /**
   * Private, so bind is the only path that creates an instance, and it passes only views it has
   * already checked for null.
   */
  private ActivityExplanationBinding(@NonNull ScrollView rootView,
      @NonNull TextView ppushAuthHelpSubheaderText, @NonNull AppCompatButton pushAuthHelpBackButton,
      @NonNull TextView pushAuthHelpHeaderText, @NonNull TextView pushAuthHelpParagraph1Text,
      @NonNull TextView pushAuthHelpParagraph2Text, @NonNull Toolbar pushAuthHelpToolbar) {
    this.rootView = rootView;
    this.ppushAuthHelpSubheaderText = ppushAuthHelpSubheaderText;
    this.pushAuthHelpBackButton = pushAuthHelpBackButton;
    this.pushAuthHelpHeaderText = pushAuthHelpHeaderText;
    this.pushAuthHelpParagraph1Text = pushAuthHelpParagraph1Text;
    this.pushAuthHelpParagraph2Text = pushAuthHelpParagraph2Text;
    this.pushAuthHelpToolbar = pushAuthHelpToolbar;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root stays detached and gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here and the root is added by hand below, because
    // inflating with true would return the parent rather than the layout's own root, which bind
    // needs.
    View root = inflater.inflate(R.layout.activity_explanation, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExplanationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below; only a pass with every view
    // found reaches the return.
    missingId: {
      id = R.id.ppush_auth_help_subheader_text;
      TextView ppushAuthHelpSubheaderText = ViewBindings.findChildViewById(rootView, id);
      if (ppushAuthHelpSubheaderText == null) {
        break missingId;
      }

      id = R.id.push_auth_help_back_button;
      AppCompatButton pushAuthHelpBackButton = ViewBindings.findChildViewById(rootView, id);
      if (pushAuthHelpBackButton == null) {
        break missingId;
      }

      id = R.id.push_auth_help_header_text;
      TextView pushAuthHelpHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (pushAuthHelpHeaderText == null) {
        break missingId;
      }

      id = R.id.push_auth_help_paragraph1_text;
      TextView pushAuthHelpParagraph1Text = ViewBindings.findChildViewById(rootView, id);
      if (pushAuthHelpParagraph1Text == null) {
        break missingId;
      }

      id = R.id.push_auth_help_paragraph2_text;
      TextView pushAuthHelpParagraph2Text = ViewBindings.findChildViewById(rootView, id);
      if (pushAuthHelpParagraph2Text == null) {
        break missingId;
      }

      id = R.id.push_auth_help_toolbar;
      Toolbar pushAuthHelpToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pushAuthHelpToolbar == null) {
        break missingId;
      }

      return new ActivityExplanationBinding((ScrollView) rootView, ppushAuthHelpSubheaderText,
          pushAuthHelpBackButton, pushAuthHelpHeaderText, pushAuthHelpParagraph1Text,
          pushAuthHelpParagraph2Text, pushAuthHelpToolbar);
    }
    // id still holds the ID of the lookup that failed: if only the toolbar is missing, the first
    // five lookups pass and the message names the push_auth_help_toolbar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
