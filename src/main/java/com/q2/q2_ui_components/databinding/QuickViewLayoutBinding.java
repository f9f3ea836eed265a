/*
 * Wraps an inflated quick_view_layout tree and holds direct references to its nine child views, so
 * callers reach them without repeated lookups. The inflate overloads build the tree from the
 * layout resource and pass its root to bind. bind finds each child by ID, checks that all are
 * present, and only then calls the private constructor. The references are final, so a binding
 * stays tied to the one view tree it was made from.
 */
package com.q2.q2_ui_components.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.q2.q2_ui_components.R;

public final class QuickViewLayoutBinding {
  /**
   * Root of the bound tree; bind casts the view it receives to RelativeLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout quickViewAccountList;

  @NonNull
  public final Button quickViewCloseBtn;

  @NonNull
  public final TextView quickViewErrorMessage;

  @NonNull
  public final TextView quickViewHeader;

  @NonNull
  public final TextView quickViewIndicator;

  @NonNull
  public final TextView quickViewLastUpdated;

  @NonNull
  public final RelativeLayout quickViewPreview;

  /**
   * The shadow and touch area are looked up as plain View with no cast, so any widget type
   * carrying these IDs is accepted.
   */
  @NonNull
  public final View quickViewShadow;

  @NonNull
  public final View quickViewTouchArea;

  /**
   * Private, so every instance comes from bind, which has already checked that no argument is
   * null.
   */
  private QuickViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout quickViewAccountList, @NonNull Button quickViewCloseBtn,
      @NonNull TextView quickViewErrorMessage, @NonNull TextView quickViewHeader,
      @NonNull TextView quickViewIndicator, @NonNull TextView quickViewLastUpdated,
      @NonNull RelativeLayout quickViewPreview, @NonNull View quickViewShadow,
      @NonNull View quickViewTouchArea) {
    this.rootView = rootView;
    this.quickViewAccountList = quickViewAccountList;
    this.quickViewCloseBtn = quickViewCloseBtn;
    this.quickViewErrorMessage = quickViewErrorMessage;
    this.quickViewHeader = quickViewHeader;
    this.quickViewIndicator = quickViewIndicator;
    this.quickViewLastUpdated = quickViewLastUpdated;
    this.quickViewPreview = quickViewPreview;
    this.quickViewShadow = quickViewShadow;
    this.quickViewTouchArea = quickViewTouchArea;
  }

  /**
   * Returns the same object as getRootLayout, typed as View for callers that need only the generic
   * root.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static QuickViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root afterwards, so bind always receives the layout root
    // itself. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.quick_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break out of this block therefore leaves
    // id naming the first view that was not found, and later views are not searched.
    missingId: {
      id = R.id.quick_view_account_list;
      LinearLayout quickViewAccountList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickViewAccountList == null) {
        break missingId;
      }

      id = R.id.quick_view_close_btn;
      Button quickViewCloseBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickViewCloseBtn == null) {
        break missingId;
      }

      id = R.id.quick_view_error_message;
      TextView quickViewErrorMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickViewErrorMessage == null) {
        break missingId;
      }

      id = R.id.quick_view_header;
      TextView quickViewHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickViewHeader == null) {
        break missingId;
      }

      id = R.id.quick_view_indicator;
      TextView quickViewIndicator = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickViewIndicator == null) {
        break missingId;
      }

      id = R.id.quick_view_last_updated;
      TextView quickViewLastUpdated = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickViewLastUpdated == null) {
        break missingId;
      }

      id = R.id.quick_view_preview;
      RelativeLayout quickViewPreview = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickViewPreview == null) {
        break missingId;
      }

      id = R.id.quick_view_shadow;
      View quickViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (quickViewShadow == null) {
        break missingId;
      }

      id = R.id.quick_view_touch_area;
      View quickViewTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (quickViewTouchArea == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new QuickViewLayoutBinding((RelativeLayout) rootView, quickViewAccountList,
          quickViewCloseBtn, quickViewErrorMessage, quickViewHeader, quickViewIndicator,
          quickViewLastUpdated, quickViewPreview, quickViewShadow, quickViewTouchArea);
    }
    // getResourceName gives the full name, such as package:id/quick_view_header, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
