/*
 * Shows the discover screen as a three-page ViewPager (hot, new, subject), building each page view
 * lazily and caching it through a SoftReference. onCreate registers the activity as
 * DIYMainActivity.discoverImpl so the main screen can stop its media, and sends the pager to a
 * Handler taken from the intent. Each page change sends the new position to that same handler and
 * stops playback in the hot and new lists. Pausing, destroying and both media callbacks all end in
 * pauseAll.
 */
package com.telmerex.imusic.controller.diy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.fenberen.imusicdiy.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DiyDiscoverActivity extends ProgressActivity implements View.OnClickListener, DIYMainActivity.MediaControllCallBack
{
	
	private final static int PAGE_HOT = 0;
	private final static int PAGE_NEW = 1;
	private final static int PAGE_SUBJECT = 2;
	
	private ViewPager main_viewpager;
	
	/**
	 * Keyed by page index; a cleared reference or missing key makes instantiateItem build the view
	 * again.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
	private Handler titleLayoutHandler;
	/**
	 * Sent only once, from initDatas, with what 0 and the pager as obj; page changes send fresh
	 * messages instead.
	 */
	Message msg = new Message();
	Lib_Discover_Hot hotView;
	Lib_Discover_Hot  newView;
	Lib_Discover_Subject subjectView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_discover_act);
		initView();
		// Order matters: titleLayoutHandler is assigned only in initDatas, and onPageSelected uses
		// it.
		initEvents();
		initDatas();
		DIYMainActivity.discoverImpl = this;
	}

	private void initView()
	{
		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
	}
	
	private void initEvents()
	{
		main_viewpager.setAdapter(new MainViewPagerAdapter());
		main_viewpager.setOnPageChangeListener(onPageChangeListener);
		setMainTabSelected(0);
	}
	
	private void initDatas()
	{
		// The intent extra "handler" is read with getSerializableExtra and cast to Handler; it
		// receives the pager first, then every selected position.
		titleLayoutHandler = (Handler) getIntent().getSerializableExtra("handler");
		msg.what = 0;
		msg.obj = main_viewpager;
		titleLayoutHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
	}
	

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		
		@Override
		public void onPageSelected(int position) {
			Message msg = new Message();
			msg.what = position;
			titleLayoutHandler.sendMessage(msg);
			switch (position) {
			case PAGE_HOT:
				pauseAll();
				setMainTabSelected(0);
				break;
			case PAGE_NEW:
				pauseAll();
				setMainTabSelected(1);
				break;
			case PAGE_SUBJECT:
				pauseAll();
				setMainTabSelected(2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Both theme branches behave the same: they smooth-scroll to the page index, and indices
	 * outside 0 to 2 are ignored.
	 */
	private void setMainTabSelected(int index)
	{
		if(DIYMainActivity.mTheme == 0){

			switch (index)
			{
			case PAGE_HOT:
				main_viewpager.setCurrentItem(PAGE_HOT, true);
				break;
			case PAGE_NEW:
				main_viewpager.setCurrentItem(PAGE_NEW, true);
				break;
			case PAGE_SUBJECT:
				main_viewpager.setCurrentItem(PAGE_SUBJECT, true);
				break;

			default:
				break;
			}
		}else{
			switch (index)
			{
				case PAGE_HOT:
				main_viewpager.setCurrentItem(PAGE_HOT, true);
				break;
				case PAGE_NEW:
					main_viewpager.setCurrentItem(PAGE_NEW, true);
					break;
				case PAGE_SUBJECT:
					main_viewpager.setCurrentItem(PAGE_SUBJECT, true);
					break;

				default:
					break;
			}
		}
	}

	class MainViewPagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// Fixed at three pages, matching PAGE_HOT, PAGE_NEW and PAGE_SUBJECT.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position)
		{
			
			// Hot and new pages are both Lib_Discover_Hot, told apart by type, and forward their
			// progress callbacks to this activity's showPregress and closePregress; the subject
			// page gets no progress hook.
			switch (position)
			{
			case PAGE_HOT:
				if(mainViewMaps.get(PAGE_HOT) == null || mainViewMaps.get(PAGE_HOT).get() == null)
				{
					hotView = new Lib_Discover_Hot(DiyDiscoverActivity.this, Lib_Discover_Hot.HOT_TYPE);
					hotView.setProgressImpl(new Lib_Discover_Hot.ProgressImpl() {

						@Override
						public void showPregressImpl(String content, boolean clickAble) {
							showPregress(content, clickAble);
						}

						@Override
						public void closePregressImpl() {
							closePregress();
						}
					});
					mainViewMaps.put(PAGE_HOT, new SoftReference<View>(hotView));
					}
				break;
			case PAGE_NEW:
				if(mainViewMaps.get(PAGE_NEW) == null || mainViewMaps.get(PAGE_NEW).get() == null)
				{
					newView = new Lib_Discover_Hot(DiyDiscoverActivity.this, Lib_Discover_Hot.NEW_TYPE);
					newView.setProgressImpl(new Lib_Discover_Hot.ProgressImpl() {

						@Override
						public void showPregressImpl(String content, boolean clickAble) {
							showPregress(content, clickAble);
						}

						@Override
						public void closePregressImpl() {
							closePregress();
						}
					});
					mainViewMaps.put(PAGE_NEW, new SoftReference<View>(newView));
				}
				break;

			case PAGE_SUBJECT:
				if(mainViewMaps.get(PAGE_SUBJECT) == null || mainViewMaps.get(PAGE_SUBJECT).get() == null)
				{
					subjectView = new Lib_Discover_Subject(DiyDiscoverActivity.this);
					mainViewMaps.put(PAGE_SUBJECT, new SoftReference<View>(subjectView));
				}
				break;
			}

			// The returned view is also the page key, so isViewFromObject can compare by identity.
			final View view = mainViewMaps.get(position).get();
			if (view != null)
			{
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view; the cache entry stays so the same view can be added again
			// later.
			if (object instanceof View)
			{
				container.removeView((View) object);
			}
		}

	}

	@Override
	protected void onDestroy() {
		pauseAll();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		pauseAll();
		super.onPause();
	}
	
	/**
	 * Stops only the hot and new views (the last instances created); the subject page is left
	 * alone, and pages not yet built are skipped by the null checks.
	 */
	void pauseAll(){
		System.out.println("discover pause all");
		if(hotView != null){
			hotView.stopAll();
		}
		if(newView != null){
			newView.stopAll();
		}
	}

	@Override
	public void stopAllMedia() {
		pauseAll();
	}

	@Override
	public void finishAllMedia() {
		pauseAll();
	}
}
