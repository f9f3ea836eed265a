/*
 * Binds MrdcTabsFragment's four view fields to its layout and routes clicks on the close button to
 * onCloseButtonClick. unbind clears those fields and the listener, and throws if it is called a
 * second time.
 */
package com.q2.app.core.mrdc;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.q2.app.core.R;

public class MrdcTabsFragment_ViewBinding implements Unbinder {
  private MrdcTabsFragment target;

  private View closeButtonView;

  public MrdcTabsFragment_ViewBinding(final MrdcTabsFragment target, View source) {
    this.target = target;

    target.mrdcDepositViewTitle = Utils.findRequiredViewAsType(source, R.id.mrdc_deposit_title, "field 'mrdcDepositViewTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.mrdc_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.mrdc_view_pager, "field 'viewPager'", ViewPager.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    // The close button has no field on the fragment, only a click method. The view is kept here
    // solely so its listener can be detached in unbind.
    View view = Utils.findRequiredView(source, R.id.mrdc_deposit_close_button, "method 'onCloseButtonClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MrdcTabsFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mrdcDepositViewTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.container = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
