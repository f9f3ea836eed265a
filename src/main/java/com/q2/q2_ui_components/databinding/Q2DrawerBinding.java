/*
 * Binds the q2_drawer layout: a ScrollView root wrapping a RelativeLayout and a LinearLayout that
 * are found by ID. bind checks adViewContainer, takes the root as drawerScrollView, then checks
 * itemList. Both inflate overloads end in bind.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_ui_components.R;

public final class Q2DrawerBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout adViewContainer;

  /**
   * The same object as rootView and getRoot, obtained by cast rather than by lookup.
   */
  @NonNull
  public final ScrollView drawerScrollView;

  @NonNull
  public final LinearLayout itemList;

  private Q2DrawerBinding(@NonNull ScrollView rootView, @NonNull RelativeLayout adViewContainer,
      @NonNull ScrollView drawerScrollView, @NonNull LinearLayout itemList) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.drawerScrollView = drawerScrollView;
    this.itemList = itemList;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static Q2DrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout attributes yield no LayoutParams until a container
    // adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Q2DrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the ScrollView root reaches bind. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.q2_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Q2DrawerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.adViewContainer;
      RelativeLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      // Cast after the adViewContainer check, so a missing container is reported before a wrong
      // root type. A missing itemList surfaces only once this cast succeeds.
      ScrollView drawerScrollView = (ScrollView) rootView;

      id = R.id.itemList;
      LinearLayout itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      return new Q2DrawerBinding((ScrollView) rootView, adViewContainer, drawerScrollView,
          itemList);
    }
    // The message names whichever of adViewContainer or itemList failed to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
