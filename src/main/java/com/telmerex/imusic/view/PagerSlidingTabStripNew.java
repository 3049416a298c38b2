/*
 * Adds a way to hide or show the strip's row of tabs while the strip itself stays in place.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's tab strip: a PagerSlidingTabStrip whose tabs can be hidden, as on the pages
 * that have their own button instead.
 */
public class PagerSlidingTabStripNew extends PagerSlidingTabStrip {

	public PagerSlidingTabStripNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabsContainerVisibility(boolean visible) {
		// INVISIBLE rather than GONE keeps the space the tabs took, so the strip keeps its height;
		// tabsContainer comes from the parent class.
		tabsContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
		invalidate();
	}
}
