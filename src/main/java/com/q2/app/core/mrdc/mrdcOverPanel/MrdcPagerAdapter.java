/*
 * Supplies a ViewPager with two fragments that are created lazily and then cached: a deposit
 * screen at position 0 and a deposit-history drawer at position 1. The page count is whatever the
 * constructor receives. getItem builds each fragment on first request and reuses it afterward.
 * deleteTabs removes both cached fragments from the manager and clears the cache, so the next
 * getItem builds new ones.
 */
package com.q2.app.core.mrdc.mrdcOverPanel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.q2.app.core.mrdc.DepositFragment;
import com.q2.app.core.mrdc.DepositHistory.DepositHistoryDrawerFragment;

public class MrdcPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private int numberOfTabs;
    private DepositFragment tab1;
    private DepositHistoryDrawerFragment tab2;

    public MrdcPagerAdapter(FragmentManager fragmentManager, int numberOfTabs) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.numberOfTabs = numberOfTabs;
    }

    /**
     * Removes both cached fragments in one transaction that commits at once, even after state has
     * been saved. The fields are nulled so that a later getItem call recreates them.
     */
    public void deleteTabs() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (tab1 != null) {
            ft.remove(tab1);
            tab1 = null;
        }
        if (tab2 != null) {
            ft.remove(tab2);
            tab2 = null;
        }
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields null.
        switch (position) {
            case 0:
                if (tab1 == null)
                    tab1 = new DepositFragment();
                return tab1;
            case 1:
                if (tab2 == null)
                    tab2 = new DepositHistoryDrawerFragment();
                return tab2;
            default:
                return null;
        }
    }
}
