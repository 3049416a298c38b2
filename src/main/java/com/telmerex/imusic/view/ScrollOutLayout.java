/*
 * Wraps an activity's window content in a frame that follows a rightward drag and then animates to
 * a stop. attachToActivity must run first, because it moves the decor's first child into this
 * layout. onInterceptTouchEvent watches each gesture and claims it once it is mostly rightward.
 * onTouchEvent then moves the content with scrollTo and starts the Scroller on release.
 * computeScroll drives that animation and finishes the activity if the content was sent off the
 * screen.
 */
package com.telmerex.imusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds an activity's whole window content so that a swipe to the right slides it out: let go
 * past a third of the width, the content leaves the screen and the activity finishes; short of
 * that, it slides back.
 */
public class ScrollOutLayout extends FrameLayout {
	private Activity activity;
	private View content;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;
	private boolean finishing;

	public ScrollOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Puts the window's content inside this layout, in place of the views it was inflated with.
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		removeAllViews();
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				// The gesture is claimed only when rightward travel passes the touch slop and
				// exceeds vertical travel, so taps and vertical scrolls still reach the children.
				if (dx > touchSlop && Math.abs(event.getRawY() - downY) < dx) {
					dragging = true;
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The scroll is negated because a negative scrollX shows the content moved right;
				// Math.max stops it from moving left of where it started.
				scrollTo(-(int) Math.max(0, event.getRawX() - downX), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// For example, with a width of 900 the content must be more than 300 pixels to the
				// right on release to finish.
				finishing = -getScrollX() > getWidth() / 3;
				int target = finishing ? -getWidth() : 0;
				scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
				postInvalidateOnAnimation();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (finishing && activity != null) {
			finishing = false;
			activity.finish();
		}
	}
}
