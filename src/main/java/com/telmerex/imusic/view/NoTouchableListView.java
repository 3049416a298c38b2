/*
 * A ListView that handles touches only when the gesture starts on a row after the first,
 * intercepts child touches only when paging is enabled, and swallows exceptions from layout
 * passes.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoTouchableListView extends ListView {
	private int downX, downY, upX, upY;
	private long downTime, upTime;
	/**
	 * Set only on ACTION_DOWN from pointToPosition, which gives -1 outside any row, so later
	 * events in the gesture reuse the row from the down event.
	 */
	int touchedPosition;
	private boolean pagingEnabled;

	public NoTouchableListView(Context context) {
		super(context);
	}
	public NoTouchableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagingEnabled = false;
	}
	/**
	 * 按下位置不大于0时返回false，
	 * 接下来的事件（move、up等）不再交给NoTouchableListView处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			touchedPosition = pointToPosition(downX, downY);
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) ev.getX();
			upY = (int) ev.getY();
			upTime = SystemClock.currentThreadTimeMillis();
			break;
		default:
			break;
		}
		if (touchedPosition <= 0) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// With paging off the list never intercepts, so child views receive every event.
		if(pagingEnabled){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}

	}
	public void setPagingEnabled(boolean enabled){
		pagingEnabled = enabled;

	}

	@Override
	protected void layoutChildren () {
		try {
			// Exceptions from the layout pass are printed and not rethrown.
			super.layoutChildren();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
