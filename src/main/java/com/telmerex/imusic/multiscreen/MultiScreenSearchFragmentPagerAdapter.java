/*
 * FragmentPagerAdapter with a fixed set of two pages. getItem makes each page once and then
 * returns the cached instance, and the title is chosen from the position.
 */
package com.telmerex.imusic.multiscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Two result pages of a projection search: songs and MVs. Pages are cached by position, so the
 * search fragment hands each keyword to the same instances the pager shows.
 */
public class MultiScreenSearchFragmentPagerAdapter extends FragmentPagerAdapter {
	private static final int SONG_PAGE_INDEX = 0;
	private static final int MV_PAGE_INDEX = 1;
	private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

	public MultiScreenSearchFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Creating only on a miss keeps one instance per position; a position other than 0 or 1
		// returns null.
		if (fragmentCache.get(position) == null) {
			if (position == SONG_PAGE_INDEX) {
				fragmentCache.put(position, new MultiScreenSearchSongFragment());
			} else if (position == MV_PAGE_INDEX) {
				fragmentCache.put(position, new MultiScreenSearchMVFragment());
			}
		}
		return fragmentCache.get(position);
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the positions getItem knows.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every position other than 0 is titled "高清MV".
		return position == SONG_PAGE_INDEX ? "高清音乐" : "高清MV";
	}
}
