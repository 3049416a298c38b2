/*
 * Serves a singer page's tabs from fragments created up front. The constructor builds one
 * SingerDetailListBaseFragment per tab string, gives each the singer id and its tab string
 * resource as list type, and stores them by position. getItem and getCount read only that store.
 * destroyAll later removes whatever fragments the manager holds for those positions in one
 * transaction.
 */
package com.telmerex.imusic.controller.search.singer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The song, album and MV tabs of a singer: one SingerDetailListBaseFragment per tab string.
 */
public class SingerDetailListFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Keyed 0 to n-1 in tab order, so getCount is the number of tabs created.
     */
    private SparseArray<SingerDetailListBaseFragment> fragments = new SparseArray<SingerDetailListBaseFragment>();
    private int[] tabStrings;
    private Context context;

    public SingerDetailListFragmentAdapter(FragmentManager fm, int[] tabStrings, Context context, long singerId,
                                           ViewPager viewPager) {
        super(fm);
        this.tabStrings = tabStrings;
        this.context = context;
        for (int i = 0; i < tabStrings.length; i++) {
            SingerDetailListBaseFragment fragment = new SingerDetailListBaseFragment();
            Bundle b = new Bundle();
            b.putLong(SingerDetailListBaseFragment.LIST_RESID_EXTRA, singerId);
            // The tab's string resource id itself is the list type the fragment receives.
            b.putInt(SingerDetailListBaseFragment.LIST_TYPE_EXTRA, tabStrings[i]);
            fragment.setArguments(b);
            fragments.put(i, fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        try {
            // Exceptions from the base call are logged and swallowed, so a failure while switching
            // the primary page does not end the app.
            super.setPrimaryItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabStrings[position]);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Removes the tab fragments from their manager when the singer page goes away.
     */
    public void destroyAll(ViewPager viewPager) {
        FragmentTransaction transaction = null;
        for (int i = 0; i < fragments.size(); i++) {
            // The base adapter returns the fragment it has attached for the position, creating one
            // through getItem if none is there.
            Fragment fragment = (Fragment) instantiateItem(viewPager, i);
            // Fragments not attached to a manager are skipped; if none is attached, nothing is
            // committed.
            if (fragment.getFragmentManager() != null) {
                if (transaction == null) {
                    transaction = fragment.getFragmentManager().beginTransaction();
                }
                transaction.remove(fragment);
            }
        }
        if (transaction != null) {
            // Allowing state loss lets the removal go through even after the host has saved its
            // state.
            transaction.commitAllowingStateLoss();
        }
    }
}
