/*
 * Binds the drawer_item_layout layout: a RelativeLayout root holding a LinearLayout child and a
 * RelativeLayout child, both found by ID. bind checks childrenItemLayout, takes the root as
 * groupRootLayout, then checks parentLayout. Both inflate overloads inflate the resource and route
 * through bind.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_ui_components.R;

public final class DrawerItemLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout childrenItemLayout;

  /**
   * The same view as rootView and getRoot, taken by cast rather than by lookup.
   */
  @NonNull
  public final RelativeLayout groupRootLayout;

  @NonNull
  public final RelativeLayout parentLayout;

  private DrawerItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout childrenItemLayout, @NonNull RelativeLayout groupRootLayout,
      @NonNull RelativeLayout parentLayout) {
    this.rootView = rootView;
    this.childrenItemLayout = childrenItemLayout;
    this.groupRootLayout = groupRootLayout;
    this.parentLayout = parentLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes produce no LayoutParams until some
    // container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root for bind. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.drawer_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerItemLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.childrenItemLayout;
      LinearLayout childrenItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (childrenItemLayout == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing childrenItemLayout is reported before a
      // wrong root type, while a missing parentLayout is reported only after the cast succeeds.
      RelativeLayout groupRootLayout = (RelativeLayout) rootView;

      id = R.id.parentLayout;
      RelativeLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      return new DrawerItemLayoutBinding((RelativeLayout) rootView, childrenItemLayout,
          groupRootLayout, parentLayout);
    }
    // id holds whichever of the two IDs failed, and its package:type/entry name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
