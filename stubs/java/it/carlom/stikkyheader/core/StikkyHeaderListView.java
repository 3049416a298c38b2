// Stand-in for StikkyHeader's list binding: a blank list header as tall as the header keeps the
// first rows below it; as the list scrolls, the header moves up with it until only its minimum
// height shows, and the border listener hears when the list reaches its top or its bottom.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

public class StikkyHeaderListView {
	private final ListView mListView;
	private final View mHeader;
	private final int mMinHeightHeader;
	private final HeaderStikkyAnimator mAnimator;
	private final View mPlaceholder;
	private OnBorderListener mOnBorderListener;
	private boolean mAtTop = true;
	private boolean mAtBottom = false;

	public interface OnBorderListener {

		void onTop();

		void onBottom();
	}

	StikkyHeaderListView(ListView listView, View header, int minHeightHeader, HeaderStikkyAnimator animator) {
		mListView = listView;
		mHeader = header;
		mMinHeightHeader = minHeightHeader;
		mAnimator = animator;
		mPlaceholder = new View(listView.getContext());
		mPlaceholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(mPlaceholder, null, false);
		if (animator != null) {
			animator.setupAnimator(header);
		}
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// the list's own params are kept: they mark the placeholder as a header, never recycled as a row
				if (mPlaceholder.getLayoutParams().height != mHeader.getHeight()) {
					mPlaceholder.getLayoutParams().height = mHeader.getHeight();
					mPlaceholder.requestLayout();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		mOnBorderListener = onBorderListener;
	}

	private void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int range = Math.max(mHeader.getHeight() - mMinHeightHeader, 0);
		int scrolled = firstVisibleItem == 0 && mListView.getChildCount() > 0 ? -mListView.getChildAt(0).getTop() : range;
		float translationY = -Math.min(scrolled, range);
		mHeader.setTranslationY(translationY);
		if (mAnimator != null) {
			mAnimator.onScroll(translationY);
		}
		boolean atTop = scrolled == 0;
		View last = mListView.getChildAt(mListView.getChildCount() - 1);
		boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& last != null && last.getBottom() <= mListView.getHeight();
		if (mOnBorderListener != null) {
			if (atTop && !mAtTop) {
				mOnBorderListener.onTop();
			}
			if (atBottom && !mAtBottom) {
				mOnBorderListener.onBottom();
			}
		}
		mAtTop = atTop;
		mAtBottom = atBottom;
	}
}
