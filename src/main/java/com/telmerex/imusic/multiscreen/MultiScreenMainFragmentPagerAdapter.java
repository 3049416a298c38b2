/*
 * Supplies the three tab pages of the multi-screen home pager. It builds each page fragment on
 * first request and keeps it in a map, so later getItem calls, including those from
 * MultiScreenMainFragment.onActivityResult, get the same instance.
 */
package com.telmerex.imusic.multiscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class MultiScreenMainFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Position-to-fragment cache; entries are never removed, so each page is created once per
     * adapter.
     */
    private Map<Integer, Fragment> fragmentCache;

    /**
     * These fields are final with constant initializers, so they count as constant variables and
     * can be switch case labels.
     */
    private final int mvPageIndex = 0;
    private final int songPageIndex = 1;
    private final int myPageIndex = 2;
    private final int unusedPageIndex = 3;

    public MultiScreenMainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        fragmentCache = new HashMap<>();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Exceptions from the base setPrimaryItem are printed and swallowed, so a failure there
        // does not crash paging.
        try {
            super.setPrimaryItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case mvPageIndex:
                if (fragmentCache.get(mvPageIndex) == null) {
                    fragmentCache.put(mvPageIndex, new MultiScreenMVFragment());
                }
                break;
            case songPageIndex:
                if (fragmentCache.get(songPageIndex) == null) {
                    fragmentCache.put(songPageIndex, new MultiScreenSongFragment());
                }
                break;
            case myPageIndex:
                if (fragmentCache.get(myPageIndex) == null) {
                    fragmentCache.put(myPageIndex, new MultiScreenMyFragment());
                }
                break;
            default:
                break;
        }

        // Any position other than 0, 1 or 2 has no cache entry and returns null.
        return fragmentCache.get(position);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the three tabs get an empty title.
        String tab = "";
        switch (position) {
            case mvPageIndex:
                tab = "高清MV";
                break;
            case songPageIndex:
                tab = "高清音乐";
                break;
            case myPageIndex:
                tab = "我的";
                break;
        }
        return tab;
    }
}
