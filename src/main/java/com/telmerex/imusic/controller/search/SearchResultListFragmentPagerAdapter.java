/*
 * Supplies the search result pages to a ViewPager. It builds one SearchResultListFragment for each
 * resource id passed in and stores each under its index, so getItem and getCount read directly
 * from that map. Page titles come from fixed strings chosen by position, not from the ids.
 * destroyAll removes every page fragment through its FragmentManager and then drops the map.
 */
package com.telmerex.imusic.controller.search;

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
 * 搜索返回结果的ViewPage
 *
 */
public class SearchResultListFragmentPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<SearchResultListFragment> fragments = new SparseArray<SearchResultListFragment>();

    public SearchResultListFragmentPagerAdapter(FragmentManager fm, int[] resArray, Context context) {
        super(fm);
        SearchResultListFragment fragment;

        for (int i = 0; i < resArray.length; i++) {
            fragment = new SearchResultListFragment();

            Bundle b = new Bundle();
            // Each fragment receives its tab's resource id under SEARCH_TYPE_EXTRA and reads it
            // back in onCreate.
            b.putInt(SearchResultListFragment.SEARCH_TYPE_EXTRA, resArray[i]);
            fragment.setArguments(b);

            fragments.put(i, fragment);
        }

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Any exception from the base class is printed and swallowed, so paging continues.
        try {
            super.setPrimaryItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 to 3 get fixed titles; any later position gets a single space.
        String title = " ";
        switch (position) {
            case 0:
                title = "单曲";
                break;
            case 1:
                title = "歌词";
                break;
            case 2:
                title = "歌单";
                break;
            case 3:
                title = "MV";
                break;

        }
        return title;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    public void destroyAll(ViewPager viewPager) {
        if (fragments != null) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                // instantiateItem returns the fragment already attached at this position, or
                // attaches one from getItem, so every index yields a fragment to remove.
                Object fragment = this.instantiateItem(viewPager, i);

                if (fragment != null && i <= this.getCount()) {
                    // 获取Fragment中的FragmentManager，移除该Fragment
                    FragmentManager fragmentManager = ((Fragment) fragment).getFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove((Fragment) fragment);
                    fragmentTransaction.commit();
                }
            }
        }
        // After this, getCount and getItem would dereference null, so the adapter must not be used
        // again.
        fragments = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
