/*
 * Hosts the mobile deposit screen as two tabs, deposit and history, over a ViewPager, and handles
 * closing it. onAttach must run before onCreateView, because initUI reads strings and colors
 * through the stored context. Listeners in both directions keep tab selection and page swipes in
 * step. Selecting the history tab posts an event asking for the history to load. Closing, by the
 * button or by a back-press event received while resumed, tears down the pager, clears
 * MrdcValidator, and posts events to restore the status bar and close the sub view.
 */
package com.q2.app.core.mrdc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.mrdc.ShouldLoadDepositHistoryEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.mrdc.mrdcOverPanel.MrdcPagerAdapter;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.q2_ui_components.utils.Strings;

public class MrdcTabsFragment extends Q2Fragment {
  @BindView(R.id.mrdc_deposit_title)
  TextView mrdcDepositViewTitle;
  @BindView(R.id.container)
  FrameLayout container;
  @BindView(R.id.mrdc_tab_layout)
  TabLayout tabLayout;
  @BindView(R.id.mrdc_view_pager)
  ViewPager viewPager;
  private MrdcPagerAdapter mrdcPagerAdapter;
  private Unbinder unbinder;
  private Context context;
  private boolean isStatusBarTranslucentBefore = false;

  private final int DEPOSIT_TAB = 0;
  /**
   * Matches the order in which initUI adds the tabs: index 1 is the second tab.
   */
  private final int HISTORY_TAB = 1;


  @Override
  protected String setFragmentTAG() {
    return TAG;
  }

  private static final String TAG = "MrdcTabsFragment";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Called before inflating, so the language it applies is in effect when the layout and the
    // strings in initUI are resolved.
    Strings.getLanguageAndApply(getActivity());
    View view = inflater.inflate(R.layout.fragment_mrdc_tabs, container, false);
    // Binding must happen before initUI, which uses the bound views. The returned unbinder is
    // released in onDestroy.
    unbinder = ButterKnife.bind(this, view);
    initUI();
    return view;
  }

  private void initUI() {
    mrdcDepositViewTitle.setText(context.getResources().getString(R.string._t_mob_rdc_title_header));

    tabLayout.addTab(tabLayout.newTab().setText(context.getResources().getString(R.string._t_mob_rdc_deposit_tab_title)));
    tabLayout.addTab(tabLayout.newTab().setText(context.getResources().getString(R.string._t_rdc_widget_title)));
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    // The adapter is sized from the tab count, which is 2 after the two addTab calls, so the
    // number of pages matches the number of tabs.
    mrdcPagerAdapter = new MrdcPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
    viewPager.setAdapter(mrdcPagerAdapter);
    // This page listener moves the tab selection when the user swipes. The tab listener below
    // moves the pager when the user taps a tab.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        // A swipe selects the tab through the page listener above, so history is requested
        // whenever its tab becomes selected, whether by tap or by swipe.
        if (tab.getPosition() == HISTORY_TAB) {
          ObserverBus.getInstance().postToDefault(new ShouldLoadDepositHistoryEvent());
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    applyThemeToTabs();
  }

  private void applyThemeToTabs() {
    tabLayout.setBackgroundColor(context.getResources().getColor(R.color.content_background_color));
    tabLayout.setSelectedTabIndicatorColor(context.getResources().getColor(R.color.submit_button_color));
    // The normal and selected text colors are the same, so only the indicator shows which tab is
    // selected.
    tabLayout.setTabTextColors(context.getResources().getColor(R.color.content_text_color),context.getResources().getColor(R.color.content_text_color));
  }

  /**
   * The fragment is registered on the bus only between onResume and onPause, so back presses reach
   * it only while it is resumed.
   */
  @org.greenrobot.eventbus.Subscribe
  public void OnBackButtonPressedEvent(BackButtonPressedEvent backButtonPressedEvent) {
    onCloseButtonClick();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @OnClick(R.id.mrdc_deposit_close_button)
  public void onCloseButtonClick() {
    // The pager is emptied and detached from the adapter before the adapter's tabs are deleted and
    // its reference dropped. The validator's account list is nulled before the instance itself is
    // cleared.
    viewPager.removeAllViews();
    viewPager.setAdapter(null);
    tabLayout.removeAllTabs();
    mrdcPagerAdapter.deleteTabs();
    mrdcPagerAdapter = null;
    MrdcValidator validator = MrdcValidator.getInstance();
    validator.setAccountList(null);
    validator.clearMrdcValidatorInstance();
    ObserverBus.getInstance().postToDefault(new TranslucentStatusBarEvent(false, false));
    ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
  }

  @Override
  public void onPause() {
    ObserverBus.getInstance().unregisterFromDefault(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    ObserverBus.getInstance().registerToDefault(this);
  }

}
