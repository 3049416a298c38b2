/*
 * setAdapter and every data change go through setSelection, which clamps the position and calls
 * loadViews; loadViews rebuilds the window of at most three children and updates the indicator.
 * onLayout places the children one width apart and scrolls to the current one. Touch and the timer
 * move between items through snapTo, the Scroller and computeScroll, which commits the new
 * position and reloads the window when the animation ends. currentPosition, firstLoaded and
 * snapTarget are shared by all these paths.
 */
package com.telmerex.imusic.controller.lottery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an adapter's items one screen wide at a time, side by side: a swipe or the timer moves
 * to the next one. It keeps views for the current item and its two neighbours. The indicator
 * shows position modulo the side buffer, so an adapter may repeat its items endlessly; the timer
 * goes back to the first item after the last.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Fling speed in pixels per second. Above it, a release moves one item no matter where the
	 * drag stopped.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int MSG_FLOW = 1;

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	/**
	 * Read from the sidebuffer attribute, default 0. At 0 the indicator counts the adapter's items
	 * instead.
	 */
	private int sideBuffer;
	private long timeSpan = 3000;
	private int currentPosition;
	/** Views of positions firstLoaded, firstLoaded + 1 ..., at most three. */
	private final List<View> loadedViews = new ArrayList<View>();
	private int firstLoaded;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private float lastX;
	private boolean dragging;
	/**
	 * The item a running animation will end on, or -1 when none is pending.
	 */
	private int snapTarget = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change re-runs setSelection with the same position, so a shrunk list clamps
			// it and the views are rebuilt.
			setSelection(currentPosition);
		}
	};

	private final Handler flowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With one item or none the view does not move, but the tick still reschedules itself
			// below.
			if (adapter != null && adapter.getCount() > 1) {
				if (currentPosition + 1 < adapter.getCount()) {
					snapTo(currentPosition + 1);
				} else {
					// After the last item the view jumps straight back to the first, without
					// animating.
					setSelection(0);
				}
			}
			sendEmptyMessageDelayed(MSG_FLOW, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 0);
		a.recycle();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
	}

	/**
	 * How many distinct items the adapter holds, for the indicator.
	 */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	/**
	 * The time each item stays before the timer moves on, in milliseconds.
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Clearing first keeps a single pending tick, however often this is called.
		flowHandler.removeMessages(MSG_FLOW);
		flowHandler.sendEmptyMessageDelayed(MSG_FLOW, timeSpan);
	}

	public void stopAutoFlowTimer() {
		flowHandler.removeMessages(MSG_FLOW);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Moving the observer to the new adapter means only the current adapter triggers reloads;
		// the selection restarts at 0.
		adapter.registerDataSetObserver(observer);
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		int index = currentPosition - firstLoaded;
		return index >= 0 && index < loadedViews.size() ? loadedViews.get(index) : null;
	}

	@Override
	public void setSelection(int position) {
		// Any running animation is stopped and its target dropped, so computeScroll cannot later
		// overwrite the new position.
		scroller.forceFinished(true);
		snapTarget = -1;
		int count = adapter == null ? 0 : adapter.getCount();
		// Clamps the position into the adapter's range: count 5 with position 9 gives 4, and an
		// empty adapter gives 0.
		currentPosition = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
		loadViews();
	}

	/**
	 * Loads the views of the current position and its neighbours, reusing those already there.
	 */
	private void loadViews() {
		int count = adapter == null ? 0 : adapter.getCount();
		// The window runs from one item before the current one to one after, within bounds.
		// Current 0 loads 0 and 1, and current 4 of 5 loads 3 and 4.
		int first = Math.max(0, currentPosition - 1);
		int last = Math.min(count - 1, currentPosition + 1);
		List<View> views = new ArrayList<View>();
		for (int p = first; p <= last; p++) {
			// A position already loaded passes its old view as convertView. Moving from window
			// 2..4 to 3..5 offers the old views of 3 and 4, and null for 5.
			int old = p - firstLoaded;
			View convert = old >= 0 && old < loadedViews.size() ? loadedViews.get(old) : null;
			views.add(adapter.getView(p, convert, this));
		}
		// The in-layout remove and add calls skip a layout request per child; the single
		// requestLayout afterwards covers them all.
		removeAllViewsInLayout();
		loadedViews.clear();
		loadedViews.addAll(views);
		firstLoaded = first;
		for (View view : loadedViews) {
			LayoutParams params = view.getLayoutParams();
			addViewInLayout(view, -1, params != null ? params
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		if (indicator != null) {
			indicator.onSwitched(currentPosition, sideBuffer > 0 ? sideBuffer : count);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly this view's size, so each item fills one full width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits i widths to the right, so the scroll offset decides which child is
			// visible.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// During an animation or a drag the scroll follows the Scroller or the finger. Otherwise
		// it snaps to the current item: current 3 with firstLoaded 2 scrolls one width.
		if (scroller.isFinished() && !dragging) {
			scrollTo((currentPosition - firstLoaded) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				// A touch that lands while an animation is running is taken over at once.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement past the touch slop takes the gesture from the children; smaller moves
				// leave taps to them.
				if (Math.abs(ev.getX() - lastX) > touchSlop) {
					dragging = true;
					lastX = ev.getX();
				}
				break;
			default:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no adapter or no children the touch is refused and the gesture passes on.
		if (adapter == null || getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				snapTarget = -1;
				lastX = ev.getX();
				// The timer pauses while a finger is down and restarts on release.
				stopAutoFlowTimer();
				return true;
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				// Moving the finger left gives a positive delta, which scrolls towards the next
				// item. The scroll is clamped to the loaded children.
				int delta = (int) (lastX - ev.getX());
				lastX = ev.getX();
				int max = (getChildCount() - 1) * width;
				scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// Picks the child nearest the scroll: width 1000, scrollX 1600 and firstLoaded 2
				// give 2 + 2100 / 1000 = 4. The max guards against a zero width.
				int shown = firstLoaded + (getScrollX() + width / 2) / Math.max(1, width);
				// A fling to the right (positive velocity) goes back one item and a fling to the
				// left goes forward one, both within the adapter's range.
				if (velocity > SNAP_VELOCITY && currentPosition > 0) {
					shown = currentPosition - 1;
				} else if (velocity < -SNAP_VELOCITY && currentPosition < adapter.getCount() - 1) {
					shown = currentPosition + 1;
				}
				snapTo(shown);
				startAutoFlowTimer();
				return true;
		}
		return true;
	}

	private void snapTo(int position) {
		// The target is clamped to the loaded window, so one snap never crosses more than one
		// item.
		snapTarget = Math.max(firstLoaded, Math.min(position, firstLoaded + loadedViews.size() - 1));
		int targetX = (snapTarget - firstLoaded) * getWidth();
		scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 400);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (snapTarget >= 0) {
			int target = snapTarget;
			snapTarget = -1;
			// The window is rebuilt only when the item changed; a drag that settles back on the
			// same item does not reload.
			if (target != currentPosition) {
				currentPosition = target;
				loadViews();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the ticks once the view leaves the window.
		stopAutoFlowTimer();
	}
}
