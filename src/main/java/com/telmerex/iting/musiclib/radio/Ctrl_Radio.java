/*
 * Shows a radio screen as a four-page ViewPager under a sliding tab strip, with a title bar that
 * carries a search icon. createView inflates the layout and hands it to initViews, which sets the
 * adapter, tab strip and page-change listener and then styles the tabs. The adapter builds each
 * page only when asked and keeps it in pageViews behind a SoftReference keyed by page index, so a
 * page the collector has cleared is simply rebuilt. The page-change listener reads the same map to
 * tell the newly selected page it is on screen.
 */
package com.telmerex.iting.musiclib.radio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 收音机
 */
public class Ctrl_Radio extends BaseFragment implements IMusicMainActivity.IPagerDisplay{
	private static final String TAG = Ctrl_Radio.class.getSimpleName();

	/**
	 * Page indices shared by getPageTitle, instantiateItem and onPageSelected; getCount returns 4,
	 * so valid positions are 0 to 3.
	 */
	public static final int INDEX_LOCAL = 0;
	public static final int INDEX_PROVINCE = 1;
	public static final int INDEX_NET = 2;
	public static final int INDEX_MY = 3;

	Context activity;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * Page cache keyed by the INDEX_ constants; entries are never removed, only replaced when
	 * their soft reference has been cleared.
	 */
	private HashMap<Integer, SoftReference<View>> pageViews = new HashMap<>();
	//DisplayMetrics：提供了一种关于显示的通用信息，如显示大小，分辨率和字体。
	private DisplayMetrics displayMetrics = null;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the adapter, tab styling and page constructors all use this
		// context later.
		activity = getActivity();
		//获取屏幕参数
		displayMetrics = activity.getResources().getDisplayMetrics();
		View v = LayoutInflater.from(activity).inflate(R.layout.activity_home_music_lib, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View main) {
		tabStrip = (PagerSlidingTabStrip) main.findViewById(R.id.indicator);
		viewPager = (ViewPager) main.findViewById(R.id.pager);
		viewPager.setAdapter(new RadioPagerAdapter());
		// With only four pages, a limit of 4 keeps every created page attached, so swiping between
		// tabs does not destroy and rebuild them.
		viewPager.setOffscreenPageLimit(4);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
		initTabStrip();
		viewPager.setCurrentItem(0, true);
	}

	private void initTabStrip() {
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0);
		// Converts dp and sp to pixels for this screen; at density 2.0, 1dp gives 2px, 2dp gives
		// 4px, and 14sp gives 28px when the scaled density is also 2.0.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
		// activity is assigned in createView before initViews runs, so this only guards against
		// getActivity having returned null.
		if (activity != null) {
			applyTabColors();
		}
		tabStrip.setTabBackground(0);
		tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
	}

	private void applyTabColors() {
		tabStrip.setIndicatorColor(activity.getResources().getColor(R.color.iting_v2_title_color));
		tabStrip.setSelectedTextColor(activity.getResources().getColor(R.color.iting_v2_title_color));
	}


	class RadioPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Stays null for any position outside 0 to 3.
			String title = null;
			switch (position) {
			case INDEX_LOCAL:
				title = "本地";
				break;
			case INDEX_PROVINCE:
				title = "全国";
				break;
			case INDEX_NET:
				title = "网络";
				break;
			case INDEX_MY:
				title = "我的";
				break;
			}
			return title;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
				case INDEX_LOCAL:
					// Rebuilds the page when it was never created or its soft reference was
					// cleared; otherwise the cached view is reused.
					if (pageViews.get(INDEX_LOCAL) == null
							|| pageViews.get(INDEX_LOCAL).get() == null) {
						// The local and net pages are both RadioView, differing only in the int
						// passed to the constructor.
						RadioView localView = new RadioView(
								activity, 2);
						pageViews.put(INDEX_LOCAL,
								new SoftReference<View>(localView));
					}
					break;
				case INDEX_PROVINCE:
					if (pageViews.get(INDEX_PROVINCE) == null
							|| pageViews.get(INDEX_PROVINCE).get() == null) {
						GrobalRadioView grobalRadioView = new GrobalRadioView(
								activity);
						pageViews.put(INDEX_PROVINCE,
								new SoftReference<View>(grobalRadioView));
					}
					break;
				case INDEX_NET:
					if (pageViews.get(INDEX_NET) == null
							|| pageViews.get(INDEX_NET).get() == null) {
						//网络收音机
						RadioView netRadioView = new RadioView(activity, 3);
						pageViews.put(INDEX_NET, new SoftReference<View>(
								netRadioView));
					}
					break;
				case INDEX_MY:
					if (pageViews.get(INDEX_MY) == null
							|| pageViews.get(INDEX_MY).get() == null) {
						MyRadioView myRadioView = new MyRadioView(activity);
						pageViews.put(INDEX_MY, new SoftReference<View>(
								myRadioView));
					}
					break;
			}

			View view = pageViews.get(position).get();
			// The returned view doubles as the key that isViewFromObject and destroyItem receive.
			if(view != null)container.addView(view);

			return view;
		}

		/**
		 * Only detaches the view; the cache entry stays, so a later instantiateItem re-adds the
		 * same view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			//先判断是否继承View，然后移除该页面的View。
			if (object instanceof View)
				container.removeView((View) object);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Calls onDisplay only while the soft reference still holds a view, casting that page
			// to IPagerDisplay.
			if (pageViews != null
					&& pageViews.get(position) != null
					&& ((IMusicMainActivity.IPagerDisplay) pageViews.get(position).get()) != null) {
				((IMusicMainActivity.IPagerDisplay) pageViews.get(position).get()).onDisplay();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * fragment可显示时调用
	 */
	@Override
	public void onDisplay() {
		// Only logs; the pages get their own onDisplay calls from the page-change listener.
		Log.i(TAG, "<><><>onDisplay");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("收音机");
		titleBar.addIcon("搜索", R.drawable.title_search, new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem item) {
				//添加fragment到帧布局内，这里不需要回退操作直接添加
				RadioSearchFragment fragment = new RadioSearchFragment();
				// Adds the search fragment into the container that holds this fragment, without
				// adding it to the back stack.
				getFragmentManager().beginTransaction().add(getId(),fragment).commit();
			}
		});
	}
}
