/*
 * Hosts the singer detail screen: a vertical scroll container that inflates a layout holding a top
 * area and a ViewPager, and exposes both through getters. It never intercepts touches, so children
 * get them first. dispatchTouchEvent records the finger's latest vertical direction before normal
 * dispatch, and callers read that direction through isScrollingUp.
 */
package com.telmerex.imusic.controller.search.singer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenberen.xjiting.R;

public class SingerDetailScrollView extends ScrollView{
	private Context context;
	public int onTop = 0;
	private ViewPager viewPager;
	private float lastTouchY;
	private boolean scrollingUp = false;
	private LinearLayout topLayout;

	public SingerDetailScrollView(final Context context) {
		super(context);
		this.context=context;
		try{
			LayoutInflater inflater=LayoutInflater.from(context);
			// Inflating with this as the root attaches the layout as the scroll view's single
			// child.
			View view=inflater.inflate(R.layout.search_singer_detail, this);
			this.setVerticalScrollBarEnabled(false);
			viewPager = (ViewPager)view.findViewById(R.id.singer_detail_result_pager);
			setupViewPager(view);
			topLayout  = (LinearLayout) view.findViewById(R.id.singer_detail_top_layout);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public LinearLayout getTopLayout() {
		return topLayout;
	}

	private void setupViewPager(View view) {
		try {
			if (view != null) {
				if (viewPager == null) {
					viewPager = (ViewPager) view.findViewById(R.id.singer_detail_result_pager);
				}
				if (viewPager != null) {
					// Keeps two pages on each side of the current one alive, instead of recreating
					// them while swiping.
					viewPager.setOffscreenPageLimit(2);
					viewPager.setFocusable(true);
					viewPager.setFocusableInTouchMode(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means this ScrollView never takes a gesture away from its children, such
		// as the ViewPager.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 记录滑动方向后对子view分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			lastTouchY = ev.getY();

			break;

		case MotionEvent.ACTION_MOVE:
			/**
			 * Y坐标滑动记录和之前的坐标判断，<0向上，0不动，>0向下
			 */
			float delta = ev.getY() - lastTouchY;
			if (delta > 0) {
				scrollingUp = false;
			} else if (delta < 0) {
				scrollingUp = true;
			}
			// Updated on every move, so the direction reflects the latest step rather than the
			// whole gesture.
			lastTouchY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			break;
		}
		// Direction tracking only observes; the event is always passed on unchanged.
		return super.dispatchTouchEvent(ev);
	}

	public boolean isScrollingUp() {
		return this.scrollingUp;
	}
}
