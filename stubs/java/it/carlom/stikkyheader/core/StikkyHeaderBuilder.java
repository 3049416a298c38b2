// Stand-in for StikkyHeader's builder: sticks a header view over a ListView.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.widget.ListView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

public class StikkyHeaderBuilder {
	private final ListView mListView;
	private View mHeader;
	private HeaderStikkyAnimator mAnimator;
	private int mMinHeightHeader = 0;

	private StikkyHeaderBuilder(ListView listView) {
		mListView = listView;
	}

	/**
	 * Takes only a ListView here; StikkyHeader's builder also sticks headers to a RecyclerView or
	 * ScrollView.
	 */
	public static StikkyHeaderBuilder stickTo(ListView listView) {
		return new StikkyHeaderBuilder(listView);
	}

	/** The header is the view with this id inside container. */
	public StikkyHeaderBuilder setHeader(int id, View container) {
		mHeader = container.findViewById(id);
		return this;
	}

	public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
		mAnimator = animator;
		return this;
	}

	/** How much of the header stays in view when the list is scrolled down. */
	public StikkyHeaderBuilder minHeightHeader(int minHeight) {
		mMinHeightHeader = minHeight;
		return this;
	}

	public StikkyHeaderListView build() {
		return new StikkyHeaderListView(mListView, mHeader, mMinHeightHeader, mAnimator);
	}
}
