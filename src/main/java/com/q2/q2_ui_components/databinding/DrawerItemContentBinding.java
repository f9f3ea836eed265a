/*
 * Binds the drawer_item_content layout, rooted in a RelativeLayout, and gives final access to a
 * divider, four TextViews and a nested RelativeLayout. The inflate overloads inflate the resource
 * and hand its root to bind, which resolves six children by ID and stops at the first missing one.
 * menuItemLayout is not looked up: it is the root itself, the same view getRoot returns.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_ui_components.R;

public final class DrawerItemContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class under the divider ID.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView drawerItemBadge;

  @NonNull
  public final TextView drawerItemIcon;

  @NonNull
  public final TextView drawerItemIndicator;

  @NonNull
  public final TextView drawerItemText;

  @NonNull
  public final RelativeLayout iconBadgeLayout;

  @NonNull
  public final RelativeLayout menuItemLayout;

  private DrawerItemContentBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull TextView drawerItemBadge, @NonNull TextView drawerItemIcon,
      @NonNull TextView drawerItemIndicator, @NonNull TextView drawerItemText,
      @NonNull RelativeLayout iconBadgeLayout, @NonNull RelativeLayout menuItemLayout) {
    this.rootView = rootView;
    this.divider = divider;
    this.drawerItemBadge = drawerItemBadge;
    this.drawerItemIcon = drawerItemIcon;
    this.drawerItemIndicator = drawerItemIndicator;
    this.drawerItemText = drawerItemText;
    this.iconBadgeLayout = iconBadgeLayout;
    this.menuItemLayout = menuItemLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerItemContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no LayoutParams come from the root's XML layout attributes, so the
    // container that adds the view must provide them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not parent, reaches bind. attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.drawer_item_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerItemContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.drawer_item_badge;
      TextView drawerItemBadge = ViewBindings.findChildViewById(rootView, id);
      if (drawerItemBadge == null) {
        break missingId;
      }

      // Each TextView lookup casts the found view, so a non-TextView with this ID throws
      // ClassCastException rather than taking the missing-ID path.
      id = R.id.drawer_item_icon;
      TextView drawerItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (drawerItemIcon == null) {
        break missingId;
      }

      id = R.id.drawer_item_indicator;
      TextView drawerItemIndicator = ViewBindings.findChildViewById(rootView, id);
      if (drawerItemIndicator == null) {
        break missingId;
      }

      id = R.id.drawer_item_text;
      TextView drawerItemText = ViewBindings.findChildViewById(rootView, id);
      if (drawerItemText == null) {
        break missingId;
      }

      // The nested RelativeLayout is found by ID like the other children; only the outer root is
      // taken by cast.
      id = R.id.icon_badge_layout;
      RelativeLayout iconBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconBadgeLayout == null) {
        break missingId;
      }

      // The root cast comes after all six lookups, so a missing child is reported by ID first.
      // With every child present, a non-RelativeLayout root throws ClassCastException here.
      RelativeLayout menuItemLayout = (RelativeLayout) rootView;

      return new DrawerItemContentBinding((RelativeLayout) rootView, divider, drawerItemBadge,
          drawerItemIcon, drawerItemIndicator, drawerItemText, iconBadgeLayout, menuItemLayout);
    }
    // The message names the last ID tried, e.g. drawer_item_text when the divider, badge, icon and
    // indicator were found but the text was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
