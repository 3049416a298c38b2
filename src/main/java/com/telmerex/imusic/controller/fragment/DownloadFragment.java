/*
 * Shows downloads in a two-tab pager: tab 0 lists finished downloads and tab 1 lists downloads
 * still in progress. createView builds the pager and tab strip, asks DownloadManager for the
 * download list, and registers a count-change listener. The list comes back through dataHandler,
 * which splits it by state into two lists, writes the counts into the tab titles and hands the
 * finished list to the downloaded tab. Each count change reloads the list and tells every cached
 * tab fragment that its data changed; onDestroy unregisters the listener.
 */
package com.telmerex.imusic.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends BaseFragment {
	public final static String GO_DOWNLOADING="go_downloading";
	private View rootView;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Caches tab fragments by pager position so refreshFragments can reach them; set to null in
	 * onDestroy.
	 */
	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

	/**
	 * A color resource id, not an ARGB value, so it goes only to the tab strip's *Resource
	 * setters.
	 */
	int indicatorColor = R.color.iting_v2_title_color;
	private DownloadedFragment downloadedFragment;
	private DownloadingFragment downloadingFragment;
	/**
	 * Both lists are owned here and reused: each load clears and refills them, and
	 * DownloadedFragment.setData keeps this same downloadedList reference instead of copying it.
	 */
	private List<DownloadInfo> downloadedList=new ArrayList<DownloadInfo>();
	private List<DownloadInfo> downloadingList=new ArrayList<DownloadInfo>();

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("下载管理");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.home_local_music, null);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		// Views must exist before loading, because dataHandler calls updateTabText, which uses
		// tabStrip.
		initViews3();
		loadDownloadList();
		DownloadManager.getInstance().addDownLoadCountChangeListener(countChangeListener);
		return rootView;
	}
	private void initViews3() {
		try {
			this.tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.home_local_title_indicator);
			RelativeLayout nothint = (RelativeLayout)rootView.findViewById(R.id.home_local_nothing);
			// Hides the empty-state panel of the shared layout, since each tab shows its own
			// content.
			nothint.setVisibility(View.GONE);
			viewPager = (ViewPager)rootView.findViewById(R.id.home_local_viewpager);
			viewPager.setAdapter(new LocalAdapter(getChildFragmentManager()));
			this.tabStrip.setViewPager(viewPager);
			Bundle args=getArguments();
			// With the GO_DOWNLOADING argument set to true, the pager opens on the in-progress
			// tab.
			if(args != null && args.getBoolean(GO_DOWNLOADING))
				viewPager.setCurrentItem(1);
			styleTabStrip(tabStrip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*设置下标样式*/
	private void styleTabStrip(PagerSlidingTabStrip tabStrip) {
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// Converts 1dp and 2dp to pixels; at density 3.0 this gives a 3px underline and a 6px
		// indicator.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabStrip.setTextSize(ViewUtil.dip2px(getActivity(), 16));
		tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
		tabStrip.setIndicatorColorResource(indicatorColor);
		tabStrip.setSelectedTextColorResource(indicatorColor);
		tabStrip.setTabBackground(0);
	}
	
	private void loadDownloadList(){
		// The result arrives later, as a List<DownloadInfo> in msg.obj of dataHandler.
		DownloadManager.getInstance().getDownloadList(getActivity(), dataHandler);
	}

	/**
	 * Built without an explicit looper, so it runs on the thread that created the fragment.
	 */
	private Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
            try {
                List<DownloadInfo> list=(List<DownloadInfo>)msg.obj;
                downloadedList.clear();
                downloadingList.clear();
                // Example: 5 downloads, 2 of them in state 3, give "(2)" on tab 0 and "(3)" on tab
                // 1.
                if(list!=null && list.size()>0){
                    for(DownloadInfo info:list){
                        // state 3: download finished
                        if(info.state==3){
                            downloadedList.add(info);
                        }else{
                            downloadingList.add(info);
                        }
                    }
                    if(downloadedList.size()>0){
                        updateTabText(0,downloadedList.size());
                        // downloadedFragment is null until the pager creates page 0; getItem then
                        // passes downloadedList itself.
                        if(downloadedFragment!=null){
                            downloadedFragment.setData(downloadedList);
                        }
                    }else{
                        // -1 means no count suffix, because updateTabText adds one only when the
                        // count is above 0.
                        updateTabText(0,-1);
                        try {
                            if(downloadedFragment!=null){
                                downloadedFragment.resetCount();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                    if(downloadingList.size()>0){
                        updateTabText(1,downloadingList.size());
                    }else{
                        updateTabText(1,-1);
                    }

                }else{
                    updateTabText(0,-1);
                    updateTabText(1,-1);
                    try {
                        if(downloadedFragment!=null){
                            downloadedFragment.resetCount();
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                super.handleMessage(msg);
            }catch (Exception e){e.printStackTrace();}
		}
	};
	
	private class LocalAdapter extends FragmentStatePagerAdapter {
		public LocalAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Creates each tab fragment only once and otherwise returns the cached instance.
				if (fragments.get(0) == null) {
					downloadedFragment = new DownloadedFragment();
					downloadedFragment.setData(downloadedList);
					fragments.put(0, downloadedFragment);
				}
				break;

			case 1:
				if (fragments.get(1) == null) {
					downloadingFragment = new DownloadingFragment();
					fragments.put(1, downloadingFragment);
				}
				break;
			
			default:
				break;
			}
			
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem may return a fragment the FragmentManager restored rather than
			// one from getItem, so the map and fields are updated to the instance actually shown.
			Object item = super.instantiateItem(container, position);
			if (item instanceof Fragment) {
				fragments.put(position, (Fragment) item);
			}
			// Binds the list only when the shown instance is new to this field, so an instance
			// already holding it is not reset.
			if (item instanceof DownloadedFragment && downloadedFragment != item) {
				downloadedFragment = (DownloadedFragment) item;
				downloadedFragment.setData(downloadedList);
			} else if (item instanceof DownloadingFragment) {
				downloadingFragment = (DownloadingFragment) item;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			switch (position) {
			case 0:
				title = "已下载";
				break;
			
			case 1:
				title = "正在下载";
				break;

			default:
				title = super.getPageTitle(position);
				break;
			}
			return title;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Example: position 0 with count 4 shows "已下载" and "(4)"; with count -1, d stays null and no
	 * suffix is shown.
	 */
	private void updateTabText(int position, int count){
		String title = null, d = null;
		if (count > 0 ){
			d = "(" + count + ")";
		}
		if(position==0)
			title= "已下载";
		else if(position==1)
			title="正在下载";
		tabStrip.updateTabText(position, title, d);
	}

	private com.telmerex.imusic.service.DownloadManager.DownLoadCountChangeListener countChangeListener=new DownloadManager.DownLoadCountChangeListener() {
		@Override
		public void downloadCountChanged() {
			refreshFragments();
		}
	};

	/**
	 * The reload is asynchronous, so musicDataChanged makes the children redraw from the current
	 * lists, and the new data follows later through dataHandler.
	 */
	private void refreshFragments() {
		loadDownloadList();
		// fragments becomes null in onDestroy, and this check covers a callback that arrives after
		// that.
		if (fragments != null) {
			for (Integer key : fragments.keySet()) {
				Fragment fragment = fragments.get(key);
				if (fragment != null && fragment instanceof ILocalFragmentBase) {
					((ILocalFragmentBase) fragment).musicDataChanged();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		rootView.destroyDrawingCache();
		fragments.clear();
		fragments = null;
		viewPager = null;
		// Pairs with the registration in createView.
		DownloadManager.getInstance().removeDownLoadCountChangeListener(countChangeListener);
		super.onDestroy();
	}
}
