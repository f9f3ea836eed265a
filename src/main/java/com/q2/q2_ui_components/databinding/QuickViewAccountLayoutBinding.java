/*
 * Binds the quick_view_account_layout layout, a RelativeLayout root with four TextViews for an
 * account title, an available balance, its description and an updated line. The inflate overloads
 * inflate the resource and pass the root to bind. bind resolves the four TextViews by ID and stops
 * at the first missing one. No field aliases the root; getRoot alone returns it.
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

public final class QuickViewAccountLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All four fields are plain TextViews, and bind fills each one, so none is null once the binding
   * exists.
   */
  @NonNull
  public final TextView quickViewAccountAvailableBalance;

  @NonNull
  public final TextView quickViewAccountAvailableBalanceDesc;

  @NonNull
  public final TextView quickViewAccountTitle;

  @NonNull
  public final TextView quickViewAccountUpdated;

  private QuickViewAccountLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView quickViewAccountAvailableBalance,
      @NonNull TextView quickViewAccountAvailableBalanceDesc,
      @NonNull TextView quickViewAccountTitle, @NonNull TextView quickViewAccountUpdated) {
    this.rootView = rootView;
    this.quickViewAccountAvailableBalance = quickViewAccountAvailableBalance;
    this.quickViewAccountAvailableBalanceDesc = quickViewAccountAvailableBalanceDesc;
    this.quickViewAccountTitle = quickViewAccountTitle;
    this.quickViewAccountUpdated = quickViewAccountUpdated;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickViewAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes produce no LayoutParams until a container
    // adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickViewAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the RelativeLayout root for bind. attachToParent
    // true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.quick_view_account_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickViewAccountLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // A view with this ID that is not a TextView fails the implicit cast with ClassCastException
      // instead of taking the missing-ID path.
      id = R.id.quick_view_account_available_balance;
      TextView quickViewAccountAvailableBalance = ViewBindings.findChildViewById(rootView, id);
      if (quickViewAccountAvailableBalance == null) {
        break missingId;
      }

      id = R.id.quick_view_account_available_balance_desc;
      TextView quickViewAccountAvailableBalanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (quickViewAccountAvailableBalanceDesc == null) {
        break missingId;
      }

      id = R.id.quick_view_account_title;
      TextView quickViewAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickViewAccountTitle == null) {
        break missingId;
      }

      id = R.id.quick_view_account_updated;
      TextView quickViewAccountUpdated = ViewBindings.findChildViewById(rootView, id);
      if (quickViewAccountUpdated == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups pass, so a non-RelativeLayout root with
      // every child present throws ClassCastException here.
      return new QuickViewAccountLayoutBinding((RelativeLayout) rootView,
          quickViewAccountAvailableBalance, quickViewAccountAvailableBalanceDesc,
          quickViewAccountTitle, quickViewAccountUpdated);
    }
    // For example, with the title and updated views both absent, the lookups stop at the title and
    // the message names quick_view_account_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
