/*
 * Draws the adapter's rows itself on a plain View, without adding them as children: each row is
 * measured, laid out and drawn through a translated canvas around the current item. The position
 * is held as currentItem plus scrollingOffset. Drags, fling steps from the Scroller and justify
 * all move it through scrollBy, which carries whole rows into currentItem and clamps at the ends.
 * The scrolling flag makes startScrolling and justify notify listeners once per gesture. The row
 * height is taken once from the first row and then kept.
 */
package com.telmerex.imusic.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telmerex.imusic.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five rows from the adapter with the current item in the middle between
 * two lines. Dragging or flinging turns it; when it stops it settles on the nearest item and the
 * scrolling listeners are told.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/** How far the rows are moved from the current item's place, in pixels. */
	private int scrollingOffset;
	private int itemHeight;
	private boolean scrolling;
	private float lastY;
	private final Scroller scroller;
	/**
	 * The Scroller's last y position, so each animation frame passes on only the change since the
	 * previous frame.
	 */
	private int lastScrollerY;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Views returned by the adapter, kept by item index so each row's view is reused from one draw
	 * to the next.
	 */
	private final List<View> rowCache = new ArrayList<View>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling starts at y 0, so computeScroll's differences also start from 0.
				lastScrollerY = 0;
				// scrollBy stops the wheel at its first and last item.
				int range = adapter == null ? 0 : adapter.getItemsCount() * itemHeight(getWidth());
				// Velocity is negated because computeScroll passes lastScrollerY minus the current
				// y to scrollBy; the bounds let the fling travel the wheel's total height either
				// way.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -range, range);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// The cached rows came from the old adapter, so they are dropped.
		rowCache.clear();
		currentItem = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private View row(int index) {
		while (rowCache.size() <= index) {
			rowCache.add(null);
		}
		View view = adapter.getItem(index, rowCache.get(index), null);
		rowCache.set(index, view);
		return view;
	}

	/**
	 * Measures the first row once at the given width and keeps its height; until a row exists it
	 * returns 40 dp without storing it.
	 */
	private int itemHeight(int width) {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			View first = row(0);
			first.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for room for five rows; resolveSize lets an exact or smaller parent height take
		// precedence.
		setMeasuredDimension(width, resolveSize(itemHeight(width) * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int h = itemHeight(getWidth());
		int centerTop = (getHeight() - h) / 2;
		// Draws one extra row above and below the five visible ones, so rows sliding in at the
		// edges appear during a scroll.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			View view = row(i);
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			// For example, a row height of 40 and a view height of 200 give centerTop 80, so the
			// next item, with scrollingOffset -10, is drawn at 110.
			int top = centerTop + (i - currentItem) * h + scrollingOffset;
			// Rows fade towards the edges.
			float distance = Math.abs(top - centerTop) / (float) (getHeight() / 2);
			canvas.save();
			canvas.translate(0, top);
			// The layer bounds are in the translated coordinates, so they cover just this row; the
			// two restores undo the layer and then the translation.
			canvas.saveLayerAlpha(0, 0, getWidth(), h, (int) (255 * Math.max(0.2f, 1 - distance)));
			view.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		// When the detector reports a fling, the up event skips justify, and the fling animation
		// settles the wheel instead.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastY = event.getY();
				// Stops parents such as a scroll view from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				startScrolling();
				scrollBy((int) (event.getY() - lastY));
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				justify();
				break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the rows by delta pixels, passing to the next item each whole row, and stopping at
	 * the first and last item.
	 */
	private void scrollBy(int delta) {
		int h = itemHeight(getWidth());
		scrollingOffset += delta;
		int count = adapter.getItemsCount();
		// Integer division counts whole rows passed, rounding toward zero; with a height of 40 and
		// an offset of 95, the wheel moves two items back and the offset becomes 15.
		int passed = scrollingOffset / h;
		int item = currentItem - passed;
		if (item < 0) {
			item = 0;
		} else if (item >= count) {
			item = count - 1;
		}
		scrollingOffset -= (currentItem - item) * h;
		currentItem = item;
		// At the first item the rows cannot move down, and at the last item they cannot move up,
		// so the wheel stops dead at the ends.
		if (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item and tells the listeners the wheel has stopped.
	 */
	private void justify() {
		int h = itemHeight(getWidth());
		// Past half a row, the rest of the row is scrolled to reach the next item; otherwise the
		// offset is dropped. With a height of 40, an offset of 25 scrolls 15 more and lands on the
		// item before.
		if (Math.abs(scrollingOffset) > h / 2) {
			scrollBy(scrollingOffset > 0 ? h - scrollingOffset : -h - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Runs on each frame while a fling animates; when the Scroller finishes, justify settles
		// the wheel and notifies the listeners.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			startScrolling();
			int y = scroller.getCurrY();
			scrollBy(lastScrollerY - y);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
